/*
 * Maps CustomerServiceEventPrice objects to CUSTOMERSERVICEEVENTPRICE rows. Each row is a
 * customer's price for one TYPE with its start date. The constructor fills the inherited SQL
 * strings. create and store share createOrStore, whose binding order follows the column lists of
 * CREATE and STORE. Every read fills objects with readRow from the second column on.
 */
package obvatia.dal.customer.serviceevent;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.serviceevent.CustomerServiceEventPrice;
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
 * The customer specific service event prices (CUSTOMERSERVICEEVENTPRICE) per type of service event.
 */
@Repository
public class PDCustomerServiceEventPrice extends PersistenceDelegate<CustomerServiceEventPrice> {

	/**
	 * readRow follows this order: the ID first, then six columns from index 2.
	 */
	private static final String SELECT = "select CUSTOMERSERVICEEVENTPRICE_ID, CUSTOMER_ID, TYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSERVICEEVENTPRICE ";

	public PDCustomerServiceEventPrice() {
		CREATE = "insert into CUSTOMERSERVICEEVENTPRICE (CUSTOMERSERVICEEVENTPRICE_ID, CUSTOMER_ID, TYPE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update CUSTOMERSERVICEEVENTPRICE set CUSTOMER_ID = ?, TYPE = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSERVICEEVENTPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERSERVICEEVENTPRICE where CUSTOMERSERVICEEVENTPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERSERVICEEVENTPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSERVICEEVENTPRICE where CUSTOMERSERVICEEVENTPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<CustomerServiceEventPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerServiceEventPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Rows are sorted by STARTDATE only, so prices sharing a start date come back in no
			// fixed order.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerServiceEventPrice customerServiceEventPrice = new CustomerServiceEventPrice(rs.getLong(1));
				readRow(rs, customerServiceEventPrice, 2);
				al.add(customerServiceEventPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerServiceEventPrice customerServiceEventPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerServiceEventPrice.getID());
			rs = stmt.executeQuery();
			// An ID with no row is raised as an SQLException instead of returning an unfilled
			// object.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerServiceEventPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerServiceEventPrice customerServiceEventPrice, int index) throws SQLException {
		// getLong yields 0 for SQL NULL, so wasNull turns an empty CUSTOMER_ID into a null
		// customer. TYPE and PRICE have no such check and read NULL as 0.
		long customerID = rs.getLong(index++);
		customerServiceEventPrice.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		customerServiceEventPrice.setType(rs.getInt(index++));
		customerServiceEventPrice.setPrice(rs.getDouble(index++));
		customerServiceEventPrice.setStartDate(rs.getDate(index++));
		customerServiceEventPrice.setSystemUserID(rs.getLong(index++));
		customerServiceEventPrice.setTimestamp(rs.getTimestamp(index++));
		// Starting at 2, the six reads leave index at 8.
		return index;
	}

	/**
	 * On create there are seven parameters with the new ID first, and that ID is also set on the
	 * object. On store the six data values take 1 to 6 and the ID takes 7 for the where clause.
	 * TIMESTAMP gets the current time and SYSTEMUSER_ID gets sysUserID. Returns 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, CustomerServiceEventPrice customerServiceEventPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERSERVICEEVENTPRICE");
			customerServiceEventPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// A null customer is stored as SQL NULL rather than 0.
		if (customerServiceEventPrice.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerServiceEventPrice.getCustomer().getID());
		stmt.setInt(index++, customerServiceEventPrice.getType());
		stmt.setDouble(index++, customerServiceEventPrice.getPrice());
		stmt.setDate(index++, customerServiceEventPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerServiceEventPrice.getID());
		// An update that changes no row means the ID is not in the table, which is raised as an
		// SQLException.
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CustomerServiceEventPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerServiceEventPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
