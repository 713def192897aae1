/*
 * Pairs a language code with a description, so the text is tagged with the language it is written
 * in.
 */
package obvatia.rest.gateway.dtos;

public class DescriptionTypeDTO {

	private String languageCode;
	private String description;

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
