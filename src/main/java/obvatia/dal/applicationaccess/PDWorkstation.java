/*
 * Maps WORKSTATION rows to Workstation objects and back, and answers small lookups on the same
 * table. The constructor builds the CRUD statements handed to the base PersistenceDelegate. create
 * and store both run createOrStore, whose bind order must follow CREATE and STORE. getCollection
 * and loadInfo both read rows through fill, whose read order must follow SELECT. CLIENT_COLUMNS is
 * shared by all three statements, so a column added there needs a matching read in fill and a
 * matching bind in createOrStore. loadDetails adds the linked objects and the WORKSTATIONEXTRAINFO
 * row, and the after-create and after-store hooks rewrite that row.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.POCodeDescription;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationExtraInfo;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantDepartmentMachine;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDWorkstation extends PersistenceDelegate<Workstation> {

	/**
	 * The settings of the workstation client, between TIMEZONE and SYSTEMUSER_ID.
	 */
	private static final String CLIENT_COLUMNS = "PLANTDEPARTMENT_ID, LOCALPRINTSERVER_ID, TOUCHSCREENCONNECTED, CONFIRMCLOSINGCLIENT, "
			+ "KEYBOARDSCANNERATTACHED, ALLOWSCANCONTAINERS, DELNOTEHISTORYCONSULT, DELNOTEALLPLANTDEPARTMENTS, DELNOTERECORDWEIGHT, "
			+ "DELNOTEALLOWADDPRODUCTS, DELNOTEPRINTANDPROCESSING, PRINTPARKNOTE, PRINTCONTAINERSTICKER, CONTAINERSTICKERPRINTMOMENT, "
			+ "CONTAINERSCANMOMENT, WEIGHTCAPTUREMOMENT";

	/**
	 * WORKSTATION_ID is column 1, which is why fill starts reading at 2. The callers read or
	 * already know the ID themselves.
	 */
	private static final String SELECT = "select WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, TIMEZONE, " + CLIENT_COLUMNS
			+ ", SYSTEMUSER_ID, TIMESTAMP "
			+ "  from WORKSTATION ";

	/**
	 * Source of the form print configurations that loadDetails attaches, keyed by workstation ID.
	 */
	private PDFormPrintConfiguration pdFormPrintConfiguration;

	public PDWorkstation() {
		// The 24 placeholders match the column list: 6 leading columns, 16 in CLIENT_COLUMNS, then
		// SYSTEMUSER_ID and TIMESTAMP.
		CREATE = "insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID, TIMEZONE, " + CLIENT_COLUMNS
				+ ", SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(24) + ")";
		// The replace turns each comma of CLIENT_COLUMNS into an assignment, and the trailing " =
		// ?" covers the last column. For example, "PLANTDEPARTMENT_ID, LOCALPRINTSERVER_ID"
		// becomes "PLANTDEPARTMENT_ID = ?, LOCALPRINTSERVER_ID = ?". That gives 23 set
		// placeholders, and WORKSTATION_ID is the 24th.
		STORE = "update WORKSTATION set CODE = ?, DESCRIPTION = ?, PLANT_ID = ?, BUSINESSUNIT_ID = ?, TIMEZONE = ?, "
				+ CLIENT_COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATION_ID = ? ";
		REMOVE = "delete from WORKSTATION where WORKSTATION_ID = ? ";
		LOAD = SELECT + " where WORKSTATION_ID = ? ";
		// Locks the row and reads who last wrote it and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WORKSTATION where WORKSTATION_ID = ? for update ";
	}

	/**
	 * The workstations matching the criteria, ordered by code.
	 */
	@Override
	public ArrayList<Workstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Workstation> al = null;
		try {
			// "0=0" lets any criteria be appended with a plain " and " whether or not there are
			// any.
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE ");
			// Placeholders exist only when a where clause was added, so variables are bound only
			// then.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query ran. If handle returns after an earlier
			// failure, null is returned.
			al = new ArrayList<>();
			while (rs.next()) {
				Workstation ws = new Workstation(rs.getLong(1));
				fill(rs, ws);
				al.add(ws);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Reads the columns after WORKSTATION_ID of SELECT; plant, business unit, plant department and
	 * local print server get their IDs only.
	 */
	private static void fill(ResultSet rs, Workstation ws) throws SQLException {
		// Column 1 is WORKSTATION_ID; each getter below advances index by one, so the order here
		// must match SELECT exactly.
		int index = 2;
		ws.setCode(rs.getString(index++));
		ws.setDescription(rs.getString(index++));
		// getLong gives 0 for NULL, so wasNull decides whether a Plant with only its ID is set or
		// null. The same pattern covers the next three links.
		long id = rs.getLong(index++);
		ws.setPlant(rs.wasNull() ? null : new Plant(id));
		id = rs.getLong(index++);
		ws.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id));
		ws.setTimezone(rs.getString(index++));
		id = rs.getLong(index++);
		ws.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(id));
		id = rs.getLong(index++);
		ws.setLocalPrintServer(rs.wasNull() ? null : new LocalPrintServer(id));
		// Flag columns hold "Y" for true; any other value, NULL included, reads as false.
		ws.setTouchScreenConnected("Y".equals(rs.getString(index++)));
		ws.setConfirmClosingClient("Y".equals(rs.getString(index++)));
		ws.setKeyboardScannerAttached("Y".equals(rs.getString(index++)));
		ws.setAllowScanContainers("Y".equals(rs.getString(index++)));
		// Integer settings read 0 when the column is NULL.
		ws.setDelNoteHistoryConsult(rs.getInt(index++));
		ws.setDelNoteAllPlantDepartments(rs.getInt(index++));
		ws.setDelNoteRecordWeight("Y".equals(rs.getString(index++)));
		ws.setDelNoteAllowAddProducts(rs.getInt(index++));
		ws.setDelNotePrintAndProcessing(rs.getInt(index++));
		ws.setPrintParkNote("Y".equals(rs.getString(index++)));
		ws.setPrintContainerSticker("Y".equals(rs.getString(index++)));
		ws.setContainerStickerPrintMoment(rs.getInt(index++));
		ws.setContainerScanMoment(rs.getInt(index++));
		ws.setWeightCaptureMoment(rs.getInt(index++));
		ws.setSystemUserID(rs.getLong(index++));
		// The last read uses index without incrementing it; column 24 is TIMESTAMP.
		ws.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Workstation ws) throws Exception {
		ResultSet rs = null;
		try {
			// LOAD has a single placeholder, the workstation ID.
			stmt.setLong(1, ws.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, ws);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Shared by create and store. On create, WORKSTATION_ID is bound first, as in CREATE. On
	 * store, the same values fill parameters 1 to 23 and the ID goes last, into the where clause.
	 * Returns the new ID on create and 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, Workstation ws, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The next ID is fetched on the transaction's connection; a failure is rethrown as
				// an SQLException with a message from the resource bundle.
				id = getTableNextID(Transaction.getConnection(), "WORKSTATION");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The new ID is placed on the object before the insert runs.
			ws.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, ws.getCode());
		stmt.setString(index++, ws.getDescription());
		// Plant and business unit are bound whenever present, whatever their ID. The plant
		// department and local print server go through setID, which also writes NULL for an ID of
		// 0 or less.
		if (ws.getPlant() != null)
			stmt.setLong(index++, ws.getPlant().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		if (ws.getBusinessUnit() != null)
			stmt.setLong(index++, ws.getBusinessUnit().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setString(index++, ws.getTimezone());
		setID(stmt, index++, ws.getPlantDepartment());
		setID(stmt, index++, ws.getLocalPrintServer());
		// Booleans are stored as "Y" or "N", mirroring fill.
		stmt.setString(index++, ws.isTouchScreenConnected() ? "Y" : "N");
		stmt.setString(index++, ws.isConfirmClosingClient() ? "Y" : "N");
		stmt.setString(index++, ws.isKeyboardScannerAttached() ? "Y" : "N");
		stmt.setString(index++, ws.isAllowScanContainers() ? "Y" : "N");
		stmt.setInt(index++, ws.getDelNoteHistoryConsult());
		stmt.setInt(index++, ws.getDelNoteAllPlantDepartments());
		stmt.setString(index++, ws.isDelNoteRecordWeight() ? "Y" : "N");
		stmt.setInt(index++, ws.getDelNoteAllowAddProducts());
		stmt.setInt(index++, ws.getDelNotePrintAndProcessing());
		stmt.setString(index++, ws.isPrintParkNote() ? "Y" : "N");
		stmt.setString(index++, ws.isPrintContainerSticker() ? "Y" : "N");
		stmt.setInt(index++, ws.getContainerStickerPrintMoment());
		stmt.setInt(index++, ws.getContainerScanMoment());
		stmt.setInt(index++, ws.getWeightCaptureMoment());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is set to the current server time, not to the value last read.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, ws.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no rows means no row has that ID; it is reported as an
		// SQLException rather than passing silently.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * Binds the object's ID, or NULL when the object is absent or its ID is 0 or less.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public long create(PreparedStatement stmt, Workstation po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Workstation po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}


	/**
	 * Records today as the last day the workstation was used.
	 */
	public void updateDateLastUsed(long workstationID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("update WORKSTATION set DATELASTUSED = ? where WORKSTATION_ID = ? ");
			// Stores the date only, taken from the JVM default time zone. A missing workstation ID
			// updates no row and raises nothing.
			stmt.setDate(1, java.sql.Date.valueOf(java.time.LocalDate.now()));
			stmt.setLong(2, workstationID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Loads the business unit (with its plant), the plant department, the local print server, the
	 * form print configurations and the extra info of a loaded workstation.
	 */
	@Override
	public void loadDetails(Workstation ws) throws ServerArchipelException {
		// The plant is loaded from the loaded business unit; the workstation's own plant link
		// keeps only its ID.
		if (ws.getBusinessUnit() != null) {
			genericLoadInfo(ws.getBusinessUnit());
			genericLoadInfo(ws.getBusinessUnit().getPlant());
		}
		if (ws.getPlantDepartment() != null)
			genericLoadInfo(ws.getPlantDepartment());
		if (ws.getLocalPrintServer() != null)
			genericLoadInfo(ws.getLocalPrintServer());
		// Form print configurations and extra info are loaded on every call, even when no link
		// above is set.
		ws.setFormPrintConfigurations(pdFormPrintConfiguration.loadAll(ws.getID()));
		ws.setWorkstationExtraInfo(loadWorkstationExtraInfo(ws.getID()));
	}

	@Override
	protected void actionsAfterCreatePO(Workstation ws) throws ServerArchipelException {
		// Override of the base hook; it writes the extra info right after the workstation row is
		// created, once the object has its new ID.
		storeWorkstationExtraInfo(ws);
	}

	@Override
	protected void actionsAfterStorePO(Workstation ws) throws ServerArchipelException {
		// Same write after an update, replacing the stored extra info.
		storeWorkstationExtraInfo(ws);
	}

	/**
	 * The extra info of the workstation, null when it has none.
	 */
	private WorkstationExtraInfo loadWorkstationExtraInfo(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLANTDEPARTMENTMACHINE_ID from WORKSTATIONEXTRAINFO where WORKSTATION_ID = ? ");
			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			// No WORKSTATIONEXTRAINFO row gives null, as does a failure after which handle
			// returns. A row with a NULL machine gives extra info without a machine.
			if (!rs.next())
				return null;
			WorkstationExtraInfo extraInfo = new WorkstationExtraInfo();
			long machineID = rs.getLong(1);
			extraInfo.setPlantDepartmentMachine(rs.wasNull() ? null : new PlantDepartmentMachine(machineID));
			return extraInfo;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Writes the extra info the workstation carries (none: nothing is written).
	 */
	private void storeWorkstationExtraInfo(Workstation ws) throws ServerArchipelException {
		// With no extra info on the object, the stored row is left as it is, not deleted.
		WorkstationExtraInfo extraInfo = ws.getWorkstationExtraInfo();
		if (extraInfo == null)
			return;
		PreparedStatement stmt = null;
		try {
			Connection con = Transaction.getConnection();
			// Delete-then-insert keeps at most one WORKSTATIONEXTRAINFO row per workstation
			// written by this method.
			stmt = con.prepareStatement("delete from WORKSTATIONEXTRAINFO where WORKSTATION_ID = ? ");
			stmt.setLong(1, ws.getID());
			stmt.executeUpdate();
			// The delete statement is closed before stmt is reused for the insert; the finally
			// block only closes the last one.
			DbUtils.close(stmt);
			stmt = con.prepareStatement("insert into WORKSTATIONEXTRAINFO (WORKSTATION_ID, PLANTDEPARTMENTMACHINE_ID, SYSTEMUSER_ID, TIMESTAMP) "
					+ "values (" + getParams(4) + ")");
			stmt.setLong(1, ws.getID());
			setID(stmt, 2, extraInfo.getPlantDepartmentMachine());
			// SYSTEMUSER_ID comes from the base class's current user, not from the sysUserID
			// passed to create or store.
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The workstations of the business unit, each with its details.
	 */
	public List<Workstation> getWorkstationsPerBusinessUnit(long businessUnitID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The condition names the column directly; getCollection then orders the result by CODE.
		sc.addCondition("BUSINESSUNIT_ID", 1, businessUnitID, 9);
		List<Workstation> workstations = getCollection(sc);
		// Details are loaded one workstation at a time, so each workstation costs several extra
		// queries.
		for (Workstation ws : workstations)
			loadDetails(ws);
		return workstations;
	}

	/**
	 * The workstation with the code and its details, null when no workstation has the code.
	 */
	public Workstation getWorkstationForResource(String workstationCode) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CODE", 1, workstationCode, 9);
		List<Workstation> workstations = getCollection(sc);
		// If several rows share the code, the first in CODE order is taken and only it gets
		// details.
		if (workstations.isEmpty())
			return null;
		Workstation ws = workstations.get(0);
		loadDetails(ws);
		return ws;
	}

	/**
	 * The workstation with the code (with its details when loadDetails), null when no workstation
	 * has the code.
	 */
	public Workstation getWorkstation(String workstationCode, boolean loadDetails) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CODE", 1, workstationCode, 9);
		List<Workstation> workstations = getCollection(sc);
		if (workstations.isEmpty())
			return null;
		// Both branches return the same first element; only whether details are loaded differs.
		if (loadDetails)
			loadDetails(workstations.get(0));
		return workstations.get(0);
	}

	/**
	 * The report server cluster of the workstation with the code (null when it names none); not
	 * found when no workstation has the code.
	 */
	public String getSpecificReportServerCluster(String workstationCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Unlike getWorkstation, this reads a column outside SELECT, so it needs its own
			// query.
			stmt = Transaction.getConnection().prepareStatement("select REPORTSERVERCLUSTER from WORKSTATION where CODE = ?");
			stmt.setString(1, workstationCode);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			return rs.getString(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Whether one of the printers of the workstation is a label printer.
	 */
	public boolean hasLabelPrinterInWorkstation(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select count(1) from PRINTERPERWORKSTATION where WORKSTATION_ID = ? and LABELPRINTER = ?");
			stmt.setLong(1, workstationID);
			stmt.setString(2, "Y");
			rs = stmt.executeQuery();
			// count(1) always yields one row; the rs.next() guard still covers an empty result.
			// Any count above 0, e.g. 2 label printers, gives true.
			return rs.next() && rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * The plant department of the workstation, -1 when it has none.
	 */
	public long getPlantDepartmentIdForWorkstation(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLANTDEPARTMENT_ID from WORKSTATION where WORKSTATION_ID = ? ");
			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			// -1 stands for both "no such workstation" and a NULL PLANTDEPARTMENT_ID, and for a
			// failure after which handle returns.
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull())
					return id;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Reads only the code and description of one workstation, without filling a Workstation. A
	 * missing ID is raised as an SQLException; if handle returns, null is returned.
	 */
	public POCodeDescription getWorkstationCodeAndDescription(long workstationID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select CODE, DESCRIPTION from WORKSTATION where WORKSTATION_ID = ? ");
			stmt.setLong(1, workstationID);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			return new POCodeDescription(rs.getString(1), rs.getString(2));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
