/*
 * Maps UniqueItemFixedInfo objects to and from rows of UNIQUEITEMFIXEDINFO, where the item's ID is
 * the row key. The constructor fills the inherited SQL strings, and loadInfo, create and store
 * bind values into statements prepared from them. populate and bind share one column order: three
 * dates, quality grade, system user and timestamp. getCollection adds the where clause from a
 * SelectionCriteria through getSQLWhere and doBindVariables, and getForUniqueItem uses it with a
 * single condition.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.scan.UniqueItemFixedInfo;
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
 * Persistence delegate for UNIQUEITEMFIXEDINFO: one row per unique item, by the unique item's ID.
 */
@Repository
public class PDUniqueItemFixedInfo extends PersistenceDelegate<UniqueItemFixedInfo> {

	/**
	 * The "0 = 0" lets every filter be appended as " and ..." without checking whether it is the
	 * first condition.
	 */
	private static final String SELECT_ALL = "select UNIQUEITEM_ID, FIRSTISSUEDATE, LASTISSUEDATE, ENDDATEFULLRENT, QUALITYGRADE_ID, SYSTEMUSER_ID, TIMESTAMP "
			+ "from UNIQUEITEMFIXEDINFO where 0 = 0 ";

	public PDUniqueItemFixedInfo() {
		CREATE = "insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, FIRSTISSUEDATE, LASTISSUEDATE, ENDDATEFULLRENT, QUALITYGRADE_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(7) + ")";
		// The key comes last here, so store binds it at the index that bind returns.
		STORE = "update UNIQUEITEMFIXEDINFO set FIRSTISSUEDATE = ?, LASTISSUEDATE = ?, ENDDATEFULLRENT = ?, QUALITYGRADE_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?";
		REMOVE = "delete from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ?";
		LOAD = SELECT_ALL + " and UNIQUEITEM_ID = ?";
		// "for update" locks the selected row until the surrounding transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = ? for update";
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemFixedInfo uniqueItemFixedInfo) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, uniqueItemFixedInfo.getID());
			rs = stmt.executeQuery();
			// When no row has this ID, an SQLException is thrown rather than leaving the object
			// unfilled.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			populate(rs, uniqueItemFixedInfo);
		} finally {
			DbUtils.close(rs);
		}
	}

	private static void populate(ResultSet rs, UniqueItemFixedInfo uniqueItemFixedInfo) throws SQLException {
		// Starts at 2 because column 1, UNIQUEITEM_ID, is already the object's ID.
		int index = 2;
		long id;
		uniqueItemFixedInfo.setFirstIssueDate(rs.getDate(index++));
		uniqueItemFixedInfo.setLastIssueDate(rs.getDate(index++));
		uniqueItemFixedInfo.setEndDateFullRent(rs.getDate(index++));
		id = rs.getLong(index++);
		// getLong returns 0 for NULL, so wasNull is what tells "no grade" apart from a grade ID.
		uniqueItemFixedInfo.setQualityGrade(rs.wasNull() ? null : new QualityGrade(id));
		uniqueItemFixedInfo.setSystemUserID(rs.getLong(index++));
		uniqueItemFixedInfo.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemFixedInfo uniqueItemFixedInfo, long sysUserID) throws Exception {
		stmt.setLong(1, uniqueItemFixedInfo.getID());
		bind(stmt, 2, uniqueItemFixedInfo, sysUserID);
		stmt.executeUpdate();
		// The row has no generated key, so the item's own ID is returned as the key.
		return uniqueItemFixedInfo.getID();
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemFixedInfo uniqueItemFixedInfo, long sysUserID) throws Exception {
		int index = bind(stmt, 1, uniqueItemFixedInfo, sysUserID);
		stmt.setLong(index, uniqueItemFixedInfo.getID());
		// Zero updated rows means no row has this ID, and that is reported as an exception.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	/**
	 * Binds the six non-key columns from index on and returns the next free index: from 1 it
	 * returns 7, from 2 it returns 8. The timestamp is always the current time, not the object's
	 * value.
	 */
	private static int bind(PreparedStatement stmt, int index, UniqueItemFixedInfo uniqueItemFixedInfo, long sysUserID) throws SQLException {
		stmt.setDate(index++, uniqueItemFixedInfo.getFirstIssueDate());
		stmt.setDate(index++, uniqueItemFixedInfo.getLastIssueDate());
		stmt.setDate(index++, uniqueItemFixedInfo.getEndDateFullRent());
		setID(stmt, index++, uniqueItemFixedInfo.getQualityGrade());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * A null grade, or one with an ID of 0 or less, is stored as NULL, which populate reads back
	 * as a null grade.
	 */
	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po != null && po.getID() > 0)
			stmt.setLong(index, po.getID());
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public ArrayList<UniqueItemFixedInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemFixedInfo> al = null;
		try {
			String sqlStatement = SELECT_ALL;
			String sqlWhere = getSQLWhere(sc);
			// The filter and its bind variables are added only together, so the placeholders and
			// bound values stay in step.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by UNIQUEITEM_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(rs.getLong(1));
				populate(rs, uniqueItemFixedInfo);
				al.add(uniqueItemFixedInfo);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the method returns al as it stands: null when
			// the failure came before the list was made.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only "uniqueItem" maps to a column, so any other property in the criteria throws.
		if (property.equals("uniqueItem"))
			return "UNIQUEITEM_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * The fixed information of the unique item, or null when it has none.
	 */
	public UniqueItemFixedInfo getForUniqueItem(long uniqueItemID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("uniqueItem", 1, Long.valueOf(uniqueItemID), SelectionCriteria.AND);
		ArrayList<UniqueItemFixedInfo> all = getCollection(sc);
		// A null list from an error and an empty result both give null.
		return all == null || all.isEmpty() ? null : all.get(0);
	}
}
