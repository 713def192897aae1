/*
 * Keeps the washing processes assigned to machines in MACHINEWASHINGPROCESS; each row links a
 * machine to a washing process by their IDs, plus the audit columns. As a PDPOChild it receives
 * the parent machine's ID in create and store, reads it back through getParentID, and deletes a
 * machine's whole set with REMOVE_ALL. loadAll narrows any criteria to one machine before calling
 * getCollection. Collections and single loads both read rows through readRow.
 */
package obvatia.dal.product;

import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineWashingProcess;
import obvatia.dal.DbUtils;
import obvatia.bl.PersistentObject;
import obvatia.dal.PDPOChild;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The washing processes a machine runs (MACHINEWASHINGPROCESS), children of the machine.
 */
@Repository
public class PDMachineWashingProcess extends PDPOChild<MachineWashingProcess> {

	/**
	 * Column positions: 1 ID, 2 MACHINE_ID, 3 WASHINGPROCESS_ID, 4 SYSTEMUSER_ID, 5 TIMESTAMP.
	 */
	private static final String SELECT = "select MACHINEWASHINGPROCESS_ID, MACHINE_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP from MACHINEWASHINGPROCESS ";

	public PDMachineWashingProcess() {
		CREATE = "insert into MACHINEWASHINGPROCESS (MACHINEWASHINGPROCESS_ID, MACHINE_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
		STORE = "update MACHINEWASHINGPROCESS set MACHINE_ID = ?, WASHINGPROCESS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MACHINEWASHINGPROCESS_ID = ?";
		REMOVE = "delete from MACHINEWASHINGPROCESS where MACHINEWASHINGPROCESS_ID = ?";
		REMOVE_ALL = "delete from MACHINEWASHINGPROCESS where MACHINE_ID = ?";
		LOAD = SELECT + " where MACHINEWASHINGPROCESS_ID = ?";
		// for update holds a row lock until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MACHINEWASHINGPROCESS where MACHINEWASHINGPROCESS_ID = ? for update";
	}

	@Override
	public ArrayList<MachineWashingProcess> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MachineWashingProcess> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Assignments come back in ID order.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by MACHINEWASHINGPROCESS_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MachineWashingProcess machineWashingProcess = new MachineWashingProcess(rs.getLong(1));
				// Index 3 skips the ID and MACHINE_ID; readRow reads MACHINE_ID from its fixed
				// position.
				readRow(rs, machineWashingProcess, 3);
				al.add(machineWashingProcess);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, MachineWashingProcess machineWashingProcess) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, machineWashingProcess.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, machineWashingProcess, 3);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, MachineWashingProcess machineWashingProcess, int index) throws SQLException {
		// Always column 2, independent of index; the Machine carries only its ID.
		machineWashingProcess.setMachine(new Machine(rs.getLong(2)));
		machineWashingProcess.setWashingProcessID(rs.getLong(index++));
		machineWashingProcess.setSystemUserID(rs.getLong(index++));
		machineWashingProcess.setTimestamp(rs.getTimestamp(index++));
		// From index 3 this reads columns 3 to 5 and returns 6.
		return index;
	}

	private long createOrStore(PreparedStatement stmt, long parentID, MachineWashingProcess machineWashingProcess, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new ID is set on the object before the insert executes.
			id = getTableNextID(Transaction.getConnection(), "MACHINEWASHINGPROCESS");
			machineWashingProcess.setID(id);
			stmt.setLong(index++, id);
		}
		// The machine ID comes from parentID. On insert the order is ID 1, MACHINE_ID 2,
		// WASHINGPROCESS_ID 3, SYSTEMUSER_ID 4, TIMESTAMP 5; on update it is MACHINE_ID 1 through
		// TIMESTAMP 4, then the ID at 5.
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, machineWashingProcess.getWashingProcessID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, machineWashingProcess.getID());
		int rows = stmt.executeUpdate();
		// Only an update that matched no row fails, with vendor code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, MachineWashingProcess po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, MachineWashingProcess po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		MachineWashingProcess machineWashingProcess = (MachineWashingProcess) po;
		// -1 stands for an assignment with no machine set.
		return machineWashingProcess.getMachine() == null ? -1 : machineWashingProcess.getMachine().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return po.toString();
	}

	@Override
	public List<MachineWashingProcess> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria criteria = sc == null ? new SelectionCriteria() : sc;
		// When sc is given, the MACHINE_ID condition is added to the caller's own criteria object,
		// which keeps it afterwards.
		criteria.addCondition("MACHINE_ID", 1, parentID, SelectionCriteria.AND);
		return getCollection(criteria);
	}
}
