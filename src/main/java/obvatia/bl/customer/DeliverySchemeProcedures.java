package obvatia.bl.customer;

import obvatia.bl.GenericService;
import obvatia.bl.delivery.RouteStop;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.PDRouteStop;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.temporal.IsoFields;

import org.springframework.stereotype.Service;

/**
 * Works out a customer's next delivery: a day on which the customer is visited (its route stops, or
 * its delivery days and those of the department) in a week its delivery scheme for that day
 * delivers (FREQUENCY weeks apart from week OFFSETWEEK), and that is not one of its non-business
 * days. Days are numbered 1 (Monday) to 7 (Sunday).
 */
@Service
public class DeliverySchemeProcedures extends GenericService {

	/** how many days ahead a delivery is looked for */
	private static final int DAYS_AHEAD = 8 * 7;

	private PDRouteStop pdRouteStop;

	/**
	 * The first delivery date from the date on (the date itself included) by the customer's (and
	 * department's, when above 0) delivery days of the type of merchandise (1 linen, 2 garments, 0
	 * any); null when there is none in the next weeks.
	 */
	public Date getNextDeliveryDate(Date fromDate, long customerID, long departmentID, int typeOfMerchandise, boolean afterFromDate,
			boolean ignoreNonBusinessDays) throws ServerArchipelException {
		// With afterFromDate the search starts the next day, so fromDate itself is never returned.
		LocalDate day = afterFromDate ? fromDate.toLocalDate().plusDays(1) : fromDate.toLocalDate();
		// 56 days are tried. When nothing is found in that span the result is null, even if a
		// delivery comes later.
		for (int i = 0; i < DAYS_AHEAD; i++, day = day.plusDays(1)) {
			// Each test is its own query, so one call can run up to 3 × 56 = 168 queries.
			if (isDeliveryDay(day, customerID, departmentID, typeOfMerchandise) && isSchemeWeek(day, customerID)
					&& (ignoreNonBusinessDays || !isNonBusinessDay(day, customerID, departmentID)))
				return Date.valueOf(day);
		}
		return null;
	}

	/**
	 * The first date from the date on (after it with afterFromDate) on which a route stop of the
	 * customer (at the delivery point, when above 0) is driven; null when there is none in the next
	 * weeks.
	 */
	public Date getNextDeliveryDateWithRouteStop(Date fromDate, long customerID, long departmentID, int typeOfMerchandise,
			boolean afterFromDate, long deliveryPointID) throws ServerArchipelException {
		LocalDate day = afterFromDate ? fromDate.toLocalDate().plusDays(1) : fromDate.toLocalDate();
		for (int i = 0; i < DAYS_AHEAD; i++, day = day.plusDays(1)) {
			// typeOfMerchandise plays no part here. departmentID is used only for the non-business
			// days.
			if (getRouteStopID(day, customerID, deliveryPointID) > 0 && isSchemeWeek(day, customerID)
					&& !isNonBusinessDay(day, customerID, departmentID))
				return Date.valueOf(day);
		}
		return null;
	}

	/**
	 * The route stop of the customer's next delivery date by its route stops; null when there is
	 * none.
	 */
	public RouteStop getNextRouteStopForCustomer(Date fromDate, long customerID, long departmentID, int typeOfMerchandise,
			boolean afterFromDate, long deliveryPointID) throws ServerArchipelException {
		Date date = getNextDeliveryDateWithRouteStop(fromDate, customerID, departmentID, typeOfMerchandise, afterFromDate, deliveryPointID);
		if (date == null)
			return null;
		// The stop is looked up again for the found date, giving the first stop by STOPNUMBER.
		RouteStop routeStop = new RouteStop(getRouteStopID(date.toLocalDate(), customerID, deliveryPointID));
		pdRouteStop.loadInfo(routeStop);
		return routeStop;
	}

	/**
	 * Whether the day is a delivery day of the customer (and department, when above 0) for the type
	 * of merchandise in a delivery week of its delivery schemes; non business days are not looked at.
	 */
	public boolean isDeliveryDate(LocalDate day, long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		return isDeliveryDay(day, customerID, departmentID, typeOfMerchandise) && isSchemeWeek(day, customerID);
	}

	/**
	 * Whether an active route stop of the customer (at the delivery point, when above 0) is on a
	 * route driven on the day's weekday.
	 */
	public boolean hasRouteStop(LocalDate day, long customerID, long deliveryPointID) throws ServerArchipelException {
		return getRouteStopID(day, customerID, deliveryPointID) > 0;
	}

	/**
	 * A CUSTOMERDELIVERYDAY row for the weekday is required. The department can only take a day
	 * away.
	 */
	private boolean isDeliveryDay(LocalDate day, long customerID, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		// ISO day number, 1 Monday to 7 Sunday.
		int dayNumber = day.getDayOfWeek().getValue();
		// The type is written into the SQL text, not bound. A type of 0 or below leaves it out, so
		// any type counts.
		if (!exists("select 1 from CUSTOMERDELIVERYDAY CDD join DAY D on D.DAY_ID = CDD.DAY_ID where CDD.CUSTOMER_ID = ? and D.DAYNUMBER = ?"
				+ (typeOfMerchandise > 0 ? " and CDD.TYPEOFMERCHADISE = " + typeOfMerchandise : ""), customerID, dayNumber))
			return false;
		// DELIVERYDAY holds the customer's delivery days on which the department is not delivered.
		return departmentID <= 0
				|| !exists("select 1 from DELIVERYDAY DD join DAY D on D.DAY_ID = DD.DAY_ID where DD.DEPARTMENT_ID = ? and D.DAYNUMBER = ?",
						departmentID, dayNumber);
	}

	/**
	 * Whether the week of the day is a delivery week of the customer's delivery schemes for that
	 * day; without a scheme every week is.
	 */
	private boolean isSchemeWeek(LocalDate day, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasScheme = false;
		try {
			// A NULL ACTIVE counts as active. Only 'N' drops a scheme.
			stmt = con.prepareStatement("select DS.FREQUENCY, DS.OFFSETWEEK from CUSTOMERDELIVERYSCHEME CDS"
					+ " join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID"
					+ " join DAY D on D.DAY_ID = CDS.DAY_ID where CDS.CUSTOMER_ID = ? and D.DAYNUMBER = ? and NVL(CDS.ACTIVE, 'Y') <> 'N'");
			stmt.setLong(1, customerID);
			stmt.setInt(2, day.getDayOfWeek().getValue());
			rs = stmt.executeQuery();
			// The ISO week number restarts at 1 each year. With frequency 2 and offset 1, a year
			// with 53 weeks delivers in week 53 and again in week 1.
			int week = day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
			while (rs.next()) {
				hasScheme = true;
				int frequency = rs.getInt(1);
				// Worked example: frequency 3, offset 2 delivers weeks 2, 5, 8. For week 1,
				// floorMod(1 - 2, 3) = 2, so it does not deliver.
				if (frequency <= 1 || Math.floorMod(week - rs.getInt(2), frequency) == 0)
					return true;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// True when no active scheme exists for the weekday. False when schemes exist but none
		// delivers this week.
		return !hasScheme;
	}

	private boolean isNonBusinessDay(LocalDate day, long customerID, long departmentID) throws ServerArchipelException {
		// A row without a department holds for every department of the customer.
		return exists("select 1 from NONBUSINESSDAY where CUSTOMER_ID = ? and NONBUSINESSDAY = ? and (DEPARTMENT_ID is null or DEPARTMENT_ID = ?)",
				customerID, Date.valueOf(day), departmentID);
	}

	/**
	 * The active route stop of the customer (at the delivery point, when above 0) on a route driven
	 * on the day's weekday; 0 when there is none.
	 */
	private long getRouteStopID(LocalDate day, long customerID, long deliveryPointID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// When several stops match, only the first by STOPNUMBER is returned. A NULL ACTIVE
			// counts as active.
			stmt = con.prepareStatement("select RS.ROUTESTOP_ID from ROUTESTOP RS join ROUTE R on R.ROUTE_ID = RS.ROUTE_ID"
					+ " join DAY D on D.DAY_ID = R.DRIVINGDAY_ID"
					+ " where RS.CUSTOMER_ID = ? and D.DAYNUMBER = ? and NVL(RS.ACTIVE, 'Y') = 'Y'"
					+ (deliveryPointID > 0 ? " and RS.DELIVERYPOINT_ID = ?" : "") + " order by RS.STOPNUMBER");
			// Counted so the delivery point takes the third place only when it is given.
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, day.getDayOfWeek().getValue());
			if (deliveryPointID > 0)
				stmt.setLong(index, deliveryPointID);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// 0 means no stop. Callers test for an ID above 0.
		return 0;
	}

	/**
	 * java.sql.Date values are bound as dates and every other value as a long. A value that is not
	 * a Number fails the cast. A handled SQL failure gives false.
	 */
	private boolean exists(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				if (values[i] instanceof Date)
					stmt.setDate(i + 1, (Date) values[i]);
				else
					stmt.setLong(i + 1, ((Number) values[i]).longValue());
			}
			rs = stmt.executeQuery();
			// Only whether a row exists matters. Its content is not read.
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}
