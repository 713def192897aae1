/*
 * Maps CustomerRentPrice objects to CUSTOMERRENTPRICE. Each row ties one ProductListPerCustomer
 * line to a rent type, changes per week, invoice frequency, maximum inventory, coefficient, price
 * and start date. The constructor sets the inherited SQL, the base class drives loadInfo, create
 * and store, and getCollection lists filtered rows oldest start date first. readRow and
 * createOrStore must follow the column order of SELECT, CREATE and STORE.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerRentPrice;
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
 * The customer specific rent prices of product list lines (CUSTOMERRENTPRICE), per type of rent and
 * changes per week (or invoice frequency).
 */
@Repository
public class PDCustomerRentPrice extends PersistenceDelegate<CustomerRentPrice> {

	/**
	 * readRow starts at column 2 and reads the remaining ten columns in this order.
	 */
	private static final String SELECT = "select CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, TYPEOFRENT, CHANGESPERWEEK, INVOICEFREQUENCYNUMBER, MAXINVENTORY, COEFFICIENT, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRENTPRICE ";

	public PDCustomerRentPrice() {
		// There are eleven placeholders with the ID first; STORE sets the same ten data columns
		// and puts the ID last in its where clause.
		CREATE = "insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, TYPEOFRENT, CHANGESPERWEEK, INVOICEFREQUENCYNUMBER, MAXINVENTORY, COEFFICIENT, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
		STORE = "update CUSTOMERRENTPRICE set PRODUCTLISTPERCUSTOMER_ID = ?, TYPEOFRENT = ?, CHANGESPERWEEK = ?, INVOICEFREQUENCYNUMBER = ?, MAXINVENTORY = ?, COEFFICIENT = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERRENTPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERRENTPRICE where CUSTOMERRENTPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERRENTPRICE_ID = ?";
		// The for update clause locks the row in the current transaction while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRENTPRICE where CUSTOMERRENTPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<CustomerRentPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list starts empty, so no match yields an empty list; if
		// ExceptionHandlerServer.handle returns after a failure, the rows read so far are
		// returned.
		ArrayList<CustomerRentPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// The order by is appended after the optional where, and variables are bound only when
			// a where was built, which keeps placeholders and bindings in step.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerRentPrice customerRentPrice = new CustomerRentPrice(rs.getLong(1));
				readRow(rs, customerRentPrice, 2);
				al.add(customerRentPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerRentPrice customerRentPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerRentPrice.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerRentPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerRentPrice customerRentPrice, int index) throws SQLException {
		// wasNull tells a NULL product list reference from ID 0 and gives a null reference.
		long productListPerCustomerID = rs.getLong(index++);
		customerRentPrice.setProductListPerCustomer(rs.wasNull() ? null : new ProductListPerCustomer(productListPerCustomerID));
		// Numeric columns read NULL as 0 or 0.0; the start date and timestamp read NULL as null.
		customerRentPrice.setTypeOfRent(rs.getInt(index++));
		customerRentPrice.setChangesPerWeek(rs.getInt(index++));
		customerRentPrice.setInvoiceFrequencyNumber(rs.getInt(index++));
		customerRentPrice.setMaxInventory(rs.getInt(index++));
		customerRentPrice.setCoefficient(rs.getDouble(index++));
		customerRentPrice.setPrice(rs.getDouble(index++));
		customerRentPrice.setStartDate(rs.getDate(index++));
		customerRentPrice.setSystemUserID(rs.getLong(index++));
		customerRentPrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Create fetches the next ID with getTableNextID, sets it on the object, binds it first and
	 * returns it; store binds the ID last and returns 0. Example: create binds the ID as 1,
	 * PRODUCTLISTPERCUSTOMER_ID as 2 and TIMESTAMP as 11; store binds PRODUCTLISTPERCUSTOMER_ID as
	 * 1, TIMESTAMP as 10 and the ID as 11.
	 */
	private long createOrStore(PreparedStatement stmt, CustomerRentPrice customerRentPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERRENTPRICE");
			customerRentPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// A missing product list line is written as a NUMERIC NULL, matching readRow.
		if (customerRentPrice.getProductListPerCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerRentPrice.getProductListPerCustomer().getID());
		stmt.setInt(index++, customerRentPrice.getTypeOfRent());
		stmt.setInt(index++, customerRentPrice.getChangesPerWeek());
		stmt.setInt(index++, customerRentPrice.getInvoiceFrequencyNumber());
		stmt.setInt(index++, customerRentPrice.getMaxInventory());
		stmt.setDouble(index++, customerRentPrice.getCoefficient());
		stmt.setDouble(index++, customerRentPrice.getPrice());
		stmt.setDate(index++, customerRentPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is taken from the current clock on every write; the timestamp held in the
		// object is not written.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerRentPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row throws code 1403; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CustomerRentPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerRentPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
