/*
 * Stores NonUniqueItem objects in NONUNIQUEITEM, each row tied by ID to an optional wearer
 * inventory line and an optional flag. create draws a new ID from the table's ID source, binds it
 * first and lets bind fill the remaining columns. store binds the same columns first and the ID
 * last, to match STORE's where clause. populate is shared by loadInfo and getCollection, and both
 * read in SELECT_ALL column order. selectOneNonUniqueItemForWearerInventory reuses getCollection
 * with a single wearer inventory condition and takes its first result.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.NonUniqueItem;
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
 * Persistence delegate for NONUNIQUEITEM: garments issued on a wearer inventory line without an ID code.
 */
@Repository
public class PDNonUniqueItem extends PersistenceDelegate<NonUniqueItem> {

	private static final String SELECT_ALL = "select NONUNIQUEITEM_ID, WEARERINVENTORY_ID, ISSUEDATE, FLAG_ID, SYSTEMUSER_ID, TIMESTAMP "
			+ "from NONUNIQUEITEM where 0 = 0 ";

	public PDNonUniqueItem() {
		CREATE = "insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, ISSUEDATE, FLAG_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update NONUNIQUEITEM set WEARERINVENTORY_ID = ?, ISSUEDATE = ?, FLAG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where NONUNIQUEITEM_ID = ?";
		REMOVE = "delete from NONUNIQUEITEM where NONUNIQUEITEM_ID = ?";
		LOAD = SELECT_ALL + " and NONUNIQUEITEM_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from NONUNIQUEITEM where NONUNIQUEITEM_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, NonUniqueItem nonUniqueItem) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, nonUniqueItem.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, nonUniqueItem);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reading starts at column 2 because column 1, the ID, is already on the object. getLong
	 * returns 0 for SQL NULL, so wasNull turns a missing wearer inventory or flag into a null
	 * reference rather than an object with ID 0.
	 */
	private static void populate(ResultSet rs, NonUniqueItem nonUniqueItem) throws SQLException {
		int index = 2;
		long id;
		id = rs.getLong(index++);
		nonUniqueItem.setWearerInventory(rs.wasNull() ? null : new WearerInventory(id));
		nonUniqueItem.setIssueDate(rs.getDate(index++));
		id = rs.getLong(index++);
		nonUniqueItem.setFlag(rs.wasNull() ? null : new Flag(id));
		nonUniqueItem.setSystemUserID(rs.getLong(index++));
		nonUniqueItem.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, NonUniqueItem nonUniqueItem, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "NONUNIQUEITEM");
		} catch (Exception ex) {
			// Any failure to get the next ID is rethrown as an SQLException that carries the
			// resource-bundle message and the cause.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		nonUniqueItem.setID(id);
		stmt.setLong(1, id);
		// Column 1 holds the new ID, so bind fills the other five columns at positions 2 through
		// 6.
		bind(stmt, 2, nonUniqueItem, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, NonUniqueItem nonUniqueItem, long sysUserID) throws Exception {
		// Starting from 1, bind fills positions 1 to 5 and returns 6, the position of the
		// where-clause ID.
		int index = bind(stmt, 1, nonUniqueItem, sysUserID);
		stmt.setLong(index, nonUniqueItem.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	private static int bind(PreparedStatement stmt, int index, NonUniqueItem nonUniqueItem, long sysUserID) throws SQLException {
		setID(stmt, index++, nonUniqueItem.getWearerInventory());
		stmt.setDate(index++, nonUniqueItem.getIssueDate());
		setID(stmt, index++, nonUniqueItem.getFlag());
		// The row always records the caller's user and the current time, not the user and
		// timestamp held on the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		// A reference whose ID is 0 or less, such as one not yet saved, is written as NULL, the
		// same as a missing reference.
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<NonUniqueItem> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<NonUniqueItem> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Sorting by issue date and then ID puts the first issued item first, which
			// selectOneNonUniqueItemForWearerInventory relies on. Items with equal dates fall back
			// to the lower ID.
			stmt = con.prepareStatement(sqlStatement + " order by ISSUEDATE, NONUNIQUEITEM_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				NonUniqueItem nonUniqueItem = new NonUniqueItem(rs.getLong(1));
				populate(rs, nonUniqueItem);
				al.add(nonUniqueItem);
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
		// Only "wearerInventory" maps to a column; any other property name in selection criteria
		// throws.
		if (property.equals("wearerInventory"))
			return "WEARERINVENTORY_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * One (the first issued) non-unique item of the wearer inventory line, or null.
	 */
	public NonUniqueItem selectOneNonUniqueItemForWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("wearerInventory", 1, Long.valueOf(wearerInventoryID), SelectionCriteria.AND);
		ArrayList<NonUniqueItem> all = getCollection(sc);
		// A null collection, as when an error was handled, gives null just as no match does.
		return all == null || all.isEmpty() ? null : all.get(0);
	}
}
