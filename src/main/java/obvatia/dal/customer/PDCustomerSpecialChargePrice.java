/*
 * Persists CustomerSpecialChargePrice objects in CUSTOMERSPECIALCHARGEPRICE: a customer's price,
 * percentage and minimum and maximum amounts for a special charge from a start date. Static
 * builders produce the select, insert, update, delete and lock statements, which the constructor
 * hands to the base class. Reads go through readRow and writes through createOrStore, and both
 * follow the select's column order. getDBColumnByProperty maps property names to column names.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerSpecialChargePrice extends PersistenceDelegate<CustomerSpecialChargePrice> {

	/**
	 * The inherited SQL fields are filled once, from the static builders below.
	 */
	public PDCustomerSpecialChargePrice() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<CustomerSpecialChargePrice> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list is only created after the query has run, so a failure before that leaves al
		// null when the handler returns.
		ArrayList<CustomerSpecialChargePrice> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// A null where part means no filter and no bound variables; rows are ordered by
			// STARTDATE ascending.
			stmt = con.prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<CustomerSpecialChargePrice>();
			while (rs.next()) {
				// Column 1 is the ID; readRow continues from column 2.
				CustomerSpecialChargePrice customerSpecialChargePrice = new CustomerSpecialChargePrice(rs.getLong(1));
				readRow(rs, customerSpecialChargePrice, 2);
				al.add(customerSpecialChargePrice);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSpecialChargePrice customerSpecialChargePrice) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerSpecialChargePrice.getID());
			rs = stmt.executeQuery();
			// No matching row raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerSpecialChargePrice, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, CustomerSpecialChargePrice customerSpecialChargePrice, int index) throws SQLException {
		// wasNull after each getLong tells an SQL NULL apart from a stored 0, giving a null
		// reference instead of a stub with ID 0.
		long customerID = rs.getLong(index++);
		customerSpecialChargePrice.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long specialChargeID = rs.getLong(index++);
		customerSpecialChargePrice.setSpecialCharge(rs.wasNull() ? null : new SpecialCharge(specialChargeID));
		// Here STARTDATE comes before PRICE, matching getSQLSelectAll, and the binds in
		// createOrStore follow the same order.
		customerSpecialChargePrice.setStartDate(rs.getDate(index++));
		customerSpecialChargePrice.setPrice(rs.getDouble(index++));
		customerSpecialChargePrice.setPercentage(rs.getDouble(index++));
		customerSpecialChargePrice.setMinimumAmount(rs.getDouble(index++));
		customerSpecialChargePrice.setMaximumAmount(rs.getDouble(index++));
		// CREATIONUSER_ID and SYSTEMUSER_ID are read into separate fields.
		customerSpecialChargePrice.setCreationUserID(rs.getLong(index++));
		customerSpecialChargePrice.setSystemUserID(rs.getLong(index++));
		customerSpecialChargePrice.setTimestamp(rs.getTimestamp(index++));
		// Example: starting at 2, ten columns (2 to 11) are read and 12 is returned.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, CustomerSpecialChargePrice customerSpecialChargePrice, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A failure to get the next ID is rethrown as an SQLException with a message from
				// the resource bundle, keeping the original exception as its cause.
				id = getTableNextID(Transaction.getConnection(), "CUSTOMERSPECIALCHARGEPRICE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			customerSpecialChargePrice.setID(id);
			stmt.setLong(index++, id);
		}
		// Missing customer or special charge references are bound as NUMERIC nulls.
		if (customerSpecialChargePrice.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerSpecialChargePrice.getCustomer().getID());
		if (customerSpecialChargePrice.getSpecialCharge() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerSpecialChargePrice.getSpecialCharge().getID());
		// Example for store: customer 1, special charge 2, start date 3, price 4, percentage 5,
		// minimum 6, maximum 7, creation user 8, system user 9, timestamp 10, then the ID as
		// parameter 11. On create, each of these shifts up by one after the ID.
		stmt.setDate(index++, customerSpecialChargePrice.getStartDate());
		stmt.setDouble(index++, customerSpecialChargePrice.getPrice());
		stmt.setDouble(index++, customerSpecialChargePrice.getPercentage());
		stmt.setDouble(index++, customerSpecialChargePrice.getMinimumAmount());
		stmt.setDouble(index++, customerSpecialChargePrice.getMaximumAmount());
		// The creation user is taken from the object, while the system user is the sysUserID
		// argument, so an update can change who last wrote the row without changing who created
		// it.
		stmt.setLong(index++, customerSpecialChargePrice.getCreationUserID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerSpecialChargePrice.getID());
		int rows = stmt.executeUpdate();
		// An update that changes no row fails with vendor code 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerSpecialChargePrice po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerSpecialChargePrice po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// Eleven columns with the ID first; readRow, the insert and the update depend on this
		// order.
		return "select CUSTOMERSPECIALCHARGEPRICE_ID, CUSTOMER_ID, SPECIALCHARGE_ID, STARTDATE, PRICE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, CREATIONUSER_ID, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSPECIALCHARGEPRICE";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where CUSTOMERSPECIALCHARGEPRICE_ID = ?";
	}

	private static String getSQLInsert() {
		// The insert binds all eleven columns, ID first.
		return "insert into CUSTOMERSPECIALCHARGEPRICE (CUSTOMERSPECIALCHARGEPRICE_ID, CUSTOMER_ID, SPECIALCHARGE_ID, STARTDATE, PRICE, PERCENTAGE, MINIMUMAMOUNT, MAXIMUMAMOUNT, CREATIONUSER_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
	}

	private static String getSQLUpdate() {
		// Ten set columns, then the ID as parameter 11.
		return "update CUSTOMERSPECIALCHARGEPRICE set CUSTOMER_ID = ?, SPECIALCHARGE_ID = ?, STARTDATE = ?, PRICE = ?, PERCENTAGE = ?, MINIMUMAMOUNT = ?, MAXIMUMAMOUNT = ?, CREATIONUSER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERSPECIALCHARGEPRICE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from CUSTOMERSPECIALCHARGEPRICE where CUSTOMERSPECIALCHARGEPRICE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// Reads the last writer and time while locking the row with for update.
		return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERSPECIALCHARGEPRICE where CUSTOMERSPECIALCHARGEPRICE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case. Three columns are also accepted under their raw column names. Any
		// other name, including systemUserID and timestamp, throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "CUSTOMERSPECIALCHARGEPRICE_ID";
		else if (property.equalsIgnoreCase("customer"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("specialCharge"))
			return "SPECIALCHARGE_ID";
		else if (property.equalsIgnoreCase("startDate"))
			return "STARTDATE";
		else if (property.equalsIgnoreCase("price"))
			return "PRICE";
		else if (property.equalsIgnoreCase("percentage"))
			return "PERCENTAGE";
		else if (property.equalsIgnoreCase("minimumAmount"))
			return "MINIMUMAMOUNT";
		else if (property.equalsIgnoreCase("maximumAmount"))
			return "MAXIMUMAMOUNT";
		else if (property.equalsIgnoreCase("creationUserID"))
			return "CREATIONUSER_ID";
		else if (property.equalsIgnoreCase("CUSTOMER_ID"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("SPECIALCHARGE_ID"))
			return "SPECIALCHARGE_ID";
		else if (property.equalsIgnoreCase("CREATIONUSER_ID"))
			return "CREATIONUSER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
