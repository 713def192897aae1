package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

/**
 * A resolution of contacts (CONTACTRESOLUTION); the default one is used when a contact is
 * closed automatically.
 */
public class ContactResolution extends PersistentObjectDesc {
	private String code;
	/**
	 * The teleservice import asks for the default resolution when a closed task closes a contact;
	 * when there is none, ID 0 is sent.
	 */
	private boolean defaultResolution;

	public ContactResolution() {
	}

	public ContactResolution(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isDefaultResolution() {
		return defaultResolution;
	}

	public void setDefaultResolution(boolean defaultResolution) {
		this.defaultResolution = defaultResolution;
	}
}
