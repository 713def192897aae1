/*
 * Maps customer weight prices between the CUSTOMERWEIGHTPRICE table and CustomerWeightPrice
 * objects over the connection from Transaction. The constructor fixes the SQL for insert, update,
 * delete, single-row load and row lock. getCollection and loadInfo both fill objects through
 * readRow in the SELECT column order. create and store both bind parameters through createOrStore
 * in the column order of those statements, and every write stamps the given system user and the
 * current server time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.product.WeighingCategory;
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
 * The customer specific weight prices (CUSTOMERWEIGHTPRICE) per weighing category and invoice method
 * (2 soil, 3 clean).
 */
@Repository
public class PDCustomerWeightPrice extends PersistenceDelegate<CustomerWeightPrice> {

	/**
	 * readRow depends on this column order: the ID is column 1, and readRow starts at column 2.
	 */
	private static final String SELECT = "select CUSTOMERWEIGHTPRICE_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, INVOICEMETHOD, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWEIGHTPRICE ";

	public PDCustomerWeightPrice() {
		// Eight columns and a count of eight for getParams; create binds the ID first, then the
		// same fields as STORE in the same order.
		CREATE = "insert into CUSTOMERWEIGHTPRICE (CUSTOMERWEIGHTPRICE_ID, CUSTOMER_ID, WEIGHINGCATEGORY_ID, INVOICEMETHOD, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update CUSTOMERWEIGHTPRICE set CUSTOMER_ID = ?, WEIGHINGCATEGORY_ID = ?, INVOICEMETHOD = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERWEIGHTPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERWEIGHTPRICE where CUSTOMERWEIGHTPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERWEIGHTPRICE_ID = ?";
		// FOR UPDATE locks the row until the transaction ends, so the audit columns read here
		// cannot change under a concurrent update meanwhile.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERWEIGHTPRICE where CUSTOMERWEIGHTPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<CustomerWeightPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerWeightPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Rows come back sorted by start date, earliest first. The criteria are bound only
			// when getSQLWhere built a clause, which keeps placeholders and bound values in step.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerWeightPrice customerWeightPrice = new CustomerWeightPrice(rs.getLong(1));
				readRow(rs, customerWeightPrice, 2);
				al.add(customerWeightPrice);
			}
		} catch (Exception e) {
			// If the handler returns instead of throwing, the rows read before the failure are
			// still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerWeightPrice customerWeightPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerWeightPrice.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException with vendor code 1403, so the object is
			// not left half filled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerWeightPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerWeightPrice customerWeightPrice, int index) throws SQLException {
		long customerID = rs.getLong(index++);
		// getLong gives 0 for SQL NULL, so wasNull is checked right after it to store null rather
		// than a Customer with ID 0.
		customerWeightPrice.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long weighingCategoryID = rs.getLong(index++);
		customerWeightPrice.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
		customerWeightPrice.setInvoiceMethod(rs.getInt(index++));
		customerWeightPrice.setPrice(rs.getDouble(index++));
		customerWeightPrice.setStartDate(rs.getDate(index++));
		customerWeightPrice.setSystemUserID(rs.getLong(index++));
		customerWeightPrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	private long createOrStore(PreparedStatement stmt, CustomerWeightPrice customerWeightPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERWEIGHTPRICE");
			customerWeightPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Index walk: on insert the ID takes placeholder 1, the customer 2 and the timestamp 8; on
		// update the customer starts at 1, the timestamp ends at 7 and the ID goes to 8 for the
		// where clause.
		if (customerWeightPrice.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerWeightPrice.getCustomer().getID());
		if (customerWeightPrice.getWeighingCategory() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerWeightPrice.getWeighingCategory().getID());
		stmt.setInt(index++, customerWeightPrice.getInvoiceMethod());
		stmt.setDouble(index++, customerWeightPrice.getPrice());
		stmt.setDate(index++, customerWeightPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's local clock at binding time, not a value carried by the
		// object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerWeightPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row, for example after the row was deleted, fails with vendor
		// code 1403; the insert path ignores the row count.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CustomerWeightPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerWeightPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
