package obvatia.bl;

import obvatia.bl.customer.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * A persistent object with descriptions in several languages.
 */
public class PersistentObjectDesc extends PersistentObject {
	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allDescriptions;

	public PersistentObjectDesc() {
	}

	public PersistentObjectDesc(long id) {
		super(id);
	}

	public ArrayList<DescriptionObject> getAllDescriptions() {
		return allDescriptions;
	}

	/**
	 * Keeps the list passed. An ArrayList argument picks this overload, not the copying one below.
	 */
	public void setAllDescriptions(ArrayList<DescriptionObject> allDescriptions) {
		this.allDescriptions = allDescriptions;
	}

	/**
	 * Adds the description; one already held for the same language is replaced.
	 */
	public void addDescription(DescriptionObject description) {
		if (allDescriptions == null) {
			allDescriptions = new ArrayList<>();
		}
		// A description without a language replaces nothing, so several of them can pile up.
		if (description.getLanguage() != null) {
			// Languages are matched by ID, not by equals.
			allDescriptions.removeIf(d -> d.getLanguage() != null && d.getLanguage().getID() == description.getLanguage().getID());
		}
		allDescriptions.add(description);
	}

	/**
	 * Replaces all descriptions by the one given for the language.
	 */
	public void setAllDescriptions(Language language, String description) {
		allDescriptions = new ArrayList<>();
		allDescriptions.add(new DescriptionObject('X', language, description));
	}

	/**
	 * The description in the given language, or null when there is none.
	 */
	public DescriptionObject getDescription(Language language) {
		if (allDescriptions == null || language == null) {
			return null;
		}
		for (DescriptionObject d : allDescriptions) {
			if (d.getLanguage() != null && d.getLanguage().getID() == language.getID()) {
				return d;
			}
		}
		return null;
	}

	public void setAllDescriptions(List<DescriptionObject> allDescriptions) {
		// Copies the list; null stays null.
		this.allDescriptions = allDescriptions == null ? null : new ArrayList<>(allDescriptions);
	}

	/**
	 * The text of the description in the given language, or null when there is none.
	 */
	public String getStringDescription(Language language) {
		DescriptionObject description = getDescription(language);
		return description == null ? null : description.getDescription();
	}

	/**
	 * The text of the first description held (the lists load the session language's one), or
	 * null.
	 */
	public String getStringDescription() {
		if (allDescriptions == null) {
			return null;
		}
		for (DescriptionObject d : allDescriptions) {
			// Null entries are skipped, but the text returned may still be null.
			if (d != null) {
				return d.getDescription();
			}
		}
		return null;
	}
}
