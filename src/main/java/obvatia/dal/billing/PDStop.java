/*
 * Reads and writes the stops of route controls in STOP and answers stop lookups by customer,
 * route, date and packing note. The constructor sets the statements the superclass uses.
 * getCollection and loadInfo map the 21 columns in the order of the private select builders, and
 * createOrStore binds them in the same order, writing SQL NULL for any missing or non-positive
 * foreign key. The two finders build queries that return stop IDs and hand them to findStop, which
 * takes the first ID and loads the full stop. The remaining methods insert a stop signature, find
 * a later driving date for a customer, and compute visit and travel minutes for a route control.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.DeliverySignature;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.ReasonCode;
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

import org.springframework.stereotype.Repository;

/**
 * Persistence of the stops of route controls (STOP), their signatures and the stop queries of deliveries and container billing.
 */
@Repository
public class PDStop extends PersistenceDelegate<Stop> {

	/**
	 * Every statement comes from a private builder below, and the select, insert and update
	 * builders list the columns in the same order.
	 */
	public PDStop() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<Stop> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Stop> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// A null criteria object returns every stop; otherwise the criteria are appended after
			// the where 0=0 of the base select.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Ordering by route control and then stop number keeps each control's stops together,
			// in stop number order.
			stmt = con.prepareStatement(sqlStatement + " order by ROUTECONTROL_ID, STOPNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				int index = 1;
				Stop stop = new Stop(rs.getLong(index++));
				// Each nullable foreign key is read with getLong and then checked with wasNull,
				// because getLong gives 0 for SQL NULL; NULL becomes a null reference.
				long routeControlID = rs.getLong(index++);
				stop.setRouteControl(rs.wasNull() ? null : new RouteControl(routeControlID));
				stop.setStopNumber(rs.getInt(index++));
				long customerID = rs.getLong(index++);
				stop.setCustomer(rs.wasNull() ? null : new Customer(customerID));
				long deliveryPointID = rs.getLong(index++);
				stop.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
				stop.setRouteListInstructions(rs.getString(index++));
				stop.setStatus(rs.getInt(index++));
				// The CHARGEDELIVERYFEE column is read into deliveryFee as an int.
				stop.setDeliveryFee(rs.getInt(index++));
				stop.setContainerNumber(rs.getString(index++));
				stop.setServices(rs.getInt(index++));
				stop.setUnloadingStatus(rs.getInt(index++));
				stop.setSortingStatusBag(rs.getInt(index++));
				stop.setScrutinyStatus(rs.getInt(index++));
				stop.setStopType(rs.getInt(index++));
				stop.setEmailStatusCNTUsageRpt(rs.getInt(index++));
				stop.setArrivalTime(rs.getTimestamp(index++));
				stop.setDepartureTime(rs.getTimestamp(index++));
				long reasonCodeID = rs.getLong(index++);
				stop.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
				long routeStopID = rs.getLong(index++);
				stop.setRouteStop(rs.wasNull() ? null : new RouteStop(routeStopID));
				stop.setSystemUserID(rs.getLong(index++));
				stop.setTimestamp(rs.getTimestamp(index));
				al.add(stop);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Stop stop) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// Binding the ID uses index 1 and leaves the counter at 2, the ROUTECONTROL_ID column,
			// so the same counter then walks the result columns.
			stmt.setLong(index++, stop.getID());
			rs = stmt.executeQuery();
			// A missing stop raises an SQLException with error code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			long routeControlID = rs.getLong(index++);
			stop.setRouteControl(rs.wasNull() ? null : new RouteControl(routeControlID));
			stop.setStopNumber(rs.getInt(index++));
			long customerID = rs.getLong(index++);
			stop.setCustomer(rs.wasNull() ? null : new Customer(customerID));
			long deliveryPointID = rs.getLong(index++);
			stop.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
			stop.setRouteListInstructions(rs.getString(index++));
			stop.setStatus(rs.getInt(index++));
			stop.setDeliveryFee(rs.getInt(index++));
			stop.setContainerNumber(rs.getString(index++));
			stop.setServices(rs.getInt(index++));
			stop.setUnloadingStatus(rs.getInt(index++));
			stop.setSortingStatusBag(rs.getInt(index++));
			stop.setScrutinyStatus(rs.getInt(index++));
			stop.setStopType(rs.getInt(index++));
			stop.setEmailStatusCNTUsageRpt(rs.getInt(index++));
			stop.setArrivalTime(rs.getTimestamp(index++));
			stop.setDepartureTime(rs.getTimestamp(index++));
			long reasonCodeID = rs.getLong(index++);
			stop.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCodeID));
			long routeStopID = rs.getLong(index++);
			stop.setRouteStop(rs.wasNull() ? null : new RouteStop(routeStopID));
			stop.setSystemUserID(rs.getLong(index++));
			stop.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, Stop stop, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// A failure to get the next ID is rethrown as an SQLException that carries the
			// resource-bundle message and keeps the original cause.
			try {
				id = getTableNextID(Transaction.getConnection(), "STOP");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			stop.setID(id);
			stmt.setLong(index++, stop.getID());
		}
		// A missing reference or an ID of 0 or less is written as SQL NULL. Readers turn that NULL
		// back into a null reference, so a stop saved with route control ID 0 reads back with no
		// route control.
		if (stop.getRouteControl() == null || stop.getRouteControl().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, stop.getRouteControl().getID());
		}
		stmt.setInt(index++, stop.getStopNumber());
		if (stop.getCustomer() == null || stop.getCustomer().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, stop.getCustomer().getID());
		}
		if (stop.getDeliveryPoint() == null || stop.getDeliveryPoint().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, stop.getDeliveryPoint().getID());
		}
		stmt.setString(index++, stop.getRouteListInstructions());
		stmt.setInt(index++, stop.getStatus());
		stmt.setInt(index++, stop.getDeliveryFee());
		stmt.setString(index++, stop.getContainerNumber());
		stmt.setInt(index++, stop.getServices());
		stmt.setInt(index++, stop.getUnloadingStatus());
		stmt.setInt(index++, stop.getSortingStatusBag());
		stmt.setInt(index++, stop.getScrutinyStatus());
		stmt.setInt(index++, stop.getStopType());
		stmt.setInt(index++, stop.getEmailStatusCNTUsageRpt());
		stmt.setTimestamp(index++, stop.getArrivalTime());
		stmt.setTimestamp(index++, stop.getDepartureTime());
		if (stop.getReasonCode() == null || stop.getReasonCode().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, stop.getReasonCode().getID());
		}
		if (stop.getRouteStop() == null || stop.getRouteStop().getID() <= 0) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, stop.getRouteStop().getID());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On update the ID is the 21st parameter, after twenty set columns; on insert it was the
		// first of 21.
		if (!createOperation) {
			stmt.setLong(index, stop.getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update that matches no row throws; updates return 0.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Stop po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Stop po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// The column order in this builder and the others must match the index order used in
		// getCollection, loadInfo and createOrStore.
		return "select STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, ROUTELISTINSTRUCTIONS, STATUS, CHARGEDELIVERYFEE, CONTAINERNUMBER, SERVICES, UNLOADINGSTATUS, SORTINGSTATUSBAG, SCRUTINYSTATUS, STOPTYPE, EMAILSTATUSCNTUSAGERPT, ARRIVALTIME, DEPARTURETIME, REASONCODE_ID, ROUTESTOP_ID, SYSTEMUSER_ID, TIMESTAMP from STOP where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, ROUTELISTINSTRUCTIONS, STATUS, CHARGEDELIVERYFEE, CONTAINERNUMBER, SERVICES, UNLOADINGSTATUS, SORTINGSTATUSBAG, SCRUTINYSTATUS, STOPTYPE, EMAILSTATUSCNTUSAGERPT, ARRIVALTIME, DEPARTURETIME, REASONCODE_ID, ROUTESTOP_ID, SYSTEMUSER_ID, TIMESTAMP from STOP where STOP_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into STOP (STOP_ID, ROUTECONTROL_ID, STOPNUMBER, CUSTOMER_LINK_ID, DELIVERYPOINT_ID, ROUTELISTINSTRUCTIONS, STATUS, CHARGEDELIVERYFEE, CONTAINERNUMBER, SERVICES, UNLOADINGSTATUS, SORTINGSTATUSBAG, SCRUTINYSTATUS, STOPTYPE, EMAILSTATUSCNTUSAGERPT, ARRIVALTIME, DEPARTURETIME, REASONCODE_ID, ROUTESTOP_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(21) + ")";
	}

	private static String getSQLUpdate() {
		return "update STOP set ROUTECONTROL_ID = ?, STOPNUMBER = ?, CUSTOMER_LINK_ID = ?, DELIVERYPOINT_ID = ?, ROUTELISTINSTRUCTIONS = ?, STATUS = ?, CHARGEDELIVERYFEE = ?, CONTAINERNUMBER = ?, SERVICES = ?, UNLOADINGSTATUS = ?, SORTINGSTATUSBAG = ?, SCRUTINYSTATUS = ?, STOPTYPE = ?, EMAILSTATUSCNTUSAGERPT = ?, ARRIVALTIME = ?, DEPARTURETIME = ?, REASONCODE_ID = ?, ROUTESTOP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOP_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from STOP where STOP_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from STOP where STOP_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only id, routeControl, customer and stopNumber map to columns; any other property throws
		// IllegalArgumentException.
		if (property.equals("id"))
			return "STOP_ID";
		else if (property.equals("routeControl"))
			return "ROUTECONTROL_ID";
		else if (property.equals("customer"))
			return "CUSTOMER_LINK_ID";
		else if (property.equals("stopNumber"))
			return "STOPNUMBER";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Stores the signature taken at the stop (STOPSIGNATURE): GPS position and time, who signed
	 * and the signature image.
	 */
	public void createStopSignature(DeliverySignature deliverySignature) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("insert into STOPSIGNATURE (STOPSIGNATURE_ID, STOP_ID, GPSTIME, GPSWIDTH, "
					+ " GPSLENGTH, PERSONIDENTIFICATION, SIGNATURE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")");
			int index = 1;
			// A new STOPSIGNATURE ID is drawn here and used only for this insert.
			stmt.setLong(index++, getTableNextID(Transaction.getConnection(), "STOPSIGNATURE"));
			// The signature must carry its stop, whose ID is read without a null check.
			stmt.setLong(index++, deliverySignature.getStop().getID());
			stmt.setString(index++, deliverySignature.getGpsTime());
			stmt.setString(index++, deliverySignature.getGpsWidth());
			stmt.setString(index++, deliverySignature.getGpsLength());
			stmt.setString(index++, deliverySignature.getPersonIdentification());
			// Without a signature object or its image data, the SIGNATURE column is written as a
			// NULL BLOB.
			if (deliverySignature.getSignature() != null && deliverySignature.getSignature().getInternalImageData() != null) {
				stmt.setBytes(index++, deliverySignature.getSignature().getInternalImageData());
			} else {
				stmt.setNull(index++, Types.BLOB);
			}
			// The audit user comes from getSysUserID rather than from a parameter, as it does in
			// createOrStore.
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The first driving date after the delivery date on which the customer was visited (a stop on a
	 * route control), or null.
	 */
	public Date getLastDrivingDateAfterContainerDeliveryPerCustomer(long customerID, Date previousDeliveryDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select min(RC.DRIVINGDATE) from STOP S, ROUTECONTROL RC "
					+ " where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID and S.CUSTOMER_LINK_ID = ? and RC.DRIVINGDATE > ? and RC.DRIVINGDATE <= ?");
			stmt.setLong(1, customerID);
			stmt.setDate(2, previousDeliveryDate);
			stmt.setDate(3, Date.valueOf(LocalDateTime.now().toLocalDate()));
			rs = stmt.executeQuery();
			// The aggregate returns one row even when nothing matches; its value is then SQL NULL
			// and getDate gives null.
			if (rs.next()) {
				return rs.getDate(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The stop for the customer (and delivery point, when given) on the route's route control of the
	 * delivery date, with its route control; null when there is none.
	 */
	public Stop getStopForCustomerForRoute(long customerID, long routeID, Date deliveryDate, long deliveryPointID) throws ServerArchipelException {
		// With a delivery point, the query keeps stops at that point or at none and puts the exact
		// point first, because nulls sort last. Without one, it takes the lowest stop number. The
		// parameter array grows to four values only when the delivery point placeholder is in the
		// SQL, so the count of values matches the count of placeholders.
		return findStop("select S.STOP_ID from STOP S, ROUTECONTROL RC where S.ROUTECONTROL_ID = RC.ROUTECONTROL_ID "
				+ " and S.CUSTOMER_LINK_ID = ? and RC.ROUTE_ID = ? and RC.DRIVINGDATE = ? "
				+ (deliveryPointID > 0 ? " and (S.DELIVERYPOINT_ID = ? or S.DELIVERYPOINT_ID is null) order by S.DELIVERYPOINT_ID nulls last" : " order by S.STOPNUMBER"),
				deliveryPointID > 0 ? new Object[] { customerID, routeID, deliveryDate, deliveryPointID } : new Object[] { customerID, routeID, deliveryDate });
	}

	/**
	 * A stop on the route control for the customer and delivery point of the packing note, to which
	 * the packing note can move; null when there is none.
	 */
	public Stop getStopToMovePackingNoteToRouteControl(long packingNoteID, long routeControlID) throws ServerArchipelException {
		// A stop matches when it belongs to the route control and to the packing note's customer,
		// and the two delivery points are equal or either one is NULL. Stops that have a delivery
		// point come first, then the lowest stop number.
		return findStop("select S.STOP_ID from STOP S, PACKINGNOTE PN where S.ROUTECONTROL_ID = ? and PN.PACKINGNOTE_ID = ? "
				+ " and S.CUSTOMER_LINK_ID = PN.CUSTOMER_ID "
				+ " and (S.DELIVERYPOINT_ID = PN.DELIVERYPOINT_ID or S.DELIVERYPOINT_ID is null or PN.DELIVERYPOINT_ID is null) "
				+ " order by S.DELIVERYPOINT_ID nulls last, S.STOPNUMBER", new Object[] { routeControlID, packingNoteID });
	}

	/**
	 * Sets the travel and visit minutes of the route control's stops from their arrival and
	 * departure times: visit = departure - arrival, travel = arrival - departure at the stop before.
	 */
	public void updateVisitAndTranvelMinutesForRC(long routeControlID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement stmtUpdate = null;
		ResultSet rs = null;
		try {
			// Stops without an arrival time are skipped and keep their minutes; the rest are
			// walked in arrival order so that each stop can use the previous stop's times.
			stmt = con.prepareStatement("select STOP_ID, ARRIVALTIME, DEPARTURETIME from STOP where ROUTECONTROL_ID = ? "
					+ " and ARRIVALTIME is not null order by ARRIVALTIME");
			stmt.setLong(1, routeControlID);
			rs = stmt.executeQuery();
			stmtUpdate = con.prepareStatement("update STOP set VISITMINUTES = ?, TRAVELMINUTES = ? where STOP_ID = ?");
			Timestamp previousDeparture = null;
			while (rs.next()) {
				Timestamp arrival = rs.getTimestamp(2);
				Timestamp departure = rs.getTimestamp(3);
				// Minutes are whole numbers, truncated by integer division and floored at 0; a
				// stop without a departure gets 0 visit minutes. Example: arrival at 10:00 and
				// departure at 10:25 give 25.
				stmtUpdate.setLong(1, departure != null ? Math.max(0, (departure.getTime() - arrival.getTime()) / 60000) : 0);
				// The first stop gets 0 travel minutes. Example: if the previous stop left at
				// 10:25 and this stop arrives at 10:40, travel is 15.
				stmtUpdate.setLong(2, previousDeparture != null ? Math.max(0, (arrival.getTime() - previousDeparture.getTime()) / 60000) : 0);
				stmtUpdate.setLong(3, rs.getLong(1));
				stmtUpdate.executeUpdate();
				// A stop without a departure passes its arrival on, so the next stop's travel is
				// measured from the time this stop was reached.
				previousDeparture = departure != null ? departure : arrival;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
			// The update statement is closed on its own; both statements stay open for the whole
			// loop.
			DbUtils.close(stmtUpdate);
		}
	}

	private Stop findStop(String sqlStatement, Object[] parameters) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Stop stop = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Values are bound in array order with setObject, so the array must hold exactly
				// one value per placeholder, in query order.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			// Only the first row's ID is used, so the order by in the query decides which stop is
			// returned.
			if (rs.next()) {
				stop = new Stop(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		if (stop != null) {
			// The full stop is loaded through the inherited loadInfo only after the query's result
			// set and statement have been closed.
			loadInfo(stop);
		}
		return stop;
	}
}
