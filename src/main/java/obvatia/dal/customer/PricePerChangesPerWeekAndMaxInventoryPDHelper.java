package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/**
 * Finds the customer rent prices that depend on the number of changes per week and the maximum
 * inventory of a product list line.
 */
@Repository
public class PricePerChangesPerWeekAndMaxInventoryPDHelper implements IABSInjectable {

	private PDCustomerRentPrice pdCustomerRentPrice;

	/**
	 * The rent price of the line for the changes per week and maximum inventory: the latest start
	 * date, on or before the date with priorTo; null when none.
	 */
	public CustomerRentPrice findCustomerRentPricePerChangesPerWeekAndMaxInventory(ProductListPerCustomer plpc, Date date, int changesPerWeek,
			int maxInventory, boolean priorTo) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nvl(...,0) lets a NULL CHANGESPERWEEK or MAXINVENTORY match a 0 argument. The
			// descending STARTDATE order makes the first row the latest price. Without priorTo
			// that includes prices starting after the date.
			stmt = Transaction.getConnection().prepareStatement("select CUSTOMERRENTPRICE_ID from CUSTOMERRENTPRICE where PRODUCTLISTPERCUSTOMER_ID = ?"
					+ " and nvl(CHANGESPERWEEK, 0) = ? and nvl(MAXINVENTORY, 0) = ?" + (priorTo ? " and STARTDATE <= ?" : "") + " order by STARTDATE desc");
			stmt.setLong(1, plpc.getID());
			stmt.setInt(2, changesPerWeek);
			stmt.setInt(3, maxInventory);
			// The fourth placeholder exists only with priorTo, so it is bound only then.
			if (priorTo)
				stmt.setDate(4, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				CustomerRentPrice price = new CustomerRentPrice(rs.getLong(1));
				pdCustomerRentPrice.loadInfo(price);
				// Set after loadInfo so the returned price points at the caller's line object.
				price.setProductListPerCustomer(plpc);
				return price;
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the method falls through and returns
			// null.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
