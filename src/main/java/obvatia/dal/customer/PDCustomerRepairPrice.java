/*
 * Maps CustomerRepairPrice objects to CUSTOMERREPAIRPRICE. Each row links an optional customer and
 * repair type to a per-minute price, a fixed price and a start date. The constructor sets the
 * inherited SQL, the base class drives loadInfo, create and store, and getCollection lists
 * filtered rows oldest start date first. readRow and createOrStore must keep the column order of
 * SELECT, CREATE and STORE.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.scan.RepairType;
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
 * The customer specific repair prices (CUSTOMERREPAIRPRICE): fixed and per minute, per repair type.
 */
@Repository
public class PDCustomerRepairPrice extends PersistenceDelegate<CustomerRepairPrice> {

	/**
	 * readRow starts at column 2 and reads the seven columns after the ID in this order.
	 */
	private static final String SELECT = "select CUSTOMERREPAIRPRICE_ID, CUSTOMER_ID, REPAIRTYPE_ID, PRICEPERMINUTE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERREPAIRPRICE ";

	public PDCustomerRepairPrice() {
		// There are eight placeholders with the ID first; STORE puts the ID last in its where
		// clause.
		CREATE = "insert into CUSTOMERREPAIRPRICE (CUSTOMERREPAIRPRICE_ID, CUSTOMER_ID, REPAIRTYPE_ID, PRICEPERMINUTE, PRICE, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update CUSTOMERREPAIRPRICE set CUSTOMER_ID = ?, REPAIRTYPE_ID = ?, PRICEPERMINUTE = ?, PRICE = ?, STARTDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERREPAIRPRICE_ID = ?";
		REMOVE = "delete from CUSTOMERREPAIRPRICE where CUSTOMERREPAIRPRICE_ID = ?";
		LOAD = SELECT + " where CUSTOMERREPAIRPRICE_ID = ?";
		// The for update clause locks the row in the current transaction while its user and
		// timestamp are read.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERREPAIRPRICE where CUSTOMERREPAIRPRICE_ID = ? for update";
	}

	@Override
	public ArrayList<CustomerRepairPrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// An empty list is returned when nothing matches, and the rows read so far are returned if
		// ExceptionHandlerServer.handle returns after a failure.
		ArrayList<CustomerRepairPrice> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Variables are bound only when getSQLWhere produced a clause, so the statement and
			// its bindings stay in step.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerRepairPrice customerRepairPrice = new CustomerRepairPrice(rs.getLong(1));
				readRow(rs, customerRepairPrice, 2);
				al.add(customerRepairPrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CustomerRepairPrice customerRepairPrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerRepairPrice.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerRepairPrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CustomerRepairPrice customerRepairPrice, int index) throws SQLException {
		// wasNull right after each getLong turns a NULL customer or repair type into a null
		// reference instead of ID 0.
		long customerID = rs.getLong(index++);
		customerRepairPrice.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long repairTypeID = rs.getLong(index++);
		customerRepairPrice.setRepairType(rs.wasNull() ? null : new RepairType(repairTypeID));
		// NULL prices read as 0.0, and a NULL start date reads as null.
		customerRepairPrice.setPricePerMinute(rs.getDouble(index++));
		customerRepairPrice.setPrice(rs.getDouble(index++));
		customerRepairPrice.setStartDate(rs.getDate(index++));
		customerRepairPrice.setSystemUserID(rs.getLong(index++));
		customerRepairPrice.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Example: create binds the new ID as 1, CUSTOMER_ID as 2, REPAIRTYPE_ID as 3, PRICEPERMINUTE
	 * as 4, PRICE as 5, STARTDATE as 6, the user as 7 and TIMESTAMP as 8. Store shifts each of
	 * these down by one and binds the ID as 8. Only create fetches an ID, sets it on the object
	 * and returns it; store returns 0.
	 */
	private long createOrStore(PreparedStatement stmt, CustomerRepairPrice customerRepairPrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERREPAIRPRICE");
			customerRepairPrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Null references are written as NUMERIC NULL, mirroring readRow.
		if (customerRepairPrice.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerRepairPrice.getCustomer().getID());
		if (customerRepairPrice.getRepairType() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerRepairPrice.getRepairType().getID());
		stmt.setDouble(index++, customerRepairPrice.getPricePerMinute());
		stmt.setDouble(index++, customerRepairPrice.getPrice());
		stmt.setDate(index++, customerRepairPrice.getStartDate());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP comes from the current clock on every write, not from the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerRepairPrice.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row throws code 1403; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CustomerRepairPrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CustomerRepairPrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
