package obvatia.bl;

import java.io.Serializable;

import obvatia.bl.customer.Language;

/**
 * The description of an object in one language, as stored in the &lt;TABLE&gt;_DESC tables
 * (&lt;TABLE&gt;_ID, LANGUAGE_ID, DESCRIPTION). The flag is the save action (see IPOChild).
 */
public class DescriptionObject implements IPOChild, Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * ' ' is none of 'I', 'U' or 'D', so a new object leaves its row as it is until the flag is
	 * set.
	 */
	private char dbFlag = ' ';
	private Language language;
	private String description;

	public DescriptionObject() {
	}

	public DescriptionObject(char dbFlag, Language language, String description) {
		this.dbFlag = dbFlag;
		this.language = language;
		this.description = description;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		// The text alone; null when no description is set.
		return description;
	}
}
