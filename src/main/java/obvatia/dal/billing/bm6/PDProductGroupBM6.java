/*
 * Runs the scheduled recalculation of a plant's billing method 6 contract lines and keeps factors
 * per delivery day, the recalculation history and a few counts. processScheduledRecalculation
 * collects the lines in one query and closes it. Then, line by line, it loads the PLPCBM6 row
 * through PDPLPCBM6, asks PDProductListPerCustomer to recalculate, and logs each outcome. The
 * delivery day methods address BM6DELIVERYDAY by level, owner and plant, and storeDeliveryDays
 * replaces a whole set by deleting and then inserting. selectNumber runs any single-value query
 * with positional values for the counting and summing methods.
 */
package obvatia.dal.billing.bm6;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.billing.bm6.DeliveryDayBM6;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Billing method 6 per product group: the scheduled recalculation of the standard deliveries of
 * the billing method 6 contract lines.
 */
@Repository
public class PDProductGroupBM6 implements IPersistenceDelegateBasic {

	/**
	 * Holds the same BILLINGMETHOD value that PDPLPCBM6 uses for billing method 6 lines.
	 */
	private static final int BILLINGMETHOD_6 = 6;

	/**
	 * processScheduledRecalculation calls both delegates for every line, so they must be set
	 * before it runs.
	 */
	private PDPLPCBM6 pdplpcBM6;
	private PDProductListPerCustomer pdProductListPerCustomer;

	/**
	 * Recalculates, from their weekly usage, the standard delivery amounts (and the delivery
	 * variations) of every active billing method 6 contract line of the customers the plant's
	 * business units process; a line without an active standard delivery is logged as not
	 * recalculated.
	 */
	public void processScheduledRecalculation(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		List<Object[]> lines = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Customers qualify when a business unit of the plant processes their activities.
			// Because the test is an in subquery, a customer with several such units still yields
			// each line once. The inner joins drop lines that lack a PLPCBM6 row or a product.
			stmt = Transaction.getConnection().prepareStatement("select PLPC.PRODUCTLISTPERCUSTOMER_ID, C.CUSTOMERNUMBER, P.CODE "
					+ "  from PRODUCTLISTPERCUSTOMER PLPC "
					+ "  join PLPCBM6 B on B.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
					+ "  join CUSTOMER C on C.CUSTOMER_ID = PLPC.CUSTOMER_ID "
					+ "  join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID "
					+ " where PLPC.BILLINGMETHOD = ? and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE "
					+ "   and PLPC.CUSTOMER_ID in (select CA.CUSTOMER_ID from CUSTOMERACTIVITIES CA "
					+ "                              join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID "
					+ "                             where BU.PLANT_ID = ?) "
					+ " order by C.CUSTOMERNUMBER, P.CODE, PLPC.PRODUCTLISTPERCUSTOMER_ID ");
			// Parameter order is billing method, today, then the plant ID.
			stmt.setInt(1, BILLINGMETHOD_6);
			stmt.setDate(2, Date.valueOf(LocalDate.now()));
			stmt.setLong(3, plantProcess.getPlant().getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Array layout is 0 contract line ID, 1 customer number, 2 product code.
				lines.add(new Object[] { rs.getLong(1), rs.getString(2), rs.getString(3) });
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		// All lines are read and the select closed before recalculating, so the loop holds no open
		// cursor. If handle returned after a failure, only the lines read so far are processed.
		int recalculated = 0;
		for (Object[] line : lines) {
			PLPCBM6 plpcbm6 = new PLPCBM6((Long) line[0]);
			// Loads the stored row so the recalculation and the log line use the current weekly
			// usage.
			pdplpcBM6.loadInfo(plpcbm6);
			String message = pdProductListPerCustomer.callRecalculation(plpcbm6);
			String lineText = "Customer " + line[1] + ", product " + line[2] + " (line " + line[0] + "), weekly usage " + plpcbm6.getWeeklyUsage();
			// Only a message equal to the OK message counts as success; any other message, null
			// included, is logged as not recalculated.
			if (PDProductListPerCustomer.BM6RecalculationMessage.OK.returnedMessage().equals(message)) {
				// Delivery variations are recalculated only after the standard delivery
				// recalculation succeeded.
				pdProductListPerCustomer.callRecalculationDeliveryVariations(plpcbm6, "scheduledRecalculation");
				log.addMessageLine(lineText + ": recalculated");
				recalculated++;
			} else {
				log.addMessageLine(lineText + ": not recalculated (" + message + ")", 2, false);
			}
		}
		// Example: 10 selected lines with 7 OK messages log "recalculated: 7 of 10".
		log.addMessageLinePlusNewLine("Billing method 6 lines recalculated: " + recalculated + " of " + lines.size());
	}

	/** Owner kinds of the factors per delivery day (BM6DELIVERYDAY.LEVELTYPE). */
	public static final int LEVEL_PRODUCTGROUP = 1;
	public static final int LEVEL_PRODUCT = 2;
	public static final int LEVEL_CONTRACTPRODUCT = 3;
	public static final int LEVEL_PLANT_PRODUCTGROUP = 4;
	public static final int LEVEL_PLANT_PRODUCT = 5;

	/**
	 * The factors per delivery day of the owner (of the kind, in the plant or -1), by day.
	 */
	public List<DeliveryDayBM6> loadDeliveryDays(int level, long ownerID, long plantID) throws ServerArchipelException {
		// The plant ID is matched by equality, so a set stored with plant -1 is found only by
		// passing -1. Days come back in DAY_ID order.
		List<DeliveryDayBM6> days = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select DAY_ID, CIRCINVENTORYMULTIPLIER, LOADPERCENTPERDAY from BM6DELIVERYDAY "
					+ "where LEVELTYPE = ? and OWNER_ID = ? and PLANT_ID = ? order by DAY_ID");
			stmt.setInt(1, level);
			stmt.setLong(2, ownerID);
			stmt.setLong(3, plantID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				DeliveryDayBM6 day = new DeliveryDayBM6();
				day.setDay(rs.getInt(1));
				double multiplier = rs.getDouble(2);
				// wasNull keeps a missing factor null instead of the 0 that getDouble returns.
				day.setCircInventoryMultiplier(rs.wasNull() ? null : multiplier);
				double load = rs.getDouble(3);
				day.setLoadPercentPerDay(rs.wasNull() ? null : load);
				days.add(day);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}

	/**
	 * Replaces the factors per delivery day of the owner by those given.
	 */
	public void storeDeliveryDays(int level, long ownerID, long plantID, List<DeliveryDayBM6> days) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The delete and the inserts run on the transaction's connection, and this method does
			// not commit. An empty list leaves the owner with no factors.
			stmt = Transaction.getConnection().prepareStatement("delete from BM6DELIVERYDAY where LEVELTYPE = ? and OWNER_ID = ? and PLANT_ID = ?");
			stmt.setInt(1, level);
			stmt.setLong(2, ownerID);
			stmt.setLong(3, plantID);
			stmt.executeUpdate();
			// The delete statement is closed before the variable is reused, so the finally block
			// closes only the insert statement.
			DbUtils.close(stmt);
			stmt = Transaction.getConnection().prepareStatement("insert into BM6DELIVERYDAY (LEVELTYPE, OWNER_ID, PLANT_ID, DAY_ID, "
					+ "CIRCINVENTORYMULTIPLIER, LOADPERCENTPERDAY, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?)");
			for (DeliveryDayBM6 day : days) {
				stmt.setInt(1, level);
				stmt.setLong(2, ownerID);
				stmt.setLong(3, plantID);
				stmt.setInt(4, day.getDay());
				// setObject with Types.NUMERIC writes SQL NULL for a null factor.
				stmt.setObject(5, day.getCircInventoryMultiplier(), Types.NUMERIC);
				stmt.setObject(6, day.getLoadPercentPerDay(), Types.NUMERIC);
				// The user comes from the server session, not from a parameter.
				stmt.setLong(7, ServerSessionMgr.getCurrentSysUserID());
				stmt.setTimestamp(8, Timestamp.valueOf(LocalDateTime.now()));
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Whether factors per delivery day are set for the owner.
	 */
	public boolean existsDeliveryDays(int level, long ownerID, long plantID) throws ServerArchipelException {
		// Any count above 0 means at least one day row exists.
		return selectNumber("select count(*) from BM6DELIVERYDAY where LEVELTYPE = ? and OWNER_ID = ? and PLANT_ID = ?", level, ownerID, plantID) > 0;
	}

	/**
	 * The sum of the amounts per day of the standard delivery line.
	 */
	public double getStandardDeliveryAmount(long standardDeliveryLineID) throws ServerArchipelException {
		// nvl makes a line without amounts return 0 instead of null.
		return selectNumber("select nvl(sum(AMOUNT), 0) from STANDARDDELIVERYAMOUNT where STANDARDDELIVERYLINE_ID = ?", standardDeliveryLineID);
	}

	/**
	 * The number of days the standard delivery lines of the contract line active on the date
	 * deliver on.
	 */
	public int getDeliveryDaysNo(long productListPerCustomerID, Date date) throws ServerArchipelException {
		// distinct counts a day once even when several lines deliver on it. Example: one line on
		// days 1 and 3 and another on days 3 and 5 give 3.
		return (int) selectNumber("select count(distinct SDA.DAY_ID) from STANDARDDELIVERYLINE SDL join STANDARDDELIVERYAMOUNT SDA "
				+ "on SDA.STANDARDDELIVERYLINE_ID = SDL.STANDARDDELIVERYLINE_ID where SDL.PRODUCTLISTPERCUSTOMER_ID = ? "
				+ "and ? between SDL.DATEACTIVE and SDL.DATEINACTIVE", productListPerCustomerID, date);
	}

	/**
	 * The billing method 6 contract lines of the customer active today.
	 */
	public List<Long> getBM6ProductListPerCustomerIDs(long customerID) throws ServerArchipelException {
		List<Long> ids = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join leaves out lines that have no PLPCBM6 row.
			stmt = Transaction.getConnection().prepareStatement("select PLPC.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER PLPC "
					+ "join PLPCBM6 B on B.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID "
					+ "where PLPC.CUSTOMER_ID = ? and PLPC.BILLINGMETHOD = ? and ? between PLPC.DATEACTIVE and PLPC.DATEINACTIVE "
					+ "order by PLPC.PRODUCTLISTPERCUSTOMER_ID");
			stmt.setLong(1, customerID);
			stmt.setInt(2, BILLINGMETHOD_6);
			stmt.setDate(3, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			while (rs.next()) {
				ids.add(rs.getLong(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ids;
	}

	/**
	 * Keeps a recalculation of a contract line in its history.
	 */
	public void createHistory(PLPCBM6History history) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The new ID is set on the passed history object before the insert runs, so the caller
			// sees it.
			history.setID(PersistenceDelegate.getTableNextID(Transaction.getConnection(), "PLPCBM6HISTORY"));
			stmt = Transaction.getConnection().prepareStatement("insert into PLPCBM6HISTORY (PLPCBM6HISTORY_ID, PRODUCTLISTPERCUSTOMER_ID, "
					+ "WEEKLYUSAGE, RECALCULATIONDATE, MESSAGE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)");
			stmt.setLong(1, history.getID());
			stmt.setLong(2, history.getProductListPerCustomerID());
			stmt.setInt(3, history.getWeeklyUsage());
			// The recalculation date comes from the object, while TIMESTAMP is the time of
			// writing.
			stmt.setTimestamp(4, history.getRecalculationDate());
			stmt.setString(5, history.getMessage());
			stmt.setLong(6, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(7, Timestamp.valueOf(LocalDateTime.now()));
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The recalculations of the contract line, the latest first.
	 */
	public List<PLPCBM6History> getHistory(long productListPerCustomerID) throws ServerArchipelException {
		List<PLPCBM6History> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLPCBM6HISTORY_ID, WEEKLYUSAGE, RECALCULATIONDATE, MESSAGE, SYSTEMUSER_ID, "
					+ "TIMESTAMP from PLPCBM6HISTORY where PRODUCTLISTPERCUSTOMER_ID = ? order by RECALCULATIONDATE desc, PLPCBM6HISTORY_ID desc");
			stmt.setLong(1, productListPerCustomerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PLPCBM6History history = new PLPCBM6History(rs.getLong(1));
				history.setProductListPerCustomerID(productListPerCustomerID);
				history.setWeeklyUsage(rs.getInt(2));
				history.setRecalculationDate(rs.getTimestamp(3));
				history.setMessage(rs.getString(4));
				history.setSystemUserID(rs.getLong(5));
				history.setTimestamp(rs.getTimestamp(6));
				result.add(history);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Values are bound with setObject in order, so their Java types decide the SQL types. With no
	 * row the result is 0, and it is also 0 when handle returns after a failure. getDeliveryDaysNo
	 * casts the double to int.
	 */
	private double selectNumber(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			return rs.next() ? rs.getDouble(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
