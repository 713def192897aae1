/*
 * Maps size definitions between the SIZEDEFINITION table and SizeDefinition objects for the
 * PersistenceDelegate base class. The constructor hands that class its insert, update, delete,
 * load and lock statements, and the class calls back into create, store and loadInfo with
 * statements prepared from them. readRow and createOrStore follow the same column order as the
 * select, insert and update texts, so a column change has to be made in all of them. Descriptions
 * live in SIZEDEFINITION_DESC and go through an injected helper that postConstruct binds to that
 * table. Further lookups return a single ID, found by code or through the unfinished-size link.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeBillingGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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
import jakarta.annotation.PostConstruct;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
public class PDSizeDefinition extends PersistenceDelegate<SizeDefinition> {

	/**
	 * The SQL texts come from the static getters below; the lock statement reads SYSTEMUSER_ID and
	 * TIMESTAMP with "for update".
	 */
	public PDSizeDefinition() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<SizeDefinition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SizeDefinition> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// The where clause and its bound values both come from sc; binding runs only when a
			// where clause exists, because otherwise the statement has no placeholders.
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" where " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<SizeDefinition>();
			while (rs.next()) {
				SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(1));
				// readRow starts at column 2 because column 1 was already read as the ID passed to
				// the constructor.
				readRow(rs, sizeDefinition, 2);
				al.add(sizeDefinition);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SizeDefinition sizeDefinition) throws Exception {
		ResultSet rs = null;
		try {
			// The ID is the only placeholder of LOAD; a missing row surfaces as an SQLException
			// with vendor code 1403 instead of leaving the object unfilled.
			stmt.setLong(1, sizeDefinition.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, sizeDefinition, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns after the ID, in the order of the select list; returns the next index.
	 */
	private int readRow(ResultSet rs, SizeDefinition sizeDefinition, int index) throws SQLException {
		// Positions follow getSQLSelectAll: with index 2, CODE is column 2 and TIMESTAMP column
		// 11, so the returned index is 12.
		sizeDefinition.setCode(rs.getString(index++));
		sizeDefinition.setLegacySizeCode(rs.getString(index++));
		sizeDefinition.setWidth(rs.getString(index++));
		sizeDefinition.setLength(rs.getString(index++));
		// Only the exact string "Y" gives true; "N", any other text and NULL all give false.
		sizeDefinition.setUsedForEmblem("Y".equals(rs.getString(index++)));
		sizeDefinition.setUnfinishedLength("Y".equals(rs.getString(index++)));
		// getLong yields 0 for SQL NULL, so calling wasNull right after it is what tells a missing
		// link apart from ID 0; the linked objects carry only their ID.
		long unfinishedSizeDefinitionID = rs.getLong(index++);
		sizeDefinition.setUnfinishedSizeDefinition(rs.wasNull() ? null : new SizeDefinition(unfinishedSizeDefinitionID));
		long sizeBillingGroupID = rs.getLong(index++);
		sizeDefinition.setSizeBillingGroup(rs.wasNull() ? null : new SizeBillingGroup(sizeBillingGroupID));
		sizeDefinition.setSystemUserID(rs.getLong(index++));
		sizeDefinition.setTimestamp(rs.getTimestamp(index++));
		return index;
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, SizeDefinition sizeDefinition, long sysUserID, boolean createOperation) throws SQLException {
		// Placeholders differ by operation. An insert binds the new ID at 1 and the fields at 2 to
		// 11, while an update binds the fields at 1 to 10 and the ID at 11 for its where clause;
		// both statements have 11 placeholders.
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				// The new ID is set on the object before the insert runs, which lets
				// actionsAfterCreatePO store descriptions under it. A failure to get the ID is
				// rethrown as an SQLException with the resource bundle message and the original
				// cause.
				id = getTableNextID(Transaction.getConnection(), "SIZEDEFINITION");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			sizeDefinition.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, sizeDefinition.getCode());
		stmt.setString(index++, sizeDefinition.getLegacySizeCode());
		stmt.setString(index++, sizeDefinition.getWidth());
		stmt.setString(index++, sizeDefinition.getLength());
		stmt.setString(index++, sizeDefinition.isUsedForEmblem() ? "Y" : "N");
		stmt.setString(index++, sizeDefinition.isUnfinishedLength() ? "Y" : "N");
		// A missing link is written as a NUMERIC NULL rather than as 0, matching the wasNull
		// checks in readRow.
		if (sizeDefinition.getUnfinishedSizeDefinition() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sizeDefinition.getUnfinishedSizeDefinition().getID());
		if (sizeDefinition.getSizeBillingGroup() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, sizeDefinition.getSizeBillingGroup().getID());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time, not the value held by the object;
		// LOCK_AND_GET_UPD_INFO reads it back together with the user ID.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, sizeDefinition.getID());
		int rows = stmt.executeUpdate();
		// An update that matches no row throws the same 1403 code as loadInfo. An insert returns
		// its new ID and an update returns 0.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SizeDefinition po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SizeDefinition po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "select SIZEDEFINITION_ID, CODE, LEGACYSIZECODE, WIDTH, LENGTH, USEDFOREMBLEM, UNFINISHEDLENGTH, UNFINISHEDSIZEDEFINITION_ID, SIZEBILLINGGROUP_ID, SYSTEMUSER_ID, TIMESTAMP from SIZEDEFINITION";
	}

	private static String getSQLSelectOneRecord() {
		return getSQLSelectAll() + " where SIZEDEFINITION_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE, LEGACYSIZECODE, WIDTH, LENGTH, USEDFOREMBLEM, UNFINISHEDLENGTH, UNFINISHEDSIZEDEFINITION_ID, SIZEBILLINGGROUP_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(11) + ")";
	}

	private static String getSQLUpdate() {
		return "update SIZEDEFINITION set CODE = ?, LEGACYSIZECODE = ?, WIDTH = ?, LENGTH = ?, USEDFOREMBLEM = ?, UNFINISHEDLENGTH = ?, UNFINISHEDSIZEDEFINITION_ID = ?, SIZEBILLINGGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SIZEDEFINITION_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from SIZEDEFINITION where SIZEDEFINITION_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from SIZEDEFINITION where SIZEDEFINITION_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Matching ignores case, and the two foreign keys are accepted under both their property
		// name and their column name; any name not listed here throws IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "SIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("legacySizeCode"))
			return "LEGACYSIZECODE";
		else if (property.equalsIgnoreCase("width"))
			return "WIDTH";
		else if (property.equalsIgnoreCase("length"))
			return "LENGTH";
		else if (property.equalsIgnoreCase("usedForEmblem"))
			return "USEDFOREMBLEM";
		else if (property.equalsIgnoreCase("unfinishedLength"))
			return "UNFINISHEDLENGTH";
		else if (property.equalsIgnoreCase("unfinishedSizeDefinition"))
			return "UNFINISHEDSIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("sizeBillingGroup"))
			return "SIZEBILLINGGROUP_ID";
		else if (property.equalsIgnoreCase("UNFINISHEDSIZEDEFINITION_ID"))
			return "UNFINISHEDSIZEDEFINITION_ID";
		else if (property.equalsIgnoreCase("SIZEBILLINGGROUP_ID"))
			return "SIZEBILLINGGROUP_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * With field injection the helper is not yet available in the constructor. postConstruct runs
	 * after injection and binds it to SIZEDEFINITION_DESC, which has to happen before any
	 * description is loaded or stored.
	 */
	@Autowired
	private DescriptionObjectPDHelper pdDescriptionObject;

	@PostConstruct
	public void postConstruct() {
		pdDescriptionObject.initialize("SIZEDEFINITION_DESC");
	}

	@Override
	public void loadDetails(SizeDefinition sizeDefinition) throws ServerArchipelException {
		try {
			// Descriptions are keyed by the size definition ID, so getID must already hold the
			// stored ID.
			sizeDefinition.setAllDescriptions(pdDescriptionObject.loadDescriptions(sizeDefinition.getID()));
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterCreatePO(SizeDefinition sizeDefinition) throws ServerArchipelException {
		try {
			// On insert, getID here returns the value createOrStore assigned. Descriptions are
			// written with the user from getSysUserID, not the sysUserID passed to create.
			pdDescriptionObject.storeDescriptions(sizeDefinition.getID(), getSysUserID(), sizeDefinition.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	@Override
	protected void actionsAfterStorePO(SizeDefinition sizeDefinition) throws ServerArchipelException {
		try {
			// As on create, the descriptions from getAllDescriptions are handed to the helper on
			// every store.
			pdDescriptionObject.storeDescriptions(sizeDefinition.getID(), getSysUserID(), sizeDefinition.getAllDescriptions());
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * The ID of the size "*", which stands for all sizes of a product; -1 when it does not exist.
	 */
	public long getSizeStarID() throws ServerArchipelException {
		return getSizeDefinitionByCode("*");
	}

	/**
	 * The ID of the size with the given code, -1 when there is none.
	 */
	public long getSizeDefinitionByCode(String code) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The query has no order by, so when several rows share a code, whichever row comes
			// first is returned; -1 is also the result when the handler returns from an exception.
			stmt = con.prepareStatement("select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = ?");
			stmt.setString(1, code);
			rs = stmt.executeQuery();
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * The ID of the unfinished size linked to the size, 0 when it has none.
	 */
	public long getUnfinishedSizeID(long sizeDefinitionID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select UNFINISHEDSIZEDEFINITION_ID from SIZEDEFINITION where SIZEDEFINITION_ID = ?");
			stmt.setLong(1, sizeDefinitionID);
			rs = stmt.executeQuery();
			// getLong gives 0 for a NULL link, and a missing size row also falls through to 0, so
			// the two cases look the same to callers.
			if (rs.next())
				return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 0;
	}
}
