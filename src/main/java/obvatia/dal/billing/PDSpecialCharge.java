/*
 * Persists special charges in SPECIALCHARGE, each with a code, a fixed-amount flag and a
 * frequency, together with descriptions that the injected helper keeps in SPECIALCHARGE_DESC. The
 * constructor fills the SQL statements from the private builders and sets the qualified
 * TABLE_FIELDS list. getCollection and loadInfo read charges and load the descriptions of each
 * one. createOrStore writes the row first and then stores the descriptions under the charge's ID.
 * getDBColumnByProperty and readDataIntoObject expose the column mapping to code that builds its
 * own queries.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.SpecialCharge;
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
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Persistence of special charges (SPECIALCHARGE) and their descriptions.
 */
@Repository
public class PDSpecialCharge extends PersistenceDelegate<SpecialCharge> {

	private final DescriptionObjectPDHelper pdDescriptionObject;

	public PDSpecialCharge(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescriptionObject = pdDescriptionObject;
		// The helper has to be initialised with its description table before any descriptions are
		// loaded or stored through it.
		this.pdDescriptionObject.initialize("SPECIALCHARGE_DESC");
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
		// ID, the columns readDataIntoObject reads, then the audit columns; qualified for joins.
		TABLE_FIELDS = "SPECIALCHARGE.SPECIALCHARGE_ID, SPECIALCHARGE.CODE, SPECIALCHARGE.FIXEDAMOUNT, SPECIALCHARGE.FREQUENCY, "
				+ "SPECIALCHARGE.SYSTEMUSER_ID, SPECIALCHARGE.TIMESTAMP";
	}

	@Override
	public ArrayList<SpecialCharge> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SpecialCharge> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// A null criteria object skips getSQLWhere, and every charge is returned.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Charges come back ordered by code.
			stmt = con.prepareStatement(sqlStatement + " order by CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				int index = 1;
				SpecialCharge specialCharge = new SpecialCharge(rs.getLong(index++));
				specialCharge.setCode(rs.getString(index++));
				specialCharge.setFixedAmount("Y".equals(rs.getString(index++)));
				specialCharge.setFrequency(rs.getInt(index++));
				specialCharge.setSystemUserID(rs.getLong(index++));
				specialCharge.setTimestamp(rs.getTimestamp(index));
				// Descriptions are loaded for each charge as its row is read, inside the same
				// loop.
				specialCharge.setAllDescriptions(pdDescriptionObject.loadDescriptions(specialCharge.getID()));
				al.add(specialCharge);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SpecialCharge specialCharge) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			// Binding the ID uses index 1 and leaves the counter at 2, which is where CODE sits in
			// the result, so the same counter then walks the columns.
			stmt.setLong(index++, specialCharge.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with error code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			specialCharge.setCode(rs.getString(index++));
			specialCharge.setFixedAmount("Y".equals(rs.getString(index++)));
			specialCharge.setFrequency(rs.getInt(index++));
			specialCharge.setSystemUserID(rs.getLong(index++));
			specialCharge.setTimestamp(rs.getTimestamp(index));
			specialCharge.setAllDescriptions(pdDescriptionObject.loadDescriptions(specialCharge.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Inserts or updates the row; returns the new ID on insert, otherwise 0.
	 */
	public long createOrStore(PreparedStatement stmt, SpecialCharge specialCharge, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// A failure to get the next ID is rethrown as an SQLException that carries the
			// resource-bundle message and keeps the original cause.
			try {
				id = getTableNextID(Transaction.getConnection(), "SPECIALCHARGE");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			specialCharge.setID(id);
			stmt.setLong(index++, specialCharge.getID());
		}
		stmt.setString(index++, specialCharge.getCode());
		stmt.setString(index++, specialCharge.isFixedAmount() ? "Y" : "N");
		stmt.setInt(index++, specialCharge.getFrequency());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		// On update the ID goes last, at 6, for the where clause; on insert it was bound first, at
		// 1.
		if (!createOperation) {
			stmt.setLong(index, specialCharge.getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update that matches no row throws, and it throws before any descriptions are
		// stored.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		// Descriptions are written after the row under the charge's ID, which on insert was set
		// above, so a new charge has its ID before its descriptions are saved.
		pdDescriptionObject.storeDescriptions(specialCharge.getID(), sysUserID, specialCharge.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, SpecialCharge po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SpecialCharge po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		// The where 0=0 tail lets getCollection append criteria with and.
		return "select SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, SYSTEMUSER_ID, TIMESTAMP from SPECIALCHARGE where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "select SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, SYSTEMUSER_ID, TIMESTAMP from SPECIALCHARGE where SPECIALCHARGE_ID = ?";
	}

	private static String getSQLInsert() {
		return "insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, FIXEDAMOUNT, FREQUENCY, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
	}

	private static String getSQLUpdate() {
		return "update SPECIALCHARGE set CODE = ?, FIXEDAMOUNT = ?, FREQUENCY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SPECIALCHARGE_ID = ?";
	}

	private static String getSQLDelete() {
		return "delete from SPECIALCHARGE where SPECIALCHARGE_ID = ?";
	}

	private static String getLockAndGetUpdateInfo() {
		return "select SYSTEMUSER_ID, TIMESTAMP from SPECIALCHARGE where SPECIALCHARGE_ID = ? for update";
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only id, code, fixedAmount and frequency map to columns; any other property, including
		// the audit fields, throws IllegalArgumentException.
		if (property.equals("id"))
			return "SPECIALCHARGE_ID";
		else if (property.equals("code"))
			return "CODE";
		else if (property.equals("fixedAmount"))
			return "FIXEDAMOUNT";
		else if (property.equals("frequency"))
			return "FREQUENCY";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * Reads the columns of TABLE_FIELDS that follow the ID, starting at index; returns the index
	 * of the next column.
	 */
	@Override
	public int readDataIntoObject(ResultSet rs, SpecialCharge specialCharge, int index) throws SQLException {
		// With TABLE_FIELDS and index 2 this reads CODE, FIXEDAMOUNT and FREQUENCY at 2 to 4 and
		// returns 5, the SYSTEMUSER_ID column.
		specialCharge.setCode(rs.getString(index++));
		specialCharge.setFixedAmount("Y".equals(rs.getString(index++)));
		specialCharge.setFrequency(rs.getInt(index++));
		return index;
	}
}
