/*
 * Stores the flags on a unique item in UNIQUEITEMFLAG as children of that item, through PDPOChild.
 * Each row is identified by the item ID (the parent ID) together with the flag ID. The constructor
 * hands the insert, update and delete SQL to the parent class, and create, store and remove bind
 * values into those statements. loadAll reads an item's flags joined with FLAG, and the remaining
 * methods check for one flag, remove one flag, or clear a duplicate flag from items whose primary
 * ID is no longer shared.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for UNIQUEITEMFLAG: the flags put on a unique item, each from its start
 * date on. A row is keyed by the item and the flag; the object's ID is the flag's ID.
 */
@Repository
public class PDUniqueItemFlag extends PDPOChild<UniqueItemFlag> {

	/**
	 * The inner join supplies the code and flag type, which UNIQUEITEMFLAG does not hold. Rows
	 * with no matching FLAG row are left out.
	 */
	private static final String LOAD_ALL = "select UIF.FLAG_ID, UIF.STARTDATE, UIF.REMARK, UIF.SYSTEMUSER_ID, UIF.TIMESTAMP, "
			+ "F.CODE, F.FLAGTYPE from UNIQUEITEMFLAG UIF join FLAG F on F.FLAG_ID = UIF.FLAG_ID where UIF.UNIQUEITEM_ID = ? "
			+ "order by UIF.STARTDATE, F.CODE";

	public PDUniqueItemFlag() {
		super("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE, REMARK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")",
				"update UNIQUEITEMFLAG set STARTDATE = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ? and FLAG_ID = ?",
				"delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?");
		// REMOVE_ALL deletes every flag of one item. It is set here because it is not a
		// constructor argument.
		REMOVE_ALL = "delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ?";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, UniqueItemFlag flag, long sysUserID) throws Exception {
		int index = 1;
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, flag.getID());
		stmt.setDate(index++, flag.getStartDate());
		stmt.setString(index++, flag.getRemark());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
		stmt.executeUpdate();
		// Writing the parent ID back lets getParentID and getErrorMessage report the item
		// afterwards.
		flag.setUniqueItemID(parentID);
		// The ID stays the flag's ID.
		return 0;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, UniqueItemFlag flag, long sysUserID) throws Exception {
		// The order follows the update: the four set values first, then the item ID and flag ID of
		// the where clause.
		int index = 1;
		stmt.setDate(index++, flag.getStartDate());
		stmt.setString(index++, flag.getRemark());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(index++, parentID);
		stmt.setLong(index, flag.getID());
		// No matching item-and-flag row becomes an exception. removeUniqueItemFlagForFlag, by
		// contrast, ignores zero deleted rows.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, UniqueItemFlag flag) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, flag.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return ((UniqueItemFlag) po).getUniqueItemID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		UniqueItemFlag flag = (UniqueItemFlag) po;
		return "UniqueItemFlag " + flag.getCode() + " (" + flag.getID() + ") of unique item " + flag.getUniqueItemID();
	}

	@Override
	public List<UniqueItemFlag> loadAll(long uniqueItemID) throws ServerArchipelException {
		List<UniqueItemFlag> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOAD_ALL);
			stmt.setLong(1, uniqueItemID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				int index = 1;
				// Column 1, FLAG_ID, becomes the object's ID. The item ID is taken from the
				// argument.
				UniqueItemFlag flag = new UniqueItemFlag(rs.getLong(index++));
				flag.setUniqueItemID(uniqueItemID);
				flag.setStartDate(rs.getDate(index++));
				flag.setRemark(rs.getString(index++));
				flag.setSystemUserID(rs.getLong(index++));
				flag.setTimestamp(rs.getTimestamp(index++));
				flag.setCode(rs.getString(index++));
				// getShort returns 0 when FLAGTYPE is NULL.
				flag.setFlagType(rs.getShort(index));
				result.add(flag);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the flags read before the error are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Binds each value as a long, in order, to the placeholders and returns the first column of
	 * the first row. It returns 0 when there is no row, or when handle returns after an error.
	 */
	private int count(String sqlStatement, long... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setLong(i + 1, values[i]);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}

	public boolean existsFlagForUniqueItem(long flagID, long uniqueItemID) throws ServerArchipelException {
		return count("select count(1) from UNIQUEITEMFLAG where FLAG_ID = ? and UNIQUEITEM_ID = ?", flagID, uniqueItemID) > 0;
	}

	/**
	 * Takes the flag off the unique item.
	 */
	public void removeUniqueItemFlagForFlag(long uniqueItemID, long flagID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// The number of deleted rows is not checked, so removing a flag the item lacks changes
			// nothing.
			stmt = Transaction.getConnection().prepareStatement("delete from UNIQUEITEMFLAG where UNIQUEITEM_ID = ? and FLAG_ID = ?");
			stmt.setLong(1, uniqueItemID);
			stmt.setLong(2, flagID);
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Takes the duplicate flag off the items of the business unit whose ID code is no longer
	 * shared by another item there (only for the given ID code, or for all when it is null), and
	 * returns the ID codes it was taken off.
	 */
	public List<String> removeFlagDuplicate(String primaryID, long businessUnitID, long flagIDForDuplicate) throws ServerArchipelException {
		// The last condition keeps only items whose primary ID has at most one item in their
		// business unit. For example, two items sharing a primary ID give a count of 2 and keep
		// the flag; once only one remains, the count is 1 and the flag is selected.
		String notDuplicate = "  from UNIQUEITEMFLAG UIF\n"
				+ "  join UNIQUEITEM UI on UI.UNIQUEITEM_ID = UIF.UNIQUEITEM_ID\n"
				+ " where UIF.FLAG_ID = ?\n"
				+ "   and UI.BUSINESSUNIT_ID = ?\n"
				+ (primaryID != null ? "   and UI.PRIMARYID = ?\n" : "")
				+ "   and (select count(1) from UNIQUEITEM UI2 where UI2.PRIMARYID = UI.PRIMARYID and UI2.BUSINESSUNIT_ID = UI.BUSINESSUNIT_ID) <= 1";
		List<String> primaryIDs = new ArrayList<>();
		List<Long> uniqueItemIDs = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct UI.UNIQUEITEM_ID, UI.PRIMARYID\n" + notDuplicate);
			int index = 1;
			stmt.setLong(index++, flagIDForDuplicate);
			stmt.setLong(index++, businessUnitID);
			// The third placeholder exists only when primaryID is non-null, mirroring the optional
			// condition in notDuplicate.
			if (primaryID != null)
				stmt.setString(index, primaryID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				uniqueItemIDs.add(rs.getLong(1));
				// Each primary ID is kept only once in the returned list, even if several rows
				// carry it.
				if (!primaryIDs.contains(rs.getString(2)))
					primaryIDs.add(rs.getString(2));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The deletes run after the result set is closed, one per item. If the query failed and
		// handle returned, only the items read so far are processed.
		for (Long uniqueItemID : uniqueItemIDs)
			removeUniqueItemFlagForFlag(uniqueItemID, flagIDForDuplicate);
		return primaryIDs;
	}
}
