/*
 * Inserts, updates and loads COSTCENTER rows for CostCenter objects and refuses listing through
 * the generic collection call. The constructor passes the insert, update and delete statements to
 * the base class and sets LOAD. bindValues fills the six data columns from a given start index, so
 * one method serves both the insert, where the ID comes first, and the update, where it comes
 * last.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CostCenter;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Cost centers of customers (table COSTCENTER): code, description and PO number; the other columns
 * keep their values on a store.
 */
@Repository
public class PDCostCenter extends PersistenceDelegate<CostCenter> {

	public PDCostCenter() {
		super("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE, DESCRIPTION, PONUMBER, SYSTEMUSER_ID, TIMESTAMP) values (" +
					getParams(7) + ")",
			  "update COSTCENTER set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, PONUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
					" where COSTCENTER_ID = ?",
			  "delete from COSTCENTER where COSTCENTER_ID = ?");
		// COSTCENTER_ID is not in this select list, so loadInfo reads the customer from column 1
		// through the timestamp at column 6.
		LOAD = "select CUSTOMER_ID, CODE, DESCRIPTION, PONUMBER, SYSTEMUSER_ID, TIMESTAMP from COSTCENTER where COSTCENTER_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, CostCenter costCenter, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "COSTCENTER");
		// Example: the ID goes to placeholder 1 and bindValues fills 2 to 7; in store, bindValues
		// fills 1 to 6 and returns 7 for the ID.
		stmt.setLong(1, id);
		bindValues(stmt, 2, costCenter, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CostCenter costCenter, long sysUserID) throws Exception {
		int index = bindValues(stmt, 1, costCenter, sysUserID);
		stmt.setLong(index, costCenter.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, CostCenter costCenter, long sysUserID) throws SQLException {
		// The cost center must have a customer set; a null customer fails here with a
		// NullPointerException before any SQL runs.
		stmt.setLong(index++, costCenter.getCustomer().getID());
		stmt.setString(index++, costCenter.getCode());
		stmt.setString(index++, costCenter.getDescription());
		stmt.setString(index++, costCenter.getPONumber());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CostCenter costCenter) throws Exception {
		stmt.setLong(1, costCenter.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the customer ID is read; none of the customer's other data is selected.
			costCenter.setCustomer(new Customer(rs.getLong(1)));
			costCenter.setCode(rs.getString(2));
			costCenter.setDescription(rs.getString(3));
			costCenter.setPONumber(rs.getString(4));
			costCenter.setSystemUserID(rs.getLong(5));
			costCenter.setTimestamp(rs.getTimestamp(6));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CostCenter> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Every call throws, whatever the criteria.
		throw new ServerArchipelException("Cost centers are read per customer (PDCostCenterRest)", "");
	}
}
