/*
 * Reads and writes machine compartments: MACHINECOMPARTMENT rows tied to one machine by
 * MACHINE_ID, with only the audit columns besides. As a PDPOChild it gets the parent ID as a
 * parameter of create and store, finds it on an object through getParentID, and uses REMOVE_ALL to
 * delete all compartments of a machine. loadAll narrows any criteria to one machine and passes
 * them to getCollection. getCollection and loadInfo both read rows through readRow.
 */
package obvatia.dal.product;

import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineCompartment;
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
 * The compartments of machines (MACHINECOMPARTMENT), children of the machine.
 */
@Repository
public class PDMachineCompartment extends PDPOChild<MachineCompartment> {

	/**
	 * Column positions: 1 ID, 2 MACHINE_ID, 3 SYSTEMUSER_ID, 4 TIMESTAMP; readRow takes 2 directly
	 * and the rest from index 3.
	 */
	private static final String SELECT = "select MACHINECOMPARTMENT_ID, MACHINE_ID, SYSTEMUSER_ID, TIMESTAMP from MACHINECOMPARTMENT ";

	public PDMachineCompartment() {
		CREATE = "insert into MACHINECOMPARTMENT (MACHINECOMPARTMENT_ID, MACHINE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		STORE = "update MACHINECOMPARTMENT set MACHINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MACHINECOMPARTMENT_ID = ?";
		REMOVE = "delete from MACHINECOMPARTMENT where MACHINECOMPARTMENT_ID = ?";
		// Keyed on MACHINE_ID, so one execution removes every compartment of that machine.
		REMOVE_ALL = "delete from MACHINECOMPARTMENT where MACHINE_ID = ?";
		LOAD = SELECT + " where MACHINECOMPARTMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MACHINECOMPARTMENT where MACHINECOMPARTMENT_ID = ? for update";
	}

	@Override
	public ArrayList<MachineCompartment> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MachineCompartment> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Compartments come back in ID order.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by MACHINECOMPARTMENT_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				MachineCompartment machineCompartment = new MachineCompartment(rs.getLong(1));
				readRow(rs, machineCompartment, 3);
				al.add(machineCompartment);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, MachineCompartment machineCompartment) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, machineCompartment.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, machineCompartment, 3);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, MachineCompartment machineCompartment, int index) throws SQLException {
		// MACHINE_ID is always read from column 2, whatever index holds, and becomes a Machine
		// carrying only its ID.
		machineCompartment.setMachine(new Machine(rs.getLong(2)));

		machineCompartment.setSystemUserID(rs.getLong(index++));
		machineCompartment.setTimestamp(rs.getTimestamp(index++));
		// From index 3 this reads columns 3 and 4 and returns 5.
		return index;
	}

	private long createOrStore(PreparedStatement stmt, long parentID, MachineCompartment machineCompartment, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new ID is set on the object before the insert executes.
			id = getTableNextID(Transaction.getConnection(), "MACHINECOMPARTMENT");
			machineCompartment.setID(id);
			stmt.setLong(index++, id);
		}
		// The machine ID comes from parentID, not from the object's Machine: on insert it is
		// placeholder 2 after the ID; on update it is 1, and the ID goes last at 4.
		stmt.setLong(index++, parentID);

		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, machineCompartment.getID());
		int rows = stmt.executeUpdate();
		// An update that matched no row is reported with vendor code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, MachineCompartment po, long sysUserID) throws Exception {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, MachineCompartment po, long sysUserID) throws Exception {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		MachineCompartment machineCompartment = (MachineCompartment) po;
		// -1 stands for a compartment with no machine set.
		return machineCompartment.getMachine() == null ? -1 : machineCompartment.getMachine().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return po.toString();
	}

	@Override
	public List<MachineCompartment> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria criteria = sc == null ? new SelectionCriteria() : sc;
		// When sc is given, the MACHINE_ID condition is added to the caller's own criteria object,
		// so the caller's criteria keep that condition afterwards.
		criteria.addCondition("MACHINE_ID", 1, parentID, SelectionCriteria.AND);
		return getCollection(criteria);
	}
}
