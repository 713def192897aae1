/*
 * Maps DeliveryLoad objects to and from DELIVERYLOAD rows, and derives a load's status from its
 * details. The constructor fills the inherited SQL fields. create and store share bind, whose
 * parameter order follows the column lists of CREATE and STORE; loadInfo and getCollection share
 * populate, which reads columns in SELECT_ALL order. updateDeliveryLoadStatus recomputes STATUS
 * from the sort positions in DELIVERYLOADDETAIL in a single update, and isDeliveryLoadCompleted
 * reloads the stored row to read that status back.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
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
 * Persistence delegate for DELIVERYLOAD: the loads of guaranteed minimum delivery (status 0 open,
 * 1 in progress, 2 completed).
 */
@Repository
public class PDDeliveryLoad extends PersistenceDelegate<DeliveryLoad> {

	/**
	 * The always-true 0 = 0 lets LOAD and getCollection append every filter with a leading "and",
	 * whether or not any other condition is present.
	 */
	private static final String SELECT_ALL = "select DELIVERYLOAD_ID, CODE, DELIVERYPOINT_ID, DELIVERYDATE, STATUS, SYSTEMUSER_ID, TIMESTAMP "
			+ "from DELIVERYLOAD where 0 = 0 ";

	public PDDeliveryLoad() {
		CREATE = "insert into DELIVERYLOAD (DELIVERYLOAD_ID, CODE, DELIVERYPOINT_ID, DELIVERYDATE, STATUS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update DELIVERYLOAD set CODE = ?, DELIVERYPOINT_ID = ?, DELIVERYDATE = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYLOAD_ID = ?";
		REMOVE = "delete from DELIVERYLOAD where DELIVERYLOAD_ID = ?";
		LOAD = SELECT_ALL + " and DELIVERYLOAD_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYLOAD where DELIVERYLOAD_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryLoad deliveryLoad) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, deliveryLoad.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException with vendor code 1403, the same code
			// store uses when an update touches no row.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, deliveryLoad);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads columns 2 to 7 in SELECT_ALL order, starting at 2 because the caller already holds the
	 * ID from column 1; a change to the select list must shift these reads.
	 */
	private static void populate(ResultSet rs, DeliveryLoad deliveryLoad) throws SQLException {
		int index = 2;
		long id;
		deliveryLoad.setCode(rs.getString(index++));
		id = rs.getLong(index++);
		// getLong returns 0 for SQL NULL, so wasNull is what separates a missing delivery point,
		// kept as null, from a real one.
		deliveryLoad.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		java.sql.Date deliveryDate = rs.getDate(index++);
		// A NULL date is kept as 0, the value that bind turns back into NULL.
		deliveryLoad.setDeliveryDate(deliveryDate == null ? 0 : ABSDateUtils.fromDateToLong(deliveryDate));
		deliveryLoad.setStatus(rs.getInt(index++));
		deliveryLoad.setSystemUserID(rs.getLong(index++));
		deliveryLoad.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryLoad deliveryLoad, long sysUserID) throws Exception {
		long id;
		try {
			// The new ID comes from getTableNextID for this table; a failure there is rethrown as
			// an SQLException with the localized msgFail_to_get_nextID message and the cause.
			id = getTableNextID(Transaction.getConnection(), "DELIVERYLOAD");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The object gets its ID before the insert, so the caller holds it afterwards. Position 1
		// takes the ID, and bind fills positions 2 to 7 in CREATE's column order.
		deliveryLoad.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, deliveryLoad, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryLoad deliveryLoad, long sysUserID) throws Exception {
		// bind fills positions 1 to 6 and returns 7, the where-clause placeholder for the ID. An
		// update that matches no row raises 1403 instead of passing silently.
		int index = bind(stmt, 1, deliveryLoad, sysUserID);
		stmt.setLong(index, deliveryLoad.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the six non-ID columns starting at index and returns the next free index.
	 * SYSTEMUSER_ID gets sysUserID and TIMESTAMP gets the current time, not the values held on the
	 * object, so every write restamps the row.
	 */
	private static int bind(PreparedStatement stmt, int index, DeliveryLoad deliveryLoad, long sysUserID) throws SQLException {
		stmt.setString(index++, deliveryLoad.getCode());
		setID(stmt, index++, deliveryLoad.getDeliveryPoint());
		stmt.setDate(index++, deliveryLoad.getDeliveryDate() == 0 ? null : ABSDateUtils.fromLongToDate(deliveryLoad.getDeliveryDate()));
		stmt.setInt(index++, deliveryLoad.getStatus());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A missing reference, or one whose ID is 0 or less, is written as NULL. For example, a
	 * DeliveryPoint with ID 0 is stored as NULL, and populate reads it back as null.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<DeliveryLoad> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryLoad> al = null;
		try {
			// The criteria's where clause is appended only when there is one; with no criteria,
			// every row is returned, ordered by ID.
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by DELIVERYLOAD_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list is created only after the query runs, so an exception raised before this
			// point leaves al null at return.
			al = new ArrayList<>();
			while (rs.next()) {
				DeliveryLoad deliveryLoad = new DeliveryLoad(rs.getLong(1));
				populate(rs, deliveryLoad);
				al.add(deliveryLoad);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only deliveryPoint and code map to columns; any other property name throws
		// IllegalArgumentException.
		if (property.equals("deliveryPoint"))
			return "DELIVERYPOINT_ID";
		else if (property.equals("code"))
			return "CODE";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * A load whose details all got a sort position (were scanned) is completed (2); else, once one
	 * has, it is in progress (1).
	 */
	public void updateDeliveryLoadStatus(long deliveryLoadID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// nvl turns a NULL sort position into 0. Take details with positions 4, NULL and 0:
			// some are unscanned and one is scanned, so the status is 1. If all three positions
			// are nonzero, the status is 2; if none is, it is 0. A load with no details passes the
			// first test and becomes 2.
			stmt = Transaction.getConnection().prepareStatement("update DELIVERYLOAD DL set STATUS = "
					+ "case when not exists (select 1 from DELIVERYLOADDETAIL D where D.DELIVERYLOAD_ID = DL.DELIVERYLOAD_ID and nvl(D.SORTPOSITION, 0) = 0) then 2 "
					+ "when exists (select 1 from DELIVERYLOADDETAIL D where D.DELIVERYLOAD_ID = DL.DELIVERYLOAD_ID and nvl(D.SORTPOSITION, 0) <> 0) then 1 "
					+ "else 0 end, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DL.DELIVERYLOAD_ID = ?");
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now()));
			stmt.setLong(3, deliveryLoadID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	public boolean isDeliveryLoadCompleted(long deliveryLoadID) throws ServerArchipelException {
		// Reads the stored row into a fresh object, so the result reflects the last store or
		// status update, not changes held in memory elsewhere.
		DeliveryLoad deliveryLoad = new DeliveryLoad(deliveryLoadID);
		loadInfo(deliveryLoad);
		return deliveryLoad.getStatus() == 2;
	}
}
