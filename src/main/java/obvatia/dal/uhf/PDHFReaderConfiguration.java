/*
 * Maps HFREADERCONFIGURATION rows to and from HFReaderConfiguration objects with plain JDBC on the
 * connection from Transaction.getConnection(). The constructor fills the inherited CREATE, STORE,
 * REMOVE, LOAD and LOCK_AND_GET_UPD_INFO strings. loadInfo, create and store bind parameters in
 * the positions that LOAD, CREATE and STORE fix. create and store both go through createOrStore,
 * whose bind order must match the column order of getSQLInsert and getSQLUpdate. The two
 * workstation methods use their own SQL keyed on WORKSTATION_ID and touch only the reader ID,
 * credentials and sensor flag.
 */
package obvatia.dal.uhf;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.uhf.HFReaderConfiguration;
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
public class PDHFReaderConfiguration extends PersistenceDelegate<HFReaderConfiguration> {

	public PDHFReaderConfiguration() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = " delete from HFREADERCONFIGURATION where HFREADERCONFIGURATION_ID = ? ";
		LOAD = getSQLSelectOneRecord();
		// Locks the row with FOR UPDATE while reading the last editing user and timestamp, which
		// every write through createOrStore sets.
		LOCK_AND_GET_UPD_INFO = " select SYSTEMUSER_ID, TIMESTAMP from HFREADERCONFIGURATION where HFREADERCONFIGURATION_ID = ? for update ";
	}

	@Override
	public ArrayList<HFReaderConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long id;
		int index;
		ArrayList<HFReaderConfiguration> al = null;

		try {
			// ---select a group of objects from the database
			String sqlStatement = getSQLSelectAll();
			// A null fragment means no filter. Otherwise the fragment is joined with AND onto the
			// fixed 0=0 clause, so the query always has a valid WHERE.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a fragment was added, which keeps placeholders and
			// bindings in step.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size is only a starting capacity; the list still grows past it.
			al = new ArrayList<HFReaderConfiguration>(rs.getFetchSize());

			while (rs.next()) {
				id = rs.getLong(1);
				index = 1;
				// Column 1 is the ID already read, so mapping starts at column 2 (WORKSTATION_ID)
				// and follows getSQLSelectAll's order up to TIMESTAMP at column 8.
				index++;
				HFReaderConfiguration hfreaderconfiguration = new HFReaderConfiguration(id);

				// Only the workstation ID is read here; the Workstation gets no other fields from
				// this query.
				hfreaderconfiguration.setWorkstation(new Workstation(rs.getLong(index++)));
				hfreaderconfiguration.setReaderId(rs.getString(index++));
				hfreaderconfiguration.setUsername(rs.getString(index++));
				hfreaderconfiguration.setPassword(rs.getString(index++));
				// SENSOR is stored as Y/N. Y in any case reads true, and anything else, NULL
				// included, reads false.
				hfreaderconfiguration.setSensor("Y".equalsIgnoreCase(rs.getString(index++)));
		
				hfreaderconfiguration.setSystemUserID(rs.getLong(index++));
				hfreaderconfiguration.setTimestamp(rs.getTimestamp(index++));

				al.add(hfreaderconfiguration);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, HFReaderConfiguration hfreaderconfiguration) throws Exception {
		int index = 1;
		ResultSet rs = null;
		
		try {
			// LOAD has a single placeholder, the record ID.
			stmt.setLong(1, hfreaderconfiguration.getID());
			rs = stmt.executeQuery();
			
			// A missing row raises an SQLException with vendor code 1403 instead of leaving the
			// object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// LOAD lists the same columns as getSQLSelectAll, so fields again start at column 2.
			index = 2;
			hfreaderconfiguration.setWorkstation(new Workstation(rs.getLong(index++)));
			hfreaderconfiguration.setReaderId(rs.getString(index++));
			hfreaderconfiguration.setUsername(rs.getString(index++));
			hfreaderconfiguration.setPassword(rs.getString(index++));
			hfreaderconfiguration.setSensor("Y".equalsIgnoreCase(rs.getString(index++)));
        
			hfreaderconfiguration.setSystemUserID(rs.getLong(index++));
			hfreaderconfiguration.setTimestamp(rs.getTimestamp(index++));
			
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Binds one object into CREATE or STORE and runs it. On create, a new ID from getTableNextID
	 * is set on the object and bound at 1, so the fields take positions 2–8. On store, the fields
	 * take 1–7 and the ID goes last at 8 for the WHERE clause. For an update, WORKSTATION_ID is
	 * bound at 1, READERID at 2 and TIMESTAMP at 7. Returns the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, HFReaderConfiguration hfreaderconfiguration, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "HFREADERCONFIGURATION");
			} catch (SQLException ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			hfreaderconfiguration.setID(id);
			stmt.setLong(1, hfreaderconfiguration.getID());
			
			index++;
		}
		// getWorkstation() must be non-null, because its ID is bound directly.
		stmt.setLong(index++, hfreaderconfiguration.getWorkstation().getID());
		stmt.setString(index++, hfreaderconfiguration.getReaderId());
		stmt.setString(index++, hfreaderconfiguration.getUsername());
		stmt.setString(index++, hfreaderconfiguration.getPassword());
		stmt.setString(index++, hfreaderconfiguration.isSensor() ? "Y" : "N");
		
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is set from the application server's local clock, not the database's.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

		if (!createOperation)
			stmt.setLong(index, hfreaderconfiguration.getID());
		
		int rows = stmt.executeUpdate();
		// An update that matched no row is reported with vendor code 1403; inserts are not checked
		// this way.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);

		return id;
	}

	@Override
	public long create(PreparedStatement stmt, HFReaderConfiguration hfreaderconfiguration, long sysUserID) throws Exception {
		return createOrStore(stmt, hfreaderconfiguration, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, HFReaderConfiguration hfreaderconfiguration, long sysUserID) throws Exception {
		createOrStore(stmt, hfreaderconfiguration, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return " select HFREADERCONFIGURATION_ID, WORKSTATION_ID, READERID, USERNAME, PASSWORD, SENSOR, SYSTEMUSER_ID, TIMESTAMP "
				+ " from HFREADERCONFIGURATION "
				+ " where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return " select HFREADERCONFIGURATION_ID, WORKSTATION_ID, READERID, USERNAME, PASSWORD, SENSOR ,SYSTEMUSER_ID, TIMESTAMP "
				+ " from HFREADERCONFIGURATION "
				+ " where HFREADERCONFIGURATION_ID = ? ";
	}

	private static String getSQLInsert() {
		// The 8 passed to getParams must equal the eight listed columns.
		return " insert into HFREADERCONFIGURATION " + " (HFREADERCONFIGURATION_ID, WORKSTATION_ID, READERID, USERNAME, PASSWORD, SENSOR ,SYSTEMUSER_ID, TIMESTAMP ) " + " values ( " + getParams(8)
				+ " )";
	}

	private static String getSQLUpdate() {
		return " update HFREADERCONFIGURATION "
				+ " set  WORKSTATION_ID = ?, READERID = ?, USERNAME = ?, PASSWORD = ?, SENSOR = ?,SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ " where HFREADERCONFIGURATION_ID = ? ";
	}
	
	/**
	 * Returns the first configuration linked to the workstation, or null when there is none. Its
	 * column order differs from the other selects: ID, USERNAME, PASSWORD, READERID, SENSOR. The
	 * index is never reset, so the loop exits after the first row. The sensor check is
	 * case-sensitive, so only an upper-case Y reads true. SYSTEMUSER_ID and TIMESTAMP are not
	 * loaded.
	 */
	public HFReaderConfiguration findHFConfigurationForWorkstation(Workstation ws) throws ServerArchipelException {
		HFReaderConfiguration hfReaderConfiguration = null;
		Connection con = Transaction.getConnection();

		PreparedStatement statement = null;
		ResultSet rs = null;
		int index = 1;
		String sql = "SELECT C.HFREADERCONFIGURATION_ID, C.USERNAME, C.PASSWORD, C.READERID, C.SENSOR FROM HFREADERCONFIGURATION C WHERE C.WORKSTATION_ID = ?";
		try {
			statement = con.prepareStatement(sql);
			statement.setLong(1, ws.getID());
			rs = statement.executeQuery();

			while (rs.next()) {
				hfReaderConfiguration = new HFReaderConfiguration(rs.getLong(index++));
				hfReaderConfiguration.setUsername(rs.getString(index++));
				hfReaderConfiguration.setPassword(rs.getString(index++));
				hfReaderConfiguration.setReaderId(rs.getString(index++));
				hfReaderConfiguration.setSensor("Y".equals(rs.getString(index++)));
				hfReaderConfiguration.setWorkstation(ws);

				break;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, statement);
		}
		return hfReaderConfiguration;
	}
	
	/**
	 * Writes the workstation's attached HF configuration onto every row with that WORKSTATION_ID,
	 * so ws.getHfReaderConfiguration() must be non-null. SYSTEMUSER_ID and TIMESTAMP stay
	 * unchanged, and an update that matches no row is not reported.
	 */
	public void updateHFConfigurationForWorkstation(Workstation ws) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int index = 1;
		String sql = "UPDATE HFREADERCONFIGURATION C SET C.USERNAME = ?, C.PASSWORD = ?, C.READERID = ?, C.SENSOR = ?  WHERE C.WORKSTATION_ID = ?";

		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(index++, ws.getHfReaderConfiguration().getUsername());
			stmt.setString(index++, ws.getHfReaderConfiguration().getPassword());
			stmt.setString(index++, ws.getHfReaderConfiguration().getReaderId());
			stmt.setString(index++, ws.getHfReaderConfiguration().isSensor() ? "Y" : "N");
			stmt.setLong(index++, ws.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
}
