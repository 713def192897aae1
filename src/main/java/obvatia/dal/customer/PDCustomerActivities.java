/*
 * Maps CustomerActivities objects to rows of the CUSTOMERACTIVITIES table over plain JDBC, using
 * the connection from Transaction.getConnection(). The constructor stores the insert, update,
 * delete, single-row select and lock statements in fields inherited from PersistenceDelegate.
 * readRow, createOrStore and the SQL builders all rely on one column order, so changing a column
 * means changing all three together. The query helpers answer invoicing rules, such as which
 * business unit processes a customer's activity and whether activities can share an invoice;
 * selectLong serves the single-number lookups. Exceptions in the query methods go to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Activity;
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
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public class PDCustomerActivities extends PersistenceDelegate<CustomerActivities> {

	/**
	 * The statements are built once per instance and assigned to the inherited fields named for
	 * each operation.
	 */
	public PDCustomerActivities() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<CustomerActivities> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerActivities> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// The ordering is appended after any where clause, so results always come back in
			// ascending ID order.
			stmt = con.prepareStatement(sqlStatement + " order by CUSTOMERACTIVITIES_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query succeeds; if handle returns instead of
			// throwing, the method returns null rather than an empty list.
			al = new ArrayList<CustomerActivities>();
			while (rs.next()) {
				// Column 1 is the ID, and readRow picks up from column 2.
				CustomerActivities customerActivities = new CustomerActivities(rs.getLong(1));
				readRow(rs, customerActivities, 2);
				al.add(customerActivities);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerActivities customerActivities) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, customerActivities.getID());
			rs = stmt.executeQuery();
			// A missing row raises vendor code 1403, the same code createOrStore uses when an
			// update matches nothing, so callers can treat both cases alike.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, customerActivities, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, CustomerActivities customerActivities, int index) throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull is what tells an empty foreign key apart from
		// ID 0.
		long customerID = rs.getLong(index++);
		customerActivities.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long activityID = rs.getLong(index++);
		customerActivities.setActivity(rs.wasNull() ? null : new Activity(activityID));
		long processBusinessUnitID = rs.getLong(index++);
		customerActivities.setProcessBusinessUnit(rs.wasNull() ? null : new BusinessUnit(processBusinessUnitID));
		long invoiceBusinessUnitID = rs.getLong(index++);
		customerActivities.setInvoiceBusinessUnit(rs.wasNull() ? null : new BusinessUnit(invoiceBusinessUnitID));
		long invoiceFrequencyID = rs.getLong(index++);
		customerActivities.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(invoiceFrequencyID));
		customerActivities.setCutOffDate(rs.getDate(index++));
		// Flags are stored as 'Y'/'N', and any other value, including NULL, reads as false.
		customerActivities.setFinalInvoiceCreated("Y".equals(rs.getString(index++)));
		customerActivities.setSeparateInvoice("Y".equals(rs.getString(index++)));
		customerActivities.setIncludeNotActivityRelCharges("Y".equals(rs.getString(index++)));
		// No wasNull check here, so a NULL user ID reads as 0.
		customerActivities.setSystemUserID(rs.getLong(index++));
		customerActivities.setTimestamp(rs.getTimestamp(index++));
		// Starting at 2, the method reads eleven columns and returns 13.
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, CustomerActivities customerActivities, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The ID is fetched before the insert runs, and any failure is rewrapped as an
				// SQLException carrying a localized message.
				id = getTableNextID(Transaction.getConnection(), "CUSTOMERACTIVITIES");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The object gets its ID before executeUpdate runs.
			customerActivities.setID(id);
			stmt.setLong(index++, id);
		}
		// Each nullable reference is bound as a NUMERIC NULL; for example, on insert the customer
		// is parameter 2, and on update it is parameter 1.
		if (customerActivities.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerActivities.getCustomer().getID());
		if (customerActivities.getActivity() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerActivities.getActivity().getID());
		if (customerActivities.getProcessBusinessUnit() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerActivities.getProcessBusinessUnit().getID());
		if (customerActivities.getInvoiceBusinessUnit() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerActivities.getInvoiceBusinessUnit().getID());
		if (customerActivities.getInvoiceFrequency() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, customerActivities.getInvoiceFrequency().getID());
		if (customerActivities.getCutOffDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, customerActivities.getCutOffDate());
		stmt.setString(index++, customerActivities.isFinalInvoiceCreated() ? "Y" : "N");
		stmt.setString(index++, customerActivities.isSeparateInvoice() ? "Y" : "N");
		stmt.setString(index++, customerActivities.isIncludeNotActivityRelCharges() ? "Y" : "N");
		// The audit columns take the caller's user ID and the current local server time, not the
		// values held by the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, customerActivities.getID());
		int rows = stmt.executeUpdate();
		// Only an update is checked for affected rows.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Returns 0 for a store, because id is set only on insert.
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, CustomerActivities po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CustomerActivities po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// This column order must match readRow and the bind order in createOrStore.
		return "select CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, CUTOFFDATE, FINALINVOICECREATED, SEPARATEINVOICE, INCLUDENOTACTIVRELCHARGES, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERACTIVITIES";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where CUSTOMERACTIVITIES_ID = ?";
	}

	private static String getSQLInsert() {
		// Twelve columns, with getParams(12) supplying one placeholder for each.
		return "insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, INVOICEFREQUENCY_ID, CUTOFFDATE, FINALINVOICECREATED, SEPARATEINVOICE, INCLUDENOTACTIVRELCHARGES, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(12) + ")";
	}

	private static String getSQLUpdate() {
		// The ID is the last placeholder, after the eleven set columns.
		return "update CUSTOMERACTIVITIES set CUSTOMER_ID = ?, ACTIVITY_ID = ?, PROCESSBUSINESSUNIT_ID = ?, INVOICEBUSINESSUNIT_ID = ?, INVOICEFREQUENCY_ID = ?, CUTOFFDATE = ?, FINALINVOICECREATED = ?, SEPARATEINVOICE = ?, INCLUDENOTACTIVRELCHARGES = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERACTIVITIES_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// The for update clause locks the row while its user and timestamp are read.
		return "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERACTIVITIES where CUSTOMERACTIVITIES_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, so "CUTOFFDATE" or "SEPARATEINVOICE" also match the property
		// branches, whereas "CUSTOMERACTIVITIES_ID" matches nothing and throws.
		if (property.equalsIgnoreCase("ID"))
			return "CUSTOMERACTIVITIES_ID";
		else if (property.equalsIgnoreCase("customer"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("activity"))
			return "ACTIVITY_ID";
		else if (property.equalsIgnoreCase("processBusinessUnit"))
			return "PROCESSBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("invoiceBusinessUnit"))
			return "INVOICEBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("invoiceFrequency"))
			return "INVOICEFREQUENCY_ID";
		else if (property.equalsIgnoreCase("cutOffDate"))
			return "CUTOFFDATE";
		else if (property.equalsIgnoreCase("finalInvoiceCreated"))
			return "FINALINVOICECREATED";
		else if (property.equalsIgnoreCase("separateInvoice"))
			return "SEPARATEINVOICE";
		else if (property.equalsIgnoreCase("includeNotActivityRelCharges"))
			return "INCLUDENOTACTIVRELCHARGES";
		else if (property.equalsIgnoreCase("CUSTOMER_ID"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("ACTIVITY_ID"))
			return "ACTIVITY_ID";
		else if (property.equalsIgnoreCase("PROCESSBUSINESSUNIT_ID"))
			return "PROCESSBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("INVOICEBUSINESSUNIT_ID"))
			return "INVOICEBUSINESSUNIT_ID";
		else if (property.equalsIgnoreCase("INVOICEFREQUENCY_ID"))
			return "INVOICEFREQUENCY_ID";
		else if (property.equalsIgnoreCase("INCLUDENOTACTIVRELCHARGES"))
			return "INCLUDENOTACTIVRELCHARGES";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The condition (on CUSTOMERACTIVITIES as CA) for activities the business unit may calculate:
	 * it processes them itself or processes them internally for another business unit; binds the
	 * business unit twice.
	 */
	public static String getInternalCalcFilterForAllowedSql() {
		return "(CA.PROCESSBUSINESSUNIT_ID = ? or CA.INTERNALPROCESSINGBU_ID = ?)";
	}

	/**
	 * The process business unit of the customer's activity in the plant; -1 when the customer does
	 * not have the activity there.
	 */
	public long getProcessBUForCustomerActivityPlant(long customerID, long activityID, long plantID) throws ServerArchipelException {
		// Without an order by, if several rows match, the row chosen depends on the database; when
		// the plant has none, the result is -1.
		return selectLong("select CA.PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, BUSINESSUNIT BU"
				+ " where CA.CUSTOMER_ID = ? and CA.ACTIVITY_ID = ? and BU.BUSINESSUNIT_ID = CA.PROCESSBUSINESSUNIT_ID and BU.PLANT_ID = ?",
				customerID, activityID, plantID);
	}

	/**
	 * The process business unit of the customer's activity for the product's product group; -1
	 * when there is none.
	 */
	public long getProcessBUForProduct(long customerID, long productID) throws ServerArchipelException {
		// When several rows match, the order by makes the lowest CUSTOMERACTIVITIES_ID win.
		return selectLong("select CA.PROCESSBUSINESSUNIT_ID from CUSTOMERACTIVITIES CA, PRODUCT P, PRODUCTGROUP PG"
				+ " where CA.CUSTOMER_ID = ? and P.PRODUCT_ID = ? and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.ACTIVITY_ID = PG.ACTIVITY_ID"
				+ " order by CA.CUSTOMERACTIVITIES_ID", customerID, productID);
	}

	/**
	 * Whether the customer's activity is already invoiced by an invoice business unit other than
	 * the given one (an activity is invoiced by one business unit only); the row
	 * customerActivitiesID is left out.
	 */
	public boolean isInvoicedIntoOneInvBU(long customerID, long activityID, long invoiceBusinessUnitID, long customerActivitiesID)
			throws ServerArchipelException {
		// The result is true as soon as any row is found; rows with a NULL invoice business unit
		// never satisfy the <> test in SQL, so they are not counted.
		return selectLong("select CA.CUSTOMERACTIVITIES_ID from CUSTOMERACTIVITIES CA where CA.CUSTOMER_ID = ? and CA.ACTIVITY_ID = ?"
				+ " and CA.INVOICEBUSINESSUNIT_ID <> ? and CA.CUSTOMERACTIVITIES_ID <> ?", customerID, activityID, invoiceBusinessUnitID,
				customerActivitiesID) > -1;
	}

	/**
	 * Whether the activity can be invoiced together with the customer's other activities of the
	 * invoice business unit that are not invoiced separately: they must use the same invoice
	 * frequency and, when a cut-off date is given, the same cut-off date.
	 */
	public boolean isActivitiyPerCustomerCombinable(long customerID, long processBusinessUnitID, long activityID, long invoiceBusinessUnitID,
			long invoiceFrequencyID, Date cutOffDate) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The row being checked is excluded by its activity and process business unit pair,
			// not by its ID.
			stmt = con.prepareStatement("select CA.INVOICEFREQUENCY_ID, CA.CUTOFFDATE from CUSTOMERACTIVITIES CA"
					+ " where CA.CUSTOMER_ID = ? and CA.INVOICEBUSINESSUNIT_ID = ? and CA.SEPARATEINVOICE = 'N'"
					+ "   and not (CA.ACTIVITY_ID = ? and CA.PROCESSBUSINESSUNIT_ID = ?)");
			stmt.setLong(1, customerID);
			stmt.setLong(2, invoiceBusinessUnitID);
			stmt.setLong(3, activityID);
			stmt.setLong(4, processBusinessUnitID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// A NULL frequency reads as 0, so such a row blocks combining unless
				// invoiceFrequencyID is 0.
				if (rs.getLong(1) != invoiceFrequencyID)
					return false;
				Date otherCutOffDate = rs.getDate(2);
				// Dates are compared by day only, and a null on either side skips the check; for
				// example, a given date against a stored NULL still counts as combinable.
				if (cutOffDate != null && otherCutOffDate != null && !otherCutOffDate.toLocalDate().equals(cutOffDate.toLocalDate()))
					return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Returns true when no other row qualifies, and also after a handled exception if handle
		// returns.
		return true;
	}

	/**
	 * The customer's activities a web contact can be about.
	 */
	public List<CustomerActivities> getCustomerActivitiesForWebContact(WEBUser webUser, long customerID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Only the customer ID filters the rows; the webUser argument does not affect the query.
		sc.addCondition("customer", 1, customerID, SelectionCriteria.AND);
		return getCollection(sc);
	}

	/**
	 * The first column of the first row as a number; -1 when there is no row.
	 */
	private long selectLong(String sqlStatement, long... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			// JDBC parameters are 1-based, so values[0] binds to placeholder 1.
			for (int i = 0; i < values.length; i++)
				stmt.setLong(i + 1, values[i]);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Also returned when handle returns after an exception, so a failed query looks the same
		// as an empty result.
		return -1;
	}
}
