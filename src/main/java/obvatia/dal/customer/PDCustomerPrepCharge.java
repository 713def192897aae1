package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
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
 * The preparation charges of customers (CUSTOMERPREPCHARGE), per reason code of the issue or for
 * every issue.
 */
@Repository
public class PDCustomerPrepCharge implements IPersistenceDelegateBasic {

	/**
	 * The customer's preparation charge in force on the date (the latest one started by then) for
	 * the reason code, else the one without a reason code; null when none.
	 */
	public IPOPrice getActualPrice(long customerID, Date date, long reasonCodeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Both the reason code's own charges and the generic ones (null reason code) match.
			// Nulls last puts every specific row ahead of every generic one, and within each group
			// the latest start date comes first. For example, for reason 5 on day 40, rows (5, day
			// 20), (5, day 10) and (null, day 30) give (5, day 20), even though the generic one
			// started later.
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERPREPCHARGE_ID, REASONCODE_ID, STARTDATE, PRICE from CUSTOMERPREPCHARGE "
					+ "where CUSTOMER_ID = ? and STARTDATE <= ? and (REASONCODE_ID = ? or REASONCODE_ID is null) "
					+ "order by REASONCODE_ID nulls last, STARTDATE desc");
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setLong(3, reasonCodeID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				CustomerPrepCharge prepCharge = new CustomerPrepCharge(rs.getLong(1));
				// The customer comes from the argument; it is not in the select list.
				prepCharge.setCustomer(new Customer(customerID));
				long reasonCode = rs.getLong(2);
				prepCharge.setReasonCode(rs.wasNull() ? null : new ReasonCode(reasonCode));
				prepCharge.setStartDate(rs.getDate(3));
				prepCharge.setPrice(rs.getDouble(4));
				return prepCharge;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
