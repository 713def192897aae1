/*
 * Maps CUSTOMERREPLACEMENTPRICE rows to CustomerReplacementPrice objects and back through the
 * inherited PersistenceDelegate flow. The constructor fills the base class's SQL strings.
 * getCollection and loadInfo both run a select built from SELECT and pass each row to readRow,
 * which depends on that select's column order. create and store both go through createOrStore,
 * which binds values in the column order of CREATE or STORE and stamps each write with the calling
 * system user and the current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.ProductListPerCustomer;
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
 * The customer specific replacement prices of products and sizes (CUSTOMERREPLACEMENTPRICE).
 */
@Repository
public class PDCustomerReplacementPrice extends PersistenceDelegate<CustomerReplacementPrice> {

	/**
	 * The column order here fixes the JDBC indexes used by readRow: the ID is column 1 and the
	 * eight other columns are 2 to 9. Adding or moving a column means changing readRow, CREATE,
	 * STORE and createOrStore together.
	 */
	private static final String SELECT = "select CUSTOMERREPLACEMENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERREPLACEMENTPRICE ";

	/**
	 * The insert lists nine columns, so createOrStore binds nine values on create. The update sets
	 * eight columns and takes the ID as its ninth parameter. LOCK_AND_GET_UPD_INFO locks the row
	 * with for update while reading who last wrote it and when.
	 */
	public PDCustomerReplacementPrice() {
		CREATE = "insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update CUSTOMERREPLACEMENTPRICE set PRODUCTLISTPERCUSTOMER_ID = ?, CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERREPLACEMENTPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERREPLACEMENTPRICE where CUSTOMERREPLACEMENTPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERREPLACEMENTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERREPLACEMENTPRICE where CUSTOMERREPLACEMENTPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<CustomerReplacementPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerReplacementPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			// When the where part is null, no parameters are bound and every row is returned. In
			// both cases rows come back ordered by STARTDATE, oldest first.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The ID from column 1 builds the object, then readRow continues from column 2.
				CustomerReplacementPrice customerReplacementPrice = new CustomerReplacementPrice(rs.getLong(1));
				readRow(rs, customerReplacementPrice, 2);
				al.add(customerReplacementPrice);
			}
		} catch (Exception e) {
			// Any failure is passed to ExceptionHandlerServer; if that returns, the list is
			// returned with whatever rows were added before the failure.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerReplacementPrice customerReplacementPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerReplacementPrice.getID());
			rs = stmt.executeQuery();
			// When no row has the ID, an SQLException is raised with vendor code 1403 and an empty
			// message and state.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerReplacementPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerReplacementPrice customerReplacementPrice, int index) throws SQLException {
		// getLong yields 0 for SQL NULL, so wasNull right after each read decides between a null
		// reference and a stub holding only the ID. CUSTOMER_ID is read without that check, so
		// NULL there becomes 0.
		long productListPerCustomerID = rs.getLong(index++);
		customerReplacementPrice.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		customerReplacementPrice.setCustomerID(rs.getLong(index++));
		long productID = rs.getLong(index++);
		customerReplacementPrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		customerReplacementPrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		customerReplacementPrice.setPrice(rs.getDouble(index++));
		customerReplacementPrice.setStartDate(rs.getDate(index++));
		customerReplacementPrice.setSystemUserID(rs.getLong(index++));
		customerReplacementPrice.setTimestamp(rs.getTimestamp(index++));
		// Example: starting at 2, the eight reads cover columns 2 to 9 and 10 is returned.
		return index;
	}

	/**
	 * On create, the new ID comes from getTableNextID, is set on the object, is bound first and is
	 * returned. On store, 0 is returned and the object's ID is bound last for the where clause.
	 * Example for store: index runs 1 to 8 over the set columns and the ID goes to 9.
	 */
	private long createOrStore(PreparedStatement stmt, CustomerReplacementPrice customerReplacementPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERREPLACEMENTPRICE");
			customerReplacementPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// An unset reference is written as a NUMERIC null, mirroring the wasNull checks in
		// readRow.
		if (customerReplacementPrice.getProductListPerCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerReplacementPrice.getProductListPerCustomer().getID());
		stmt.setLong(index++, customerReplacementPrice.getCustomerID());
		if (customerReplacementPrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerReplacementPrice.getProduct().getID());
		if (customerReplacementPrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerReplacementPrice.getSizeDefinition().getID());
		stmt.setDouble(index++, customerReplacementPrice.getPrice());
		stmt.setDate(index++, customerReplacementPrice.getStartDate());
		// SYSTEMUSER_ID takes the caller's sysUserID rather than the object's own value, and
		// TIMESTAMP takes the current local time. Neither value is copied into the object here.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerReplacementPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row fails with vendor code 1403, the same as a missing row in
		// loadInfo.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CustomerReplacementPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerReplacementPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
