/*
 * Persists UniqueIdConfiguration rules in UNIQUEIDCONFIGURATION through the templates set in the
 * constructor, which PersistenceDelegate prepares and passes to loadInfo, create and store.
 * getCollection turns criteria into SQL through getSQLWhere, which uses getDBColumnByProperty to
 * find column names. SELECT, fill and createOrStore share fixed column positions, so a change to
 * one must be matched in the others.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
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

/**
 * The ID format rules per package type, for one business unit or (BUSINESSUNIT_ID null) for all.
 * Criteria properties: packageType, businessUnit.
 */
@Repository
public class PDUniqueIdConfiguration extends PersistenceDelegate<UniqueIdConfiguration> {

	/**
	 * Column 2, BUSINESSUNIT_ID, is selected but skipped by fill, which starts at column 3.
	 */
	private static final String SELECT = "select UNIQUEIDCONFIGURATION_ID, BUSINESSUNIT_ID, PACKAGETYPE, TYPE, LENGTH, MINIMUMRANGE, "
			+ "MAXIMUMRANGE, PRIMARYID, FORMAT, SYSTEMUSER_ID, TIMESTAMP from UNIQUEIDCONFIGURATION ";

	public PDUniqueIdConfiguration() {
		// Ten placeholders, one per listed column, with the ID first.
		CREATE = "insert into UNIQUEIDCONFIGURATION (UNIQUEIDCONFIGURATION_ID, PACKAGETYPE, TYPE, LENGTH, MINIMUMRANGE, "
				+ "MAXIMUMRANGE, PRIMARYID, FORMAT, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")";
		// Nine columns are set, and the ID is parameter 10.
		STORE = "update UNIQUEIDCONFIGURATION set PACKAGETYPE = ?, TYPE = ?, LENGTH = ?, MINIMUMRANGE = ?, "
				+ "MAXIMUMRANGE = ?, PRIMARYID = ?, FORMAT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEIDCONFIGURATION_ID = ? ";
		REMOVE = "delete from UNIQUEIDCONFIGURATION where UNIQUEIDCONFIGURATION_ID = ? ";
		LOAD = SELECT + "where UNIQUEIDCONFIGURATION_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEIDCONFIGURATION where UNIQUEIDCONFIGURATION_ID = ? for update ";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The criteria properties packageType and businessUnit become PACKAGETYPE and
		// BUSINESSUNIT_ID; any other property is resolved by PersistenceDelegate.
		switch (property) {
		case "packageType":
			return "PACKAGETYPE";
		case "businessUnit":
			return "BUSINESSUNIT_ID";
		default:
			return super.getDBColumnByProperty(property);
		}
	}

	/**
	 * The configurations matching the criteria, primary ID first.
	 */
	@Override
	public ArrayList<UniqueIdConfiguration> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Created before the try, so the caller gets a list, possibly empty, even when
		// ExceptionHandlerServer.handle returns after a failure.
		ArrayList<UniqueIdConfiguration> al = new ArrayList<>();
		try {
			String sqlStatement = SELECT + "where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// PRIMARYID desc sorts Y before N, so the primary rule comes first; ties fall back to
			// ID order.
			stmt = con.prepareStatement(sqlStatement + " order by PRIMARYID desc, UNIQUEIDCONFIGURATION_ID ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueIdConfiguration uic = new UniqueIdConfiguration(rs.getLong(1));
				fill(rs, uic);
				al.add(uic);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static void fill(ResultSet rs, UniqueIdConfiguration uic) throws SQLException {
		// Starts at 3 because column 1 is the ID given to the constructor and column 2 is the
		// business unit, which the object does not hold.
		int index = 3;
		uic.setPackageType(rs.getInt(index++));
		uic.setType(rs.getInt(index++));
		uic.setLength(rs.getInt(index++));
		uic.setMinimumRange(rs.getLong(index++));
		uic.setMaximumRange(rs.getLong(index++));
		// Only the exact value Y makes the rule primary; N or null gives false.
		uic.setPrimaryID("Y".equals(rs.getString(index++)));
		uic.setFormat(rs.getString(index++));
		uic.setSystemUserID(rs.getLong(index++));
		uic.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueIdConfiguration uic) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, uic.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, uic);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Writes the rule; its business unit (BUSINESSUNIT_ID) is not part of the object and stays as it is.
	 */
	private long createOrStore(PreparedStatement stmt, UniqueIdConfiguration uic, long sysUserID, boolean createOperation)
			throws SQLException {
		long id = 0;
		int index = 1;
		// Create draws the next ID from getTableNextID, puts it on the object and binds it first;
		// store binds the ID last, as parameter 10.
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "UNIQUEIDCONFIGURATION");
			uic.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, uic.getPackageType());
		stmt.setInt(index++, uic.getType());
		stmt.setInt(index++, uic.getLength());
		stmt.setLong(index++, uic.getMinimumRange());
		stmt.setLong(index++, uic.getMaximumRange());
		stmt.setString(index++, uic.isPrimaryID() ? "Y" : "N");
		stmt.setString(index++, uic.getFormat());
		// The acting user and the current local time are written on every create and store.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, uic.getID());
		int rows = stmt.executeUpdate();
		// A store that matches no row fails with code 1403; a create returns the new ID.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UniqueIdConfiguration po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}
}
