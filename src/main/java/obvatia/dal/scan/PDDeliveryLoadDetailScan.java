/*
 * Maps DeliveryLoadDetailScan objects to DELIVERYLOADDETAILSCAN rows, each tying a scanned unique
 * item to a delivery load detail with a scan type and scan time. create and store bind through the
 * shared bind, in the column order of CREATE and STORE, while loadInfo and getCollection fill
 * objects through populate. The scan time is held on the object as a long and converted with
 * ABSDateUtils in both directions.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.DeliveryLoadDetail;
import obvatia.bl.scan.DeliveryLoadDetailScan;
import obvatia.bl.scan.UniqueItem;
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
 * Persistence delegate for DELIVERYLOADDETAILSCAN: unique items scanned for delivery load details.
 */
@Repository
public class PDDeliveryLoadDetailScan extends PersistenceDelegate<DeliveryLoadDetailScan> {

	/**
	 * The always-true 0 = 0 lets LOAD and getCollection add every filter with a leading "and".
	 */
	private static final String SELECT_ALL = "select DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID, UNIQUEITEM_ID, SCANTYPE, SCANTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP "
			+ "from DELIVERYLOADDETAILSCAN where 0 = 0 ";

	public PDDeliveryLoadDetailScan() {
		CREATE = "insert into DELIVERYLOADDETAILSCAN (DELIVERYLOADDETAILSCAN_ID, DELIVERYLOADDETAIL_ID, UNIQUEITEM_ID, SCANTYPE, SCANTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update DELIVERYLOADDETAILSCAN set DELIVERYLOADDETAIL_ID = ?, UNIQUEITEM_ID = ?, SCANTYPE = ?, SCANTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DELIVERYLOADDETAILSCAN_ID = ?";
		REMOVE = "delete from DELIVERYLOADDETAILSCAN where DELIVERYLOADDETAILSCAN_ID = ?";
		LOAD = SELECT_ALL + " and DELIVERYLOADDETAILSCAN_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from DELIVERYLOADDETAILSCAN where DELIVERYLOADDETAILSCAN_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, DeliveryLoadDetailScan deliveryLoadDetailScan) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, deliveryLoadDetailScan.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, deliveryLoadDetailScan);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads columns 2 to 7 in SELECT_ALL order; the caller supplies the ID from column 1.
	 */
	private static void populate(ResultSet rs, DeliveryLoadDetailScan deliveryLoadDetailScan) throws SQLException {
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// getLong gives 0 for NULL, so wasNull decides whether a reference is created or left
		// null.
		deliveryLoadDetailScan.setDeliveryLoadDetail(rs.wasNull() ? null : new DeliveryLoadDetail(id));
		id = rs.getLong(index++);
		deliveryLoadDetailScan.setUniqueItem(rs.wasNull() ? null : new UniqueItem(id));
		// A NULL scan type reads as 0, because getInt returns 0 for NULL.
		deliveryLoadDetailScan.setScanType(rs.getInt(index++));
		Timestamp scanTimestamp = rs.getTimestamp(index++);
		// A NULL scan time is kept as 0, and bind writes 0 back as NULL.
		deliveryLoadDetailScan.setScanTimestamp(scanTimestamp == null ? 0 : ABSDateUtils.fromTimestampToLong(scanTimestamp));
		deliveryLoadDetailScan.setSystemUserID(rs.getLong(index++));
		deliveryLoadDetailScan.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, DeliveryLoadDetailScan deliveryLoadDetailScan, long sysUserID) throws Exception {
		long id;
		try {
			// A failure to get the next ID is rethrown as an SQLException with the localized
			// msgFail_to_get_nextID message and the cause.
			id = getTableNextID(Transaction.getConnection(), "DELIVERYLOADDETAILSCAN");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The ID is set on the object before the insert; it takes position 1, and bind fills
		// positions 2 to 7.
		deliveryLoadDetailScan.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, deliveryLoadDetailScan, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, DeliveryLoadDetailScan deliveryLoadDetailScan, long sysUserID) throws Exception {
		// bind fills positions 1 to 6 and returns 7, the placeholder for the ID; an update that
		// changes no row raises 1403.
		int index = bind(stmt, 1, deliveryLoadDetailScan, sysUserID);
		stmt.setLong(index, deliveryLoadDetailScan.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the six non-ID columns and returns the next free index. SYSTEMUSER_ID and TIMESTAMP
	 * come from sysUserID and the current time, not from the object.
	 */
	private static int bind(PreparedStatement stmt, int index, DeliveryLoadDetailScan deliveryLoadDetailScan, long sysUserID) throws SQLException {
		setID(stmt, index++, deliveryLoadDetailScan.getDeliveryLoadDetail());
		setID(stmt, index++, deliveryLoadDetailScan.getUniqueItem());
		stmt.setInt(index++, deliveryLoadDetailScan.getScanType());
		// A scan time of 0 is written as NULL; any other value is converted to a Timestamp.
		stmt.setTimestamp(index++, deliveryLoadDetailScan.getScanTimestamp() == 0 ? null : ABSDateUtils.fromLongToTimestamp(deliveryLoadDetailScan.getScanTimestamp()));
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
	public ArrayList<DeliveryLoadDetailScan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DeliveryLoadDetailScan> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			// The criteria's where clause is appended only when present; results are always
			// ordered by ID.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by DELIVERYLOADDETAILSCAN_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// al is created only after the query has run, so an exception raised before this point
			// leaves it null.
			al = new ArrayList<>();
			while (rs.next()) {
				DeliveryLoadDetailScan deliveryLoadDetailScan = new DeliveryLoadDetailScan(rs.getLong(1));
				populate(rs, deliveryLoadDetailScan);
				al.add(deliveryLoadDetailScan);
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
		// Only deliveryLoadDetail and uniqueItem map to columns; any other property throws
		// IllegalArgumentException.
		if (property.equals("deliveryLoadDetail"))
			return "DELIVERYLOADDETAIL_ID";
		else if (property.equals("uniqueItem"))
			return "UNIQUEITEM_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}
}
