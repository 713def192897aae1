/*
 * Persists links between a stock count schedule and a mobile device as rows of STOCKCOUNTDEVICE,
 * keyed by the schedule ID and the device ID together. The constructor hands the insert, update
 * and delete SQL to PDPOSequence and fills the inherited load and lock queries. The create, store
 * and remove methods bind values in the column order of those statements, with the schedule ID
 * arriving as the parent ID. Reads use the connection from Transaction, and each SQLException is
 * passed to ExceptionHandlerServer.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.delivery.StockCountScheduleMobileDevice;
import obvatia.bl.garment.MobileDevice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOSequence;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStockCountScheduleMobileDevice extends PDPOSequence<StockCountScheduleMobileDevice> {

	private final String LOAD_ALL;

	public PDStockCountScheduleMobileDevice() {
		super(" insert into STOCKCOUNTDEVICE (STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( "
						+ getParams(4) + " )",
				" update STOCKCOUNTDEVICE set  SYSTEMUSER_ID=?, TIMESTAMP=? where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=? ",
				" delete from STOCKCOUNTDEVICE where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=? ");

		// Loads one link by its full composite key; the bind order matches loadInfo.
		LOAD = 	"select STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, SYSTEMUSER_ID,  TIMESTAMP from STOCKCOUNTDEVICE" +
				" where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=?";

		// Selects every device row linked to a single schedule, for loadAll.
		LOAD_ALL = 	"select STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, SYSTEMUSER_ID,  TIMESTAMP from STOCKCOUNTDEVICE" +
					" where stockcountschedule_id = ? ";

		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public void load (StockCountScheduleMobileDevice obj) throws ServerArchipelException {
		loadInfo(obj);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, 
			StockCountScheduleMobileDevice obj, long sysUserID) 
					throws SQLException {
		StockCountScheduleMobileDevice sc = obj;

		// Parameters follow the update text: the SET columns come first, then the two WHERE keys.
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(3, parentID);
		stmt.setLong(4, sc.getDevice().getID());

		int rows = stmt.executeUpdate();
		// An update that matches no row is turned into an SQLException with vendor code 1403
		// rather than passing silently.
		if (rows == 0) {
			throw new SQLException("", "", 1403);
		}
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, 
			StockCountScheduleMobileDevice obj, long sysUserID) 
					throws SQLException {
		StockCountScheduleMobileDevice sc = obj;
		stmt.setLong(1, parentID);
		stmt.setLong(2, sc.getDevice().getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));

		stmt.execute();
		// The row has no key of its own, so the parent schedule ID is returned.
		return parentID;
	}

	@Override
	public void loadInfo(StockCountScheduleMobileDevice obj)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(LOAD);
			StockCountScheduleMobileDevice sc = obj;
			// Both key parts come from the object passed in, so it must already hold a schedule
			// and a device with IDs set.
			stmt.setLong(1, sc.getStockCountSchedule().getID());
			stmt.setLong(2, sc.getDevice().getID());

			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", 1403);
			}

			// These replace the object's schedule and device with new objects that carry only the
			// IDs read back, so any other state they held is dropped.
			sc.setStockCountSchedule(new StockCountSchedule(rs.getLong(1)));
			sc.setDevice(new MobileDevice(rs.getLong(2)));
			sc.setSystemUserID(rs.getLong(3));
			sc.setTimestamp(rs.getTimestamp(4));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		throw new UnsupportedOperationException("Method PDStockCountScheduleDept.getCollection not implemented yet");
	}

	public ArrayList getAllStockCountScheduleDevices(long stockCountScheduleID)
			throws ServerArchipelException {
		return loadAll(stockCountScheduleID);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		StockCountScheduleMobileDevice scsd = (StockCountScheduleMobileDevice)po;
		return scsd.getStockCountSchedule().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		StockCountScheduleMobileDevice scsd = (StockCountScheduleMobileDevice)po;
		return getResourceBundle().getString("Stock_count_schedule") 
				+ scsd + " cannot be saved. ";
	}

	@Override
	public ArrayList loadAll(long parentID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList objectList;
		try {
			stmtLoadAll = con.prepareStatement(LOAD_ALL);
			stmtLoadAll.setLong(1, parentID);

			rs = stmtLoadAll.executeQuery();
			objectList = new ArrayList();
			while (rs.next()) {
				// The schedule is built from parentID rather than from column 1; the WHERE clause
				// makes the two equal.
				StockCountScheduleMobileDevice scsd = new StockCountScheduleMobileDevice(parentID);
				scsd.setStockCountSchedule(new StockCountSchedule(parentID));
				scsd.setDevice(new MobileDevice(rs.getLong(2)));
				scsd.setSystemUserID(rs.getLong(3));
				scsd.setTimestamp(rs.getTimestamp(4));

				// Loads the device's remaining fields, so each returned link carries a filled-in
				// device rather than an ID alone.
				genericLoadInfo(scsd.getDevice());

				objectList.add(scsd);
			}
			return objectList;
		} catch (SQLException sqle) {
			ExceptionHandlerServer.handle(sqle);
		} finally {
			try {
				// The statement is closed here, and a failure while closing is routed to the same
				// handler.
				DbUtils.close(rs);
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (SQLException sqle) {
				ExceptionHandlerServer.handle(sqle);
			}
		}
		return null;
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, StockCountScheduleMobileDevice po)
			throws SQLException {
		StockCountScheduleMobileDevice scsd = po;
		// Binds the schedule and device IDs in the order of the delete statement's WHERE clause.
		stmt.setLong(1, parentID);
		stmt.setLong(2, scsd.getDevice().getID());

		int result = stmt.executeUpdate();
		// Deleting a link that does not exist raises the same 1403 SQLException as a failed
		// update.
		if (result < 1) {
			throw new SQLException("", "", 1403);
		}
	}

	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the matched row until the transaction ends while its user and timestamp
		// are read.
		return "select SYSTEMUSER_ID, TIMESTAMP from STOCKCOUNTDEVICE where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=? for update ";
	}
	
}
