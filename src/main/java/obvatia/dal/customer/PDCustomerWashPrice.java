/*
 * Reads and writes CUSTOMERWASHPRICE rows as CustomerWashPrice objects, each attached to a product
 * list line of a customer and carrying a price type and a start date. The constructor supplies the
 * inherited SQL. getCollection and loadInfo decode rows through readRow. create and store share
 * createOrStore, which binds values in the order of the insert or update and records the writing
 * user and the current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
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
 * The customer specific wash prices of product list lines (CUSTOMERWASHPRICE); PRICETYPE is the type
 * of wash (1 complete, 2 wash and service, 5 weighing wash).
 */
@Repository
public class PDCustomerWashPrice extends PersistenceDelegate<CustomerWashPrice> {

	/**
	 * Seven columns with the ID first; readRow reads columns 2 to 7 in this order.
	 */
	private static final String SELECT = "select CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWASHPRICE ";

	/**
	 * The insert takes seven parameters. The update sets six columns and binds the ID as parameter
	 * 7. The lock query reads the last writer and time under for update.
	 */
	public PDCustomerWashPrice() {
		CREATE = "insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update CUSTOMERWASHPRICE set PRODUCTLISTPERCUSTOMER_ID = ?, PRICETYPE = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERWASHPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERWASHPRICE where CUSTOMERWASHPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERWASHPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWASHPRICE where CUSTOMERWASHPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<CustomerWashPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWashPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			// With no where part, no variables are bound and all rows are returned, always ordered
			// by STARTDATE ascending.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 builds the object; readRow reads from column 2.
				CustomerWashPrice customerWashPrice = new CustomerWashPrice(rs.getLong(1));
				readRow(rs, customerWashPrice, 2);
				al.add(customerWashPrice);
			}
		} catch (Exception e) {
			// Errors go to ExceptionHandlerServer; if it returns, the list read so far is
			// returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerWashPrice customerWashPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerWashPrice.getID());
			rs = stmt.executeQuery();
			// A missing ID raises vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerWashPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerWashPrice customerWashPrice, int index) throws SQLException {
		// wasNull distinguishes an SQL NULL line reference, which becomes null, from a real ID.
		long productListPerCustomerID = rs.getLong(index++);
		customerWashPrice.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		// PRICETYPE is read as an int; SQL NULL would read as 0.
		customerWashPrice.setPriceType(rs.getInt(index++));
		customerWashPrice.setPrice(rs.getDouble(index++));
		customerWashPrice.setStartDate(rs.getDate(index++));
		customerWashPrice.setSystemUserID(rs.getLong(index++));
		customerWashPrice.setTimestamp(rs.getTimestamp(index++));
		// Example: from index 2, six columns (2 to 7) are read and 8 is returned.
		return index;
	}

	private long createOrStore(PreparedStatement stmt, CustomerWashPrice customerWashPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERWASHPRICE");
			customerWashPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// A null product list line is written as a NUMERIC null.
		if (customerWashPrice.getProductListPerCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerWashPrice.getProductListPerCustomer().getID());
		stmt.setInt(index++, customerWashPrice.getPriceType());
		stmt.setDouble(index++, customerWashPrice.getPrice());
		stmt.setDate(index++, customerWashPrice.getStartDate());
		// The user written is the sysUserID argument and the time is the current local time; the
		// object keeps its earlier values.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerWashPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row raises vendor code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CustomerWashPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerWashPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
