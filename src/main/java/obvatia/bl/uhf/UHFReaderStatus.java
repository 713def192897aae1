/*
 * Last known state of one UHF reader: an int status and when it was last seen. UHFConcentratorMgr
 * creates it with the reader configuration's ID and refreshes both fields on each report.
 */
package obvatia.bl.uhf;

import java.sql.Timestamp;
import obvatia.bl.PersistentObject;

public class UHFReaderStatus extends PersistentObject {
	private int status;
	private Timestamp timeStampLastSeen;

	public UHFReaderStatus() {
	}

	public UHFReaderStatus(long id) {
		super(id);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Timestamp getTimeStampLastSeen() {
		return timeStampLastSeen;
	}

	public void setTimeStampLastSeen(Timestamp timeStampLastSeen) {
		this.timeStampLastSeen = timeStampLastSeen;
	}
}
