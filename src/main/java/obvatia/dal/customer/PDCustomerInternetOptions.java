/*
 * Maps CustomerInternetOptions to CUSTOMERINTERNETOPTIONS: one row per customer, keyed by
 * CUSTOMER_ID, with two Y/N flags. The static builders supply the SQL that the constructor stores
 * in the inherited fields. The base class then drives loadInfo, create and store, which share
 * readRow for reading and createOrStore for binding. getDBColumnByProperty translates property
 * names into column names, and getLockerFeedScan reads one further column directly.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerInternetOptions extends PersistenceDelegate<CustomerInternetOptions> {

	/**
	 * Each SQL field comes from a builder below, and their column orders must agree with readRow
	 * and createOrStore.
	 */
	public PDCustomerInternetOptions() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<CustomerInternetOptions> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// al stays null until the query has run, so if ExceptionHandlerServer.handle returns after
		// a failure before that point, null is returned rather than an empty list.
		ArrayList<CustomerInternetOptions> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Results are ordered by customer ID, and variables are bound only when a where clause
			// was added.
			stmt = con.prepareStatement(sqlStatement + " order by CUSTOMER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<CustomerInternetOptions>();
			while (rs.next()) {
				CustomerInternetOptions customerInternetOptions = new CustomerInternetOptions(rs.getLong(1));
				readRow(rs, customerInternetOptions, 2);
				al.add(customerInternetOptions);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerInternetOptions customerInternetOptions) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerInternetOptions.getID());
			rs = stmt.executeQuery();
			// A customer without a row raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerInternetOptions, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, CustomerInternetOptions customerInternetOptions, int index) throws SQLException {
		// Only Y reads as true, so NULL flags load as false.
		customerInternetOptions.setContactsWebPortal("Y".equals(rs.getString(index++)));
		customerInternetOptions.setAutomaticContactUpdates("Y".equals(rs.getString(index++)));
		customerInternetOptions.setSystemUserID(rs.getLong(index++));
		customerInternetOptions.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, CustomerInternetOptions customerInternetOptions, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = customerInternetOptions.getID();
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, customerInternetOptions.isContactsWebPortal() ? "Y" : "N");
		stmt.setString(index++, customerInternetOptions.isAutomaticContactUpdates() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is the current clock time, not the value held in the object.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerInternetOptions.getID());
		int rows = stmt.executeUpdate();
		// A store that matches no row fails with code 1403; the row count of an insert is not
		// checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerInternetOptions po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerInternetOptions po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The column order here fixes the order readRow uses: the ID at 1, then the two flags, the
	 * user and the timestamp.
	 */
	private static String getSQLSelectAll() {
		return "select CUSTOMER_ID, CONTACTSWEBPORTAL, AUTOMATICCONTACTUPDATES, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINTERNETOPTIONS";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where CUSTOMER_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into CUSTOMERINTERNETOPTIONS (CUSTOMER_ID, CONTACTSWEBPORTAL, AUTOMATICCONTACTUPDATES, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")";
	}

	private static String getSQLUpdate() {
		return "update CUSTOMERINTERNETOPTIONS set CONTACTSWEBPORTAL = ?, AUTOMATICCONTACTUPDATES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ?";
	}

	/**
	 * The for update clause locks the customer's row for the rest of the transaction.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, so ID and id both give CUSTOMER_ID; any other property, including
		// systemUserID, throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("contactsWebPortal"))
			return "CONTACTSWEBPORTAL";
		else if (property.equalsIgnoreCase("automaticContactUpdates"))
			return "AUTOMATICCONTACTUPDATES";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The customer's locker feed scan setting for the garment assistant; 0 when the customer has
	 * no internet options.
	 */
	public int getLockerFeedScan(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// LOCKERFEEDSCAN is not in the shared select list, so it is read here on its own.
			stmt = con.prepareStatement("select LOCKERFEEDSCAN from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = ?");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// A missing row falls through to return 0, and a NULL column also reads as 0 through
			// getInt.
			if (rs.next())
				return rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
