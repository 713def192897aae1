/*
 * Pairs a language code with the long description written in that language, so a list of these can
 * hold one text per language. It is a plain serializable bean.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * The Long Description DTO
 *
 */

public class LongDescriptionTypeDTO implements Serializable{
	
	private String languageCode;
	private String longDescription;
	
	public String getLanguageCode() {
		return languageCode;
	}
	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
	
	public String getLongDescription() {
		return longDescription;
	}
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
	
	

}
