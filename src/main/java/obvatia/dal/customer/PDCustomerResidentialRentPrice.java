/*
 * Reads and writes CUSTOMERRESIDENTIALRENTPRICE rows as CustomerResidentialRentPrice objects, each
 * keyed by a customer, product, size and finishing method. The constructor supplies the base class
 * with its insert, update, delete, load and lock statements. Reads from getCollection and loadInfo
 * share readRow, which walks the SELECT columns by index. Writes from create and store share
 * createOrStore, which binds parameters in the same order as the insert or update and records the
 * writing user and the current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerResidentialRentPrice;
import obvatia.bl.product.FinishingMethod;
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
 * The customer specific residential rent prices (CUSTOMERRESIDENTIALRENTPRICE) per product, size and
 * finishing method.
 */
@Repository
public class PDCustomerResidentialRentPrice extends PersistenceDelegate<CustomerResidentialRentPrice> {

	/**
	 * The ID is column 1 and the eight following columns are 2 to 9, in the order readRow reads
	 * them; any change here must be matched in readRow, CREATE, STORE and createOrStore.
	 */
	private static final String SELECT = "select CUSTOMERRESIDENTIALRENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRESIDENTIALRENTPRICE ";

	/**
	 * Create binds nine parameters, ID first. Store binds the eight set columns and then the ID as
	 * parameter 9. The lock query reads SYSTEMUSER_ID and TIMESTAMP under for update, so the row
	 * stays locked for the rest of the transaction.
	 */
	public PDCustomerResidentialRentPrice() {
		CREATE = "insert into CUSTOMERRESIDENTIALRENTPRICE (CUSTOMERRESIDENTIALRENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update CUSTOMERRESIDENTIALRENTPRICE set CUSTOMER_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERRESIDENTIALRENTPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMERRESIDENTIALRENTPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERRESIDENTIALRENTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERRESIDENTIALRENTPRICE where CUSTOMERRESIDENTIALRENTPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<CustomerResidentialRentPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerResidentialRentPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			// Criteria that produce no where part leave the statement unfiltered and unbound, so
			// all rows are read, ordered by STARTDATE ascending.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 gives the ID for the constructor, and readRow fills the rest from
				// column 2.
				CustomerResidentialRentPrice customerResidentialRentPrice = new CustomerResidentialRentPrice(rs.getLong(1));
				readRow(rs, customerResidentialRentPrice, 2);
				al.add(customerResidentialRentPrice);
			}
		} catch (Exception e) {
			// Errors go to ExceptionHandlerServer; if it returns, the possibly partial list is
			// still returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerResidentialRentPrice customerResidentialRentPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerResidentialRentPrice.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerResidentialRentPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerResidentialRentPrice customerResidentialRentPrice, int index) throws SQLException {
		// Here CUSTOMER_ID maps to a Customer stub, so, like the other three references, an SQL
		// NULL becomes a null reference rather than an ID of 0; wasNull must be checked right
		// after its getLong.
		long customerID = rs.getLong(index++);
		customerResidentialRentPrice.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long productID = rs.getLong(index++);
		customerResidentialRentPrice.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(index++);
		customerResidentialRentPrice.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long finishingMethodID = rs.getLong(index++);
		customerResidentialRentPrice.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		customerResidentialRentPrice.setPrice(rs.getDouble(index++));
		customerResidentialRentPrice.setStartDate(rs.getDate(index++));
		customerResidentialRentPrice.setSystemUserID(rs.getLong(index++));
		customerResidentialRentPrice.setTimestamp(rs.getTimestamp(index++));
		// Example: reading from 2, the eight columns 2 to 9 are consumed and 10 is returned.
		return index;
	}

	/**
	 * Only create draws a new ID via getTableNextID; the ID is stored on the object, bound as
	 * parameter 1 and returned, while store returns 0. Example for store: customer 1, product 2,
	 * size 3, finishing method 4, price 5, start date 6, user 7, timestamp 8, then the ID as
	 * parameter 9.
	 */
	private long createOrStore(PreparedStatement stmt, CustomerResidentialRentPrice customerResidentialRentPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERRESIDENTIALRENTPRICE");
			customerResidentialRentPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Each null reference becomes a NUMERIC null so the row can later be read back as a null
		// reference.
		if (customerResidentialRentPrice.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerResidentialRentPrice.getCustomer().getID());
		if (customerResidentialRentPrice.getProduct() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerResidentialRentPrice.getProduct().getID());
		if (customerResidentialRentPrice.getSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerResidentialRentPrice.getSizeDefinition().getID());
		if (customerResidentialRentPrice.getFinishingMethod() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerResidentialRentPrice.getFinishingMethod().getID());
		stmt.setDouble(index++, customerResidentialRentPrice.getPrice());
		stmt.setDate(index++, customerResidentialRentPrice.getStartDate());
		// The user written is the sysUserID argument and the time is the current local time; the
		// object's own fields for these are left unchanged.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerResidentialRentPrice.getID());
		int rows = stmt.executeUpdate();
		// A store that updates no row is raised as vendor code 1403 rather than passing silently.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CustomerResidentialRentPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerResidentialRentPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
