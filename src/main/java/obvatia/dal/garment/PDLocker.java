/*
 * Persists lockers, each belonging to a customer and optionally to a delivery point, identified by
 * bank and locker strings with a remark and an active flag. create and store share createOrStore,
 * and the readers share readRow, which starts after the ID. getLocker looks up one locker by its
 * natural key, treating a missing bank and a missing delivery point as values to match.
 * getLockerDataForGA copies the active lockers of a customer into GALockerDTO objects by column
 * position.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.ga.GALockerDTO;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for the LOCKER table.
 */
@Repository
public class PDLocker extends PersistenceDelegate<Locker> {

	/**
	 * No trailing space: every statement built from SELECT appends " where" with a leading space.
	 * The positions read in getLockerDataForGA rely on this column order.
	 */
	private static final String SELECT = "select LOCKER_ID, CUSTOMER_ID, DELIVERYPOINT_ID, BANK, LOCKER, REMARK, ACTIVE, SYSTEMUSER_ID, TIMESTAMP from LOCKER";

	public PDLocker() {
		// The base constructor receives insert, update and delete, while LOAD reuses SELECT with
		// an ID condition.
		super("insert into LOCKER (LOCKER_ID, CUSTOMER_ID, DELIVERYPOINT_ID, BANK, LOCKER, REMARK, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")",
			  "update LOCKER set CUSTOMER_ID = ?, DELIVERYPOINT_ID = ?, BANK = ?, LOCKER = ?, REMARK = ?, ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOCKER_ID = ?",
			  "delete from LOCKER where LOCKER_ID = ?");
		LOAD = SELECT + " where LOCKER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LOCKER where LOCKER_ID = ? for update";
	}

	@Override
	public ArrayList<Locker> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays null if the handler returns after an exception raised before the query ran.
		ArrayList<Locker> al = null;
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by LOCKER_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<Locker>();
			while (rs.next()) {
				Locker po = new Locker(rs.getLong(1));
				readRow(rs, po, 2);
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Locker po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Starts at the column after the ID. NULL customer or delivery point IDs, detected with
	 * wasNull, become null references.
	 */
	private void readRow(ResultSet rs, Locker po, int index) throws SQLException {
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long deliveryPointID = rs.getLong(index++);
		po.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(deliveryPointID));
		po.setBank(rs.getString(index++));
		po.setLocker(rs.getString(index++));
		po.setRemark(rs.getString(index++));
		po.setActive("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, Locker po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Locker po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private long createOrStore(PreparedStatement stmt, Locker po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "LOCKER");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		// A missing object and an ID of 0 or less are both stored as NULL; the delivery point
		// below is handled the same way.
		if (po.getCustomer() == null || po.getCustomer().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getCustomer().getID());
		if (po.getDeliveryPoint() == null || po.getDeliveryPoint().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getDeliveryPoint().getID());
		stmt.setString(index++, po.getBank());
		stmt.setString(index++, po.getLocker());
		stmt.setString(index++, po.getRemark());
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, po.getID());
		// executeUpdate always runs, being the left operand. Only for an update does a zero row
		// count raise 1403.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * The locker with the bank and number of the customer at the delivery point (none when
	 * deliveryPointID is 0 or less); null when there is none.
	 */
	public Locker getLocker(long customerID, long deliveryPointID, String bank, String locker) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// NVL maps a NULL bank on both sides to a space, so a null bank argument matches rows
			// with no bank. The delivery point condition switches to "is null" when the ID is 0 or
			// less.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and NVL(BANK, ' ') = NVL(?, ' ') and LOCKER = ? and "
					+ (deliveryPointID > 0 ? "DELIVERYPOINT_ID = ?" : "DELIVERYPOINT_ID is null"));
			stmt.setLong(1, customerID);
			stmt.setString(2, bank);
			stmt.setString(3, locker);
			// Parameter 4 exists only in the "DELIVERYPOINT_ID = ?" form, so it is bound only
			// then.
			if (deliveryPointID > 0)
				stmt.setLong(4, deliveryPointID);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
			Locker po = new Locker(rs.getLong(1));
			readRow(rs, po, 2);
			return po;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The active lockers of the customer, for the garment assistant.
	 */
	public List<GALockerDTO> getLockerDataForGA(long customerID) throws ServerArchipelException {
		List<GALockerDTO> lockers = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only rows with ACTIVE = 'Y' are read, ordered by bank and then locker.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where CUSTOMER_ID = ? and ACTIVE = 'Y' order by BANK, LOCKER");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				GALockerDTO locker = new GALockerDTO();
				locker.setLockerID(rs.getLong(1));
				// Column 3 is DELIVERYPOINT_ID; getLong gives 0 when it is NULL.
				locker.setDeliveryPointID(rs.getLong(3));
				locker.setBank(rs.getString(4));
				locker.setLocker(rs.getString(5));
				locker.setRemark(rs.getString(6));
				lockers.add(locker);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lockers;
	}
}
