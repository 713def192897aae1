package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A dialog of a web menu group (WEBMENUDIALOG), in sequence.
 */
public class WebMenuDialog extends PersistentObject {
	/**
	 * A short, so the sequence runs only from -32768 to 32767.
	 */
	private short sequenceNumber;

	public WebMenuDialog() {
	}

	public WebMenuDialog(long id) {
		super(id);
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
