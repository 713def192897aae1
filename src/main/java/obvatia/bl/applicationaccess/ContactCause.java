/*
 * Data holder for a contact cause: a code and a web visibility flag, on top of what
 * PersistentObjectDesc holds.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

/**
 * A cause of contacts (CONTACTCAUSE); visibleOnWeb: web users can choose it.
 */
public class ContactCause extends PersistentObjectDesc {
	/**
	 * Nothing here checks the code for null or uniqueness.
	 */
	private String code;
	private boolean visibleOnWeb;

	public ContactCause() {
	}

	public ContactCause(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isVisibleOnWeb() {
		return visibleOnWeb;
	}

	public void setVisibleOnWeb(boolean visibleOnWeb) {
		this.visibleOnWeb = visibleOnWeb;
	}
}
