/*
 * Persists CustomerSalesPrice objects in CUSTOMERSALESPRICE, where each price is tied to a
 * customer ID, product and size and takes effect from a start date. The constructor sets the
 * inherited SQL statements. getCollection and loadInfo both map result rows through readRow.
 * create and store share createOrStore so the insert and update bind the same values, differing
 * only in where the ID goes.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerSalesPrice;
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
 * The customer specific sales prices of products and sizes (CUSTOMERSALESPRICE).
 */
@Repository
public class PDCustomerSalesPrice extends PersistenceDelegate<CustomerSalesPrice> {

	/**
	 * Eight columns, with the ID first; readRow reads columns 2 to 8 in exactly this order.
	 */
	private static final String SELECT = "select CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSALESPRICE ";

	/**
	 * The insert takes eight parameters with the ID first. The update sets seven columns and binds
	 * the ID as parameter 8. The for update lock query reads the last writer and time while
	 * locking the row.
	 */
	public PDCustomerSalesPrice() {
		CREATE = "insert into CUSTOMERSALESPRICE (CUSTOMERSALESPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update CUSTOMERSALESPRICE set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSALESPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERSALESPRICE where CUSTOMERSALESPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERSALESPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSALESPRICE where CUSTOMERSALESPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<CustomerSalesPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerSalesPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			// Without a where part nothing is bound and the whole table is read; results are
			// always sorted by STARTDATE ascending.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID is read from column 1 before readRow starts at column 2.
				CustomerSalesPrice customerSalesPrice = new CustomerSalesPrice(rs.getLong(1));
				readRow(rs, customerSalesPrice, 2);
				al.add(customerSalesPrice);
			}
		} catch (Exception e) {
			// Failures go to ExceptionHandlerServer; if it returns, the list built so far is
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerSalesPrice customerSalesPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerSalesPrice.getID());
			rs = stmt.executeQuery();
			// An absent ID produces an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerSalesPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerSalesPrice customerSalesPrice, int index) throws SQLException {
		// CUSTOMER_ID is kept as a plain long, so SQL NULL reads as 0. Product and size use
		// wasNull after getLong to tell NULL from a real ID of 0.
		customerSalesPrice.setCustomerID(rs.getLong(index++));
		long productID = rs.getLong(index++);
		customerSalesPrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		customerSalesPrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		customerSalesPrice.setPrice(rs.getDouble(index++));
		customerSalesPrice.setStartDate(rs.getDate(index++));
		customerSalesPrice.setSystemUserID(rs.getLong(index++));
		customerSalesPrice.setTimestamp(rs.getTimestamp(index++));
		// Example: from index 2, seven columns (2 to 8) are read and 9 is returned.
		return index;
	}

	/**
	 * On create, the ID from getTableNextID is set on the object, bound first and returned; store
	 * returns 0. Example for store: customer 1, product 2, size 3, price 4, start date 5, user 6,
	 * timestamp 7, then the ID as parameter 8.
	 */
	private long createOrStore(PreparedStatement stmt, CustomerSalesPrice customerSalesPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERSALESPRICE");
			customerSalesPrice.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, customerSalesPrice.getCustomerID());
		// Null references are bound as NUMERIC nulls, which readRow turns back into null
		// references.
		if (customerSalesPrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerSalesPrice.getProduct().getID());
		if (customerSalesPrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerSalesPrice.getSizeDefinition().getID());
		stmt.setDouble(index++, customerSalesPrice.getPrice());
		stmt.setDate(index++, customerSalesPrice.getStartDate());
		// The recorded user is the sysUserID argument and the time is the current local time;
		// neither is written back to the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerSalesPrice.getID());
		int rows = stmt.executeUpdate();
		// A store that touches no row raises vendor code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CustomerSalesPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerSalesPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
