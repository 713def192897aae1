/*
 * Persists a customer's dated insurance prices as child rows in CUSTOMERINSURANCEPRICE, each with
 * its own generated ID. The constructor hands insert, update and delete texts to PDPOChild and
 * sets LOAD to a select of every price for one customer; loadAll runs that select to build the
 * list. createOrStore binds the write statements and draws a new ID from getTableNextID on create.
 * getActualPrice picks the price in force on a given date. Each loaded price carries a Customer
 * built only from the parent ID.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerInsurancePrice extends PDPOChild<CustomerInsurancePrice> {

	public PDCustomerInsurancePrice() {
		super("insert into CUSTOMERINSURANCEPRICE (customerinsuranceprice_id, customer_id, price, startdate, systemuser_id, timestamp ) values (" + getParams(6) + ")",
				"update CUSTOMERINSURANCEPRICE set customer_id = ?, price = ?, startdate = ?, systemuser_id = ?, timestamp = ?  " + " where customerinsuranceprice_id = ?",
				"delete from CUSTOMERINSURANCEPRICE where customerinsuranceprice_id = ?");

		// LOAD is filtered by customer_id, not by the price's own ID, so it returns all of one
		// customer's prices. Its column order is the order loadAll reads by position.
		LOAD = "select customerinsuranceprice_id, price, startdate, systemuser_id, timestamp " + " from customerinsuranceprice where customer_id = ?";
	}

	/**
	 * Reads every price row for parentID into a raw list, in the order the database returns them,
	 * since LOAD has no ORDER BY. Exceptions from the query and from closing are both passed to
	 * ExceptionHandlerServer.handle.
	 */
	@Override
	public ArrayList loadAll(long parentID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;

		ArrayList al = null;

		try {

			stmtLoadAll = con.prepareStatement(LOAD);
			stmtLoadAll.setLong(1, parentID);

			rs = stmtLoadAll.executeQuery();

			al = new ArrayList();

			while (rs.next()) {

				// Columns are read by position: 1 ID, 2 price, 3 start date, 4 user ID, 5
				// timestamp.
				long id = rs.getLong(1);

				CustomerInsurancePrice customerinsuranceprice = new CustomerInsurancePrice(id);
				customerinsuranceprice.setCustomer(new Customer(parentID));
				customerinsuranceprice.setPrice(rs.getDouble(2));
				customerinsuranceprice.setStartDate(rs.getDate(3));
				customerinsuranceprice.setSystemUserID(rs.getLong(4));
				customerinsuranceprice.setTimestamp(rs.getTimestamp(5));

				al.add(customerinsuranceprice);

			}

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {

			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}

			} catch (Exception e) {

				ExceptionHandlerServer.handle(e);

			}
		}

		return al;
	}

	@Override
	public void load(CustomerInsurancePrice po) throws ServerArchipelException {
	}

	/**
	 * Create binds 6 parameters: the new ID, customer, price, start date, user ID and timestamp.
	 * Store binds the five data values, then the price's own ID at position 6 for WHERE. In both
	 * cases customer_id comes from parentID, not from the object's customer.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {

		long id = 0;
		int index = 1;
		CustomerInsurancePrice customerinsuranceprice = (CustomerInsurancePrice) po;

		if (createOperation) {
			try {
				// The new ID is fetched before the insert, and setID writes it onto po even before
				// executeUpdate runs. Any failure while getting it becomes an SQLException
				// carrying the bundle's msgFail_to_get_nextID text.
				id = getTableNextID(Transaction.getConnection(), "CUSTOMERINSURANCEPRICE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			stmt.setLong(index++, id);
			po.setID(id);
		}

		stmt.setLong(index++, parentID);
		stmt.setDouble(index++, customerinsuranceprice.getPrice());
		stmt.setDate(index++, customerinsuranceprice.getStartDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));

		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}

		int rows = stmt.executeUpdate();
		// A store that matches no row raises code 1403.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", 1403);
		}

		// Returns the generated ID on create and 0 on store.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, long parentID, CustomerInsurancePrice po, long sysUserID) throws SQLException {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, long parentID, CustomerInsurancePrice po, long sysUserID) throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	@Override
	public long getParentID(PersistentObject po) {
		CustomerInsurancePrice customerinsuranceprice = (CustomerInsurancePrice) po;
		// The parent key is the ID of the price's Customer, so getCustomer() must be set before
		// this is called.
		return customerinsuranceprice.getCustomer().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		CustomerInsurancePrice customerinsuranceprice = (CustomerInsurancePrice) po;
		return customerinsuranceprice.toString();
	}

	/**
	 * Returns the price whose STARTDATE is the latest one not after date: qualifying rows are
	 * sorted newest first and only the first is read. For example, with prices starting on day 1
	 * and day 10, a date of day 5 returns the day-1 price and a date of day 10 returns the day-10
	 * price. If no price qualifies, the result is null.
	 */
	public IPOPrice getActualPrice(long parentID, Date date) throws ServerArchipelException {

		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {

			con = Transaction.getConnection();

			stmt = null;
			rs = null;

			String sqlStatement = "SELECT CustomerInsurancePrice_ID, " + "STARTDATE, " + "PRICE, " + "SYSTEMUSER_ID, " + "TIMESTAMP " + "FROM  CustomerInsurancePrice " + " where CUSTOMER_ID = ? and  STARTDATE <= ? "
					+ "ORDER BY STARTDATE DESC ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, parentID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();

			if (!rs.next()) {
				return null;
			}

			// This query selects STARTDATE before PRICE, so columns 2 and 3 are read the other way
			// round from loadAll.
			long id = rs.getLong(1);

			CustomerInsurancePrice customerinsuranceprice = new CustomerInsurancePrice(id);
			customerinsuranceprice.setCustomer(new Customer(parentID));
			customerinsuranceprice.setPrice(rs.getDouble(3));
			customerinsuranceprice.setStartDate(rs.getDate(2));
			customerinsuranceprice.setSystemUserID(rs.getLong(4));
			customerinsuranceprice.setTimestamp(rs.getTimestamp(5));

			return customerinsuranceprice;

		} catch (Exception e) {

			ExceptionHandlerServer.handle(e);

		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing, in which
		// case the caller gets null.
		return null;

	}
}
