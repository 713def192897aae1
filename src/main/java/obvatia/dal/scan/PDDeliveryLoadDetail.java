/*
 * Maps DeliveryLoadDetail objects to DELIVERYLOADDETAIL rows, each pairing a delivery load with a
 * wearer inventory line and a sort position. create and store share bind, whose order follows the
 * column lists of CREATE and STORE, and loadInfo and getCollection share populate.
 * getDeliveryLoadDetailForWearerInventory builds criteria on the two properties that
 * getDBColumnByProperty accepts and runs them through getCollection.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.DeliveryLoad;
import obvatia.bl.scan.DeliveryLoadDetail;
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
 * Persistence delegate for DELIVERYLOADDETAIL: the garments (wearer inventory lines) a delivery load
 * should hold, with the sort position each got when scanned.
 */
@Repository
public class PDDeliveryLoadDetail extends PersistenceDelegate<DeliveryLoadDetail> {

	/**
	 * The always-true 0 = 0 lets LOAD and getCollection append every filter with a leading "and".
	 */
	private static final String SELECT_ALL = "select DELIVERYLOADDETAIL_ID, DELIVERYLOAD_ID, WEARERINVENTORY_ID, SORTPOSITION, SYSTEMUSER_ID, TIMESTAMP "
			+ "from DELIVERYLOADDETAIL where 0 = 0 ";

	public PDDeliveryLoadDetail() {
		CREATE = "insert into DELIVERYLOADDETAIL (DELIVERYLOADDETAIL_ID, DELIVERYLOAD_ID, WEARERINVENTORY_ID, SORTPOSITION, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update DELIVERYLOADDETAIL set DELIVERYLOAD_ID = ?, WEARERINVENTORY_ID = ?, SORTPOSITION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYLOADDETAIL_ID = ?";
		REMOVE = "delete from DELIVERYLOADDETAIL where DELIVERYLOADDETAIL_ID = ?";
		LOAD = SELECT_ALL + " and DELIVERYLOADDETAIL_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYLOADDETAIL where DELIVERYLOADDETAIL_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryLoadDetail deliveryLoadDetail) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, deliveryLoadDetail.getID());
			rs = stmt.executeQuery();
			// A missing row is raised as an SQLException with vendor code 1403, as store does when
			// an update touches no row.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, deliveryLoadDetail);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads columns 2 to 6 in SELECT_ALL order; column 1, the ID, is already set by the caller.
	 */
	private static void populate(ResultSet rs, DeliveryLoadDetail deliveryLoadDetail) throws SQLException {
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// wasNull after getLong separates a NULL reference, kept as null, from a real ID, since
		// getLong returns 0 for NULL.
		deliveryLoadDetail.setDeliveryLoad(rs.wasNull() ? null : new DeliveryLoad(id));
		id = rs.getLong(index++);
		deliveryLoadDetail.setWearerInventory(rs.wasNull() ? null : new WearerInventory(id));
		// getInt returns 0 for a NULL sort position, so an unscanned detail reads as 0. This
		// matches the nvl(SORTPOSITION, 0) test in the delivery load status update.
		deliveryLoadDetail.setSortPosition(rs.getInt(index++));
		deliveryLoadDetail.setSystemUserID(rs.getLong(index++));
		deliveryLoadDetail.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryLoadDetail deliveryLoadDetail, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException with the localized
			// msgFail_to_get_nextID message and the cause.
			id = getTableNextID(Transaction.getConnection(), "DELIVERYLOADDETAIL");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the object before the insert; position 1 takes it, and bind fills
		// positions 2 to 6.
		deliveryLoadDetail.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, deliveryLoadDetail, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryLoadDetail deliveryLoadDetail, long sysUserID) throws Exception {
		// bind fills positions 1 to 5 and returns 6, the placeholder for the ID in the where
		// clause; an update that matches no row raises 1403.
		int index = bind(stmt, 1, deliveryLoadDetail, sysUserID);
		stmt.setLong(index, deliveryLoadDetail.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Returns the next free index. The user and time written are sysUserID and the current time,
	 * not the object's own values.
	 */
	private static int bind(PreparedStatement stmt, int index, DeliveryLoadDetail deliveryLoadDetail, long sysUserID) throws SQLException {
		setID(stmt, index++, deliveryLoadDetail.getDeliveryLoad());
		setID(stmt, index++, deliveryLoadDetail.getWearerInventory());
		// The sort position is always written as a number, so 0 is stored as 0, not NULL; the
		// status update treats both as unscanned.
		stmt.setInt(index++, deliveryLoadDetail.getSortPosition());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A null reference, or one with an ID of 0 or less, is written as NULL.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<DeliveryLoadDetail> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryLoadDetail> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			// Without a where clause, every detail is returned, ordered by ID, and no variables
			// are bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by DELIVERYLOADDETAIL_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				DeliveryLoadDetail deliveryLoadDetail = new DeliveryLoadDetail(rs.getLong(1));
				populate(rs, deliveryLoadDetail);
				al.add(deliveryLoadDetail);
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
		// Only deliveryLoad and wearerInventory map to columns; any other name throws
		// IllegalArgumentException.
		if (property.equals("deliveryLoad"))
			return "DELIVERYLOAD_ID";
		else if (property.equals("wearerInventory"))
			return "WEARERINVENTORY_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The detail of the load for the wearer inventory line; a detail not found is reported as not
	 * found (1403).
	 */
	public DeliveryLoadDetail getDeliveryLoadDetailForWearerInventory(long deliveryLoadID, long wearerInventoryID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("deliveryLoad", 1, Long.valueOf(deliveryLoadID), SelectionCriteria.AND);
		// The two conditions are joined with AND, so only a detail of that load for that inventory
		// line matches.
		sc.addCondition("wearerInventory", 1, Long.valueOf(wearerInventoryID), SelectionCriteria.AND);
		ArrayList<DeliveryLoadDetail> all = getCollection(sc);
		if (all == null || all.isEmpty())
			ExceptionHandlerServer.handle(new SQLException("", "", 1403));
		// getCollection orders by ID, so if several details link the same load and line, the one
		// with the lowest ID is returned.
		return all.get(0);
	}
}
