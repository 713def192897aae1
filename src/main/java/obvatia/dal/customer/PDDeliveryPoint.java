/*
 * Maps delivery points between the DELIVERYPOINT table and DeliveryPoint objects. The constructor
 * takes all SQL from the static builders at the bottom, whose column lists share one order.
 * readRow reads in that order and createOrStore binds in it, so a new column must go into all of
 * them at the same position. getCollection and getOnlyUniqueDeliveryPoint select with the same
 * list, and getDBColumnByProperty turns property names into columns.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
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

@Repository
public class PDDeliveryPoint extends PersistenceDelegate<DeliveryPoint> {

	public PDDeliveryPoint() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<DeliveryPoint> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null until the query has run: if the handler returns after an earlier failure, the
		// method returns null; after a later failure it returns the rows read so far.
		ArrayList<DeliveryPoint> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			// Results are sorted by CODE, and criteria are bound only when a where clause was
			// built.
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<DeliveryPoint>();
			while (rs.next()) {
				DeliveryPoint deliveryPoint = new DeliveryPoint(rs.getLong(1));
				readRow(rs, deliveryPoint, 2);
				al.add(deliveryPoint);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryPoint deliveryPoint) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, deliveryPoint.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, deliveryPoint, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, DeliveryPoint deliveryPoint, int index) throws SQLException {
		long customerID = rs.getLong(index++);
		// A NULL CUSTOMER_ID becomes null through wasNull, instead of the Customer with ID 0 that
		// getLong alone would give.
		deliveryPoint.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		deliveryPoint.setCode(rs.getString(index++));
		deliveryPoint.setDescription(rs.getString(index++));
		// Any value other than 'Y', NULL included, reads as inactive.
		deliveryPoint.setActive("Y".equals(rs.getString(index++)));
		deliveryPoint.setSystemUserID(rs.getLong(index++));
		deliveryPoint.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, DeliveryPoint deliveryPoint, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// A failure to get the next ID is rethrown as an SQLException with a message from
				// the resource bundle, keeping the method's declared exception type.
				id = getTableNextID(Transaction.getConnection(), "DELIVERYPOINT");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			deliveryPoint.setID(id);
			stmt.setLong(index++, id);
		}
		if (deliveryPoint.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, deliveryPoint.getCustomer().getID());
		stmt.setString(index++, deliveryPoint.getCode());
		stmt.setString(index++, deliveryPoint.getDescription());
		// Written as 'Y' or 'N', the values readRow tests for.
		stmt.setString(index++, deliveryPoint.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, deliveryPoint.getID());
		int rows = stmt.executeUpdate();
		// An update that changes no row fails with vendor code 1403; on insert the returned ID is
		// the one from getTableNextID.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryPoint po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryPoint po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from DELIVERYPOINT";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where DELIVERYPOINT_ID = ?";
	}

	private static String getSQLInsert() {
		// Seven columns for seven placeholders; insert and update list the same fields in the same
		// order, with the ID first in the insert and last in the update.
		return "insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
	}

	private static String getSQLUpdate() {
		return "update DELIVERYPOINT set CUSTOMER_ID = ?, CODE = ?, DESCRIPTION = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYPOINT_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from DELIVERYPOINT where DELIVERYPOINT_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		// FOR UPDATE locks the row for the rest of the transaction.
		return "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYPOINT where DELIVERYPOINT_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, so 'Code' and 'CODE' both give CODE, and both the property
		// 'customer' and the column name CUSTOMER_ID give CUSTOMER_ID. A null property throws
		// NullPointerException; an unknown one throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "DELIVERYPOINT_ID";
		else if (property.equalsIgnoreCase("customer"))
			return "CUSTOMER_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("description"))
			return "DESCRIPTION";
		else if (property.equalsIgnoreCase("active"))
			return "ACTIVE";
		else if (property.equalsIgnoreCase("CUSTOMER_ID"))
			return "CUSTOMER_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The customer's delivery point when it has exactly one active delivery point; null otherwise.
	 */
	public DeliveryPoint getOnlyUniqueDeliveryPoint(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		DeliveryPoint deliveryPoint = null;
		try {
			// Only the customer's active rows are read, with no ordering.
			stmt = con.prepareStatement(getSQLSelectAll() + " where CUSTOMER_ID = ? and ACTIVE = 'Y'");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				deliveryPoint = new DeliveryPoint(rs.getLong(1));
				readRow(rs, deliveryPoint, 2);
				// A second row means the point is not unique, so the first is dropped. Two active
				// points give null, one gives that point, and none gives null.
				if (rs.next())
					deliveryPoint = null;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return deliveryPoint;
	}
}
