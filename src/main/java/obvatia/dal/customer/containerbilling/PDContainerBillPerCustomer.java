/*
 * Reads and writes container bills for the CONTAINERBILLPERCUSTOMER table. The constructor fills
 * the statement texts inherited from PersistenceDelegate, and the overridden create, store and
 * loadInfo bind values into a statement they are given. getCollection and loadInfo both read rows
 * with readRow, so the SELECT column order is shared between them. createOrStore serves both
 * insert and update and differs only in where the ID goes.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.delivery.ContainerType;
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
 * The container bills of customers (CONTAINERBILLPERCUSTOMER): the billing of the containers of a type
 * at a distribution point of a customer, from a start to an end date.
 */
@Repository
public class PDContainerBillPerCustomer extends PersistenceDelegate<ContainerBillPerCustomer> {

	/**
	 * readRow depends on this column order: the ID is column 1 and the other fields start at 2.
	 */
	private static final String SELECT = "select CONTAINERBILLPERCUSTOMER_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, CONTAINERTYPE_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP from CONTAINERBILLPERCUSTOMER ";

	public PDContainerBillPerCustomer() {
		// CREATE binds the ID first and STORE binds it last. createOrStore follows both orders
		// with a single running index.
		CREATE = "insert into CONTAINERBILLPERCUSTOMER (CONTAINERBILLPERCUSTOMER_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, CONTAINERTYPE_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update CONTAINERBILLPERCUSTOMER set CUSTOMER_ID = ?, DISTRIBUTIONPOINT_ID = ?, CONTAINERTYPE_ID = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINERBILLPERCUSTOMER_ID = ?";
		REMOVE = "delete from CONTAINERBILLPERCUSTOMER where CONTAINERBILLPERCUSTOMER_ID = ?";
		LOAD = SELECT + " where CONTAINERBILLPERCUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINERBILLPERCUSTOMER where CONTAINERBILLPERCUSTOMER_ID = ? for update";
	}

	@Override
	public ArrayList<ContainerBillPerCustomer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContainerBillPerCustomer> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			// A null where clause means no filter, so values are bound only when a clause was
			// added.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by STARTDATE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContainerBillPerCustomer containerBillPerCustomer = new ContainerBillPerCustomer(rs.getLong(1));
				readRow(rs, containerBillPerCustomer, 2);
				al.add(containerBillPerCustomer);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ContainerBillPerCustomer containerBillPerCustomer) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, containerBillPerCustomer.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, containerBillPerCustomer, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, ContainerBillPerCustomer containerBillPerCustomer, int index) throws SQLException {
		long customerID = rs.getLong(index++);
		// wasNull turns a null customer or container type into null instead of an object with ID
		// 0. The distribution point is read as a plain long, so a null becomes 0.
		containerBillPerCustomer.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		containerBillPerCustomer.setDistributionPointID(rs.getLong(index++));
		long containerTypeID = rs.getLong(index++);
		containerBillPerCustomer.setContainerType(rs.wasNull() ? null : new ContainerType(containerTypeID));
		containerBillPerCustomer.setStartDate(rs.getDate(index++));
		containerBillPerCustomer.setEndDate(rs.getDate(index++));
		containerBillPerCustomer.setSystemUserID(rs.getLong(index++));
		containerBillPerCustomer.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * For a create, the ID is placeholder 1 and the timestamp is 8. For a store, the customer is
	 * 1, the timestamp is 7 and the ID is 8. The new ID is set on the object before the insert
	 * runs, and a store returns 0.
	 */
	private long createOrStore(PreparedStatement stmt, ContainerBillPerCustomer containerBillPerCustomer, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTAINERBILLPERCUSTOMER");
			containerBillPerCustomer.setID(id);
			stmt.setLong(index++, id);
		}
		if (containerBillPerCustomer.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, containerBillPerCustomer.getCustomer().getID());
		stmt.setLong(index++, containerBillPerCustomer.getDistributionPointID());
		if (containerBillPerCustomer.getContainerType() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, containerBillPerCustomer.getContainerType().getID());
		stmt.setDate(index++, containerBillPerCustomer.getStartDate());
		stmt.setDate(index++, containerBillPerCustomer.getEndDate());
		stmt.setLong(index++, sysUserID);
		// The time written comes from the clock, not from the object, and the object's own user
		// and timestamp are not changed here.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, containerBillPerCustomer.getID());
		int rows = stmt.executeUpdate();
		// Only an update is checked for a row count. Zero rows means the bill no longer exists.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, ContainerBillPerCustomer po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, ContainerBillPerCustomer po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The container bill of the distribution point for the container type active on the date; -1
	 * when there is none.
	 */
	public long getActiveContainerBillPerCustomerIDForDistributionPoint(long distributionPointID, long containerTypeID, Date date)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A null STARTDATE counts as already started and a null ENDDATE as open. When several
			// bills match, only the first row in descending start order is returned.
			stmt = Transaction.getConnection().prepareStatement("select CONTAINERBILLPERCUSTOMER_ID from CONTAINERBILLPERCUSTOMER"
					+ " where DISTRIBUTIONPOINT_ID = ? and CONTAINERTYPE_ID = ? and nvl(STARTDATE, ?) <= ? and (ENDDATE is null or ENDDATE >= ?)"
					+ " order by STARTDATE desc");
			stmt.setLong(1, distributionPointID);
			stmt.setLong(2, containerTypeID);
			stmt.setDate(3, date);
			stmt.setDate(4, date);
			stmt.setDate(5, date);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}
}
