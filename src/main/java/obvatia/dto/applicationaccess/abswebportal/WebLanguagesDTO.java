package obvatia.dto.applicationaccess.abswebportal;


/**
 * The languages a web portal text is looked up in: the web user's first, then the one of the user's plant.
 */
public class WebLanguagesDTO {

	private long webUserLanguageID;
	/**
	 * This is the fallback when the web user's own language has no text.
	 */
	private long webUserPlantLanguageID;

	/**
	 * Both IDs are 0 until their setters run, so an unset one reads as 0.
	 */
	public WebLanguagesDTO() {
	}

	public long getWebUserLanguageID() {
		return webUserLanguageID;
	}

	public void setWebUserLanguageID(long webUserLanguageID) {
		this.webUserLanguageID = webUserLanguageID;
	}

	public long getWebUserPlantLanguageID() {
		return webUserPlantLanguageID;
	}

	public void setWebUserPlantLanguageID(long webUserPlantLanguageID) {
		this.webUserPlantLanguageID = webUserPlantLanguageID;
	}
}
