/*
 * Maps rows of the UHFREADERSTATUS table, keyed by UHFREADERCONFIGURATION_ID, to UHFReaderStatus
 * objects through the PersistenceDelegate base class. The constructor fills the inherited CREATE,
 * STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO strings. loadInfo and createOrStore bind
 * parameters in the column order of those strings, so a statement and its binding code must change
 * together. The other queries open their own statements on the current Transaction connection,
 * pass SQL errors to ExceptionHandlerServer and close results in finally blocks.
 */
package obvatia.dal.uhf;

import obvatia.bl.uhf.UHFReaderStatus;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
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
public class PDUHFReaderStatus extends PersistenceDelegate<UHFReaderStatus> {


	/**
	 * Deletes by configuration ID, so a status row shares its key with its reader configuration
	 * rather than having an ID of its own.
	 */
	private static final String REMOVE_STATEMENT = 
			" delete from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = ? ";
	
	public PDUHFReaderStatus() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = REMOVE_STATEMENT;
		LOAD = getSQLSelectOneRecord();
		// The lock query reads the audit columns SYSTEMUSER_ID and TIMESTAMP with FOR UPDATE,
		// which holds a row lock until the transaction ends.
		LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from UHFREADERSTATUS where UHFREADERCONFIGURATION_ID = ? for update ";
	}
	
	
	/**
	 * Starts from getSQLSelectAll and adds an optional AND clause from getSQLWhere. Criteria
	 * values are bound only when that clause exists, and each row is mapped in the column order of
	 * the select. If an SQLException goes to ExceptionHandlerServer and that call returns, the
	 * method returns the rows read so far, or null when the failure came before the list was made.
	 */
	@Override
	public ArrayList<UHFReaderStatus> getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UHFReaderStatus> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The driver's fetch size only sets the list's initial capacity; the list still grows
			// for every row.
			al = new ArrayList<UHFReaderStatus>(rs.getFetchSize());
			while (rs.next()){
				long id = rs.getLong(1);
				// index starts at 1 and is bumped past the ID column already read, so the setters
				// read columns 2 to 5: STATUS, TIMESTAMPLASTSEEN, SYSTEMUSER_ID, TIMESTAMP.
				int index = 1;
				UHFReaderStatus uhfreaderstatus = new UHFReaderStatus(id);
				index++;
				uhfreaderstatus.setStatus(rs.getInt(index++));
				uhfreaderstatus.setTimeStampLastSeen(rs.getTimestamp(index++));
				uhfreaderstatus.setSystemUserID(rs.getLong(index++));
				uhfreaderstatus.setTimestamp(rs.getTimestamp(index++));
				al.add(uhfreaderstatus);
			}
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return al;
		}finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Expects the LOAD statement and an object that already carries its configuration ID. It binds
	 * that ID, fills the other four fields from the row, and throws an SQLException with vendor
	 * code 1403 if no row matches. Only the result set is closed here; the statement stays with
	 * the caller.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UHFReaderStatus uhfreaderstatus)
			throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(1, uhfreaderstatus.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) 
				throw new SQLException("", "", 1403);
			index = 2;
			uhfreaderstatus.setStatus(rs.getInt(index++));
			uhfreaderstatus.setTimeStampLastSeen(rs.getTimestamp(index++));
			uhfreaderstatus.setSystemUserID(rs.getLong(index++));
			uhfreaderstatus.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}


	@Override
	public void loadDetails(UHFReaderStatus uhfreaderstatus) throws ServerArchipelException {
	}

	/**
	 * Shares parameter binding between the insert and the update. For create the ID goes first:
	 * ID=1, STATUS=2, TIMESTAMPLASTSEEN=3, SYSTEMUSER_ID=4, TIMESTAMP=5. For store the four values
	 * take 1 to 4 and the ID lands at 5 in the WHERE clause. The ID comes from the object, not
	 * from a generator, and the method returns 0 in both cases.
	 */
	public long createOrStore(PreparedStatement stmt, UHFReaderStatus uhfreaderstatus, long sysUserID,
			boolean createOperation) throws Exception {
		int index = 1;
		if (createOperation) {
			stmt.setLong(1, uhfreaderstatus.getID());
			index++;
		}
		stmt.setInt(index++, uhfreaderstatus.getStatus());
		stmt.setTimestamp(index++, uhfreaderstatus.getTimeStampLastSeen());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is set to the server's current local time, not to the object's own timestamp
		// value.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, uhfreaderstatus.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row means the status row does not exist, and this raises the
		// same vendor code 1403 as loadInfo.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return 0;
	}

	@Override
	public long create(PreparedStatement stmt, UHFReaderStatus uhfreaderstatus,
			long sysUserID) throws Exception {
		return createOrStore(stmt, uhfreaderstatus, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UHFReaderStatus uhfreaderstatus,
			long sysUserID) throws Exception {
		createOrStore(stmt, uhfreaderstatus, sysUserID, false);
	}

	/**
	 * Follows a workstation to its UHF readers, keeps only configurations with SINGLEMULTI 'M',
	 * and reads their status row. Only the first result row is used, and only ID, status and
	 * last-seen time are filled. Returns null when nothing matches or after a handled SQL error.
	 */
	public UHFReaderStatus getUHFReaderStatusForWorkstation(long workstationId) throws ServerArchipelException {
		UHFReaderStatus uhfReaderStatus = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = 
					"select ur.uhfreaderconfiguration_id, ur.status, ur.timestamplastseen\n"+
					"  from workstation w\n"+
					"  join workstationuhfreader wu\n"+
					"    on wu.workstation_id = w.workstation_id\n"+
					"  join uhfreaderconfiguration u\n"+
					"    on u.uhfreaderconfiguration_id = wu.uhfreaderconfiguration_id\n"+
					"   and u.singlemulti = 'M'\n"+
					"  join uhfreaderstatus ur\n"+
					"    on ur.uhfreaderconfiguration_id = u.uhfreaderconfiguration_id\n"+
					" where w.workstation_id = ? ";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, workstationId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				uhfReaderStatus = new UHFReaderStatus(rs.getLong(1));
				uhfReaderStatus.setStatus(rs.getInt(2));
				uhfReaderStatus.setTimeStampLastSeen(rs.getTimestamp(3));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return uhfReaderStatus;
	}
	
	/**
	 * Reads all five columns of the status row for one configuration ID, and returns null when no
	 * row exists or after a handled SQL error.
	 */
	public UHFReaderStatus findUHFReaderStatus(long uhfRaderConfiguration) 
			throws ServerArchipelException{
		UHFReaderStatus uhfReaderStatus = null;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = 
					"SELECT S.UHFREADERCONFIGURATION_ID, S.STATUS, S.TIMESTAMPLASTSEEN, S.SYSTEMUSER_ID, S.TIMESTAMP \n" + 
					"FROM UHFREADERSTATUS S \n" + 
					"WHERE S.UHFREADERCONFIGURATION_ID = ?";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, uhfRaderConfiguration);
			rs = stmt.executeQuery();
			if (rs.next()) {
				uhfReaderStatus = new UHFReaderStatus(rs.getLong(1));
				uhfReaderStatus.setStatus(rs.getInt(2));
				uhfReaderStatus.setTimeStampLastSeen(rs.getTimestamp(3));
				uhfReaderStatus.setSystemUserID(rs.getLong(4));
				uhfReaderStatus.setTimestamp(rs.getTimestamp(5));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return uhfReaderStatus;		
	}


	/**
	 * Returns the lowest status among all readers on workstations of the given production process
	 * buffer; for statuses 2 and 5 it returns 2. MIN always yields one row, and with no matching
	 * reader its value is SQL NULL, which getInt reads as 0. No readers, a handled error and a
	 * real status of 0 therefore all give 0.
	 */
	public int findUhfReaderStatusForProductionProcessBuffer(long productionProcessBufferID) 
			throws ServerArchipelException {
		final String sql = 
				"SELECT MIN(urs.status) \n"+
				"  FROM workstation w, workstationuhfreader wur, uhfreaderstatus urs \n"+
				" WHERE wur.workstation_id = w.workstation_id \n"+
				"   AND urs.uhfreaderconfiguration_id = wur.uhfreaderconfiguration_id \n"+
				"   AND w.productionprocessbuffer_id = ? ";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, productionProcessBufferID);
			rs = stmt.executeQuery();			
			if (!rs.next()) {
				return 0;
			}
			return rs.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return 0;
	}
	
	
	
	/**
	 * The always-true 0=0 lets getCollection append " AND " plus a condition without checking
	 * whether a WHERE clause already exists.
	 */
	private static String getSQLSelectAll() {
		return
		" select UHFREADERCONFIGURATION_ID, STATUS, TIMESTAMPLASTSEEN, SYSTEMUSER_ID, TIMESTAMP " +
		" from UHFREADERSTATUS " +
		" where 0=0";
	}
	
	private static String getSQLSelectOneRecord() {
		return
				" select UHFREADERCONFIGURATION_ID, STATUS, TIMESTAMPLASTSEEN, SYSTEMUSER_ID, TIMESTAMP " +
				" from UHFREADERSTATUS " +
				" where UHFREADERCONFIGURATION_ID = ? ";
	}
	
	/**
	 * getParams(5) supplies placeholders for the five listed columns, which createOrStore binds in
	 * the same order.
	 */
	private static String getSQLInsert() {
		return
				" insert into UHFREADERSTATUS " +
				" (UHFREADERCONFIGURATION_ID, STATUS, TIMESTAMPLASTSEEN, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values" +
				" ( "+ getParams(5) + " )";
	}
	
	private static String getSQLUpdate() {
		return
				" update UHFREADERSTATUS " +
				" set " +
				" STATUS = ?, TIMESTAMPLASTSEEN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where UHFREADERCONFIGURATION_ID = ? ";
	}


	/**
	 * Maps selection property names to columns for getSQLWhere; any other name throws
	 * IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("UHFReaderStatus.hostName"))
			return "STATUS";
		if (property.equals("UHFReaderStatus.timeStampLastSeen"))
			return "TIMESTAMPLASTSEEN";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
	
}
