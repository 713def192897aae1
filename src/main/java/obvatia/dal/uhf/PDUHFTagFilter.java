/*
 * Maps rows of the UHFTAGFILTER table to UHFTagFilter objects through the PersistenceDelegate base
 * class. Each row holds a scan prefix, a replacement prefix and text, an RSSI offset and a
 * container flag. The constructor fills the inherited statement strings, and loadInfo and
 * createOrStore bind parameters in their column order. getCollection adds its own prefix-matching
 * condition on top of the generic criteria, and create takes new IDs from getTableNextID.
 */
package obvatia.dal.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.uhf.UHFTagFilter;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDUHFTagFilter extends PersistenceDelegate<UHFTagFilter> {

	public PDUHFTagFilter() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = "delete from UHFTAGFILTER where UHFTAGFILTER_ID = ? ";
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	
	@Override
	public ArrayList<UHFTagFilter> getCollection(SelectionCriteria sc)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UHFTagFilter> al = null;
		try {
			// A condition on the pseudo-field SCANPREFIXFILTER_INSTR is taken out of the criteria
			// and removed from sc itself. getSQLWhere therefore never sees it, and the caller's
			// criteria object no longer holds it afterwards.
			SelectionCriteria.ConditionObject co = sc != null ?
					sc.getConditionForField("SCANPREFIXFILTER_INSTR") : null;
			String inStrConditionValue = null;
			if (co != null) {
				inStrConditionValue = (String) co.getValue();
				sc.removeCondition(co);
			}
			
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			
			// A null, empty or whitespace-only value adds no condition. Otherwise a filter matches
			// when its prefix starts with the value or appears inside it: for value AB12, both
			// AB123 (through LIKE) and AB (INSTR returns 1) match. The value is written into the
			// SQL text rather than bound, so doBindVariables covers only the generic conditions.
			if (inStrConditionValue != null && 
					!"".equalsIgnoreCase(inStrConditionValue.trim())) {
				// quotes are doubled so the value stays inside its SQL literal
				String escapedValue = inStrConditionValue.replace("'", "''");
				String sqlInstr = " (h.scanprefixfilter LIKE '" + escapedValue + 
						"%'   OR  INSTR('" + escapedValue + 
						"', h.scanprefixfilter) > 0  ) ";
				sqlStatement = sqlStatement.concat(" AND " + sqlInstr);
			}
			
			stmt = con.prepareStatement(sqlStatement);
			if(sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<UHFTagFilter>(rs.getFetchSize());
			while (rs.next()){
				long id = rs.getLong(1);
				int index = 1;
				UHFTagFilter uhftagfilter = new UHFTagFilter(id);
				index++;
				uhftagfilter.setScanPrefixFilter(rs.getString(index++));
				uhftagfilter.setReplacePrefix(rs.getString(index++));
				String replaceWith = rs.getString(index++);
				// A NULL REPLACEWITH becomes an empty string here.
				uhftagfilter.setReplaceWith(replaceWith != null ? replaceWith : "");
				uhftagfilter.setRSSIOffset(rs.getInt(index++));
				// Only the stored value Y gives true; N, NULL or any other value gives false.
				uhftagfilter.setContainerTag("Y".equals(rs.getString(index++)));
				uhftagfilter.setSystemUserID(rs.getLong(index++));
				uhftagfilter.setTimestamp(rs.getTimestamp(index++));
				al.add(uhftagfilter);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return al;
		}finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}


	/**
	 * Returns true as soon as one filter row has CONTAINERTAG 'Y', without reading further rows.
	 * Returns false when there is none or after a handled SQL error.
	 */
	public boolean existsUHFTagForContainers() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement = "select 1 from UHFTAGFILTER F where F.CONTAINERTAG = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, "Y");
			rs = stmt.executeQuery();
			return rs.next();
		}catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}


	/**
	 * Binds the object's ID into the LOAD statement, fills the seven other fields from columns 2
	 * to 8, and throws an SQLException with vendor code 1403 when the row is missing.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, UHFTagFilter po)
			throws Exception {
		int index = 1;
		UHFTagFilter uhftagfilter = po;
		stmt.setLong(1, uhftagfilter.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) 
				throw new SQLException("", "", 1403);
			index = 2;
			uhftagfilter.setScanPrefixFilter(rs.getString(index++));
			uhftagfilter.setReplacePrefix(rs.getString(index++));
			uhftagfilter.setReplaceWith(rs.getString(index++));
			uhftagfilter.setRSSIOffset(rs.getInt(index++));
			uhftagfilter.setContainerTag("Y".equals(rs.getString(index++)));
			uhftagfilter.setSystemUserID(rs.getLong(index++));
			uhftagfilter.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * For create, a new UHFTAGFILTER ID is fetched on the transaction connection and set on the
	 * object before binding. If that fails, the error is rethrown with a localized message. Create
	 * binds ID=1 and the seven values at 2 to 8; store binds the values at 1 to 7 and the ID at 8.
	 * Returns the new ID, or 0 for store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		UHFTagFilter uhftagfilter = (UHFTagFilter) po;

		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "UHFTAGFILTER");
			} catch(SQLException ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"),ex);
			}
			uhftagfilter.setID(id);
			stmt.setLong(1, uhftagfilter.getID());
			index++;
		}
		
		stmt.setString(index++, uhftagfilter.getScanPrefixFilter());
		stmt.setString(index++, uhftagfilter.getReplacePrefix());
		stmt.setString(index++, uhftagfilter.getReplaceWith());
		stmt.setInt(index++, uhftagfilter.getRSSIOffset());
		stmt.setString(index++, uhftagfilter.isContainerTag() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, po.getID());
		int rows = stmt.executeUpdate();
		// An update that changes no row means the ID does not exist, and this raises vendor code
		// 1403.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;		
	}

	/**
	 * Column names carry the h alias from getSQLSelectAll, so they work only in the query
	 * getCollection builds. Unknown names throw IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("UHFTagFilter_ID"))
			return "h.UHFTAGFILTER_ID";
		if (property.equals("scanprefixfilter"))
			return "h.SCANPREFIXFILTER";
		if (property.equals("replaceprefix"))
			return "h.REPLACEPREFIX";
		if (property.equals("replacewith"))
			return "h.REPLACEWITH";
		if (property.equals("rssiOffset"))
			return "h.RSSIOFFSET";
		if (property.equals("containertag"))
			return "h.CONTAINERTAG";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public long create(PreparedStatement stmt, UHFTagFilter po, long sysUserID)
			throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UHFTagFilter po, long sysUserID)
			throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return
		"select h.UHFTAGFILTER_ID, h.SCANPREFIXFILTER, h.REPLACEPREFIX, " + 
		"h.REPLACEWITH, h.RSSIOFFSET, h.CONTAINERTAG, " +
		" h.SYSTEMUSER_ID, h.TIMESTAMP " + 
		"from UHFTAGFILTER h " +
		"where 0=0";
	}
	
	private static String getSQLSelectOneRecord() {
		return
				"select UHFTAGFILTER_ID, SCANPREFIXFILTER, REPLACEPREFIX, REPLACEWITH, RSSIOFFSET, CONTAINERTAG, " +
				" SYSTEMUSER_ID, TIMESTAMP " +
				"from UHFTAGFILTER " +
				"where UHFTAGFILTER_ID = ?";
	}
	
	private static String getSQLInsert() {
		return
				"insert into UHFTAGFILTER " +
				"(UHFTAGFILTER_ID, SCANPREFIXFILTER, REPLACEPREFIX, REPLACEWITH, RSSIOFFSET, CONTAINERTAG, SYSTEMUSER_ID, TIMESTAMP ) " +
				"values " + "( "+ getParams(8) + " )";
	}
	
	private static String getSQLUpdate() {
		return
				"update UHFTAGFILTER " +
				"set " + 
		"SCANPREFIXFILTER = ?, REPLACEPREFIX = ?, REPLACEWITH = ?, RSSIOFFSET = ?, CONTAINERTAG =?, " +
				"SYSTEMUSER_ID = ?, TIMESTAMP = ? " + 
				" where UHFTAGFILTER_ID = ? ";
	}
	
	/**
	 * Reads the row's audit columns with FOR UPDATE, which holds a lock on it until the
	 * transaction ends.
	 */
	private static String getLockAndGetUpdateInfo() {
		return 
			"select SYSTEMUSER_ID, TIMESTAMP from UHFTAGFILTER where UHFTAGFILTER_ID = ? for update ";
	}

	
}
