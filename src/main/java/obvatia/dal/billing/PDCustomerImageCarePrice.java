/*
 * Persists a customer's image care prices in CUSTOMERIMAGECAREPRICE as children of the customer
 * through PDPOChild; each is a price for a product and size from a start date, optionally tied to
 * a general price list. Queries go through select, which binds its arguments by position and fills
 * each row with readRow. create and store share bindValues and differ only in where the ID is
 * bound. getCurrentCustomerImageCarePrice picks the price in force on a date as the one with the
 * newest start date not after it.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the image care prices of customers (CUSTOMERIMAGECAREPRICE): a price per
 * product and size from a start date; the customer is the parent.
 */
@Repository
public class PDCustomerImageCarePrice extends PDPOChild<CustomerImageCarePrice> {

	/**
	 * The ID is the first name here, so the insert and the selects use COLUMNS directly and column
	 * 1 of every row is the ID.
	 */
	private static final String COLUMNS = "CUSTOMERIMAGECAREPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, GENERALPRICELIST_ID, "
			+ "STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP";

	public PDCustomerImageCarePrice() {
		// The nine insert placeholders match the nine names in COLUMNS; the update takes eight
		// values and the ID as the ninth.
		super("insert into CUSTOMERIMAGECAREPRICE (" + COLUMNS + ") values (" + getParams(9) + ")",
				"update CUSTOMERIMAGECAREPRICE set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, GENERALPRICELIST_ID = ?, "
						+ "STARTDATE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERIMAGECAREPRICE_ID = ?",
				"delete from CUSTOMERIMAGECAREPRICE where CUSTOMERIMAGECAREPRICE_ID = ?");
		LOAD = "select " + COLUMNS + " from CUSTOMERIMAGECAREPRICE where CUSTOMERIMAGECAREPRICE_ID = ?";
		// Deletes all prices of one customer, which is the parent.
		REMOVE_ALL = "delete from CUSTOMERIMAGECAREPRICE where CUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERIMAGECAREPRICE where CUSTOMERIMAGECAREPRICE_ID = ? for update";
	}

	/**
	 * The image care prices of the customer, by product, size and start date.
	 */
	@Override
	public ArrayList<CustomerImageCarePrice> loadAll(long customerID) throws ServerArchipelException {
		// Sorting by product, size and start date groups each product and size together with its
		// prices in date order.
		return select("select " + COLUMNS + " from CUSTOMERIMAGECAREPRICE where CUSTOMER_ID = ? "
				+ " order by PRODUCT_ID, SIZEDEFINITION_ID, STARTDATE", customerID);
	}

	/**
	 * The customer's image care price for the contract line's product and size that is valid on
	 * the date (the latest start date not after it), or null.
	 */
	public CustomerImageCarePrice getCurrentCustomerImageCarePrice(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		// Rows are limited to start dates on or before the date and sorted newest first, so the
		// first row is the price in force; for example, with start dates on day 1 and day 60 and a
		// query on day 45, only the day 1 price qualifies and is returned.
		ArrayList<CustomerImageCarePrice> prices = select("select " + COLUMNS + " from CUSTOMERIMAGECAREPRICE "
				+ " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and STARTDATE <= ? order by STARTDATE desc",
				plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), date);
		// An empty list yields null; select also gives an empty list after a handled failure.
		return prices.isEmpty() ? null : prices.get(0);
	}

	/**
	 * Parameters are bound with setObject at positions 1, 2 and so on, in argument order, so their
	 * count and order must match the placeholders.
	 */
	private ArrayList<CustomerImageCarePrice> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is created before the try, so the result is never null; it is empty when
		// nothing matches.
		ArrayList<CustomerImageCarePrice> result = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerImageCarePrice price = new CustomerImageCarePrice(rs.getLong(1));
				readRow(rs, price);
				result.add(price);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerImageCarePrice price) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, price.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, price);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void readRow(ResultSet rs, CustomerImageCarePrice price) throws SQLException {
		// Reading starts at 2 because column 1 is the ID, which was already used to construct the
		// object.
		int index = 2;
		price.setCustomer(new Customer(rs.getLong(index++)));
		price.setProduct(new Product(rs.getLong(index++)));
		price.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		// Only the price list is nullable; wasNull keeps it null instead of wrapping ID 0.
		long generalPriceListID = rs.getLong(index++);
		price.setGeneralPriceList(rs.wasNull() ? null : new GeneralPriceList(generalPriceListID));
		price.setStartDate(rs.getDate(index++));
		price.setPrice(rs.getDouble(index++));
		price.setSystemUserID(rs.getLong(index++));
		price.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * Binds the eight data values starting at position index and returns the next free position,
	 * so create and store can place the ID before or after them.
	 */
	private int bindValues(PreparedStatement stmt, long customerID, CustomerImageCarePrice price, long sysUserID, int index) throws SQLException {
		// The customer ID comes from the parent argument, not from price.getCustomer().
		stmt.setLong(index++, customerID);
		stmt.setLong(index++, price.getProduct().getID());
		stmt.setLong(index++, price.getSizeDefinition().getID());
		if (price.getGeneralPriceList() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, price.getGeneralPriceList().getID());
		}
		stmt.setDate(index++, price.getStartDate());
		stmt.setDouble(index++, price.getPrice());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	protected long create(PreparedStatement stmt, long customerID, CustomerImageCarePrice price, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException with a message from the
			// resource bundle, and the original exception is kept as the cause.
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERIMAGECAREPRICE");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		price.setID(id);
		stmt.setLong(1, id);
		// The ID goes at 1 and the data at 2 to 9; the row count of the insert is not checked.
		bindValues(stmt, customerID, price, sysUserID, 2);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long customerID, CustomerImageCarePrice price, long sysUserID) throws Exception {
		// The data fill positions 1 to 8, and the returned index 9 takes the ID for the where
		// clause; zero rows updated means the row is missing.
		int index = bindValues(stmt, customerID, price, sysUserID, 1);
		stmt.setLong(index, price.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The parent ID is read from the price's customer, so the customer must be set.
		return ((CustomerImageCarePrice) po).getCustomer().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "Customer image care price " + po.getID();
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only "id" and "customer" map to columns; any other property throws
		// IllegalArgumentException.
		if (property.equals("id"))
			return "CUSTOMERIMAGECAREPRICE_ID";
		else if (property.equals("customer"))
			return "CUSTOMER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
