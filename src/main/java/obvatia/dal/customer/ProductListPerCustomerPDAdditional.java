/*
 * Finds the data for copying one customer's product list lines to other customers, and writes the
 * delivery days and prices that go with each new line. The two select methods work in two steps.
 * They first collect IDs with one statement and close it, then load each object through the
 * injected persistence delegates. The write methods take the ID of a line that already exists, so
 * the caller creates the new line before calling them. Every statement runs on the connection that
 * Transaction.getConnection() returns, and JDBC errors are passed to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDPlant;
import obvatia.dal.product.PDFinishingMethod;
import obvatia.dal.product.PDProduct;
import obvatia.dal.product.PDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The data side of copying the product list lines (PLPC) of one customer to other customers: the
 * lines to copy, the destination customers, delivery schemes and days, and the customer specific
 * prices and discounts that go with a line.
 */
@Repository
public class ProductListPerCustomerPDAdditional implements IABSInjectable {

	/**
	 * These delegates are not assigned anywhere in this class. They must be set before
	 * getAllActivePLPCforCopy or getAllCustomersForCopyPLPC finds an ID, or the load loops fail
	 * with a NullPointerException.
	 */
	private PDProductListPerCustomer pdProductListPerCustomer;
	private PDCustomer pdCustomer;
	private PDProduct pdProduct;
	private PDSizeDefinition pdSizeDefinition;
	private PDFinishingMethod pdFinishingMethod;
	private PDDeliveryScheme pdDeliveryScheme;
	private PDBusinessUnit pdBusinessUnit;
	private PDPlant pdPlant;

	/**
	 * The product list lines of the customer active today to copy: of the product group (unless
	 * all), of the products in the code range (unless all) whose type of merchandise is one of the
	 * allowed ones; each loaded with its product, size, finishing method and delivery scheme.
	 */
	public ArrayList<ProductListPerCustomer> getAllActivePLPCforCopy(long fromCustomerID, long fromProductGroupID, boolean allProductGroups,
			boolean allProducts, String fromProductCode, String toProductCode, List<?> allowedTypesOfMerchandise) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> result = new ArrayList<>();
		// An empty list would produce "in ()", which is not valid SQL, so no types means no lines.
		if (allowedTypesOfMerchandise == null || allowedTypesOfMerchandise.isEmpty()) {
			return result;
		}
		// The same date fills three placeholders. Because of nvl(DATEACTIVE, today) <= today, a
		// line with no active date always counts as started.
		Date today = Date.valueOf(LocalDate.now());
		// The optional clauses are appended in the same order as the values are bound below, so
		// both must be changed together.
		String sql = "select PLPC.PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER PLPC join PRODUCT P on P.PRODUCT_ID = PLPC.PRODUCT_ID"
				+ " where PLPC.CUSTOMER_ID = ? and nvl(PLPC.DATEACTIVE, ?) <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)"
				+ (allProductGroups ? "" : " and P.PRODUCTGROUP_ID = ?") + (allProducts ? "" : " and P.CODE between ? and ?")
				+ " and P.TYPEOFMERCHANDISE in (" + PersistenceDelegate.getParams(allowedTypesOfMerchandise.size()) + ")"
				+ " order by P.CODE, PLPC.PRODUCTLISTPERCUSTOMER_ID";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> ids = new ArrayList<>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// For example, with allProductGroups false, allProducts true and two types: 1 is the
			// customer, 2 to 4 are today, 5 is the group, and 6 and 7 are the types.
			int index = 1;
			stmt.setLong(index++, fromCustomerID);
			stmt.setDate(index++, today);
			stmt.setDate(index++, today);
			stmt.setDate(index++, today);
			if (!allProductGroups)
				stmt.setLong(index++, fromProductGroupID);
			if (!allProducts) {
				stmt.setString(index++, fromProductCode);
				stmt.setString(index++, toProductCode);
			}
			// Each element must be a Number. Any other type throws a ClassCastException, which the
			// catch below passes to the handler.
			for (Object type : allowedTypesOfMerchandise)
				stmt.setInt(index++, ((Number) type).intValue());
			rs = stmt.executeQuery();
			while (rs.next())
				ids.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The loads run after this query's result set and statement are closed, so each load uses
		// its own statement with no cursor of this query left open.
		for (Long id : ids) {
			ProductListPerCustomer plpc = new ProductListPerCustomer(id);
			pdProductListPerCustomer.loadInfo(plpc);
			// Related objects are loaded only when loadInfo left a reference, so a missing
			// product, size, finishing method or scheme stays null.
			if (plpc.getProduct() != null)
				pdProduct.load(plpc.getProduct());
			if (plpc.getSizeDefinition() != null)
				pdSizeDefinition.loadInfo(plpc.getSizeDefinition());
			if (plpc.getFinishingMethod() != null)
				pdFinishingMethod.loadInfo(plpc.getFinishingMethod());
			if (plpc.getDeeDeliveryScheme() != null)
				pdDeliveryScheme.loadInfo(plpc.getDeeDeliveryScheme());
			result.add(plpc);
		}
		return result;
	}

	/**
	 * The customers to copy to, other than the source customer: active today, in the number range,
	 * of the chain, market segment or default business unit when asked; each loaded with its
	 * default business unit (and its plant); ordered by number.
	 */
	public ArrayList<Customer> getAllCustomersForCopyPLPC(long fromCustomerID, long minCustomerNumber, long maxCustomerNumber, boolean onlyChain,
			long chainID, boolean onlyMarketSegment, long marketSegmentID, boolean onlyBU, long businessUnitID) throws ServerArchipelException {
		ArrayList<Customer> result = new ArrayList<>();
		// Leaving out the source customer means a copy never targets itself. Optional filters are
		// added in the same order in which they are bound below.
		String sql = "select CUSTOMER_ID from CUSTOMER where CUSTOMER_ID <> ? and CUSTOMERNUMBER between ? and ?"
				+ " and (DATEINACTIVE is null or DATEINACTIVE >= ?)" + (onlyChain ? " and CHAIN_ID = ?" : "")
				+ (onlyMarketSegment ? " and MARKETSEGMENT_ID = ?" : "") + (onlyBU ? " and DEFAULTBUSINESSUNIT_ID = ?" : "") + " order by CUSTOMERNUMBER";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<Long> ids = new ArrayList<>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			stmt.setLong(index++, fromCustomerID);
			stmt.setLong(index++, minCustomerNumber);
			stmt.setLong(index++, maxCustomerNumber);
			stmt.setDate(index++, Date.valueOf(LocalDate.now()));
			if (onlyChain)
				stmt.setLong(index++, chainID);
			if (onlyMarketSegment)
				stmt.setLong(index++, marketSegmentID);
			if (onlyBU)
				stmt.setLong(index++, businessUnitID);
			rs = stmt.executeQuery();
			while (rs.next())
				ids.add(rs.getLong(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (Long id : ids) {
			Customer customer = new Customer(id);
			pdCustomer.loadInfo(customer);
			// The plant is loaded only when the customer has a default business unit and that unit
			// has a plant.
			if (customer.getDefaultBU() != null) {
				pdBusinessUnit.loadInfo(customer.getDefaultBU());
				if (customer.getDefaultBU().getPlant() != null)
					pdPlant.loadInfo(customer.getDefaultBU().getPlant());
			}
			result.add(customer);
		}
		return result;
	}

	/**
	 * Whether the customer uses the delivery scheme (CUSTOMERDELIVERYSCHEME).
	 */
	public boolean existsCustomerDeliveryScheme(long customerID, long deliverySchemeID) throws ServerArchipelException {
		// selectLong returns 1 when a row exists and -1 when none does, so "> 0" is true only for
		// an existing link.
		return selectLong("select 1 from CUSTOMERDELIVERYSCHEME where CUSTOMER_ID = ? and DELIVERYSCHEME_ID = ?", customerID, deliverySchemeID) > 0;
	}

	/**
	 * The delivery scheme with the frequency the customer uses (the lowest ID); -1 when none.
	 */
	public long getDEEDeliverySchemeID(long customerID, int frequency) throws ServerArchipelException {
		// min() always returns one row, and that value is SQL null when nothing matches.
		// selectLong turns null into -1, for example for a customer with no scheme of that
		// frequency.
		return selectLong("select min(DS.DELIVERYSCHEME_ID) from CUSTOMERDELIVERYSCHEME CDS join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID"
				+ " where CDS.CUSTOMER_ID = ? and DS.FREQUENCY = ?", customerID, frequency);
	}

	/**
	 * Gives the new product list line the customer's delivery days for the type of merchandise
	 * (PRODUCTDELIVERYDAY), with the delivery scheme (none when 0 or less).
	 */
	public void createProductDeliveryDay(long customerID, long plpcID, long deliverySchemeID, int typeOfMerchandise) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Inserts one row for each delivery day the customer has for the type of merchandise.
			// A customer with no such days gets no rows, and that is not an error.
			stmt = Transaction.getConnection().prepareStatement("insert into PRODUCTDELIVERYDAY (PRODUCTLISTPERCUSTOMER_ID, DAY_ID, DELIVERYSCHEME_ID,"
					+ " SYSTEMUSER_ID, TIMESTAMP) select ?, CDD.DAY_ID, ?, ?, ? from CUSTOMERDELIVERYDAY CDD where CDD.CUSTOMER_ID = ? and CDD.TYPEOFMERCHADISE = ?");
			int index = 1;
			stmt.setLong(index++, plpcID);
			// A value of 0 or less, such as -1 from getDEEDeliverySchemeID, is stored as null
			// instead of as a scheme ID.
			if (deliverySchemeID > 0)
				stmt.setLong(index++, deliverySchemeID);
			else
				stmt.setNull(index++, java.sql.Types.NUMERIC);
			stmt.setLong(index++, ServerSessionMgr.getCurrentSysUserID());
			stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(index++, customerID);
			stmt.setInt(index, typeOfMerchandise);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Copies the customer specific prices and discounts of the old line to the new one, starting
	 * on the date: the current wash and rent prices and the discounts of the line, and the
	 * current sales and replacement prices of the source customer for the product and size.
	 */
	public void createCustomerSpecificPriceAndDiscount(long oldPlpcID, long newPlpcID, long productID, long sizeDefinitionID, long fromCustomerID,
			long toCustomerID, Date startDate) throws ServerArchipelException {
		// The connection, user and timestamp are fetched once, so every row written by one call
		// shares the same user and timestamp.
		Connection con = Transaction.getConnection();
		long sysUserID = ServerSessionMgr.getCurrentSysUserID();
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		try {
			// Only the rows with the latest start date of each price type are copied, all with the
			// new start date. If type A has two start dates, only the rows of the later one are
			// copied.
			execute(con, "insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP)"
					+ " select SEQ_CUSTOMERWASHPRICE.NEXTVAL, ?, P.PRICETYPE, P.PRICE, ?, ?, ? from CUSTOMERWASHPRICE P where P.PRODUCTLISTPERCUSTOMER_ID = ?"
					+ " and P.STARTDATE = (select max(X.STARTDATE) from CUSTOMERWASHPRICE X where X.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID"
					+ " and X.PRICETYPE = P.PRICETYPE)", newPlpcID, startDate, sysUserID, now, oldPlpcID);
			// Latest rows are grouped by rent type, changes per week and invoice frequency. The
			// nvl(..., 0) makes a null and a 0 fall into the same group.
			execute(con, "insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, TYPEOFRENT, CHANGESPERWEEK, INVOICEFREQUENCYNUMBER,"
					+ " MAXINVENTORY, COEFFICIENT, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP)"
					+ " select SEQ_CUSTOMERRENTPRICE.NEXTVAL, ?, P.TYPEOFRENT, P.CHANGESPERWEEK, P.INVOICEFREQUENCYNUMBER, P.MAXINVENTORY, P.COEFFICIENT, P.PRICE, ?, ?, ?"
					+ " from CUSTOMERRENTPRICE P where P.PRODUCTLISTPERCUSTOMER_ID = ? and P.STARTDATE = (select max(X.STARTDATE) from CUSTOMERRENTPRICE X"
					+ " where X.PRODUCTLISTPERCUSTOMER_ID = P.PRODUCTLISTPERCUSTOMER_ID and X.TYPEOFRENT = P.TYPEOFRENT"
					+ " and nvl(X.CHANGESPERWEEK, 0) = nvl(P.CHANGESPERWEEK, 0) and nvl(X.INVOICEFREQUENCYNUMBER, 0) = nvl(P.INVOICEFREQUENCYNUMBER, 0))",
					newPlpcID, startDate, sysUserID, now, oldPlpcID);
			// Every discount row of the old line is copied, not only the latest. The ID column and
			// sequence names are built from the table name, as <table>_ID and SEQ_<table>.
			for (String table : new String[] { "CUSTOMERWASHDISCOUNT", "CUSTOMERRENTDISCOUNT" }) {
				execute(con, "insert into " + table + " (" + table + "_ID, PRODUCTLISTPERCUSTOMER_ID, GENERALPRICELIST_ID, PRIORITY, STARTDATE, DISCOUNT,"
						+ " TYPEOFRENT, SYSTEMUSER_ID, TIMESTAMP) select SEQ_" + table + ".NEXTVAL, ?, D.GENERALPRICELIST_ID, D.PRIORITY, ?, D.DISCOUNT, D.TYPEOFRENT, ?, ?"
						+ " from " + table + " D where D.PRODUCTLISTPERCUSTOMER_ID = ?", newPlpcID, startDate, sysUserID, now, oldPlpcID);
			}
			// These prices belong to a customer, product and size rather than to a line. The
			// source customer's latest price is copied only when the target customer has no row
			// for that product and size yet, so copying again adds nothing.
			for (String table : new String[] { "CUSTOMERSALESPRICE", "CUSTOMERREPLACEMENTPRICE" }) {
				boolean replacement = "CUSTOMERREPLACEMENTPRICE".equals(table);
				execute(con, "insert into " + table + " (" + table + "_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP"
						+ (replacement ? ", PRODUCTLISTPERCUSTOMER_ID" : "") + ") select SEQ_" + table + ".NEXTVAL, ?, P.PRODUCT_ID, P.SIZEDEFINITION_ID, P.PRICE, ?, ?, ?"
						+ (replacement ? ", ?" : "") + " from " + table + " P where P.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and P.SIZEDEFINITION_ID = ?"
						+ " and P.STARTDATE = (select max(X.STARTDATE) from " + table + " X where X.CUSTOMER_ID = P.CUSTOMER_ID and X.PRODUCT_ID = P.PRODUCT_ID"
						+ " and X.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID)"
						+ " and not exists (select 1 from " + table + " D where D.CUSTOMER_ID = ? and D.PRODUCT_ID = P.PRODUCT_ID"
						+ " and D.SIZEDEFINITION_ID = P.SIZEDEFINITION_ID)",
						replacement ? new Object[] { toCustomerID, startDate, sysUserID, now, newPlpcID, fromCustomerID, productID, sizeDefinitionID, toCustomerID }
								: new Object[] { toCustomerID, startDate, sysUserID, now, fromCustomerID, productID, sizeDefinitionID, toCustomerID });
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * The delivery days of the product list line (1 Monday .. 7 Sunday) other than the day, in
	 * order; they are its billing days.
	 */
	public List<Integer> getPLPCBillingDaysExceptDay(long plpcID, int day) throws ServerArchipelException {
		// "distinct" collapses repeated rows for the same day. For example, rows for days 1, 1, 3
		// and 5 with day 3 give [1, 5].
		List<Integer> days = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct DAY_ID from PRODUCTDELIVERYDAY where PRODUCTLISTPERCUSTOMER_ID = ?"
					+ " and DAY_ID <> ? order by DAY_ID");
			stmt.setLong(1, plpcID);
			stmt.setInt(2, day);
			rs = stmt.executeQuery();
			while (rs.next())
				days.add(rs.getInt(1));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return days;
	}

	/**
	 * Binds the values to placeholders 1, 2 and so on in the order given. Dates are set with
	 * setDate and all other values with setObject. The statement is closed in every case, and an
	 * SQLException goes to the caller.
	 */
	private static void execute(Connection con, String sql, Object... values) throws SQLException {
		try (PreparedStatement stmt = con.prepareStatement(sql)) {
			int index = 1;
			for (Object value : values) {
				if (value instanceof Date)
					stmt.setDate(index++, (Date) value);
				else
					stmt.setObject(index++, value);
			}
			stmt.executeUpdate();
		}
	}

	/**
	 * Reads only the first column of the first row. It returns -1 when there is no row, when the
	 * value is SQL null, or when the handler returns after an error.
	 */
	private static long selectLong(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			for (Object value : values)
				stmt.setObject(index++, value);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long value = rs.getLong(1);
				if (!rs.wasNull())
					return value;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
}
