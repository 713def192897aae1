/*
 * Answers whether a customer has a given delivery scheme in CUSTOMERDELIVERYSCHEME, using a single
 * existence query on the transaction's connection.
 */
package obvatia.dal.customer;

import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The delivery schemes set up for customers (table CUSTOMERDELIVERYSCHEME).
 */
@Repository
public class PDCustomerDeliveryScheme implements IPersistenceDelegateBasic {

	/**
	 * Whether the delivery scheme is set up for the customer.
	 */
	public boolean isCustomerDeliverySchemeDefined(long customerID, long deliverySchemeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selecting the constant 1 is enough, because only whether a row exists matters;
			// duplicate rows change nothing.
			stmt = Transaction.getConnection().prepareStatement("select 1 from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, deliverySchemeID);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This is reached only when handle returns after an SQLException, and the answer is then
		// false.
		return false;
	}
}
