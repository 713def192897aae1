/*
 * Looks up, for one customer, the restocking fee price in force on a given date in
 * CUSTOMERRESTOCKINGFEEPRICE. It implements only IPersistenceDelegateBasic and has no create,
 * store or load of its own.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRestockingFeePrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * The restocking fees of customers (CUSTOMERRESTOCKINGFEEPRICE).
 */
@Repository
public class PDCustomerRestockingFeePrice implements IPersistenceDelegateBasic {

	/**
	 * The customer's fee in force on the date (the latest one started by then); null when none.
	 */
	public IPOPrice getActualPrice(long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Sorting by start date, newest first, and taking only the first row picks the latest
			// STARTDATE not after the date. Example: for start dates A before B and a date between
			// them, A's row is returned; a date before A returns null.
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERRESTOCKINGFEEPRICE_ID, STARTDATE, PRICE from CUSTOMERRESTOCKINGFEEPRICE "
					+ "where CUSTOMER_ID = ? and STARTDATE <= ? order by STARTDATE desc");
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				CustomerRestockingFeePrice price = new CustomerRestockingFeePrice(rs.getLong(1));
				// Only the ID, start date and price are read; the customer is a stub built from
				// the argument.
				price.setCustomer(new Customer(customerID));
				price.setStartDate(rs.getDate(2));
				price.setPrice(rs.getDouble(3));
				return price;
			}
		} catch (Exception e) {
			// If the handler returns, the method falls through to null, the same result as no
			// match.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
