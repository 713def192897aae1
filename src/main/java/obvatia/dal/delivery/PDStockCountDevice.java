/*
 * Persists the STOCKCOUNTDEVICE rows that link a stock count schedule to a mobile device, as a
 * child delegate under PDPOChild. A row is keyed by schedule id and mobile device id together, and
 * the object's own id holds the schedule id. create copies the parent id into the object, while
 * load, store and remove bind it together with the device id. The insert, update and delete SQL
 * come from static builders passed to the superclass constructor; loadAll and load prepare their
 * own statements on the transaction connection.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.StockCountDevice;
import obvatia.bl.delivery.StockCountSchedule;
import obvatia.bl.garment.MobileDevice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDStockCountDevice extends PDPOChild<StockCountDevice> {

	//PreparedStatements
	private final String loadAll = getSQLSelectAll();		

	/**
	 * Selects one link by schedule id and mobile device id, so both values must be bound.
	 */
	private static final String LOAD = getSQLSelectOneRecord();	

	public PDStockCountDevice() {		
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());		
	}

	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null ;
		try {
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1,parentID);
			rs = stmtLoadAll.executeQuery();

			al = new ArrayList();
			while (rs.next()) {

				long id = rs.getLong(1);
				int index = 1;
				id = rs.getLong(index++);

				StockCountDevice stockcountdevice = new StockCountDevice(id);
				stockcountdevice.setStockCountSchedule(new StockCountSchedule(id));

				id = rs.getLong(index++);
				// wasNull must be checked right after getLong, which returns 0 for SQL NULL; a
				// null device column leaves no device set.
				if (rs.wasNull()) {
					stockcountdevice.setMobileDevice(null);
				}
				else {
					stockcountdevice.setMobileDevice(new MobileDevice(id));
				}

				stockcountdevice.setSystemUserID(rs.getLong(index++));
				stockcountdevice.setTimestamp(rs.getTimestamp(index++));
				al.add(stockcountdevice);

			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);   		 		   		 	
		}
		finally {  
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) stmtLoadAll.close();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	@Override
	public void load(StockCountDevice po) throws ServerArchipelException {
		int index = 1;
		StockCountDevice stockcountdevice = po;		
		Connection con = Transaction.getConnection();
		getSysUserID();
		long id2;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {	
			stmt = con.prepareStatement(LOAD);
			stmt.setLong(1, stockcountdevice.getID());
			index++;
			stmt.setLong(index, stockcountdevice.getMobileDevice().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {

				// Column 1 holds the schedule id already known, so reading starts at column 2.
				index = 2;
				id2 = rs.getLong(index++);
				if (rs.wasNull()) {
					stockcountdevice.setMobileDevice(null);
				}
				else {
					stockcountdevice.setMobileDevice(new MobileDevice(id2));
				}

				stockcountdevice.setSystemUserID(rs.getLong(index++));
				stockcountdevice.setTimestamp(rs.getTimestamp(index++));
			}
			else {
				throw new SQLException("", "", 1403);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Shared binder for the insert and update SQL, whose first four parameters cover the same
	 * columns. For an update, parameters 5 and 6 repeat the id and device id in the WHERE clause,
	 * so the row is found by the device id the object holds now.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {	
		long id = 0;
		StockCountDevice stockcountdevice = (StockCountDevice) po;
		int index = 1;
		if (createOperation) {
			try {
				// The schedule id is taken only on create. On store the returned id stays 0.
				id = stockcountdevice.getID();
			}
			catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			stockcountdevice.setID(id);
		}
		// The schedule id takes parameter 1 and every later column shifts by one.
		stmt.setLong(1, stockcountdevice.getID());
		index++;

		if (stockcountdevice.getMobileDevice() == null) {
			// A missing device is written as a numeric SQL NULL.
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, stockcountdevice.getMobileDevice().getID());
		}
		index++;

		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

		if (!createOperation) { 
			stmt.setLong(index++, po.getID()); 			
			if (stockcountdevice.getMobileDevice() == null) {
				stmt.setNull(index++, Types.NUMERIC);
			} else {
				stmt.setLong(index++, stockcountdevice.getMobileDevice().getID());
			}
		}
		int rows = stmt.executeUpdate();
		// Only an update checks the row count; zero rows raise SQLException code 1403.
		if (!createOperation && rows == 0) {         
			throw new SQLException("", "", 1403); 
		}

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, StockCountDevice po, long sysUserID) throws SQLException {	
		// The parent is the schedule, so its id becomes the object's id before createOrStore binds
		// it as parameter 1.
		po.setID(parentID);
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, StockCountDevice po, long sysUserID) throws SQLException {
		// parentID is not used here because the object already carries the schedule id.
		createOrStore(stmt, po, sysUserID, false);		
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, StockCountDevice po) throws SQLException {
		// Deletes the link identified by schedule id and device id; if no row matches,
		// SQLException code 1403 is thrown.
		stmt.setLong(1, po.getID());
		stmt.setLong(2, po.getMobileDevice().getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	public long getParentID(PersistentObject po) {
		return -1;
    }

	@Override
	public String getErrorMessage(PersistentObject po) {
		return "formatted message here";
	}

	// PreparedStatement
	private static String getSQLSelectAll() {
		String selectAllSQL = "select " +
				"STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, " +
				"SYSTEMUSER_ID, TIMESTAMP " +
				"from STOCKCOUNTDEVICE " +
				"where STOCKCOUNTSCHEDULE_ID=? ";
		return selectAllSQL;
	}

	private static String getSQLSelectOneRecord(){
		String childSQL = "select STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, SYSTEMUSER_ID, TIMESTAMP " +
				"from STOCKCOUNTDEVICE where STOCKCOUNTSCHEDULE_ID=? and MOBILEDEVICE_ID=? ";
		return childSQL;
	}

	//**************************************************************
	// CREATE-Related Statements

	private static String getSQLInsert() {
		String insertSQL = "insert into STOCKCOUNTDEVICE " +
				"(STOCKCOUNTSCHEDULE_ID, MOBILEDEVICE_ID, " + //fk
				"SYSTEMUSER_ID, TIMESTAMP " +
				") values ( " + getParams(4) + " )";
		return insertSQL;
	}
	//**************************************************************
	// STORE-Related Statements
	private static String getLockAndGetUpdateInfo() {
		String lockAndGetUpdateInfoSQL = "select SYSTEMUSER_ID, TIMESTAMP " +
				"from STOCKCOUNTDEVICE " +
				"where STOCKCOUNTSCHEDULE_ID=? " +"and MOBILEDEVICE_ID=? " +"for update ";
		return lockAndGetUpdateInfoSQL;
                
		
	}
	
	private static String getSQLUpdate() {
		String updateSQL = "update STOCKCOUNTDEVICE " +
				"set " +
				"STOCKCOUNTSCHEDULE_ID=?, MOBILEDEVICE_ID=?, " +   
				" SYSTEMUSER_ID = ?, TIMESTAMP =? " +
				"where STOCKCOUNTSCHEDULE_ID=? "+"and MOBILEDEVICE_ID=? ";
		return updateSQL;
	}

	//**************************************************************
	// REMOVE-Related Statements

	private static String getSQLDelete() {
		String deleteSQL = "delete from STOCKCOUNTDEVICE where STOCKCOUNTSCHEDULE_ID=? "+"and MOBILEDEVICE_ID=? ";
		return deleteSQL;
	}

}
