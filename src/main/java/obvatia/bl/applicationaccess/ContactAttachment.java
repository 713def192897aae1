package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A file attached to a contact; the flag tells whether it was added or changed in this edit.
 */
public class ContactAttachment extends PersistentObject implements IPOChild {

	/**
	 * Starts blank, so an attachment counts as neither added nor changed until the flag is set.
	 */
	private char dbFlag = ' ';

	public ContactAttachment() {
		super();
	}

	public ContactAttachment(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
