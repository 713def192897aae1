/*
 * Stores which special charges each customer has, as one CUSTOMERSPECIALCHARGE row per customer
 * and special charge with an optional tax group and business unit, and reads them back. create and
 * store both go through bindAndExecute, which fits the insert and the update given to the
 * constructor because both take their parameters in the same order. All reads share the SELECT
 * columns and readRows, whether through selection criteria, by customer or by special charge code.
 * Removal deletes the customer's prices for the charge before the charge row itself.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.CustomerSpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The special charges of the customers (CUSTOMERSPECIALCHARGE), one row per customer and special
 * charge; a CustomerSpecialCharge carries the ID of its special charge.
 */
@Repository
public class PDCustomerSpecialCharge extends PersistenceDelegate<CustomerSpecialCharge> {

	/**
	 * readRows reads the columns in this order; the first column, SPECIALCHARGE_ID, becomes the
	 * object's ID.
	 */
	private static final String SELECT = "select CSC.SPECIALCHARGE_ID, CSC.CUSTOMER_ID, CSC.TAXGROUP_ID, CSC.BUSINESSUNIT_ID, CSC.SYSTEMUSER_ID, CSC.TIMESTAMP "
			+ "from CUSTOMERSPECIALCHARGE CSC";

	public PDCustomerSpecialCharge() {
		// Both statements put CUSTOMER_ID and SPECIALCHARGE_ID last, so the insert and the update
		// bind the same six values in the same positions.
		super("insert into CUSTOMERSPECIALCHARGE (TAXGROUP_ID, BUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP, CUSTOMER_ID, SPECIALCHARGE_ID) values ("
					+ getParams(6) + ")",
			  "update CUSTOMERSPECIALCHARGE set TAXGROUP_ID = ?, BUSINESSUNIT_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
					+ "where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?",
			  null);
	}

	@Override
	public ArrayList<CustomerSpecialCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerSpecialCharge> al = null;
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by CSC.CUSTOMER_ID, CSC.SPECIALCHARGE_ID");
			// Bind variables are set only when there is a where clause, while the order by is
			// always appended.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// al stays null unless readRows completes, so if the query fails and the handler
			// returns, the caller gets null.
			al = readRows(rs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private ArrayList<CustomerSpecialCharge> readRows(ResultSet rs) throws SQLException {
		ArrayList<CustomerSpecialCharge> al = new ArrayList<CustomerSpecialCharge>();
		while (rs.next()) {
			int index = 1;
			CustomerSpecialCharge csc = new CustomerSpecialCharge(rs.getLong(index++));
			csc.setCustomer(new Customer(rs.getLong(index++)));
			long taxGroupID = rs.getLong(index++);
			// A NULL tax group or business unit gives null rather than an object with ID 0.
			csc.setTaxGroup(rs.wasNull() ? null : new TaxGroup(taxGroupID));
			long businessUnitID = rs.getLong(index++);
			csc.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
			csc.setSystemUserID(rs.getLong(index++));
			csc.setTimestamp(rs.getTimestamp(index));
			al.add(csc);
		}
		return al;
	}

	/**
	 * Not used: a customer special charge is found by its customer and special charge.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, CustomerSpecialCharge csc) throws Exception {
		// Throws an SQLException with vendor code 1403, the same code store raises when no row was
		// updated.
		throw new SQLException("", "", 1403);
	}

	@Override
	public long create(PreparedStatement stmt, CustomerSpecialCharge csc, long sysUserID) throws Exception {
		bindAndExecute(stmt, csc, sysUserID);
		// Returns 0 because the row has no generated ID of its own; it is identified by customer
		// and special charge.
		return 0;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerSpecialCharge csc, long sysUserID) throws Exception {
		// An update that matches no row, because the customer does not have this special charge,
		// raises vendor code 1403 instead of passing unnoticed.
		if (bindAndExecute(stmt, csc, sysUserID) == 0)
			throw new SQLException("", "", 1403);
	}

	private int bindAndExecute(PreparedStatement stmt, CustomerSpecialCharge csc, long sysUserID) throws SQLException {
		int index = 1;
		if (csc.getTaxGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, csc.getTaxGroup().getID());
		if (csc.getBusinessUnit() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, csc.getBusinessUnit().getID());
		// SYSTEMUSER_ID comes from the sysUserID parameter, and TIMESTAMP is the server's local
		// time at binding; neither is taken from the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// The customer must be set; a null customer throws NullPointerException here.
		stmt.setLong(index++, csc.getCustomer().getID());
		stmt.setLong(index, csc.getID());
		return stmt.executeUpdate();
	}

	/**
	 * The special charge with the code of the customer; null when the customer does not have it.
	 */
	public CustomerSpecialCharge getCustomerSpecialCharge(long customerID, String specialChargeCode) throws ServerArchipelException {
		ArrayList<CustomerSpecialCharge> al = select(SELECT + " join SPECIALCHARGE SC on SC.SPECIALCHARGE_ID = CSC.SPECIALCHARGE_ID "
				+ "where CSC.CUSTOMER_ID = ? and SC.CODE = ?", customerID, specialChargeCode);
		// There is no order by, so if several rows share the code, the first one the database
		// returns is taken.
		return al.isEmpty() ? null : al.get(0);
	}

	/**
	 * All special charges of the customer.
	 */
	public ArrayList<CustomerSpecialCharge> getCustomerSpecialCharges(long customerID) throws ServerArchipelException {
		return select(SELECT + " where CSC.CUSTOMER_ID = ? order by CSC.SPECIALCHARGE_ID", customerID);
	}

	private ArrayList<CustomerSpecialCharge> select(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			return readRows(rs);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// On failure, if handle returns, the caller gets an empty list, so
			// getCustomerSpecialCharge then returns null.
			return new ArrayList<CustomerSpecialCharge>();
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Whether the special charge is billed on an invoice line type of its own; with a customer ID
	 * (not -1) only when the customer has the special charge.
	 */
	public boolean hasSpecialInvoiceLineType(long customerID, long specialChargeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// customerID is bound both to the -1 test and to the exists subquery; with -1 the
			// subquery does not matter, and any customer passes.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from SPECIALCHARGE SC where SC.SPECIALCHARGE_ID = ? "
					+ "and SC.INVOICELINETYPE_ID is not null and (? = -1 or exists (select 1 from CUSTOMERSPECIALCHARGE CSC "
					+ "where CSC.CUSTOMER_ID = ? and CSC.SPECIALCHARGE_ID = SC.SPECIALCHARGE_ID))");
			stmt.setLong(1, specialChargeID);
			stmt.setLong(2, customerID);
			stmt.setLong(3, customerID);
			rs = stmt.executeQuery();
			// A count query always returns exactly one row, so the result of next is not checked.
			rs.next();
			return rs.getInt(1) > 0;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Deletes the special charge of the customer together with its prices.
	 */
	public void removeRecordsAndConnectedCharges(long customerID, long specialChargeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Prices are deleted before the customer's special charge row. Each statement is
			// closed and set to null inside the loop, so the finally block only closes one left
			// open by a failure.
			for (String table : new String[] { "CUSTOMERSPECIALCHARGEPRICE", "CUSTOMERSPECIALCHARGE" }) {
				stmt = Transaction.getConnection().prepareStatement("delete from " + table + " where CUSTOMER_ID = ? and SPECIALCHARGE_ID = ?");
				stmt.setLong(1, customerID);
				stmt.setLong(2, specialChargeID);
				stmt.executeUpdate();
				DbUtils.close(stmt);
				stmt = null;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
