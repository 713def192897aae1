/*
 * Persistent dialog row keyed by a code. Its descriptions are kept in memory per language code.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

import java.util.HashMap;
import java.util.Map;

/**
 * A dialog (screen) of the applications, table DIALOGS, with its descriptions per language code.
 */
public class Dialogs extends PersistentObjectDesc {

	private String code;

	public Dialogs() {
		super();
	}

	public Dialogs(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Holds one entry per language code. Setting the same code again replaces the earlier
	 * description, and a code never set reads back null from getDescription.
	 */
	private final Map<String, String> descriptionsByLanguageCode = new HashMap<>();

	public void setDescription(String languageCode, String description) {
		descriptionsByLanguageCode.put(languageCode, description);
	}

	public String getDescription(String languageCode) {
		return descriptionsByLanguageCode.get(languageCode);
	}
}
