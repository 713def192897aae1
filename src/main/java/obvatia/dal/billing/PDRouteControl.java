/*
 * Maps ROUTECONTROL rows to RouteControl objects and runs the status queries and updates used for
 * packing, invoicing, reopening trucks and settlement. The constructor fills the superclass's
 * statement fields from the static SQL builders. create and store both bind through createOrStore,
 * while getCollection and loadInfo read the same sixteen columns in the same order. Lookups that
 * return whole objects first collect IDs, close their statement and then call load for each. When
 * ExceptionHandlerServer.handle returns after a failure, the methods fall back to a null, empty,
 * -1 or unfilled result.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteControlStatusDTO;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of route controls (ROUTECONTROL): one run of a route on a driving date, and its packing, invoicing and settlement statuses.
 */
@Repository
public class PDRouteControl extends PersistenceDelegate<RouteControl> {

	/**
	 * Assigns the five statement fields from the builders below. LOAD must list its columns in the
	 * order loadInfo reads them.
	 */
	public PDRouteControl() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<RouteControl> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteControl> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// A null criteria object is accepted here and simply lists every route control.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by DRIVINGDATE, ROUTE_ID");
			// Values are bound only when a where clause was added, since otherwise the statement
			// has no placeholders for them.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// index runs from 1 (ROUTECONTROL_ID) to 16 (TIMESTAMP). Each getLong followed by
				// wasNull turns a NULL foreign key into a null reference rather than an object
				// with ID 0.
				int index = 1;
				RouteControl routeControl = new RouteControl(rs.getLong(index++));
				long routeID = rs.getLong(index++);
				routeControl.setRoute(rs.wasNull() ? null : new Route(routeID));
				long plantID = rs.getLong(index++);
				routeControl.setPlant(rs.wasNull() ? null : new Plant(plantID));
				routeControl.setDrivingDate(rs.getDate(index++));
				routeControl.setOriginalDrivingDate(rs.getDate(index++));
				routeControl.setReturnDate(rs.getDate(index++));
				routeControl.setStartTime(rs.getTime(index++));
				routeControl.setReturnTime(rs.getTime(index++));
				long driverID = rs.getLong(index++);
				routeControl.setDriver(rs.wasNull() ? null : new Employee(driverID));
				routeControl.setStartMileage(rs.getDouble(index++));
				routeControl.setEndMileage(rs.getDouble(index++));
				// getInt returns 0 for NULL, so a NULL status and status 0 look the same to
				// callers.
				routeControl.setPackingstatus(rs.getInt(index++));
				routeControl.setInvoicesGenStatus(rs.getInt(index++));
				routeControl.setSettlementstatus(rs.getInt(index++));
				routeControl.setSystemUserID(rs.getLong(index++));
				routeControl.setTimestamp(rs.getTimestamp(index));
				al.add(routeControl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteControl routeControl) throws Exception {
		// index does double duty. It binds the ID as parameter 1 and is then 2, which is the first
		// result column after ROUTECONTROL_ID. So ROUTE_ID is read at 2 and TIMESTAMP at 16,
		// matching getCollection.
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, routeControl.getID());
			rs = stmt.executeQuery();
			// A missing row throws here rather than leaving the object unchanged.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			long routeID = rs.getLong(index++);
			routeControl.setRoute(rs.wasNull() ? null : new Route(routeID));
			long plantID = rs.getLong(index++);
			routeControl.setPlant(rs.wasNull() ? null : new Plant(plantID));
			routeControl.setDrivingDate(rs.getDate(index++));
			routeControl.setOriginalDrivingDate(rs.getDate(index++));
			routeControl.setReturnDate(rs.getDate(index++));
			routeControl.setStartTime(rs.getTime(index++));
			routeControl.setReturnTime(rs.getTime(index++));
			long driverID = rs.getLong(index++);
			routeControl.setDriver(rs.wasNull() ? null : new Employee(driverID));
			routeControl.setStartMileage(rs.getDouble(index++));
			routeControl.setEndMileage(rs.getDouble(index++));
			routeControl.setPackingstatus(rs.getInt(index++));
			routeControl.setInvoicesGenStatus(rs.getInt(index++));
			routeControl.setSettlementstatus(rs.getInt(index++));
			routeControl.setSystemUserID(rs.getLong(index++));
			routeControl.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, RouteControl routeControl, long sysUserID, boolean createOperation) throws SQLException {
		// Positions shift with the operation. An insert binds the new ID at 1 and the fields at 2
		// to 16. An update binds the fields at 1 to 15 and the ID at 16 for the where clause; for
		// example ROUTE_ID is at 1, DRIVER_ID at 8, TIMESTAMP at 15 and the ID at 16.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "ROUTECONTROL");
			} catch (Exception ex) {
				// A failure to get the next ID is rethrown as an SQLException that keeps the
				// cause, with a message taken from the resource bundle.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The ID is set on the object before the insert runs, so it stays set even if the
			// insert fails.
			routeControl.setID(id);
			stmt.setLong(index++, routeControl.getID());
		}
		// A reference that is null or has an ID of 0 or less is written as NULL; plant and driver
		// follow the same rule.
		if (routeControl.getRoute() == null || routeControl.getRoute().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, routeControl.getRoute().getID());
		}
		if (routeControl.getPlant() == null || routeControl.getPlant().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, routeControl.getPlant().getID());
		}
		stmt.setDate(index++, routeControl.getDrivingDate());
		stmt.setDate(index++, routeControl.getOriginalDrivingDate());
		stmt.setDate(index++, routeControl.getReturnDate());
		stmt.setTime(index++, routeControl.getStartTime());
		stmt.setTime(index++, routeControl.getReturnTime());
		if (routeControl.getDriver() == null || routeControl.getDriver().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, routeControl.getDriver().getID());
		}
		stmt.setDouble(index++, routeControl.getStartMileage());
		stmt.setDouble(index++, routeControl.getEndMileage());
		stmt.setInt(index++, routeControl.getPackingstatus());
		stmt.setInt(index++, routeControl.getInvoicesGenStatus());
		stmt.setInt(index++, routeControl.getSettlementstatus());
		// The user and time come from the caller's sysUserID and the current clock, not from the
		// object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation) {
			stmt.setLong(index, routeControl.getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update that matched no row is an error; an insert's count is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, RouteControl po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, RouteControl po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Ends in where 0=0 so that getCollection can always append criteria with and.
	 */
	private static String getSQLSelectAll() {
		return "select ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNDATE, STARTTIME, RETURNTIME, DRIVER_ID, STARTMILEAGE, ENDMILEAGE, PACKINGSTATUS, INVOICESGENSTATUS, SETTLEMENTSTATUS, SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROL where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNDATE, STARTTIME, RETURNTIME, DRIVER_ID, STARTMILEAGE, ENDMILEAGE, PACKINGSTATUS, INVOICESGENSTATUS, SETTLEMENTSTATUS, SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROL where ROUTECONTROL_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE, ORIGINALDRIVINGDATE, RETURNDATE, STARTTIME, RETURNTIME, DRIVER_ID, STARTMILEAGE, ENDMILEAGE, PACKINGSTATUS, INVOICESGENSTATUS, SETTLEMENTSTATUS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(16) + ")";
	}

	private static String getSQLUpdate() {
		return "update ROUTECONTROL set ROUTE_ID = ?, PLANT_ID = ?, DRIVINGDATE = ?, ORIGINALDRIVINGDATE = ?, RETURNDATE = ?, STARTTIME = ?, RETURNTIME = ?, DRIVER_ID = ?, STARTMILEAGE = ?, ENDMILEAGE = ?, PACKINGSTATUS = ?, INVOICESGENSTATUS = ?, SETTLEMENTSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from ROUTECONTROL where ROUTECONTROL_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from ROUTECONTROL where ROUTECONTROL_ID = ? for update";
	}

	/**
	 * Only these five property names are known; any other name throws IllegalArgumentException.
	 * byID relies on the id mapping.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "ROUTECONTROL_ID";
		else if (property.equals("route"))
			return "ROUTE_ID";
		else if (property.equals("plant"))
			return "PLANT_ID";
		else if (property.equals("drivingDate"))
			return "DRIVINGDATE";
		else if (property.equals("settlementStatus"))
			return "SETTLEMENTSTATUS";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Loads the route (its number) of the route control.
	 */
	@Override
	public void loadDetails(RouteControl routeControl) throws ServerArchipelException {
		// Without a route nothing is loaded, so the route stays null.
		if (routeControl.getRoute() != null) {
			genericLoadInfo(routeControl.getRoute());
		}
	}

	/**
	 * The route controls of the session's plant that are to be settled automatically: their route
	 * is set for automatic settlement, they are driven (driving date before today) and their
	 * settlement is not done (status 3) or running (status 2). With the route loaded.
	 */
	public List<RouteControl> getAllRCsForAutomaticSettlementForCurrentPlant() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<RouteControl> result = new ArrayList<>();
		try {
			// Joins ROUTE for the automatic-settlement flag and for the route number used in the
			// sort. nvl counts a NULL settlement status as 0, so route controls that were never
			// settled are included. DRIVINGDATE < today leaves out today's run: one driven
			// yesterday qualifies, one driven today does not.
			stmt = con.prepareStatement("select RC.ROUTECONTROL_ID from ROUTECONTROL RC, ROUTE R "
					+ " where RC.ROUTE_ID = R.ROUTE_ID and RC.PLANT_ID = ? and R.AUTOMATICSETTLEMENT = 'Y' "
					+ "   and RC.DRIVINGDATE < ? and nvl(RC.SETTLEMENTSTATUS, 0) not in (2, 3) "
					+ " order by RC.DRIVINGDATE, R.ROUTENUMBER");
			// The plant is the session's current plant, not an argument.
			stmt.setLong(1, getSession().getCurrentPlantID());
			stmt.setDate(2, Date.valueOf(LocalDateTime.now().toLocalDate()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(new RouteControl(rs.getLong(1)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Each control is loaded only after the result set and statement have been closed in
		// finally, so each load runs its own query with nothing from this method still open.
		for (RouteControl routeControl : result) {
			load(routeControl);
		}
		return result;
	}

	/**
	 * The settlement status as it is in the database now.
	 */
	public int getUpdatedSettlementStatus(long routeControlID) throws ServerArchipelException {
		// The column may come back as any Number type, so it is narrowed with intValue. A result
		// that is not a Number, such as null, gives 0.
		Object status = selectOneColumnGeneric(Transaction.getConnection(), "select nvl(SETTLEMENTSTATUS, 0) from ROUTECONTROL where 0=0", byID(routeControlID));
		return status instanceof Number ? ((Number) status).intValue() : 0;
	}

	/**
	 * Locks the route control (failing when another settlement holds it) and sets its settlement
	 * status.
	 */
	public void updateSettlementStatusWithTimeout(long routeControlID, int settlementStatus) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nowait makes the lock fail at once with an error, instead of waiting, when another
			// transaction holds the row. Once taken, the lock lasts until this transaction ends,
			// so no other transaction can change the row between the lock and the update.
			stmt = con.prepareStatement("select SETTLEMENTSTATUS from ROUTECONTROL where ROUTECONTROL_ID = ? for update nowait");
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			// The lock query's resources are closed before the statement variable is reused. rs is
			// set to null so that finally closes only the update statement and not this result set
			// a second time.
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = con.prepareStatement("update ROUTECONTROL set SETTLEMENTSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?");
			stmt.setInt(1, settlementStatus);
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(4, routeControlID);
			// The row count is not checked, because the row was just found and locked.
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Stamps the complete settlement of the route controls: its status (1 not completed, 2
	 * completed), how it was done (settlement type, 3 = by the scheduled process), when and by whom.
	 */
	public void stampCompleteSettlement(List<Long> routeControlIDs, int completeSettlementStatus, int completeSettlementType)
			throws ServerArchipelException {
		// A null or empty list returns before any SQL is prepared, so the in-condition is never
		// built for zero IDs.
		if (routeControlIDs == null || routeControlIDs.isEmpty()) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update ROUTECONTROL set COMPLETESETTLEMENTSTATUS = ?, "
					+ " COMPLETESETTLEMENTTYPE = ?, COMPLETESETTLEMENTTIMESTAMP = ?, COMPLETESETTLEMENTUSER_ID = ? "
					+ " where " + prepareConditionsForSqlInSplitted("ROUTECONTROL_ID", routeControlIDs.size()));
			// Binding follows the statement: the four set values at 1 to 4, then the IDs from 5 on
			// in list order. A null element in the list fails when it is unboxed.
			int index = 1;
			stmt.setInt(index++, completeSettlementStatus);
			stmt.setInt(index++, completeSettlementType);
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, getSysUserID());
			for (Long id : routeControlIDs) {
				stmt.setLong(index++, id);
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The next route control (driving date today or later, invoices not generated yet) with a stop
	 * for the customer; -1 when there is none.
	 */
	public long getNextRouteControlForCustomer(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Joins STOP to find runs that visit the customer. Only controls driven today or later
			// count, with invoice status 0 or 1 and settlement neither running nor done, and NULL
			// statuses are taken as 0. The earliest date wins, then the lowest ID.
			stmt = con.prepareStatement("select RC.ROUTECONTROL_ID from ROUTECONTROL RC, STOP S "
					+ " where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE >= ? "
					+ "   and nvl(RC.INVOICESGENSTATUS, 0) <= 1 and nvl(RC.SETTLEMENTSTATUS, 0) not in (2, 3) "
					+ " order by RC.DRIVINGDATE, RC.ROUTECONTROL_ID fetch first 1 rows only");
			stmt.setLong(1, customerID);
			stmt.setDate(2, Date.valueOf(LocalDateTime.now().toLocalDate()));
			rs = stmt.executeQuery();
			// The return inside try still passes through finally, so the statement is closed. No
			// row, or a failure after which handle returns, gives -1.
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * The route control with a stop for the customer's delivery point: the next one (driving date
	 * today or later) or, with next false, the last one before today; -1 when there is none.
	 */
	public long getRouteControlForDeliveryPoint(long customerID, long deliveryPointID, boolean next) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// next picks both the comparison and the sort. With next true the result is the
			// earliest control from today on; with next false it is the latest one before today.
			// Ties are broken by ID in the same direction, and today is bound at parameter 3
			// either way.
			stmt = con.prepareStatement("select RC.ROUTECONTROL_ID from ROUTECONTROL RC, STOP S "
					+ " where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.CUSTOMER_LINK_ID = ? and S.DELIVERYPOINT_ID = ? "
					+ (next ? " and RC.DRIVINGDATE >= ? order by RC.DRIVINGDATE, RC.ROUTECONTROL_ID"
							: " and RC.DRIVINGDATE < ? order by RC.DRIVINGDATE desc, RC.ROUTECONTROL_ID desc")
					+ " fetch first 1 rows only");
			stmt.setLong(1, customerID);
			stmt.setLong(2, deliveryPointID);
			stmt.setDate(3, Date.valueOf(LocalDateTime.now().toLocalDate()));
			rs = stmt.executeQuery();
			if (rs.next()) {
				return rs.getLong(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * The route control of the route (by number) of the plant (by code) on the driving date, with
	 * its route; null when there is none.
	 */
	public RouteControl getRouteControlForRouteNumberAndDate(String plantCode, int routeNumber, Date drivingDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		RouteControl routeControl = null;
		try {
			stmt = con.prepareStatement("select RC.ROUTECONTROL_ID from ROUTECONTROL RC, ROUTE R, PLANT P "
					+ " where RC.ROUTE_ID = R.ROUTE_ID and RC.PLANT_ID = P.PLANT_ID and P.CODE = ? and R.ROUTENUMBER = ? "
					+ "   and RC.DRIVINGDATE = ?");
			stmt.setString(1, plantCode);
			stmt.setInt(2, routeNumber);
			stmt.setDate(3, drivingDate);
			rs = stmt.executeQuery();
			// Only the first row is used if several controls match. The full load happens after
			// the statement is closed.
			if (rs.next()) {
				routeControl = new RouteControl(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (routeControl != null) {
			load(routeControl);
		}
		return routeControl;
	}

	/**
	 * The packing, invoice, tax and handheld statuses of the route control.
	 */
	public RouteControlStatusDTO getPackingAndInvoiceGeneratedStatus(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The DTO is created before the query, so when handle returns after a failure the caller
		// still gets an unfilled DTO.
		RouteControlStatusDTO status = new RouteControlStatusDTO();
		try {
			// nvl turns each NULL status into 0, so all four values are 0 when unset.
			stmt = con.prepareStatement("select nvl(PACKINGSTATUS, 0), nvl(INVOICESGENSTATUS, 0), nvl(TAXSTATUS, 0), nvl(POCKETPCSTATUS, 0) "
					+ " from ROUTECONTROL where ROUTECONTROL_ID = ?");
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			status.setPackingStatus(rs.getInt(1));
			status.setInvoicesGenerated(rs.getInt(2));
			status.setTaxStatus(rs.getInt(3));
			status.setPocketPcStatus(rs.getInt(4));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return status;
	}

	/**
	 * Opens the truck of the route control again: the route goes back to not sent to the handheld.
	 */
	public void updateRouteControlForReopenTruck(long routeControlID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Resets only the handheld status and the truck-reload flag, stamping the user and
			// time. A route control that does not exist gives an update count of 0, which throws.
			stmt = Transaction.getConnection().prepareStatement("update ROUTECONTROL set POCKETPCSTATUS = 0, "
					+ " TRUCKRELOADCALCULATED = 'N', SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?");
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(3, routeControlID);
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Refreshes ROUTESTATUSCONTROL, the overview of the statuses of the plant's route controls
	 * driven from a week ago up to a week ahead. Answers 0 when done, 1 when the plant has no route
	 * controls in that period and 2 when it failed.
	 */
	public int processFillRouteStatusControl(PlantProcess plantProcess) throws SQLException {
		Connection con;
		try {
			// Failures are reported with codes rather than exceptions; an unobtainable connection
			// gives 2.
			con = Transaction.getConnection();
		} catch (Exception e) {
			return 2;
		}
		PreparedStatement stmt = null;
		try {
			// between is inclusive at both ends, so the window runs from seven days back through
			// seven days ahead: fifteen driving dates in all. Rows in ROUTESTATUSCONTROL outside
			// the window are left as they are.
			Date from = Date.valueOf(LocalDateTime.now().toLocalDate().minusDays(7));
			Date to = Date.valueOf(LocalDateTime.now().toLocalDate().plusDays(7));
			// Keyed by ROUTECONTROL_ID, merge updates the four status columns of controls already
			// in ROUTESTATUSCONTROL and inserts the others. Plant and driving date are written
			// only on insert.
			stmt = con.prepareStatement("merge into ROUTESTATUSCONTROL RSC using ( "
					+ "  select ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, nvl(PACKINGSTATUS, 0) PACKINGSTATUS, "
					+ "         nvl(INVOICESGENSTATUS, 0) INVOICESGENSTATUS, nvl(SETTLEMENTSTATUS, 0) SETTLEMENTSTATUS, "
					+ "         nvl(POCKETPCSTATUS, 0) POCKETPCSTATUS "
					+ "    from ROUTECONTROL where PLANT_ID = ? and DRIVINGDATE between ? and ?) RC "
					+ " on (RSC.ROUTECONTROL_ID = RC.ROUTECONTROL_ID) "
					+ " when matched then update set RSC.PACKINGSTATUS = RC.PACKINGSTATUS, RSC.INVOICESGENSTATUS = RC.INVOICESGENSTATUS, "
					+ "   RSC.SETTLEMENTSTATUS = RC.SETTLEMENTSTATUS, RSC.POCKETPCSTATUS = RC.POCKETPCSTATUS, RSC.TIMESTAMP = ? "
					+ " when not matched then insert (ROUTECONTROL_ID, PLANT_ID, DRIVINGDATE, PACKINGSTATUS, INVOICESGENSTATUS, "
					+ "   SETTLEMENTSTATUS, POCKETPCSTATUS, TIMESTAMP) values (RC.ROUTECONTROL_ID, RC.PLANT_ID, RC.DRIVINGDATE, "
					+ "   RC.PACKINGSTATUS, RC.INVOICESGENSTATUS, RC.SETTLEMENTSTATUS, RC.POCKETPCSTATUS, ?)");
			// One timestamp is bound to both the update branch (parameter 4) and the insert branch
			// (parameter 5), so every row touched in one run gets the same time.
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setDate(2, from);
			stmt.setDate(3, to);
			stmt.setTimestamp(4, now);
			stmt.setTimestamp(5, now);
			int rows = stmt.executeUpdate();
			// The merge count covers updated and inserted rows together, so 0 means no route
			// control of the plant fell in the window.
			return rows == 0 ? 1 : 0;
		} catch (SQLException e) {
			// Only SQLException is caught here, and it is only logged; the caller gets 2.
			ExceptionHandlerServer.handleWithLogOnly(e, "Filling the route status control failed");
			return 2;
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * True when the route control exists.
	 */
	public boolean exists(long routeControlID) throws ServerArchipelException {
		// Existence is judged by a non-null result from the single-column lookup by ID.
		return selectOneColumnGeneric(Transaction.getConnection(), "select ROUTECONTROL_ID from ROUTECONTROL where 0=0", byID(routeControlID)) != null;
	}

	/**
	 * Builds criteria on the id property, which getDBColumnByProperty maps to ROUTECONTROL_ID;
	 * getUpdatedSettlementStatus and exists both use it.
	 */
	private static SelectionCriteria byID(long routeControlID) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("id", 1, Long.valueOf(routeControlID), 9);
		return sc;
	}
}
