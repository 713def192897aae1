package obvatia.dal.scan;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Reads AUTOMATICFLAG: the flags the program puts on items by itself, each known by its number
 * (AUTOMATICFLAG_ID) and by the event that sets it (EVENTTYPE), and linked to a FLAG.
 */
@Repository
public class PDAutomaticFlag implements IPersistenceDelegateBasic {

	/**
	 * -1 when there is no row, the column is null, or an exception is handled without being
	 * rethrown.
	 */
	private long selectFlagID(String sqlStatement, long value) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, value);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long flagID = rs.getLong(1);
				// getLong returns 0 for a null column; wasNull is what tells a missing link from
				// flag 0.
				if (!rs.wasNull())
					return flagID;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * The flag linked to the automatic flag with the number; -1 when none is linked.
	 */
	public long getFlagID_LinkedToAutomaticFlag(long automaticFlagNumber) throws ServerArchipelException {
		return selectFlagID("select FLAG_ID from AUTOMATICFLAG where AUTOMATICFLAG_ID = ?", automaticFlagNumber);
	}

	/**
	 * The flag the event sets; -1 when no automatic flag is linked to the event.
	 */
	public long getFlagIDForEventType(int eventType) throws ServerArchipelException {
		// min() always yields one row, null when no automatic flag has the event, so the null
		// check returns -1. With several flags for one event, the lowest FLAG_ID is chosen.
		return selectFlagID("select min(FLAG_ID) from AUTOMATICFLAG where EVENTTYPE = ?", eventType);
	}
}
