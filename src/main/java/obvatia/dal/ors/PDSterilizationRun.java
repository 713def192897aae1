/*
 * Maps sterilization runs between STERILIZATIONRUN rows and SterilizationRun objects. The
 * constructor fills the statements the base PersistenceDelegate prepares. The load, create and
 * store methods then bind and read their columns in the same order as those statements. populate
 * and bind are shared so the column order is kept in one place.
 */
package obvatia.dal.ors;

import obvatia.bl.ors.SterilizationRun;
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
 * Persistence delegate for STERILIZATIONRUN: the sterilization runs (charge number, treatment type).
 */
@Repository
public class PDSterilizationRun extends PersistenceDelegate<SterilizationRun> {

	/**
	 * The always-true "0 = 0" lets LOAD and getCollection append conditions with " and ". The
	 * column order here is the order populate reads.
	 */
	private static final String SELECT_ALL = "select STERILIZATIONRUN_ID, CHARGENUMBER, TREATMENTTYPE, SYSTEMUSER_ID, TIMESTAMP "
			+ "from STERILIZATIONRUN where 0 = 0 ";

	public PDSterilizationRun() {
		CREATE = "insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, CHARGENUMBER, TREATMENTTYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		// The parameter order follows bind starting at index 1, with the ID last at position 5.
		STORE = "update STERILIZATIONRUN set CHARGENUMBER = ?, TREATMENTTYPE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STERILIZATIONRUN_ID = ?";
		REMOVE = "delete from STERILIZATIONRUN where STERILIZATIONRUN_ID = ?";
		LOAD = SELECT_ALL + " and STERILIZATIONRUN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STERILIZATIONRUN where STERILIZATIONRUN_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SterilizationRun sterilizationRun) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, sterilizationRun.getID());
			rs = stmt.executeQuery();
			// No row for the ID is reported as SQL error 1403 ("not found").
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, sterilizationRun);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Starts at column 2 because column 1, the ID, is read by the caller or is already set on the
	 * object.
	 */
	private static void populate(ResultSet rs, SterilizationRun sterilizationRun) throws SQLException {
		int index = 2;
		sterilizationRun.setChargeNumber(rs.getString(index++));
		sterilizationRun.setTreatmentType(rs.getInt(index++));
		sterilizationRun.setSystemUserID(rs.getLong(index++));
		sterilizationRun.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, SterilizationRun sterilizationRun, long sysUserID) throws Exception {
		long id;
		try {
			// The ID is fetched before the insert and set on the object, so after create the
			// caller's object carries its new key.
			id = getTableNextID(Transaction.getConnection(), "STERILIZATIONRUN");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		sterilizationRun.setID(id);
		stmt.setLong(1, id);
		// Fills positions 2 to 5 of the five CREATE placeholders: charge number, treatment type,
		// user, timestamp.
		bind(stmt, 2, sterilizationRun, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SterilizationRun sterilizationRun, long sysUserID) throws Exception {
		// bind returns 5 here, the position of the ID in STORE's where clause.
		int index = bind(stmt, 1, sterilizationRun, sysUserID);
		stmt.setLong(index, sterilizationRun.getID());
		// Zero updated rows means the run no longer exists, reported as 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, SterilizationRun sterilizationRun, long sysUserID) throws SQLException {
		stmt.setString(index++, sterilizationRun.getChargeNumber());
		stmt.setInt(index++, sterilizationRun.getTreatmentType());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the server's current time, not the object's own
		// timestamp.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public ArrayList<SterilizationRun> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null if an error is handled before the list is created.
		ArrayList<SterilizationRun> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by STERILIZATIONRUN_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				SterilizationRun sterilizationRun = new SterilizationRun(rs.getLong(1));
				populate(rs, sterilizationRun);
				al.add(sterilizationRun);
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
		// Only the chargeNumber property can be used in selection criteria; any other property
		// throws.
		if (property.equals("chargeNumber"))
			return "CHARGENUMBER";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
