/*
 * Maps ContainerRent objects to CONTAINERRENT rows and keeps the open rents (RETURNDATE null) of
 * containers in step with container bills. Single rows take the same path as the other delegates:
 * inherited SQL strings set in the constructor, createOrStore for insert and update, and readRow
 * for reading. The bill-level methods run set-based SQL through the private helpers selectID and
 * execute, which bind their varargs in the order given. One method closes the open rents at other
 * bills for containers of a bill's type and distribution point. The other opens rents at the bill
 * for those containers, both dated through startOf.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.customer.containerbilling.ContainerRent;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The rents of containers at customers (CONTAINERRENT): from delivery to return, billed by a container
 * bill (FROMPACKINGNOTE Y: started by a delivery, N: by the start of rent for the containers on site).
 */
@Repository
public class PDContainerRent extends PersistenceDelegate<ContainerRent> {

	/**
	 * readRow depends on this column order: the ID first, then eight columns from index 2.
	 */
	private static final String SELECT = "select CONTAINERRENT_ID, CONTAINER_ID, CONTAINERBILLPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, RETURNDATE, FROMPACKINGNOTE, SYSTEMUSER_ID, TIMESTAMP from CONTAINERRENT ";

	public PDContainerRent() {
		CREATE = "insert into CONTAINERRENT (CONTAINERRENT_ID, CONTAINER_ID, CONTAINERBILLPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, RETURNDATE, FROMPACKINGNOTE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		STORE = "update CONTAINERRENT set CONTAINER_ID = ?, CONTAINERBILLPERCUSTOMER_ID = ?, DISTRIBUTIONPOINT_ID = ?, DELIVERYDATE = ?, RETURNDATE = ?, FROMPACKINGNOTE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTAINERRENT_ID = ?";
		REMOVE = "delete from CONTAINERRENT where CONTAINERRENT_ID = ?";
		LOAD = SELECT + " where CONTAINERRENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTAINERRENT where CONTAINERRENT_ID = ? for update";
	}

	@Override
	public ArrayList<ContainerRent> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContainerRent> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement += " where " + sqlWhere;
			// Ordering by delivery date then ID makes the last element the rent with the latest
			// delivery date, ties going to the highest ID;
			// getPreviousContainerRentWithNoReturnDate relies on this.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement + " order by DELIVERYDATE, CONTAINERRENT_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContainerRent containerRent = new ContainerRent(rs.getLong(1));
				readRow(rs, containerRent, 2);
				al.add(containerRent);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, ContainerRent containerRent) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, containerRent.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, containerRent, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of SELECT; returns the next index.
	 */
	int readRow(ResultSet rs, ContainerRent containerRent, int index) throws SQLException {
		// getLong yields 0 for SQL NULL, so wasNull decides between null and an ID-only object.
		// The eight reads move index from 2 to 10.
		long containerID = rs.getLong(index++);
		containerRent.setContainer(rs.wasNull() ? null : new Container(containerID));
		long containerBillPerCustomerID = rs.getLong(index++);
		containerRent.setContainerBillPerCustomer(rs.wasNull() ? null : new ContainerBillPerCustomer(containerBillPerCustomerID));
		containerRent.setDistributionPointID(rs.getLong(index++));
		containerRent.setDeliveryDate(rs.getDate(index++));
		containerRent.setReturnDate(rs.getDate(index++));
		// Only the exact string "Y" counts as true; NULL, "N" or any other value reads as false.
		containerRent.setFromPackingNote("Y".equals(rs.getString(index++)));
		containerRent.setSystemUserID(rs.getLong(index++));
		containerRent.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * On create there are nine parameters with the ID first, and the new ID is also set on the
	 * object. On store the eight data values take parameters 1 to 8 and the ID takes 9. TIMESTAMP
	 * always gets the current time. Returns 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, ContainerRent containerRent, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CONTAINERRENT");
			containerRent.setID(id);
			stmt.setLong(index++, id);
		}
		if (containerRent.getContainer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, containerRent.getContainer().getID());
		if (containerRent.getContainerBillPerCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, containerRent.getContainerBillPerCustomer().getID());
		stmt.setLong(index++, containerRent.getDistributionPointID());
		stmt.setDate(index++, containerRent.getDeliveryDate());
		stmt.setDate(index++, containerRent.getReturnDate());
		// Written as "Y" or "N", which is the only pair readRow maps back to true and false.
		stmt.setString(index++, containerRent.isFromPackingNote() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, containerRent.getID());
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	protected long create(PreparedStatement stmt, ContainerRent po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, ContainerRent po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private PDContainerBillPerCustomer pdContainerBillPerCustomer;

	/**
	 * The open rent (no return date) of the container, the latest one; only one started by a
	 * delivery with fromPackingNote. Null when there is none.
	 */
	public ContainerRent getPreviousContainerRentWithNoReturnDate(long containerID, boolean fromPackingNote) throws ServerArchipelException {
		// Filters on the container, an empty return date and, when fromPackingNote is set,
		// FROMPACKINGNOTE "Y". Without the flag, open rents of both kinds qualify.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONTAINER_ID", 1, containerID, SelectionCriteria.AND);
		sc.addCondition("RETURNDATE", 13, null, SelectionCriteria.AND);
		if (fromPackingNote)
			sc.addCondition("FROMPACKINGNOTE", 1, "Y", SelectionCriteria.AND);
		ArrayList<ContainerRent> rents = getCollection(sc);
		if (rents.isEmpty())
			return null;
		// getCollection sorts by delivery date then ID, so the last element is the most recent
		// open rent.
		ContainerRent rent = rents.get(rents.size() - 1);
		if (rent.getContainerBillPerCustomer() != null)
			pdContainerBillPerCustomer.loadInfo(rent.getContainerBillPerCustomer());
		return rent;
	}

	/**
	 * Stores the rent as the open rent of its container at its bill started on its delivery date
	 * (started by a delivery), or inserts it when there is none.
	 */
	public void createOrUpdateContainerRent(ContainerRent containerRent) throws ServerArchipelException {
		// This overwrites the flag on the caller's object, so the row is written as started by a
		// delivery.
		containerRent.setFromPackingNote(true);
		// Container, bill and delivery date must be set on the rent, because all three feed the
		// lookup. selectID returns -1 when no open rent matches, which leads to the insert.
		long id = selectID("select CONTAINERRENT_ID from CONTAINERRENT where CONTAINER_ID = ? and CONTAINERBILLPERCUSTOMER_ID = ? and DELIVERYDATE = ?"
				+ " and RETURNDATE is null", containerRent.getContainer().getID(), containerRent.getContainerBillPerCustomer().getID(), containerRent.getDeliveryDate());
		if (id > 0) {
			containerRent.setID(id);
			store(containerRent);
		} else {
			create(containerRent);
		}
	}

	/**
	 * Deletes the last rent of the container made today.
	 */
	public void deleteLastRecordFromTodayForContainer(long containerID) throws ServerArchipelException {
		// The rows written by this class carry their write time in TIMESTAMP, so a rent written
		// today is found even when its delivery date is older. With no such row, max() gives one
		// NULL row, which selectID turns into -1, and nothing is removed.
		long id = selectID("select max(CONTAINERRENT_ID) from CONTAINERRENT where CONTAINER_ID = ? and TIMESTAMP >= ?", containerID,
				Timestamp.valueOf(LocalDate.now().atStartOfDay()));
		if (id > 0)
			remove(id);
	}

	public void updateContainerRentReturnDate(long containerRentID, Date returnDate) throws ServerArchipelException {
		updateColumn("CONTAINERRENT", "RETURNDATE", containerRentID, returnDate);
	}

	/**
	 * When rent starts for the containers on site of the bill: the open rents of those containers
	 * at another bill end the day before the bill starts.
	 */
	public void updateContainerRentWhenStartingRentForOnSiteContainers(ContainerBillPerCustomer bill) throws ServerArchipelException {
		// Only rents still open at another bill are closed, and only for containers whose
		// CONTAINER row has the bill's distribution point and container type. Example: a bill
		// starting on day D gives each such rent RETURNDATE D minus one day; with no start date,
		// the day before today. The values bind as return date, user, time, bill ID, distribution
		// point, container type.
		execute("update CONTAINERRENT set RETURNDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where RETURNDATE is null and CONTAINERBILLPERCUSTOMER_ID <> ?"
				+ " and CONTAINER_ID in (select C.CONTAINER_ID from CONTAINER C where C.DISTRIBUTIONPOINT_ID = ? and C.CONTAINERTYPE_ID = ?)",
				Date.valueOf(startOf(bill).toLocalDate().minusDays(1)), getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), bill.getID(),
				bill.getDistributionPointID(), bill.getContainerType().getID());
	}

	/**
	 * Starts rent at the bill, from its start date, for the containers of its type at its
	 * distribution point that have no open rent at it.
	 */
	public void startRentForContainersOnSite(ContainerBillPerCustomer bill) throws ServerArchipelException {
		// IDs come from SEQ_CONTAINERRENT per inserted row. The not exists guard skips containers
		// that already have an open rent at this bill, so a second call adds no duplicates. The
		// seven values bind as bill ID, start date, user, time, distribution point, container
		// type, then the bill ID again for the guard.
		execute("insert into CONTAINERRENT (CONTAINERRENT_ID, CONTAINER_ID, CONTAINERBILLPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, RETURNDATE,"
				+ " FROMPACKINGNOTE, SYSTEMUSER_ID, TIMESTAMP) select SEQ_CONTAINERRENT.NEXTVAL, C.CONTAINER_ID, ?, C.DISTRIBUTIONPOINT_ID, ?, null, 'N', ?, ?"
				+ " from CONTAINER C where C.DISTRIBUTIONPOINT_ID = ? and C.CONTAINERTYPE_ID = ? and not exists (select 1 from CONTAINERRENT R"
				+ " where R.CONTAINER_ID = C.CONTAINER_ID and R.CONTAINERBILLPERCUSTOMER_ID = ? and R.RETURNDATE is null)",
				bill.getID(), startOf(bill), getSysUserID(), Timestamp.valueOf(LocalDateTime.now()), bill.getDistributionPointID(),
				bill.getContainerType().getID(), bill.getID());
	}

	private static Date startOf(ContainerBillPerCustomer bill) {
		// A bill with no start date is treated as starting today.
		return bill.getStartDate() != null ? bill.getStartDate() : Date.valueOf(LocalDate.now());
	}

	/**
	 * Reads column 1 of the first row only. Returns -1 when there is no row or the value is NULL.
	 */
	private static long selectID(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			for (Object value : values)
				stmt.setObject(index++, value);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				if (!rs.wasNull())
					return id;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * Runs one insert, update or delete; the affected row count is not used.
	 */
	private static void execute(String sql, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			int index = 1;
			for (Object value : values)
				stmt.setObject(index++, value);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
