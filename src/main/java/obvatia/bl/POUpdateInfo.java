package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Who changed a row last and when (its SYSTEMUSER_ID and TIMESTAMP columns).
 */
public class POUpdateInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	private long systemUserID;
	private Timestamp timestamp;

	public POUpdateInfo(long systemUserID, Timestamp timestamp) {
		this.systemUserID = systemUserID;
		// Kept as given, not copied, so a later change to this Timestamp by the caller shows here.
		this.timestamp = timestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}
}
