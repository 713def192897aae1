/*
 * Maps ROUTESTOP rows to RouteStop objects and adds lookups by route and stop number, a minutes
 * update and a customer's delivery schemes with their day. create and store share bind, and every
 * reader shares populate, so parameter and column orders must agree with the SQL strings. The
 * stop-number lookups count only stops marked ACTIVE = 'Y'. Inserts always mark a new stop active,
 * and updates never change that flag.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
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

/**
 * Persistence delegate for ROUTESTOP: the stops (customer, delivery point, stop number) a route
 * visits.
 */
@Repository
public class PDRouteStop extends PersistenceDelegate<RouteStop> {

	/**
	 * ACTIVE, TRAVELMINUTES and SERVICEMINUTES are not selected, so they are never read into the
	 * object. The 0 = 0 lets conditions be appended with "and".
	 */
	private static final String SELECT_ALL = "select ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, "
			+ "SYSTEMUSER_ID, TIMESTAMP from ROUTESTOP where 0 = 0 ";

	public PDRouteStop() {
		// ACTIVE is the literal 'Y', which leaves seven parameters: the ID plus the six that bind
		// fills.
		CREATE = "insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, DELIVERYPOINT_ID, ACTIVE, SYSTEMUSER_ID, "
				+ "TIMESTAMP) values (?, ?, ?, ?, ?, 'Y', ?, ?)";
		STORE = "update ROUTESTOP set ROUTE_ID = ?, STOPNUMBER = ?, CUSTOMER_ID = ?, DELIVERYPOINT_ID = ?, SYSTEMUSER_ID = ?, "
				+ "TIMESTAMP = ? where ROUTESTOP_ID = ?";
		REMOVE = "delete from ROUTESTOP where ROUTESTOP_ID = ?";
		LOAD = SELECT_ALL + " and ROUTESTOP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ROUTESTOP where ROUTESTOP_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RouteStop routeStop) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, routeStop.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as a SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, routeStop);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, RouteStop routeStop) throws SQLException {
		// Column 1, the ID, is skipped because callers construct the object from it. The wasNull
		// checks keep NULL keys as null references instead of ID 0.
		int index = 2;
		long id = rs.getLong(index++);
		routeStop.setRoute(rs.wasNull() ? null : new Route(id));
		routeStop.setStopNumber(rs.getInt(index++));
		id = rs.getLong(index++);
		routeStop.setCustomer(rs.wasNull() ? null : new Customer(id));
		id = rs.getLong(index++);
		routeStop.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		routeStop.setSystemUserID(rs.getLong(index++));
		routeStop.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, RouteStop routeStop, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "ROUTESTOP");
		} catch (Exception ex) {
			// A failure to get the next ID is rethrown as a SQLException with the localized
			// message, keeping the cause.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		routeStop.setID(id);
		stmt.setLong(1, id);
		// bind fills parameters 2 to 7.
		bind(stmt, 2, routeStop, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, RouteStop routeStop, long sysUserID) throws Exception {
		// bind returns 7, the position of the where-clause ID.
		int index = bind(stmt, 1, routeStop, sysUserID);
		stmt.setLong(index, routeStop.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds route, stop number, customer, delivery point, the acting user and now, and returns the
	 * next free index. The object's own change data is never written.
	 */
	private static int bind(PreparedStatement stmt, int index, RouteStop routeStop, long sysUserID) throws SQLException {
		setID(stmt, index++, routeStop.getRoute());
		stmt.setInt(index++, routeStop.getStopNumber());
		setID(stmt, index++, routeStop.getCustomer());
		setID(stmt, index++, routeStop.getDeliveryPoint());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, obvatia.bl.PersistentObject po) throws SQLException {
		// A missing reference or an ID of 0 or less is written as NULL.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<RouteStop> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RouteStop> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Stops come back grouped by route and in stop-number order within each route.
			stmt = con.prepareStatement(sqlStatement + " order by ROUTE_ID, STOPNUMBER");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				populate(rs, routeStop);
				al.add(routeStop);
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
		// Only these four properties can be used in criteria; any other name throws
		// IllegalArgumentException.
		if (property.equals("route"))
			return "ROUTE_ID";
		else if (property.equals("stopNumber"))
			return "STOPNUMBER";
		else if (property.equals("customer"))
			return "CUSTOMER_ID";
		else if (property.equals("deliveryPoint"))
			return "DELIVERYPOINT_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * True when more than one active stop of the route has the stop number.
	 */
	public boolean areMultipleActiveRouteStopNumberForSameRoute(long routeID, long stopNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(
					"select count(1) from ROUTESTOP where ROUTE_ID = ? and STOPNUMBER = ? and ACTIVE = 'Y'");
			stmt.setLong(1, routeID);
			stmt.setLong(2, stopNumber);
			rs = stmt.executeQuery();
			// True only for a count of two or more, so a single stop with the number gives false.
			return rs.next() && rs.getInt(1) > 1;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/**
	 * The active stops of the route with the stop number, at the delivery point when one is given.
	 */
	public List<RouteStop> getRouteStopForCustRouteDelPoint(int stopNumber, long routeID, DeliveryPoint deliveryPoint)
			throws ServerArchipelException {
		// The delivery point condition and its third parameter are added together, so a null point
		// matches stops at any delivery point.
		String sqlStatement = SELECT_ALL + " and ROUTE_ID = ? and STOPNUMBER = ? and ACTIVE = 'Y'"
				+ (deliveryPoint != null ? " and DELIVERYPOINT_ID = ?" : "") + " order by ROUTESTOP_ID";
		List<RouteStop> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, routeID);
			stmt.setInt(2, stopNumber);
			if (deliveryPoint != null)
				stmt.setLong(3, deliveryPoint.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				RouteStop routeStop = new RouteStop(rs.getLong(1));
				populate(rs, routeStop);
				result.add(routeStop);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	public void updateTravelAndServiceMinutes(long routeStopID, int travelMinutes, int serviceMinutes) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only the minutes and the change user and time are written. A missing stop raises the
			// 1403 error.
			stmt = Transaction.getConnection().prepareStatement("update ROUTESTOP set TRAVELMINUTES = ?, SERVICEMINUTES = ?, "
					+ "SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTESTOP_ID = ?");
			stmt.setInt(1, travelMinutes);
			stmt.setInt(2, serviceMinutes);
			stmt.setLong(3, getSysUserID());
			stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(5, routeStopID);
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The delivery schemes of the customer with the day they are delivered on (the driving day of
	 * the routes that stop at the customer), for the client's delivery date field. A scheme
	 * without a route day is given the day the scheme itself names.
	 */
	public List<CustomerDeliveryScheme> getCustomerAndDeliverySchemesForDateField(long customerID) throws ServerArchipelException {
		// Each customer scheme is joined to every active stop of the customer. A customer on
		// routes with different driving days therefore gives one row per day, and distinct removes
		// repeated rows. NVL falls back to the scheme's own day when no route is found, and to the
		// plain description when no translated one exists. Rows are ordered by day (column 6),
		// then code (column 2).
		String sqlStatement = "select distinct DS.DELIVERYSCHEME_ID, DS.CODE, DS.FREQUENCY, DS.OFFSETWEEK, CDS.ACTIVE,\n"
				+ "       NVL(R.DRIVINGDAY_ID, CDS.DAY_ID), NVL("
				+ getCFsDescriptionSubSelect("DS.DELIVERYSCHEME_ID", "DELIVERYSCHEME", String.valueOf(getSession().getCurrentLanguage().getID())) + ", DS.DESCRIPTION)\n"
				+ "  from CUSTOMERDELIVERYSCHEME CDS\n"
				+ "  join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID\n"
				+ "  left outer join ROUTESTOP RS on RS.CUSTOMER_ID = CDS.CUSTOMER_ID and RS.ACTIVE = 'Y'\n"
				+ "  left outer join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID\n"
				+ " where CDS.CUSTOMER_ID = ?\n"
				+ " order by 6, 2";
		List<CustomerDeliveryScheme> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				CustomerDeliveryScheme scheme = new CustomerDeliveryScheme(rs.getLong(index++));
				scheme.setCode(rs.getString(index++));
				scheme.setFrequency(rs.getInt(index++));
				scheme.setOffsetWeek(rs.getInt(index++));
				// Any value other than "N", including NULL, counts as active.
				scheme.setActive(!"N".equals(rs.getString(index++)));
				// If both day sources are NULL, the day reads as 0.
				long dayID = rs.getLong(index++);
				Day day = new Day(dayID);
				// Day IDs are the day numbers of the week.
				day.setDayNumber((byte) dayID);
				scheme.setDay(day);
				scheme.setDescriptionUserLang(rs.getString(index));
				scheme.setCustomerID(customerID);
				result.add(scheme);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
