/*
 * Maps ContainerCharge objects to CONTAINERCHARGE rows over the transaction's connection, and
 * finds the open delivery charge of a container. The constructor fills the inherited SQL strings.
 * Create and store both run through createOrStore, whose binding order follows the column lists of
 * those strings. Each query fills objects with readRow from the second column on. The one custom
 * query sits in openDelivery, which serves both public lookups: one returns only the charge ID,
 * the other the charge with its bill loaded.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.customer.containerbilling.ContainerCharge;
import obvatia.bl.delivery.Container;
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
 * The charges for containers at customers (CONTAINERCHARGE): TYPE 1 delivery, 2 return.
 */
@Repository
public class PDContainerCharge extends PersistenceDelegate<ContainerCharge> {

	/**
	 * The column order here is what readRow follows: the ID first, then the seven columns it reads
	 * from index 2. Changing one without the other misaligns every read.
	 */
	private static final String SELECT = "select CONTAINERCHARGE_ID, CONTAINER_ID, CONTAINERBILLPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, TYPE, CHARGECREATEDDATE, SYSTEMUSER_ID, TIMESTAMP from CONTAINERCHARGE ";

	public PDContainerCharge() {
		// CREATE and STORE list the same seven data columns in the same order, and createOrStore
		// relies on that: the insert binds the ID first, the update binds it last for its where
		// clause.
		CREATE = "insert into CONTAINERCHARGE (CONTAINERCHARGE_ID, CONTAINER_ID, CONTAINERBILLPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, TYPE, CHARGECREATEDDATE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(8) + ")";
		STORE = "update CONTAINERCHARGE set CONTAINER_ID = ?, CONTAINERBILLPERCUSTOMER_ID = ?, DISTRIBUTIONPOINT_ID = ?, TYPE = ?, CHARGECREATEDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINERCHARGE_ID = ?";
		REMOVE = "delete from CONTAINERCHARGE where CONTAINERCHARGE_ID = ?";
		LOAD = SELECT + " where CONTAINERCHARGE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINERCHARGE where CONTAINERCHARGE_ID = ? for update";
	}

	@Override
	public ArrayList<ContainerCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContainerCharge> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by CHARGECREATEDDATE, CONTAINERCHARGE_ID");
			// Values are bound only when a where clause was added, since the bare SELECT has no
			// placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContainerCharge containerCharge = new ContainerCharge(rs.getLong(1));
				readRow(rs, containerCharge, 2);
				al.add(containerCharge);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ContainerCharge containerCharge) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, containerCharge.getID());
			rs = stmt.executeQuery();
			// An ID with no row is reported as an SQLException, so the object is not left with
			// unread fields.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, containerCharge, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, ContainerCharge containerCharge, int index) throws SQLException {
		// getLong yields 0 for SQL NULL, so wasNull decides between a null reference and an
		// ID-only Container. The distribution point and type below have no such check and read
		// NULL as 0.
		long containerID = rs.getLong(index++);
		containerCharge.setContainer(rs.wasNull() ? null : new Container(containerID));
		long containerBillPerCustomerID = rs.getLong(index++);
		containerCharge.setContainerBillPerCustomer(rs.wasNull() ? null : new ContainerBillPerCustomer(containerBillPerCustomerID));
		containerCharge.setDistributionPointID(rs.getLong(index++));
		containerCharge.setType(rs.getInt(index++));
		containerCharge.setChargeCreatedDate(rs.getDate(index++));
		containerCharge.setSystemUserID(rs.getLong(index++));
		containerCharge.setTimestamp(rs.getTimestamp(index++));
		// Starting at 2, the seven reads leave index at 9, one past TIMESTAMP.
		return index;
	}

	/**
	 * On create, the new ID from getTableNextID is also written back to the object. On store, the
	 * data values take parameters 1 to 7 and the ID takes 8. TIMESTAMP gets the current time and
	 * SYSTEMUSER_ID gets sysUserID, whatever the object holds. Returns the new ID, or 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, ContainerCharge containerCharge, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTAINERCHARGE");
			containerCharge.setID(id);
			stmt.setLong(index++, id);
		}
		// Null references are bound as SQL NULL, so the foreign key columns stay empty instead of
		// holding 0.
		if (containerCharge.getContainer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, containerCharge.getContainer().getID());
		if (containerCharge.getContainerBillPerCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, containerCharge.getContainerBillPerCustomer().getID());
		stmt.setLong(index++, containerCharge.getDistributionPointID());
		stmt.setInt(index++, containerCharge.getType());
		stmt.setDate(index++, containerCharge.getChargeCreatedDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, containerCharge.getID());
		int rows = stmt.executeUpdate();
		// An update that touched no row means the ID is not in the table, which is raised as an
		// SQLException.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, ContainerCharge po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, ContainerCharge po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private PDContainerBillPerCustomer pdContainerBillPerCustomer;

	/**
	 * The delivery charge of the container with no return charge after it, the latest one, of the
	 * bill when given (0 or less: any bill); -1 when there is none.
	 */
	public long getContainerChargeIDForNotYetDeliveredContainer(long containerID, long containerBillPerCustomerID) throws ServerArchipelException {
		ContainerCharge charge = openDelivery(containerID, containerBillPerCustomerID);
		return charge == null ? -1 : charge.getID();
	}

	/**
	 * The delivery charge of the container with no return charge after it, with its bill loaded;
	 * null when there is none.
	 */
	public ContainerCharge getPreviousContainerDeliveryWithNoReturn(long containerID, boolean fromPackingNote) throws ServerArchipelException {
		// Passing -1 drops the bill filter, so the latest open delivery at any bill is found. Only
		// the bill is loaded further; the container stays an ID-only object.
		ContainerCharge charge = openDelivery(containerID, -1);
		if (charge != null && charge.getContainerBillPerCustomer() != null)
			pdContainerBillPerCustomer.loadInfo(charge.getContainerBillPerCustomer());
		return charge;
	}

	private ContainerCharge openDelivery(long containerID, long containerBillPerCustomerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A delivery (TYPE 1) is dropped when the same container has any return (TYPE 2) with
			// a higher ID, at any bill, and descending ID order puts the latest remaining delivery
			// first. Example: charges 10 delivery, 12 return, 15 delivery leave only 15. Parameter
			// 2 is bound only when the bill fragment was added, so placeholders and values stay
			// aligned.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CONTAINER_ID = ? and TYPE = 1"
					+ (containerBillPerCustomerID > 0 ? " and CONTAINERBILLPERCUSTOMER_ID = ?" : "")
					+ " and not exists (select 1 from CONTAINERCHARGE R where R.CONTAINER_ID = CONTAINERCHARGE.CONTAINER_ID and R.TYPE = 2"
					+ " and R.CONTAINERCHARGE_ID > CONTAINERCHARGE.CONTAINERCHARGE_ID) order by CONTAINERCHARGE_ID desc");
			stmt.setLong(1, containerID);
			if (containerBillPerCustomerID > 0)
				stmt.setLong(2, containerBillPerCustomerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				ContainerCharge charge = new ContainerCharge(rs.getLong(1));
				readRow(rs, charge, 2);
				return charge;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}
