/*
 * Maps CustomerBgProtectionPrice objects to rows of CUSTOMERBGPROTECTIONPRICE and back. The
 * constructor fills the inherited SQL fields, which the base class runs and hands as prepared
 * statements to create, store and loadInfo. getCollection and findCustomerBgProtectionPrice
 * prepare their own queries on the transaction's connection. Every read goes through readRow,
 * which depends on SELECT listing the ID first and the other columns in a fixed order. Both writes
 * go through createOrStore, which binds in the column order of CREATE and STORE.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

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
 * The customer specific budget protection prices (CUSTOMERBGPROTECTIONPRICE) per product, size and
 * budget protection component.
 */
@Repository
public class PDCustomerBgProtectionPrice extends PersistenceDelegate<CustomerBgProtectionPrice> {

	/**
	 * The column order here is a contract: readRow reads from index 2 in exactly this order, so
	 * adding or moving a column means changing readRow as well.
	 */
	private static final String SELECT = "select CUSTOMERBGPROTECTIONPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, CREATIONTIMESTAMP, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBGPROTECTIONPRICE ";

	public PDCustomerBgProtectionPrice() {
		// CREATE binds the ID first and STORE binds it last in its where clause; createOrStore
		// relies on exactly these two orders, and the count passed to getParams matches the ten
		// listed columns.
		CREATE = "insert into CUSTOMERBGPROTECTIONPRICE (CUSTOMERBGPROTECTIONPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICECOMPONENT, CREATIONTIMESTAMP, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
		STORE = "update CUSTOMERBGPROTECTIONPRICE set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PRICECOMPONENT = ?, CREATIONTIMESTAMP = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBGPROTECTIONPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERBGPROTECTIONPRICE where CUSTOMERBGPROTECTIONPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERBGPROTECTIONPRICE_ID = ?";
		// The for update clause locks the row in the current transaction while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBGPROTECTIONPRICE where CUSTOMERBGPROTECTIONPRICE_ID = ? for update";
	}

	/**
	 * When getSQLWhere returns null, no clause is appended and nothing is bound, so every row is
	 * returned; rows come oldest start date first. If ExceptionHandlerServer.handle returns
	 * instead of throwing, the rows read before the failure are returned.
	 */
	@Override
	public ArrayList<CustomerBgProtectionPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBgProtectionPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// The order by goes after the optional where, and variables are bound only when a
			// where was built, which keeps placeholders and bindings in step.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 is the key given to the constructor; readRow continues from column 2.
				CustomerBgProtectionPrice customerBgProtectionPrice = new CustomerBgProtectionPrice(rs.getLong(1));
				readRow(rs, customerBgProtectionPrice, 2);
				al.add(customerBgProtectionPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerBgProtectionPrice customerBgProtectionPrice) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is LOAD, whose only placeholder is the ID.
			stmt.setLong(1, customerBgProtectionPrice.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403 instead of leaving the
			// object unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerBgProtectionPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerBgProtectionPrice customerBgProtectionPrice, int index) throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull right after each read tells a missing
		// reference from ID 0 and yields a null object instead.
		long customerID = rs.getLong(index++);
		customerBgProtectionPrice.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long productID = rs.getLong(index++);
		customerBgProtectionPrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		customerBgProtectionPrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		// The plain getters map NULL to 0 or 0.0 for numbers and to null for the date and
		// timestamps.
		customerBgProtectionPrice.setPriceComponent(rs.getInt(index++));
		customerBgProtectionPrice.setCreationTimestamp(rs.getTimestamp(index++));
		customerBgProtectionPrice.setPrice(rs.getDouble(index++));
		customerBgProtectionPrice.setStartDate(rs.getDate(index++));
		customerBgProtectionPrice.setSystemUserID(rs.getLong(index++));
		customerBgProtectionPrice.setTimestamp(rs.getTimestamp(index++));
		// The returned index is one past the last column read: 11 when called with 2.
		return index;
	}

	/**
	 * On create, the next table ID is fetched, set on the object and bound first; on store, the ID
	 * is bound last for the where clause. Example: on create the ID is parameter 1 and TIMESTAMP
	 * is parameter 10; on store CUSTOMER_ID is parameter 1, TIMESTAMP is 9 and the ID is 10.
	 */
	private long createOrStore(PreparedStatement stmt, CustomerBgProtectionPrice customerBgProtectionPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERBGPROTECTIONPRICE");
			customerBgProtectionPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// A null reference is written as a NUMERIC NULL, mirroring the wasNull handling in
		// readRow.
		if (customerBgProtectionPrice.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerBgProtectionPrice.getCustomer().getID());
		if (customerBgProtectionPrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerBgProtectionPrice.getProduct().getID());
		if (customerBgProtectionPrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerBgProtectionPrice.getSizeDefinition().getID());
		stmt.setInt(index++, customerBgProtectionPrice.getPriceComponent());
		stmt.setTimestamp(index++, customerBgProtectionPrice.getCreationTimestamp());
		stmt.setDouble(index++, customerBgProtectionPrice.getPrice());
		stmt.setDate(index++, customerBgProtectionPrice.getStartDate());
		// SYSTEMUSER_ID comes from the caller and TIMESTAMP from the current clock, not from the
		// object, while CREATIONTIMESTAMP is written as the object holds it.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerBgProtectionPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row throws with code 1403; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// A store returns 0, since id is only set on create.
		return id;
	}

	/**
	 * create passes true so that a new ID is generated and returned; store passes false and
	 * discards the 0 result.
	 */
	@Override
	protected long create(PreparedStatement stmt, CustomerBgProtectionPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerBgProtectionPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The budget protection price of the customer for the product, size and component: the latest start date (on or before the date with priorTo, else any); null
	 * when there is none.
	 */
	public CustomerBgProtectionPrice findCustomerBgProtectionPrice(long customerID, long productID, long sizeDefinitionID, Date date, boolean priorTo, boolean exactStartDate, int priceComponent) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and PRODUCT_ID = ? and SIZEDEFINITION_ID = ? and PRICECOMPONENT = ?"
					+ (priorTo ? " and STARTDATE <= ?" : "") + (exactStartDate ? " and STARTDATE = ?" : "") + " order by STARTDATE desc");
			int index = 1;
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, productID);
			stmt.setLong(index++, sizeDefinitionID);
			stmt.setInt(index++, priceComponent);
			if (priorTo)
				stmt.setDate(index++, date);
			if (exactStartDate)
				stmt.setDate(index++, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				CustomerBgProtectionPrice price = new CustomerBgProtectionPrice(rs.getLong(1));
				readRow(rs, price, 2);
				return price;
			}
		} catch (Exception e) {
			// After a handled failure the method falls through to returning null, the same result
			// as finding nothing.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
