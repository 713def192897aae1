/*
 * Persists the run records of plant processes, one row per run with start, end, status and
 * application server. The constructor's CRUD strings match createOrStore, which binds the new ID
 * first on create and the ID last on store. fill maps the SELECT columns by position.
 * getCollection returns the rows matching a SelectionCriteria, newest start first.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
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

/**
 * The runs of the plant processes (PLANTPROCESSHISTORY).
 */
@Repository
public class PDPlantProcessHistory extends PersistenceDelegate<PlantProcessHistory> {

	/**
	 * The column order is the one fill reads from index 2 onward, after the ID.
	 */
	private static final String SELECT = "select PLANTPROCESSHISTORY_ID, PLANTPROCESS_ID, STARTTIMESTAMP, ENDTIMESTAMP, STATUS, APPSERVER, "
			+ "       SYSTEMUSER_ID, TIMESTAMP from PLANTPROCESSHISTORY ";

	public PDPlantProcessHistory() {
		CREATE = "insert into PLANTPROCESSHISTORY (PLANTPROCESSHISTORY_ID, PLANTPROCESS_ID, STARTTIMESTAMP, ENDTIMESTAMP, STATUS, APPSERVER, "
				+ "SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update PLANTPROCESSHISTORY set PLANTPROCESS_ID = ?, STARTTIMESTAMP = ?, ENDTIMESTAMP = ?, STATUS = ?, APPSERVER = ?, "
				+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTPROCESSHISTORY_ID = ? ";
		REMOVE = "delete from PLANTPROCESSHISTORY where PLANTPROCESSHISTORY_ID = ? ";
		LOAD = SELECT + " where PLANTPROCESSHISTORY_ID = ? ";
	}

	/**
	 * The runs matching the criteria, the latest first.
	 */
	@Override
	public ArrayList<PlantProcessHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantProcessHistory> al = null;
		try {
			// "0=0" lets an optional condition always be appended with " and ".
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Runs with the same start are ordered by ID descending, so the order is fixed.
			stmt = con.prepareStatement(sqlStatement + " order by STARTTIMESTAMP desc, PLANTPROCESSHISTORY_ID desc ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				PlantProcessHistory history = new PlantProcessHistory(rs.getLong(1));
				fill(rs, history);
				al.add(history);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only PLANTPROCESS_ID and STATUS can be used in selection criteria; any other gives null.
		if (property.equals("PLANTPROCESS_ID"))
			return "PLANTPROCESS_ID";
		if (property.equals("STATUS"))
			return "STATUS";
		return null;
	}

	private static void fill(ResultSet rs, PlantProcessHistory history) throws SQLException {
		int index = 2;
		// The plant process holds only its ID, with no plant or process data loaded.
		history.setPlantProcess(new PlantProcess(rs.getLong(index++)));
		history.setStartTimestamp(rs.getTimestamp(index++));
		history.setEndTimestamp(rs.getTimestamp(index++));
		history.setStatus(rs.getInt(index++));
		history.setAppServer(rs.getString(index++));
		history.setSystemUserID(rs.getLong(index++));
		history.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantProcessHistory history) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, history.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, history);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * On create, the next PLANTPROCESSHISTORY ID is set on the record and bound first, and that ID
	 * is returned; on store the ID goes last and 0 is returned. TIMESTAMP is always the current
	 * time.
	 */
	private long createOrStore(PreparedStatement stmt, PlantProcessHistory history, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "PLANTPROCESSHISTORY");
			history.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, history.getPlantProcess().getID());
		stmt.setTimestamp(index++, history.getStartTimestamp());
		stmt.setTimestamp(index++, history.getEndTimestamp());
		stmt.setInt(index++, history.getStatus());
		stmt.setString(index++, history.getAppServer());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, history.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row throws the same 1403 error as a failed load.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PlantProcessHistory po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PlantProcessHistory po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
