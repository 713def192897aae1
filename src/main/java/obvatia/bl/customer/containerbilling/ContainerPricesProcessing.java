package obvatia.bl.customer.containerbilling;

import obvatia.bl.GenericService;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.customer.containerbilling.PDGeneralContainerDelPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The prices of a container bill (CUSTOMERCONTAINERPRICE) by charge type: 1 delivery, 2 return,
 * 3 rent per day. Without a price of its own, the delivery price is that of the customer's general
 * price lists.
 */
@Service
public class ContainerPricesProcessing extends GenericService {

	private static final int DELIVERY = 1;
	/**
	 * The queries run in this order. Each type gets at most one price, and a type without a row is
	 * left out of the map.
	 */
	private static final int[] CHARGE_TYPES = { 1, 2, 3 };

	private PDGeneralContainerDelPrice pdGeneralContainerDelPrice;

	/**
	 * The prices of the bill on the date by charge type (latest start date on or before it).
	 */
	public Map<Integer, GenericPrice> getCurrentContainerPrices(ContainerBillPerCustomer bill, Date date) throws ServerArchipelException {
		Map<Integer, GenericPrice> prices = new HashMap<>();
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// One statement serves all three charge types, and its parameters are set again each
			// round. Sorting by start date descending makes the first row the latest start on or
			// before the date. Which of two rows with the same start date comes first is not fixed
			// by the query.
			stmt = con.prepareStatement("select CUSTOMERCONTAINERPRICE_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERCONTAINERPRICE"
					+ " where CONTAINERBILLPERCUSTOMER_ID = ? and CHARGETYPE = ? and STARTDATE <= ? order by STARTDATE desc");
			for (int chargeType : CHARGE_TYPES) {
				stmt.setLong(1, bill.getID());
				stmt.setInt(2, chargeType);
				stmt.setDate(3, date);
				rs = stmt.executeQuery();
				if (rs.next()) {
					GenericPrice price = new GenericPrice(rs.getLong(1));
					price.setPriceType(chargeType);
					price.setPrice(rs.getDouble(2));
					price.setStartDate(rs.getDate(3));
					price.setSystemUserID(rs.getLong(4));
					price.setTimestamp(rs.getTimestamp(5));
					prices.put(chargeType, price);
				}
				// Each result set is closed before the next query. Setting it to null keeps the
				// finally block from closing it a second time.
				DbUtils.close(rs);
				rs = null;
			}
		} catch (Exception e) {
			// If the handler returns, the prices read before the failure are kept and the delivery
			// fallback still runs.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Only the delivery price falls back to the general price lists, and only when the bill
		// has both a customer and a container type. A missing return or rent entry means the bill
		// has no such price.
		if (!prices.containsKey(DELIVERY) && bill.getCustomer() != null && bill.getContainerType() != null) {
			GeneralContainerDelPrice general = pdGeneralContainerDelPrice.getActiveContainerDelPriceFromGeneralPriceList(bill.getCustomer().getID(),
					bill.getContainerType().getID(), date);
			if (general != null) {
				// The general price is filed under the delivery charge type, the same key as the
				// bill's own delivery prices.
				general.setPriceType(DELIVERY);
				prices.put(DELIVERY, general);
			}
		}
		return prices;
	}

	/**
	 * Stores the current prices of the new bill (those that are not of a general price list) as its
	 * own prices, from their start date or else the start date of the bill.
	 */
	public void createCustomerContainerPrices(ContainerBillPerCustomer bill) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement("insert into CUSTOMERCONTAINERPRICE (CUSTOMERCONTAINERPRICE_ID, CONTAINERBILLPERCUSTOMER_ID, CHARGETYPE, PRICE,"
					+ " STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)");
			for (Map.Entry<Integer, GenericPrice> entry : bill.getCurrentPrices().entrySet()) {
				GenericPrice price = entry.getValue();
				// Null entries and prices of a general price list are not stored. A fallback
				// delivery price therefore never becomes one of the bill's own prices.
				if (price == null || price.getGeneralPriceList() != null) {
					continue;
				}
				int index = 1;
				// Each row gets a new ID from the table's numbering, fetched on the same
				// connection.
				stmt.setLong(index++, PersistenceDelegate.getTableNextID(con, "CUSTOMERCONTAINERPRICE"));
				stmt.setLong(index++, bill.getID());
				stmt.setInt(index++, entry.getKey());
				stmt.setDouble(index++, price.getPrice());
				// A price without a start date counts from the bill's start date.
				stmt.setDate(index++, price.getStartDate() != null ? price.getStartDate() : bill.getStartDate());
				stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
				// Server time at the moment of insert.
				stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
