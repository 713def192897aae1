package obvatia.dal.customer;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.stereotype.Repository;

/**
 * PRICELISTPERCUSTOMER: the general price lists a customer uses, by priority and period, each with
 * the customer's price index code and the date until which its prices are locked.
 */
@Repository
public class PDPriceListPerCustomer implements IPersistenceDelegateBasic {

	/**
	 * The price index code of the customer's price list of the price type active today (the one
	 * with the lowest priority number); an empty string when there is none.
	 */
	public String getPriceIndexCodeForCustomerAndPriceType(long customerID, int priceType) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PLC.PRICEINDEXCODE from PRICELISTPERCUSTOMER PLC"
					+ " join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " where PLC.CUSTOMER_ID = ? and GPL.PRICETYPE = ? and ? between PLC.DATEACTIVE and PLC.DATEINACTIVE order by PLC.PRIORITY");
			stmt.setLong(1, customerID);
			stmt.setInt(2, priceType);
			stmt.setDate(3, Date.valueOf(LocalDate.now()));
			rs = stmt.executeQuery();
			if (rs.next() && rs.getString(1) != null) {
				return rs.getString(1);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return "";
	}

	/**
	 * Sets the price index code and the price lock date of the customer's price list.
	 */
	public void updatePriceListPerCustomer(long priceListPerCustomerID, String priceIndexCode, Date priceUpdateLockDate) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("update PRICELISTPERCUSTOMER set PRICEINDEXCODE = ?, PRICEUPDATELOCKDATE = ?,"
					+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRICELISTPERCUSTOMER_ID = ?");
			stmt.setString(1, priceIndexCode);
			if (priceUpdateLockDate == null)
				stmt.setNull(2, Types.DATE);
			else
				stmt.setDate(2, priceUpdateLockDate);
			stmt.setLong(3, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(5, priceListPerCustomerID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
