/*
 * Records dialog use in DIALOGUSELOG. Opening a dialog inserts a row with its open time and a null
 * close time. Closing stamps the close time on every still-open row of that user, dialog and
 * workstation. Errors go to ExceptionHandlerServer.
 */
package obvatia.dal.applicationaccess;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Repository;

/**
 * Which user had which dialog open at which workstation and plant, and when (DIALOGUSELOG).
 */
@Repository
public class PDDialogUseLog implements IPersistenceDelegateBasic {

	/**
	 * Opening a dialog adds a row; closing it closes the user's open rows of the dialog at the
	 * workstation.
	 */
	public void logDialogUse(long sysUserID, boolean open, String dialogCode, long plantID, long workstationID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		// One timestamp serves both branches.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		try {
			if (open) {
				stmt = con.prepareStatement("insert into DIALOGUSELOG (DIALOGUSELOG_ID, SYSTEMUSER_ID, DIALOGCODE, PLANT_ID, WORKSTATION_ID, "
						+ "OPENTIMESTAMP, CLOSETIMESTAMP) values (" + PersistenceDelegate.getParams(7) + ")");
				// The new row's ID is drawn through the static PersistenceDelegate helper, since
				// this class does not extend it.
				stmt.setLong(1, PersistenceDelegate.getTableNextID(con, "DIALOGUSELOG"));
				stmt.setLong(2, sysUserID);
				stmt.setString(3, dialogCode);
				stmt.setLong(4, plantID);
				stmt.setLong(5, workstationID);
				stmt.setTimestamp(6, now);
				stmt.setTimestamp(7, null);
			} else {
				// The plant is not in the condition, so a close ends open rows at any plant, and
				// repeated opens are all closed together.
				stmt = con.prepareStatement("update DIALOGUSELOG set CLOSETIMESTAMP = ? where SYSTEMUSER_ID = ? and DIALOGCODE = ? "
						+ "and WORKSTATION_ID = ? and CLOSETIMESTAMP is null");
				stmt.setTimestamp(1, now);
				stmt.setLong(2, sysUserID);
				stmt.setString(3, dialogCode);
				stmt.setLong(4, workstationID);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
