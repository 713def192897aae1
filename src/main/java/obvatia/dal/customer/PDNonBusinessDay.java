/*
 * Stores the days on which a customer, or one of its departments, is not open, in NONBUSINESSDAY.
 * Single rows go through the create, store, loadInfo and getUnique hooks of PersistenceDelegate.
 * The other methods work on a range of days for one customer. They choose "DEPARTMENT_ID is null"
 * or "DEPARTMENT_ID = ?" in the SQL and bind with a running index, so the parameter positions
 * follow the SQL actually built. getCollection is refused, so rows are read per customer through
 * the range methods.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.NonBusinessDay;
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
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Non business days of customers (table NONBUSINESSDAY). A row without department is customer-wide;
 * a department ID of -1 in the methods below stands for those rows.
 */
@Repository
public class PDNonBusinessDay extends PersistenceDelegate<NonBusinessDay> {

	/**
	 * Shared by the insert and LOAD statements; loadInfo reads by these positions.
	 */
	private static final String COLUMNS = "NONBUSINESSDAY_ID, CUSTOMER_ID, DEPARTMENT_ID, NONBUSINESSDAY, CLOSESTATUS, SYSTEMUSER_ID, TIMESTAMP";

	public PDNonBusinessDay() {
		super("insert into NONBUSINESSDAY (" + COLUMNS + ") values (" + getParams(7) + ")",
			  "update NONBUSINESSDAY set CUSTOMER_ID = ?, DEPARTMENT_ID = ?, NONBUSINESSDAY = ?, CLOSESTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
					" where NONBUSINESSDAY_ID = ?",
			  "delete from NONBUSINESSDAY where NONBUSINESSDAY_ID = ?");
		LOAD = "select " + COLUMNS + " from NONBUSINESSDAY where NONBUSINESSDAY_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, NonBusinessDay nbd, long sysUserID) throws Exception {
		// The new ID is bound as parameter 1 and the six other values as parameters 2 to 7.
		long id = getTableNextID(Transaction.getConnection(), "NONBUSINESSDAY");
		stmt.setLong(1, id);
		bindValues(stmt, 2, nbd, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, NonBusinessDay nbd, long sysUserID) throws Exception {
		// In the update the six values come first, and the ID is the seventh parameter, for the
		// where clause.
		int index = bindValues(stmt, 1, nbd, sysUserID);
		stmt.setLong(index, nbd.getID());
		// Zero rows updated is turned into an SQLException with the NO_DATA_FOUND code.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds customer, department (NULL for a customer-wide day), day, close status, user and
	 * current time from index on, and returns the next index. The customer must be set, because
	 * its ID is read without a null check.
	 */
	private static int bindValues(PreparedStatement stmt, int index, NonBusinessDay nbd, long sysUserID) throws SQLException {
		stmt.setLong(index++, nbd.getCustomer().getID());
		if (nbd.getDepartment() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, nbd.getDepartment().getID());
		}
		stmt.setDate(index++, nbd.getNonBusinessDay());
		stmt.setInt(index++, nbd.getCloseStatus());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, NonBusinessDay nbd) throws Exception {
		// The object's ID fills the single parameter of LOAD. Reading then starts at column 2,
		// because the ID is already known.
		stmt.setLong(1, nbd.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// A missing row raises NO_DATA_FOUND instead of leaving the object unfilled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			nbd.setCustomer(new Customer(rs.getLong(2)));
			// getLong gives 0 for NULL, so wasNull decides between a customer-wide day and a
			// department's day.
			long departmentID = rs.getLong(3);
			nbd.setDepartment(rs.wasNull() ? null : new Department(departmentID));
			nbd.setNonBusinessDay(rs.getDate(4));
			nbd.setCloseStatus(rs.getInt(5));
			nbd.setSystemUserID(rs.getLong(6));
			nbd.setTimestamp(rs.getTimestamp(7));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<NonBusinessDay> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Always refuses; reading is done per customer through the methods below.
		throw new ServerArchipelException("Non business days are read per customer", "");
	}

	/**
	 * The ID of the row of the same customer, department (or none) and day; -1 when there is none.
	 */
	@Override
	public long getUnique(NonBusinessDay nbd) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// In SQL "= NULL" never matches, so a customer-wide day needs "is null". In that case
			// there is no third parameter to bind.
			stmt = con.prepareStatement("select NONBUSINESSDAY_ID from NONBUSINESSDAY where CUSTOMER_ID = ? and NONBUSINESSDAY = ? and "
					+ (nbd.getDepartment() == null ? "DEPARTMENT_ID is null" : "DEPARTMENT_ID = ?"));
			stmt.setLong(1, nbd.getCustomer().getID());
			stmt.setDate(2, nbd.getNonBusinessDay());
			if (nbd.getDepartment() != null) {
				stmt.setLong(3, nbd.getDepartment().getID());
			}
			rs = stmt.executeQuery();
			// When several rows match, only the first ID is returned.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * The days between start and end (both included) on which the customer as a whole is closed (any
	 * status but open), ascending.
	 */
	public ArrayList<Date> getAllClosedDaysForCustomer(long customerID, Date startDate, Date endDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Date> result = new ArrayList<>();
		try {
			// Only customer-wide rows count. distinct keeps one entry per day even if the day is
			// stored more than once, and rows with status 3 are left out.
			stmt = con.prepareStatement("select distinct NONBUSINESSDAY from NONBUSINESSDAY where CUSTOMER_ID = ? and DEPARTMENT_ID is null "
					+ " and CLOSESTATUS <> 3 and NONBUSINESSDAY between ? and ? order by NONBUSINESSDAY");
			stmt.setLong(1, customerID);
			stmt.setDate(2, startDate);
			stmt.setDate(3, endDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getDate(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Sets the close status of the customer's days between start and end (both included): the
	 * customer-wide days with department -1, else the days of that department.
	 */
	public void updateNonBusinessDaysForCustomer(long customerID, long departmentID, int closeStatus, Date startDate, Date endDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("update NONBUSINESSDAY set CLOSESTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ? and "
					+ (departmentID == -1 ? "DEPARTMENT_ID is null" : "DEPARTMENT_ID = ?") + " and NONBUSINESSDAY between ? and ?");
			int index = 1;
			stmt.setInt(index++, closeStatus);
			// The user ID comes from the superclass, not from a parameter.
			stmt.setLong(index++, getSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, customerID);
			if (departmentID != -1) {
				stmt.setLong(index++, departmentID);
			}
			stmt.setDate(index++, startDate);
			stmt.setDate(index, endDate);
			// Only rows that already exist in the range change; days without a row are not
			// created.
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Deletes the customer's days between start and end (both included) of the department (-1: of
	 * the customer as a whole) with the close status (-1: any).
	 */
	public void deleteNonBusinessDaysForCustomer(long customerID, long departmentID, int closeStatus, Date startDate, Date endDate)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// There are two optional filters: department -1 becomes "is null", and close status -1
			// drops the status condition. Example: customer 10, department -1 and status -1 bind
			// only 10, start and end, three parameters in all.
			stmt = con.prepareStatement("delete from NONBUSINESSDAY where CUSTOMER_ID = ? and "
					+ (departmentID == -1 ? "DEPARTMENT_ID is null" : "DEPARTMENT_ID = ?")
					+ (closeStatus == -1 ? "" : " and CLOSESTATUS = ?") + " and NONBUSINESSDAY between ? and ?");
			int index = 1;
			stmt.setLong(index++, customerID);
			if (departmentID != -1) {
				stmt.setLong(index++, departmentID);
			}
			if (closeStatus != -1) {
				stmt.setInt(index++, closeStatus);
			}
			stmt.setDate(index++, startDate);
			stmt.setDate(index, endDate);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * The close status per day between start and end (both included) of the customer, where the
	 * department's own rows (when above 0) count over the customer-wide ones.
	 */
	public Map<Date, Integer> getCloseStatusPerDay(long customerID, long departmentID, Date startDate, Date endDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A HashMap, so the days come back in no particular order; days without any row are
		// absent.
		Map<Date, Integer> result = new HashMap<>();
		try {
			// NVL treats a NULL department as 0, so customer-wide rows sort before the
			// department's rows. Because put overwrites, the department's status wins for a day
			// stored both ways. Example: a day with customer-wide status 1 and department status 2
			// ends up as 2.
			stmt = con.prepareStatement("select NONBUSINESSDAY, CLOSESTATUS from NONBUSINESSDAY where CUSTOMER_ID = ? and NONBUSINESSDAY between ? and ? "
					+ " and (DEPARTMENT_ID is null or DEPARTMENT_ID = ?) order by NVL(DEPARTMENT_ID, 0)");
			stmt.setLong(1, customerID);
			stmt.setDate(2, startDate);
			stmt.setDate(3, endDate);
			stmt.setLong(4, departmentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.put(rs.getDate(1), rs.getInt(2));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
