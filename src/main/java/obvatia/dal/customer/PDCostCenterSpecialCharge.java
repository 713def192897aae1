/*
 * Lists, loads, inserts, updates and deletes COSTCENTERSPECIALCHARGE rows, each holding a cost
 * center, a customer and a special charge reference. SELECT is shared by the single-row load and
 * the criteria list, and readRow maps its columns after the ID. createOrStore binds both the
 * insert, with the ID first, and the update, with the ID last. getCostCenterSpecialCharges builds
 * on getCollection and then loads each special charge, while removeCostCenterSpecialCharge deletes
 * only when the row belongs to the given cost center and customer.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CostCenterSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The special charges charged to the cost centers of customers (COSTCENTERSPECIALCHARGE).
 */
@Repository
public class PDCostCenterSpecialCharge extends PersistenceDelegate<CostCenterSpecialCharge> {

	private static final String SELECT = "select COSTCENTERSPECIALCHARGE_ID, COSTCENTER_ID, CUSTOMER_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP from COSTCENTERSPECIALCHARGE ";

	public PDCostCenterSpecialCharge() {
		CREATE = "insert into COSTCENTERSPECIALCHARGE (COSTCENTERSPECIALCHARGE_ID, COSTCENTER_ID, CUSTOMER_ID, SPECIALCHARGE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update COSTCENTERSPECIALCHARGE set COSTCENTER_ID = ?, CUSTOMER_ID = ?, SPECIALCHARGE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COSTCENTERSPECIALCHARGE_ID = ?";
		REMOVE = "delete from COSTCENTERSPECIALCHARGE where COSTCENTERSPECIALCHARGE_ID = ?";
		LOAD = SELECT + " where COSTCENTERSPECIALCHARGE_ID = ?";
		// Locks the row with for update while selecting its audit columns.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COSTCENTERSPECIALCHARGE where COSTCENTERSPECIALCHARGE_ID = ? for update";
	}

	@Override
	public ArrayList<CostCenterSpecialCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CostCenterSpecialCharge> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Rows are sorted by their ID; with no criteria every row of the table is returned.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by COSTCENTERSPECIALCHARGE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				CostCenterSpecialCharge costCenterSpecialCharge = new CostCenterSpecialCharge(rs.getLong(1));
				readRow(rs, costCenterSpecialCharge, 2);
				al.add(costCenterSpecialCharge);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, CostCenterSpecialCharge costCenterSpecialCharge) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, costCenterSpecialCharge.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, costCenterSpecialCharge, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, CostCenterSpecialCharge costCenterSpecialCharge, int index) throws SQLException {
		// Each foreign key is checked with wasNull because getLong returns 0 for NULL, which would
		// otherwise become an object with ID 0. From index 2 it reads cost center at 2, customer
		// at 3, special charge at 4, user at 5 and timestamp at 6, and returns 7.
		long costCenterID = rs.getLong(index++);
		costCenterSpecialCharge.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		long customerID = rs.getLong(index++);
		costCenterSpecialCharge.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long specialChargeID = rs.getLong(index++);
		costCenterSpecialCharge.setSpecialCharge(rs.wasNull() ? null : new SpecialCharge(specialChargeID));
		costCenterSpecialCharge.setSystemUserID(rs.getLong(index++));
		costCenterSpecialCharge.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	private long createOrStore(PreparedStatement stmt, CostCenterSpecialCharge costCenterSpecialCharge, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		// Example: on create the ID is placeholder 1 and the timestamp is 6; on store the cost
		// center is 1, the timestamp is 5 and the ID is 6, matching STORE's where clause.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "COSTCENTERSPECIALCHARGE");
			costCenterSpecialCharge.setID(id);
			stmt.setLong(index++, id);
		}
		// A missing reference is written as NUMERIC NULL.
		if (costCenterSpecialCharge.getCostCenter() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, costCenterSpecialCharge.getCostCenter().getID());
		if (costCenterSpecialCharge.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, costCenterSpecialCharge.getCustomer().getID());
		if (costCenterSpecialCharge.getSpecialCharge() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, costCenterSpecialCharge.getSpecialCharge().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, costCenterSpecialCharge.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row means the ID is gone and raises an SQLException; the row
		// count of an insert is not checked.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, CostCenterSpecialCharge po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, CostCenterSpecialCharge po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The special charges of the cost center, each with its special charge loaded.
	 */
	public ArrayList<CostCenterSpecialCharge> getCostCenterSpecialCharges(long costCenterID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The criteria match on COSTCENTER_ID, so the rows come back from getCollection in ID
		// order.
		sc.addCondition("COSTCENTER_ID", 1, costCenterID, SelectionCriteria.AND);
		ArrayList<CostCenterSpecialCharge> charges = getCollection(sc);
		for (CostCenterSpecialCharge charge : charges) {
			// Rows without a special charge are kept but not loaded; each other row's
			// SpecialCharge object is passed to genericLoadInfo, one call per row, and stays in
			// the list.
			if (charge.getSpecialCharge() != null)
				genericLoadInfo(charge.getSpecialCharge());
		}
		return charges;
	}

	/**
	 * Removes the special charge from the cost center of the customer.
	 */
	public void removeCostCenterSpecialCharge(long costCenterID, long customerID, long costCenterSpecialChargeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// All three IDs must match, so an ID belonging to another cost center or customer
			// deletes nothing.
			stmt = Transaction.getConnection().prepareStatement("delete from COSTCENTERSPECIALCHARGE where COSTCENTERSPECIALCHARGE_ID = ? and COSTCENTER_ID = ? and CUSTOMER_ID = ?");
			stmt.setLong(1, costCenterSpecialChargeID);
			stmt.setLong(2, costCenterID);
			stmt.setLong(3, customerID);
			// Deleting nothing is turned into an SQLException, which goes to
			// ExceptionHandlerServer.handle like any other error.
			if (stmt.executeUpdate() == 0)
				throw new SQLException("", "", 1403);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
