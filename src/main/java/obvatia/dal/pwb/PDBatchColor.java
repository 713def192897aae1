/*
 * Maps BatchColor objects to and from the BATCHCOLOR table over JDBC, supplying its SQL texts to
 * the PersistenceDelegate base and filling in the load, create and store hooks that bind
 * parameters and read columns. getCollection builds a list query by first pulling the
 * week-uniqueness conditions out of the selection criteria and turning them into a NOT IN
 * subquery, then appending whatever criteria remain as bound parameters. getNextBatchColor picks
 * the lowest-numbered active color with no batch in a given week and business unit, falling back
 * to the first active color when none is free. Connections come from Transaction, and statements
 * and result sets are closed here.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.BatchColor;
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
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDBatchColor extends PersistenceDelegate<BatchColor> {


	/**
	 * The parameter order in each of these SQL texts must match the binding order in loadInfo and
	 * createOrStore.
	 */
	public PDBatchColor() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Get array list of batch colors
	 * @param sc : SelectionCriteria object
	 */	 
	@Override
	public ArrayList<BatchColor> getCollection(SelectionCriteria sc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<BatchColor> al = null;
		try {
			// The base text ends in "where 0=0", so every clause added afterwards can start with
			// AND.
			String sqlStatement = getSQLSelectAll();
			// This must run before getSQLWhere because it removes the uniquePerWeek, yearBatch,
			// weekBatch and businessUnit conditions from sc, so they are not passed on to
			// getSQLWhere or doBindVariables.
			String whereClauseForNotInUseBatchColorPerWeek = getWhereClauseForNotInUseBatchColorPerWeek(sc);
			sqlStatement	= sqlStatement.concat(whereClauseForNotInUseBatchColorPerWeek);
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)	
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
			stmt = con.prepareStatement(sqlStatement+" order by BATCHCOLORNUMBER ");
			// Parameters are bound only when getSQLWhere produced a clause, since only that clause
			// holds placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<BatchColor>();
			while (rs.next()) {
				// Columns are read in getSQLSelectAll order; a flag column holding anything other
				// than "Y", null included, becomes false.
				int index = 1;
				BatchColor batchColor = new BatchColor(rs.getLong(index++));
				batchColor.setBatchColorNumber(rs.getInt(index++));
				batchColor.setDescription(rs.getString(index++));
				batchColor.setActive("Y".equals(rs.getString(index++)));
				batchColor.setScreenColor(rs.getString(index++));
				batchColor.setUniquePerWeek("Y".equals(rs.getString(index++)));
				batchColor.setSystemUserID(rs.getLong(index++));
				batchColor.setTimestamp(rs.getTimestamp(index++));
				al.add(batchColor);
			}		
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Builds a clause excluding batch colors already used by a unique-per-week batch
	 * in the given week, when uniquePerWeek is requested. The conditions read here
	 * are removed from the selection criteria.
	 * @param sc
	 */
	private String getWhereClauseForNotInUseBatchColorPerWeek(SelectionCriteria sc) {
		// Missing conditions leave these at false or 0, and all four are removed even when
		// uniquePerWeek is absent; yearBatch and weekBatch must hold an Integer and businessUnit a
		// Long, or the cast throws.
		boolean needsBatchUniquePerWeek = false;
		int yearNumber = 0;
		int weekNumber = 0;
		long businessUnitID = 0;
		SelectionCriteria.ConditionObject co = sc.getConditionForField("uniquePerWeek");
		if (co != null) {
			needsBatchUniquePerWeek = "Y".equals(co.getValue());
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("yearBatch");
		if (co != null) {
			yearNumber = (Integer)co.getValue();
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("weekBatch");
		if (co != null) {
			weekNumber = (Integer)co.getValue();
			sc.removeCondition(co);
		}
		co = sc.getConditionForField("businessUnit");
		if (co != null) {
			businessUnitID = (Long)co.getValue();
			sc.removeCondition(co);
		}
		// The numbers are written into the text rather than bound: week 12 and unit 5 give "B.WEEK
		// = 12" and "B.BUSINESSUNIT_ID = 5". Only colors flagged UNIQUEPERWEEK = 'Y' are excluded
		// when used; other colors stay listed.
		if (needsBatchUniquePerWeek) {
			return (" and BATCHCOLOR_ID not in\r\n" + 
					"       (select B.BATCHCOLOR_ID\r\n" + 
					"          from BATCH B, BATCHCOLOR BC2\r\n" + 
					"         where B.YEAR = "+yearNumber+"\r\n" + 
					"           and B.WEEK = "+weekNumber+"\r\n" +
					"           and B.BUSINESSUNIT_ID = "+businessUnitID+"\r\n" + 
					"           and B.BATCHCOLOR_ID = BC2.BATCHCOLOR_ID\r\n" + 
					"           and BC2.UNIQUEPERWEEK = 'Y')");
		} else {
			// An empty string leaves the query unchanged.
			return "";
		}
		
	}

	/**
	 * Load info from Persistent Store.
	 * @param stmt : PreparedStatement object
	 * @param batchColor : object
	 * @exception Exception if any exception occurs or no data found
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, BatchColor batchColor) throws Exception {
		// index is first a parameter position and then a column position: after the ID is bound it
		// is 2, so reading starts at column 2 and skips BATCHCOLOR_ID, which the object already
		// holds.
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, batchColor.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying vendor code 1403.
			if (!rs.next() )
				throw new SQLException("", "", 1403);
			batchColor.setBatchColorNumber(rs.getInt(index++));
			batchColor.setDescription(rs.getString(index++));
			batchColor.setActive("Y".equals(rs.getString(index++)));
			batchColor.setScreenColor(rs.getString(index++));
			batchColor.setUniquePerWeek("Y".equals(rs.getString(index++)));
			batchColor.setSystemUserID(rs.getLong(index++));
			batchColor.setTimestamp(rs.getTimestamp(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the batch color; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, BatchColor batchColor, long sysUserID, boolean createOperation) 
	throws SQLException {
		// Stays 0 on an update, so only create returns a real ID.
		long id = 0;

		int index = 1;
		// On insert the new ID comes from getTableNextID and is written back to the object before
		// binding, making it parameter 1 in the insert's column order; any failure is rethrown as
		// an SQLException with a localized message.
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "BATCHCOLOR");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			batchColor.setID(id);
			stmt.setLong(index++, batchColor.getID());
		}

		// These seven bindings fill positions 2 to 8 on insert and 1 to 7 on update.
		stmt.setInt(index++, batchColor.getBatchColorNumber());
		stmt.setString(index++, batchColor.getDescription());
		stmt.setString(index++, batchColor.isActive() ? "Y" : "N");
		stmt.setString(index++, batchColor.getScreenColor());
		stmt.setString(index++, batchColor.isUniquePerWeek() ? "Y" : "N");
		// The audit columns take the sysUserID argument and the current time, not the values held
		// by the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On update index has reached 8 here, the position of the BATCHCOLOR_ID placeholder in the
		// where clause.
		if (!createOperation) {
			stmt.setLong(index, batchColor.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row throws; the insert row count is not checked.
		if (!createOperation) {
			if ( rows == 0 )
				throw new SQLException("", "", 1403);
		}
		return id;
	}
	@Override
	public long create(PreparedStatement stmt, BatchColor po, long sysUserID) throws Exception {
		return createOrStore(stmt,po,sysUserID,true);
	}
	@Override
	public void store(PreparedStatement stmt, BatchColor po, long sysUserID) throws Exception {
		createOrStore(stmt,po,sysUserID,false);
	}

	private static String getSQLSelectAll() {
		return "select BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE, SCREENCOLOR, UNIQUEPERWEEK, SYSTEMUSER_ID, TIMESTAMP "+
		"  from BATCHCOLOR " +
		"\twhere 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE, SCREENCOLOR, UNIQUEPERWEEK, SYSTEMUSER_ID, TIMESTAMP "+
		" from BATCHCOLOR where BATCHCOLOR_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into BATCHCOLOR (BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE, SCREENCOLOR, UNIQUEPERWEEK, SYSTEMUSER_ID, TIMESTAMP) "+
		"values ("+ getParams(8) + ")";
	}

	private static String getSQLUpdate() {
		return "update BATCHCOLOR " +
		"\t\tset BATCHCOLORNUMBER = ?, " +
		"\t\t\t\tDESCRIPTION = ?,  " +
		"\t\t\tACTIVE = ?, " +
		"\t\t\t\tSCREENCOLOR = ?, " +
		"\t\t\t\tUNIQUEPERWEEK = ?, " +
		"\t\t\t\tSYSTEMUSER_ID = ?, " +
		"\t\t\t\tTIMESTAMP = ? " +
		"\twhere BATCHCOLOR_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from BATCHCOLOR " +
		"\twhere BATCHCOLOR_ID = ?";
	}

	/**
	 * FOR UPDATE locks the selected row until the surrounding transaction ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP " +
		"\tfrom BATCHCOLOR where BATCHCOLOR_ID = ? " +
		"\t for update ";
	}

	/*
	 * Converts the property name into the corresponding database column name
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only these three properties map to columns; any other name throws
		// IllegalArgumentException, and a null name throws NullPointerException.
		if ( property.equals("active") )
			return "ACTIVE";
		else if ( property.equals("batchColorNumber") )
			return "BATCHCOLORNUMBER";
		else if ( property.equals("uniquePerWeek") )
			return "BATCHCOLORUNIQUEPERWEEK";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	public BatchColor getNextBatchColor(SelectionCriteria selectionCriteria) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		int yearNumber = 0;
		int weekNumber = 0;
		// The year and week conditions are read and removed from the caller's criteria; either one
		// stays 0 when absent.
		if (selectionCriteria != null) {
			yearNumber = getIntegerValueFromSelectionCriteria(selectionCriteria, "yearBatch");
			weekNumber = getIntegerValueFromSelectionCriteria(selectionCriteria, "weekBatch");
		}
		try {
			// A color is excluded if it has any batch in that week and unit, whatever its
			// UNIQUEPERWEEK flag, and the lowest BATCHCOLORNUMBER comes first.
			sqlStatement = "select BATCHCOLOR_ID, BATCHCOLORNUMBER, DESCRIPTION, ACTIVE, SCREENCOLOR, UNIQUEPERWEEK, SYSTEMUSER_ID, TIMESTAMP \r\n" + 
			"  from BATCHCOLOR\r\n" + 
			" where ACTIVE = 'Y'\r\n" + 
			"   and not exists\r\n" + 
			" \t\t\t(select 1\r\n" + 
			"          from BATCH\r\n" + 
			"         where BATCH.BATCHCOLOR_ID = BATCHCOLOR.BATCHCOLOR_ID\r\n" + 
			"           and BATCH.YEAR = ?\r\n" + 
			"           and BATCH.WEEK = ?\r\n" + 
			"           and BATCH.BUSINESSUNIT_ID = ?)\r\n" +  
			" order by BATCHCOLORNUMBER";
			
			stmt = con.prepareStatement(sqlStatement);
			// A year or week of 0 or less falls back to the current year or the ABSDateUtils week
			// number of today.
			stmt.setInt(1, yearNumber > 0 ? yearNumber : LocalDate.now().getYear());
			stmt.setInt(2, weekNumber > 0 ? weekNumber : ABSDateUtils.getWeekNumber(LocalDate.now()));
			// The business unit always comes from the session, never from the criteria.
			stmt.setLong(3, getSession().getCurrentBusinessUnit().getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				int index = 1;
				BatchColor batchColor = new BatchColor(rs.getLong(index++));
				batchColor.setBatchColorNumber(rs.getInt(index++));
				batchColor.setDescription(rs.getString(index++));
				batchColor.setActive("Y".equals(rs.getString(index++)));
				batchColor.setScreenColor(rs.getString(index++));
				batchColor.setUniquePerWeek("Y".equals(rs.getString(index++)));
				batchColor.setSystemUserID(rs.getLong(index++));
				batchColor.setTimestamp(rs.getTimestamp(index));
				return batchColor;
			} else {
				// When every active color is already used that week, the first active color by
				// number is returned instead; the new criteria do not request uniquePerWeek, so
				// getCollection adds no exclusion.
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition("active", 1, "Y", 9);
				List<BatchColor> all = getCollection(sc);
				if (all == null || all.isEmpty()) {
					return null;
				} else {
					return all.get(0);
				}
			}
		} catch (Exception e) {
			// When the handler returns, control reaches the final return null.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * A field that is present must hold an Integer; its condition is then removed so later
	 * criteria processing does not see it.
	 */
	private int getIntegerValueFromSelectionCriteria(SelectionCriteria selectionCriteria, String field) {
		int value = 0;
		SelectionCriteria.ConditionObject co = selectionCriteria.getConditionForField(field);
		if (co != null) {
			value = (Integer)co.getValue();
			selectionCriteria.removeCondition(co);
		}
		
		return value;
	}
}
