/*
 * Maps UniqueItemNonPool objects to UNIQUEITEMNONPOOL rows keyed by the unique item's own ID, so
 * create inserts with the ID the object already has instead of fetching a new one. populate and
 * bind walk the same column order, from index 2 or from the given index. They turn nullable
 * foreign keys into link objects that hold only an ID and back, and the Y/N column into a boolean.
 * Each write stamps SYSTEMUSER_ID with the given user and TIMESTAMP with the current time.
 * loadDetails goes beyond loadInfo: it fills the wearer employment through its delegate and then
 * the wearer that employment points to.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDWearer;
import obvatia.dal.garment.PDWearerEmployment;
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
 * Persistence delegate for UNIQUEITEMNONPOOL: what a unique item issued to a wearer has besides its
 * UNIQUEITEM row (by the unique item's ID). Loading it loads its wearer employment with the wearer
 * and the garment dispenser.
 */
@Repository
public class PDUniqueItemNonPool extends PersistenceDelegate<UniqueItemNonPool> {

	private static final String SELECT_ALL = "select UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT, REPLACEMENTWORKORDERLINE_ID, SYSTEMUSER_ID, TIMESTAMP "
			+ "from UNIQUEITEMNONPOOL where 0 = 0 ";

	/**
	 * Delegates used by loadDetails: pdWearerEmployment whenever an employment is present,
	 * pdWearer only when that employment has a wearer.
	 */
	private PDWearer pdWearer;
	private PDWearerEmployment pdWearerEmployment;

	public PDUniqueItemNonPool() {
		// Seven placeholders, one per listed column: the key takes position 1 and bind fills 2 to
		// 7.
		CREATE = "insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID, FREEEXTRAGARMENT, REPLACEMENTWORKORDERLINE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		STORE = "update UNIQUEITEMNONPOOL set WEAREREMPLOYMENT_ID = ?, WEARERINVENTORY_ID = ?, FREEEXTRAGARMENT = ?, REPLACEMENTWORKORDERLINE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ?";
		LOAD = SELECT_ALL + " and UNIQUEITEM_ID = ?";
		// Locks the row and reads the two columns each bind overwrites.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMNONPOOL where UNIQUEITEM_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemNonPool uniqueItemNonPool) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, uniqueItemNonPool.getID());
			rs = stmt.executeQuery();
			// A missing row throws SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, uniqueItemNonPool);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, UniqueItemNonPool uniqueItemNonPool) throws SQLException {
		// The key is column 1, so reading starts at 2: WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID,
		// FREEEXTRAGARMENT, REPLACEMENTWORKORDERLINE_ID, SYSTEMUSER_ID, then TIMESTAMP at 7.
		int index = 2;
		long id;
		id = rs.getLong(index++);
		// wasNull must follow its getLong directly; getLong alone returns 0 for NULL, which would
		// give an employment with ID 0 instead of none.
		uniqueItemNonPool.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		id = rs.getLong(index++);
		uniqueItemNonPool.setWearerInventory(rs.wasNull() ? null : new WearerInventory(id));
		// Only exactly "Y" means true; "N", a lowercase "y" and NULL all read as false.
		uniqueItemNonPool.setFreeExtraGarment("Y".equals(rs.getString(index++)));
		id = rs.getLong(index++);
		uniqueItemNonPool.setReplacementWorkOrderLine(rs.wasNull() ? null : new WorkOrderLine(id));
		uniqueItemNonPool.setSystemUserID(rs.getLong(index++));
		uniqueItemNonPool.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemNonPool uniqueItemNonPool, long sysUserID) throws Exception {
		// The key comes from the object, so the caller must give it the unique item's ID before
		// create; the same ID is returned.
		stmt.setLong(1, uniqueItemNonPool.getID());
		bind(stmt, 2, uniqueItemNonPool, sysUserID);
		stmt.executeUpdate();
		return uniqueItemNonPool.getID();
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemNonPool uniqueItemNonPool, long sysUserID) throws Exception {
		// bind uses positions 1 to 6 and returns 7, the where-clause position in STORE.
		int index = bind(stmt, 1, uniqueItemNonPool, sysUserID);
		stmt.setLong(index, uniqueItemNonPool.getID());
		// No updated row means there is no row for this unique item, reported with code 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, UniqueItemNonPool uniqueItemNonPool, long sysUserID) throws SQLException {
		setID(stmt, index++, uniqueItemNonPool.getWearerEmployment());
		setID(stmt, index++, uniqueItemNonPool.getWearerInventory());
		// Written as the same Y/N pair that populate reads back.
		stmt.setString(index++, uniqueItemNonPool.isFreeExtraGarment() ? "Y" : "N");
		setID(stmt, index++, uniqueItemNonPool.getReplacementWorkOrderLine());
		stmt.setLong(index++, sysUserID);
		// TIMESTAMP is always the write time, not the object's value.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// Null objects and IDs of 0 or less are written as SQL NULL.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<UniqueItemNonPool> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemNonPool> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			// Without a filter, the whole table is read in UNIQUEITEM_ID order and nothing is
			// bound.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by UNIQUEITEM_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				// Column 1 gives the key; populate then fills the rest from the same row.
				UniqueItemNonPool uniqueItemNonPool = new UniqueItemNonPool(rs.getLong(1));
				populate(rs, uniqueItemNonPool);
				al.add(uniqueItemNonPool);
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
		// Only the two link properties can be filtered on, and the match is case-sensitive.
		if (property.equals("wearerEmployment"))
			return "WEAREREMPLOYMENT_ID";
		else if (property.equals("wearerInventory"))
			return "WEARERINVENTORY_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public void loadDetails(UniqueItemNonPool uniqueItemNonPool) throws ServerArchipelException {
		if (uniqueItemNonPool.getWearerEmployment() != null) {
			// loadInfo runs first so the employment's own columns, including its wearer link, are
			// present before loadDetails and before the wearer check below.
			pdWearerEmployment.loadInfo(uniqueItemNonPool.getWearerEmployment());
			pdWearerEmployment.loadDetails(uniqueItemNonPool.getWearerEmployment());
			// The wearer gets loadInfo only, not loadDetails.
			if (uniqueItemNonPool.getWearerEmployment().getWearer() != null)
				pdWearer.loadInfo(uniqueItemNonPool.getWearerEmployment().getWearer());
		}
	}
}
