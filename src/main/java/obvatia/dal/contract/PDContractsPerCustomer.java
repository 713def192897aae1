package obvatia.dal.contract;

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
 * Reads CONTRACTSPERCUSTOMER: the contracts of a customer with their period and whether their
 * prices are fixed until the anniversary of the contract (ANIVERSARYPRICE).
 */
@Repository
public class PDContractsPerCustomer implements IPersistenceDelegateBasic {

	/**
	 * Whether the customer has a contract running on the date whose prices are fixed until its
	 * anniversary, so that a price update leaves the customer out.
	 */
	public boolean hasAniversaryPrice(long customerID, Date date) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A NULL STARTDATE or ENDDATE is replaced by the date itself, so an open start or end
			// always passes that side of the check.
			stmt = Transaction.getConnection().prepareStatement("select 1 from CONTRACTSPERCUSTOMER where CUSTOMER_ID = ? and ANIVERSARYPRICE = 'Y'"
					+ " and nvl(STARTDATE, ?) <= ? and nvl(ENDDATE, ?) >= ?");
			// The same date fills all four date parameters, for the nvl defaults as well as the
			// comparisons.
			stmt.setLong(1, customerID);
			stmt.setDate(2, date);
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			stmt.setDate(5, date);
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns instead of throwing, so a failed query reads as no
		// anniversary price.
		return false;
	}
}
