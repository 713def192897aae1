package obvatia.dal.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Machine;
import obvatia.bl.product.MachineCompartment;
import obvatia.bl.product.MachineType;
import obvatia.bl.product.MachineWashingProcess;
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
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Data layer class related to the <code>Machine</code> business layer class. This one is special
 * because it must create the children: <code>MachineCompartment</code> and
 * <code>MachineWashingProcess</code>
 * 
 */
@Repository
public class PDMachine extends PDPOChild<Machine> {

	public PDMachine() {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<Machine> loadAll(long parentID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<Machine> al = null;
		try {
			String loadAll = getSQLSelectAll();
			stmtLoadAll = con.prepareStatement(loadAll);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				long id = rs.getLong(1);
				// Column 1 is MACHINE_ID, already read above, so the field reads start at column
				// 2.
				int index = 1;
				index++;
				Machine machine = new Machine(id);
				//Parent Plant
				machine.setPlant(new Plant(rs.getLong(index++)));
				//Code
				machine.setCode(rs.getString(index++));
				//MachineType
				MachineType machineType = new MachineType(rs.getLong(index++));
				// Here the MachineType is fully loaded, while load only sets its ID.
				genericLoad(machineType);
				machine.setMachinetype(machineType);
				//Active
				machine.setActive("Y".equals(rs.getString(index++)));
				//Description
				machine.setDescription(rs.getString(index++));
				//SystemUserID
				machine.setSystemUserID(rs.getLong(index++));
				//Timestamp
				machine.setTimestamp(rs.getTimestamp(index++));
				//Add the machine to the result list
				al.add(machine);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}
		return al;
	}

	@Override
	public void load(Machine machine) throws ServerArchipelException {
		int index = 1;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, machine.getID());
			index++;
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// Code 1403 signals that no MACHINE row has this ID.
				throw new SQLException("", "", 1403);
			}
			// Column 1 is MACHINE_ID, which the caller already knows, so the reads restart at
			// column 2 whatever index was before.
			index = 2;
			//Parent Plant
			machine.setPlant(new Plant(rs.getLong(index++)));
			//Code
			machine.setCode(rs.getString(index++));
			//MachineType
			machine.setMachinetype(new MachineType(rs.getLong(index++)));
			//Active
			machine.setActive("Y".equals(rs.getString(index++)));
			//Description
			machine.setDescription(rs.getString(index++));

			//SystemUserID
			machine.setSystemUserID(rs.getLong(index++));
			//Timestamp
			machine.setTimestamp(rs.getTimestamp(index++));

			//Load all children
			machine.setAllMachineCompartment(genericLoadAll(machine.getID(), MachineCompartment.class));
			//Load all children
			machine.setAllMachineWashingProcess(genericLoadAll(machine.getID(), MachineWashingProcess.class));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Method that has a common code lines in order to be used by
	 * <code>store</code> and <code>create</code> methods. It leaves for <code>store</code> and
	 * <code>create</code> -in the caller method- the specific implementation for each of them.
	 * 
	 * @param stmt
	 *            the <code>PreparedStatement</code> to use.
	 * @param machine
	 *            the <code>Machine</code> to create or store in the db.
	 * @param sysUserID
	 *            the user that signs the operation.
	 * @param createOperation
	 *            <code>true</code> to indicate create; <code>false</code> to indicate store.
	 * @return the nextID if an insert has been executed.
	 * @throws SQLException
	 */

	public long createOrStore(PreparedStatement stmt, Machine machine, long sysUserID, boolean createOperation)
			throws SQLException {
		// Stays 0 on store, so only create returns a meaningful ID.
		long id = 0;
		int index = 1;
		// Only inserts draw a new ID and bind it as parameter 1, shifting every following column
		// by one. For example, PLANT_ID is parameter 2 on insert but parameter 1 on update, so the
		// set calls below must keep the column order of getSQLInsert and getSQLUpdate.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "MACHINE");
			} catch (Exception ex) {
				// A failure to obtain the next ID is rethrown as SQLException, so create keeps its
				// declared exception type. The Machine ID stays unchanged in that case.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			//Set the nextID into the Machine
			machine.setID(id);
			stmt.setLong(1, machine.getID());
			index++;
		}
		//Parent Plant
		stmt.setLong(index++, machine.getPlant().getID());
		//Code
		stmt.setString(index++, machine.getCode());
		//MachineType
		stmt.setLong(index++, machine.getMachinetype().getID());
		//Active
		stmt.setString(index++, machine.isActive() ? "Y" : "N");
		//Description
		stmt.setString(index++, machine.getDescription());
		//SystemUserID
		stmt.setLong(index++, sysUserID);
		//Timestamp
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

		// The update statement takes MACHINE_ID as its last parameter, after the seven SET
		// columns, so with the defaults it becomes parameter 8. The insert instead binds it first,
		// at line 157.
		if (!createOperation) {
			stmt.setLong(index++, machine.getID());
		}

		//Send update to the database
		int rows = stmt.executeUpdate();
		// An update that matched no row raises the same 1403 code as a missing record in load, so
		// callers see a stored Machine that no longer exists as not found; inserts never reach
		// this check.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", 1403);
		}
		return id;

	}

	/**
	 * This presentation method implementation creates all children of the <code>Machine</code>
	 * It leaves for <code>store</code> and <code>create</code> actions -in the caller method- the
	 * specific implementation for each of them.
	 * 
	 * @param machine
	 *            the <code>Machine</code> to work with.
	 * @throws ServerArchipelException
	 */
	@Override
	protected void actionsAfterCreate(Machine machine) throws ServerArchipelException {
		// Runs after the Machine row is inserted, so each child can take the new Machine ID as its
		// parent.
		addAllCompartments(machine);
		addAllWashingProcesses(machine);
	}

	/**
	 * This presentation method implementation stores all children of the <code>Machine</code> It
	 * leaves for <code>store</code> and <code>create</code> -in the caller method- the specific
	 * implementation for each of them.
	 * 
	 * @param machine
	 *            the <code>Machine</code> to work with.
	 * @throws ServerArchipelException
	 */
	@Override
	protected void actionsAfterStore(Machine machine) throws ServerArchipelException {
		// The raw casts assume the getters return ArrayList instances. On store, the children are
		// passed to genericStoreAll rather than created here.
		genericStoreAll(machine.getID(), (ArrayList) machine.getAllMachineCompartment());
		genericStoreAll(machine.getID(), (ArrayList) machine.getAllMachineWashingProcess());
	}

	/**
	 * Creates the <code>Machine</code> using the given statement.
	 * 
	 * @param stmt
	 *            the <code>PreparedStatement</code> to use.
	 * @param machine
	 *            the <code>Machine</code> to create.
	 * @param sysUserID
	 *            the user performing this operation.
	 */

	@Override
	public long create(PreparedStatement stmt, long parentID, Machine machine, long sysUserID) throws SQLException {
		return createOrStore(stmt, machine, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, Machine machine, long sysUserID) throws SQLException {
		createOrStore(stmt, machine, sysUserID, false);
	}

	/**
	 * Returns the <code>ID</code> of the parent <code>Plant</code> of the given <code>Machine</code>.
	 * 
	 * @param po
	 *            the <code>PersistentObject</code> to work with.
	 * @return the <code>ID</code> of the parent of this <code>PersistentObject</code>.
	 */
	@Override
	public long getParentID(PersistentObject po) {
		// Assumes po is a Machine with a non-null Plant. Otherwise the cast or the getID call
		// throws.
		Machine machine = (Machine) po;
		return machine.getPlant().getID();
	}

	/**
	 * Creates the error message for the given <code>Machine</code>.
	 * 
	 * @param po
	 *            the <code>PersistentObject</code> to create the message for.
	 * @return the error <code>String</code> representing the <code>PersistentObject</code>.
	 */
	@Override
	public String getErrorMessage(PersistentObject po) {
		Machine machine = (Machine) po;
		return machine.toString();
	}

	// BEGIN SQL AND DATA ACCESS SECTION ***************************************************

	private static String getSQLSelectAll() {
		return " select MACHINE_ID, PLANT_ID, CODE, MACHINETYPE_ID, ACTIVE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP "
				+ " from MACHINE "
				+ " where PLANT_ID = ?";
	}

	private static String getSQLSelectOneRecord() {
		return " select MACHINE_ID, PLANT_ID, CODE, MACHINETYPE_ID, ACTIVE, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP "
				+ " from MACHINE "
				+ " where MACHINE_ID = ? ";
	}

	private static String getSQLInsert() {
		return " insert into MACHINE "
				+ " (MACHINE_ID, PLANT_ID, CODE, MACHINETYPE_ID, ACTIVE, DESCRIPTION,"
				+ " SYSTEMUSER_ID, TIMESTAMP ) "
				+ " values ( " + getParams(8) + " )";
	}

	private static String getSQLUpdate() {
		return " update MACHINE "
				+ " set "
				+ " PLANT_ID = ?,"
				+ " CODE = ?,"
				+ " MACHINETYPE_ID = ?,"
				+ " ACTIVE = ?,"
				+ " DESCRIPTION = ?,"
				+ " SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = ? "
				+ " where MACHINE_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from MACHINE where MACHINE_ID = ? ";
	}

	/**
	 * The row lock is held until the surrounding transaction ends, so concurrent updates to the
	 * same Machine are serialised.
	 */
	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP" + " from MACHINE"
				+ " where MACHINE_ID = ?"
				+ " for update ";
	}

	/**
	 * This method is used in order to create the children <code>MachineCompartment</code>'s for the indicated <code>Machine</code>
	 * .
	 * <p>
	 * @param machine
	 *            the <code>Machine</code> to work with.
	 * @throws ServerArchipelException
	 * @see genericCreate in PDPO
	 */

	private void addAllCompartments(Machine machine) throws ServerArchipelException {
		List<MachineCompartment> compartments = machine.getAllMachineCompartment();
		if (compartments == null || compartments.isEmpty())
			return;
		for (MachineCompartment comp : compartments) {
			// Children flagged 'D' are skipped, so a child deleted before its parent was first
			// saved is never inserted.
			if (comp.getDbFlag() != 'D') {
				// Links the child to this Machine, which at this point already holds its newly
				// assigned ID.
				comp.setMachine(machine);
				genericCreate(comp);
			}
		}
	}

	private void addAllWashingProcesses(Machine machine) throws ServerArchipelException {
		List<MachineWashingProcess> washProcesses = machine.getAllMachineWashingProcess();
		// A null or empty list creates no children.
		if (washProcesses == null || washProcesses.isEmpty())
			return;
		for (MachineWashingProcess wp : washProcesses) {
			if (wp.getDbFlag() != 'D') {
				// Links the child to this Machine, which at this point already holds its newly
				// assigned ID.
				wp.setMachine(machine);
				genericCreate(wp);
			}
		}
	}

	//BEGIN CONVENIENCE METHODS FOR PRESENTATION

	public List<Machine> getAllMachinesForPlant(long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Machine> machines = new ArrayList<>();
		// Lists only the plant's machines that are not yet assigned to any department through
		// PLANTDEPARTMENTMACHINE. Each result carries its MachineType description but not the
		// Plant.
		String sqlStatement = "select M.MACHINE_ID," + "\n" +
				"\t\t\t\tM.CODE," + "\n" +
				"\t\t\t\tM.DESCRIPTION," + "\n" +
				" \t\t\tM.ACTIVE," + "\n" +
				"\t\t\t\tMT.MACHINETYPE_ID," + "\n" +
				"\t\t\t\tMT.DESCRIPTION" + "\n" +
				"  from MACHINE M, MACHINETYPE MT" + "\n" +
				" where M.PLANT_ID = ?" + "\n" +
				"   and M.MACHINETYPE_ID = MT.MACHINETYPE_ID" + "\n" +
				"   and not exists(select 1 from PLANTDEPARTMENTMACHINE PDM where PDM.MACHINE_ID = M.MACHINE_ID)";

		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The column positions follow the select list above, which differs in order from
				// getSQLSelectAll.
				int index = 1;
				Machine machine = new Machine(rs.getLong(index++));
				machine.setCode(rs.getString(index++));
				machine.setDescription(rs.getString(index++));
				machine.setActive("Y".equals(rs.getString(index++)));
				machine.setMachinetype(new MachineType(rs.getLong(index++)));
				machine.getMachinetype().setDescription(rs.getString(index));
				machines.add(machine);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return machines;
	}

	public ArrayList<Machine> getMachinesForCleanroom() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Machine> al = null;
		// Lists only the active machines whose type allows cleanroom batches.
		String sqlStatement = "select M.MACHINE_ID,\r\n" +
				"\t\t\t\tM.CODE,\r\n" +
				"\t\t\t\tM.DESCRIPTION\r\n" +
				"  from MACHINE M, MACHINETYPE MT\r\n" +
				" where M.PLANT_ID = ?\r\n" +
				"   and M.MACHINETYPE_ID = MT.MACHINETYPE_ID\r\n" +
				"   and MT.ALLOWONCLEANROOMBATCHES = 'Y'\r\n" +
				"   and M.ACTIVE = 'Y'";

		try {
			stmt = con.prepareStatement(sqlStatement);
			// The plant comes from the current session, not from a parameter.
			stmt.setLong(1, getSession().getCurrentPlantID());
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			int index = 1;
			while (rs.next()) {
				// Reset for every row so that each row is read from column 1.
				index = 1;
				Machine machine = new Machine(rs.getLong(index++));
				machine.setCode(rs.getString(index++));
				machine.setDescription(rs.getString(index));
				al.add(machine);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	//END CONVENIENCE METHODS FOR PRESENTATION
}
