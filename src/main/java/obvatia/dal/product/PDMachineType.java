/*
 * Maps machine types to MACHINETYPE rows: a description, a Y/N flag for clean-room batches, and
 * the audit columns for user and time. The constructor's SQL and createOrStore's bind order share
 * one column order, and readRow follows SELECT, so a new column must be added to all of them. One
 * createOrStore serves create and store; they differ only in where the ID is bound and whether
 * zero rows is an error.
 */
package obvatia.dal.product;

import obvatia.bl.product.MachineType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The machine types (MACHINETYPE).
 */
@Repository
public class PDMachineType extends PersistenceDelegate<MachineType> {

	/**
	 * Column positions: 1 ID, 2 DESCRIPTION, 3 ALLOWONCLEANROOMBATCHES, 4 SYSTEMUSER_ID, 5
	 * TIMESTAMP.
	 */
	private static final String SELECT = "select MACHINETYPE_ID, DESCRIPTION, ALLOWONCLEANROOMBATCHES, SYSTEMUSER_ID, TIMESTAMP from MACHINETYPE ";

	public PDMachineType() {
		CREATE = "insert into MACHINETYPE (MACHINETYPE_ID, DESCRIPTION, ALLOWONCLEANROOMBATCHES, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update MACHINETYPE set DESCRIPTION = ?, ALLOWONCLEANROOMBATCHES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MACHINETYPE_ID = ?";
		REMOVE = "delete from MACHINETYPE where MACHINETYPE_ID = ?";
		LOAD = SELECT + " where MACHINETYPE_ID = ?";
		// for update holds a row lock on the type until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MACHINETYPE where MACHINETYPE_ID = ? for update";
	}

	@Override
	public ArrayList<MachineType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MachineType> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Types come back ordered by description, not by ID.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by DESCRIPTION");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MachineType machineType = new MachineType(rs.getLong(1));
				// Column 1 went to the constructor, so reading starts at 2.
				readRow(rs, machineType, 2);
				al.add(machineType);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, MachineType machineType) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, machineType.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, machineType, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, MachineType machineType, int index) throws SQLException {
		machineType.setDescription(rs.getString(index++));
		// Only the exact string Y allows clean-room batches; N, other values and NULL give false.
		machineType.setAllowOnCleanroomBatches("Y".equals(rs.getString(index++)));
		machineType.setSystemUserID(rs.getLong(index++));
		machineType.setTimestamp(rs.getTimestamp(index++));
		// From index 2 this reads columns 2 to 5 and returns 6.
		return index;
	}

	private long createOrStore(PreparedStatement stmt, MachineType machineType, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new ID is set on the object before the insert runs, and stays set if the insert
			// fails.
			id = getTableNextID(Transaction.getConnection(), "MACHINETYPE");
			machineType.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, machineType.getDescription());
		stmt.setString(index++, machineType.isAllowOnCleanroomBatches() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On update the data columns took placeholders 1 to 4, so the ID is bound at 5; on insert
		// the ID was 1 and the data 2 to 5.
		if (!createOperation)
			stmt.setLong(index, machineType.getID());
		int rows = stmt.executeUpdate();
		// Only an update with no matching row fails; an insert's count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Returns 0 on update, since no ID was generated.
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, MachineType po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, MachineType po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
