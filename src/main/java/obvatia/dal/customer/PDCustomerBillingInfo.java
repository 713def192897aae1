/*
 * Reads and writes the single CUSTOMERBILLINGINFO row of a customer, keyed by CUSTOMER_ID, which
 * is taken from the object's ID rather than generated. The payment flag is stored as "Y" or "N".
 * Besides the create, store and load paths driven by the base class, it offers a direct read of
 * SENDSTATEMENT and an update of the payment flag that inserts a row through createInfo when
 * nothing was updated.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerBillingInfo;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The billing settings of customers (table CUSTOMERBILLINGINFO, one row per customer, its ID the
 * customer's).
 */
@Repository
public class PDCustomerBillingInfo extends PersistenceDelegate<CustomerBillingInfo> {

	public PDCustomerBillingInfo() {
		// CREATE, STORE and REMOVE go to the base constructor. LOAD is set afterwards and selects
		// no ID column, so loadInfo reads from index 1.
		super("insert into CUSTOMERBILLINGINFO (CUSTOMER_ID, FULLPAYMENTONDELIVERY, SENDSTATEMENT, SYSTEMUSER_ID, TIMESTAMP) values (" +
					getParams(5) + ")",
			  "update CUSTOMERBILLINGINFO set FULLPAYMENTONDELIVERY = ?, SENDSTATEMENT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?",
			  "delete from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?");
		LOAD = "select FULLPAYMENTONDELIVERY, SENDSTATEMENT, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerBillingInfo info, long sysUserID) throws Exception {
		// The customer's ID is the key: nothing generates it, and the same value is returned.
		stmt.setLong(1, info.getID());
		stmt.setString(2, info.isFullPaymentOnDelivery() ? "Y" : "N");
		stmt.setInt(3, info.getSendStatement());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, Timestamp.valueOf(LocalDateTime.now()));
		stmt.executeUpdate();
		return info.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerBillingInfo info, long sysUserID) throws Exception {
		stmt.setString(1, info.isFullPaymentOnDelivery() ? "Y" : "N");
		stmt.setInt(2, info.getSendStatement());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(5, info.getID());
		// Zero updated rows means the customer has no billing info, which is reported as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBillingInfo info) throws Exception {
		stmt.setLong(1, info.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the exact string Y reads as true; NULL or any other value gives false.
			info.setFullPaymentOnDelivery("Y".equals(rs.getString(1)));
			info.setSendStatement(rs.getInt(2));
			info.setSystemUserID(rs.getLong(3));
			info.setTimestamp(rs.getTimestamp(4));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CustomerBillingInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// This always throws, so billing infos cannot be listed through SelectionCriteria.
		throw new ServerArchipelException("Billing infos are read per customer", "");
	}

	/**
	 * How statements are sent to the customer (SENDSTATEMENT); 0 when the customer has no billing
	 * info.
	 */
	public int getSendStatementByFromCustomerID(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select SENDSTATEMENT from CUSTOMERBILLINGINFO where CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// Both a missing row and a NULL SENDSTATEMENT give 0.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	/**
	 * Sets the full payment on delivery flag of the customer; a customer without billing info gets
	 * one.
	 */
	public void updateFullPaymentOnDelivery(long customerID, boolean fullPaymentOnDelivery) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The update runs first, so an existing row keeps its SENDSTATEMENT.
			stmt = con.prepareStatement("update CUSTOMERBILLINGINFO set FULLPAYMENTONDELIVERY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?");
			stmt.setString(1, fullPaymentOnDelivery ? "Y" : "N");
			stmt.setLong(2, getSysUserID());
			stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(4, customerID);
			// Returning here skips the insert below. When no row matched, or when the handler
			// returns after an SQLException, execution falls through to creating a new info.
			if (stmt.executeUpdate() > 0) {
				return;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// The new info carries only the flag on top of what the CustomerBillingInfo constructor
		// sets.
		CustomerBillingInfo info = new CustomerBillingInfo(customerID);
		info.setFullPaymentOnDelivery(fullPaymentOnDelivery);
		createInfo(info);
	}
}
