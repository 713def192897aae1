/*
 * Maps rows of the MUACUSTOMERSETTINGS table, which holds per-customer values of MUA settings, to
 * MUACustomerSettings objects, and adds lookups that merge those values with the defaults in
 * MUASETTINGS. The constructor fills the inherited SQL strings that the PersistenceDelegate base
 * runs for create, store, remove, load and lock; create and store then bind those statements
 * through createOrStore, and loadInfo binds LOAD. The other query methods take the current
 * connection from Transaction, pass any exception to ExceptionHandlerServer, and close the result
 * set and statement in finally. Several lookups read the customer's value for the setting named
 * SYSTEMUSERNAME as a SYSTEMUSER_ID to find the linked system user.
 */
package obvatia.dal.garment.mua;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.SystemUserDTO;
import obvatia.bl.garment.mua.MUACustomerSettings;
import obvatia.bl.garment.mua.MUASettings;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDMUACustomerSettings extends PersistenceDelegate<MUACustomerSettings> {

	/**
	 * The inherited statement fields are set here, so the parameter order each SQL string defines
	 * must match the binding order in createOrStore and loadInfo.
	 */
	public PDMUACustomerSettings() {
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<MUACustomerSettings> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MUACustomerSettings> al = null;
		try {
			// The select ends in "where 0 = 0", so any criteria can be appended with a leading AND
			// without checking whether a WHERE already exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat((" AND " + sqlWhere));
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a where clause was added, because the base select has
			// no placeholders of its own.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the list's starting capacity; the list still grows to hold
			// every row.
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				MUACustomerSettings muacustomersettings = new MUACustomerSettings(rs.getLong(index++));
				muacustomersettings.setMuaSettingsId(rs.getLong(index++));
				muacustomersettings.setCustomerId(rs.getLong(index++));
				muacustomersettings.setSettingValue(rs.getString(index++));
				muacustomersettings.setSystemUserID(rs.getLong(index++));
				muacustomersettings.setTimestamp(rs.getTimestamp(index++));
				al.add(muacustomersettings);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MUACustomerSettings muacustomersettings) throws SQLException {
		int index = 1;
		ResultSet rs = null;
		try {
			// Binds the ID to the single placeholder of the LOAD statement (MUACUSTOMERSETTINGS_ID
			// = ?).
			stmt.setLong(index, muacustomersettings.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403 and empty message and
			// state, which reaches the caller unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", 1403);
			}
			// Reading starts at column 2 because column 1 is the ID the object already holds.
			index = 2;
			muacustomersettings.setMuaSettingsId(rs.getLong(index++));
			muacustomersettings.setCustomerId(rs.getLong(index++));
			muacustomersettings.setSettingValue(rs.getString(index++));
			muacustomersettings.setSystemUserID(rs.getLong(index++));
			muacustomersettings.setTimestamp(rs.getTimestamp(index++));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * The parameter positions differ by mode. On create, the new ID goes at 1, MUASETTINGS_ID at
	 * 2, CUSTOMER_ID at 3, SETTINGVALUE at 4, user at 5 and timestamp at 6. On store, the same
	 * five values take positions 1 to 5 and the ID takes 6, the WHERE placeholder. Returns the new
	 * ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, MUACustomerSettings muacustomersettings, long sysUserID,
			boolean createOperation) throws SQLException {
		long id = 0L;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID("MUACUSTOMERSETTINGS");
			} catch (Exception ex) {
				// A failure to get the next ID is rethrown as an SQLException carrying the
				// localized message, with the original error as its cause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			// The generated ID is written back into the object, so the caller sees it after create
			// as well as in the return value.
			muacustomersettings.setID(id);
			stmt.setLong(index++, muacustomersettings.getID());
		}
		stmt.setLong(index++, muacustomersettings.getMuaSettingsId());
		stmt.setLong(index++, muacustomersettings.getCustomerId());
		stmt.setString(index++, muacustomersettings.getSettingValue());
		// The user ID and the current time come from the arguments and the clock, not from the
		// object, and the object's own timestamp is not updated.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index++, muacustomersettings.getID());
		int rows = stmt.executeUpdate();
		// An update that touches no row raises an SQLException with vendor code 1403; an insert
		// does not check the row count.
		if (!createOperation && (rows == 0))
			throw new SQLException("", "", 1403);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, MUACustomerSettings muacustomersettings, long sysUserID)
			throws SQLException {
		return createOrStore(stmt, muacustomersettings, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, MUACustomerSettings muacustomersettings, long sysUserID)
			throws SQLException {
		createOrStore(stmt, muacustomersettings, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return " select MUACUSTOMERSETTINGS_ID, MUASETTINGS_ID, CUSTOMER_ID, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP " //$NON-NLS-1$
				+ " from MUACUSTOMERSETTINGS " //$NON-NLS-1$
				+ " where 0 = 0 "; //$NON-NLS-1$
	}

	private static String getSQLSelectOneRecord() {
		return " select MUACUSTOMERSETTINGS_ID, MUASETTINGS_ID, CUSTOMER_ID, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP " //$NON-NLS-1$
				+ " from MUACUSTOMERSETTINGS " //$NON-NLS-1$
				+ " where MUACUSTOMERSETTINGS_ID = ? "; //$NON-NLS-1$
	}

	private static String getSQLInsert() {
		return " insert into MUACUSTOMERSETTINGS " //$NON-NLS-1$
				+ " (MUACUSTOMERSETTINGS_ID, MUASETTINGS_ID, CUSTOMER_ID, SETTINGVALUE, SYSTEMUSER_ID, TIMESTAMP ) " //$NON-NLS-1$
				+ " values ( " + getParams(6) + " )"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String getSQLUpdate() {
		return " update MUACUSTOMERSETTINGS " //$NON-NLS-1$
				+ " set  MUASETTINGS_ID = ?, CUSTOMER_ID = ?, SETTINGVALUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " //$NON-NLS-1$ 
				+ " where MUACUSTOMERSETTINGS_ID = ? "; //$NON-NLS-1$
	}

	private static String getSQLDelete() {
		return " delete from MUACUSTOMERSETTINGS" //$NON-NLS-1$
				+ " where MUACUSTOMERSETTINGS_ID = ? "; //$NON-NLS-1$
	}

	private static String getLockAndGetUpdateInfo() {
		return " select SYSTEMUSER_ID, TIMESTAMP from MUACUSTOMERSETTINGS where MUACUSTOMERSETTINGS_ID = ? for update "; //$NON-NLS-1$
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these two property names are accepted, each mapped to the column of the same name;
		// any other name throws IllegalArgumentException.
		if (property.equals("MUASETTINGS_ID")) {
			return "MUASETTINGS_ID";
		} else if (property.equals("CUSTOMER_ID")) {
			return "CUSTOMER_ID";
		} else {
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	public boolean existsMUACustomerSettingsForCustomer(long muaSettingsID, long customerID)
			throws ServerArchipelException {
		boolean result = false;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "select 1 from MUACUSTOMERSETTINGS " + "where MUASETTINGS_ID = ? and CUSTOMER_ID = ?";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, muaSettingsID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// True when at least one row matches the setting and customer pair; the row's contents
			// are not read.
			result = rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	public boolean isMUASettingEnabled(long wearerID, String tile) throws ServerArchipelException {
		boolean result = false;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// A customer value that is null or the string "0" falls back to MS.DEFAULTVALUE; only the
		// string "Y" counts as enabled, and no matching row yields false. Because the WHERE clause
		// tests MCS.CUSTOMER_ID, settings with no customer row are filtered out, so the outer join
		// acts as an inner join here.
		String sql = "select (case \r\n" + "         when NVL(MCS.SETTINGVALUE, '0') = '0' then \r\n"
				+ "          MS.DEFAULTVALUE \r\n" + "         else \r\n" + "          MCS.SETTINGVALUE \r\n"
				+ "       end) \r\n" + "  from MUASETTINGS MS \r\n" + "  left outer join MUACUSTOMERSETTINGS MCS \r\n"
				+ "    on MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID, WEARER W, CUSTOMER C \r\n"
				+ " where MCS.CUSTOMER_ID = C.CUSTOMER_ID \r\n" + "   and C.CUSTOMER_ID = W.CUSTOMER_ID \r\n"
				+ "   and W.WEARER_ID = ? \r\n" + "   and MS.NAME = ? ";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, wearerID);
			stmt.setString(2, tile);
			rs = stmt.executeQuery();
			// Only the first matching row is read, so a wearer with several matching rows gets the
			// value from whichever row the database returns first.
			if (rs.next()) {
				result = "Y".equals(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	public List<MUASettings> getMUASettingsForCustomer(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		ArrayList<MUASettings> result = null;
		// The customer filter sits in the ON clause, not in a WHERE, so every setting is returned
		// even when the customer has no row for it. NVL then falls back to the default, for
		// example a setting with default "N" and no customer row yields the value "N".
		String sql = "select MS.MUASETTINGS_ID, MS.DISPLAYNAME, MS.NAME, MS.TYPE, MS.DESCRIPTION, MS.DEFAULTVALUE, NVL(MCS.SETTINGVALUE, MS.DEFAULTVALUE) "
				+ " from MUASETTINGS MS " + " left outer join MUACUSTOMERSETTINGS MCS "
				+ " on MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID " + " and MCS.CUSTOMER_ID = ?";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			result = new ArrayList<MUASettings>(rs.getFetchSize());
			while (rs.next()) {
				int index = 1;
				MUASettings muasetting = new MUASettings(rs.getLong(index++));
				muasetting.setDisplayName(rs.getString(index++));
				muasetting.setName(rs.getString(index++));
				muasetting.setType(rs.getInt(index++));
				muasetting.setDescription(rs.getString(index++));
				muasetting.setDefaultValue(rs.getString(index++));
				muasetting.setValue(rs.getString(index++));

				result.add(muasetting);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Returns the setting with its default and the customer's effective value. Because only
	 * MS.MUASETTINGS_ID is filtered in WHERE, a row exists whenever the setting exists, whether or
	 * not the customer has a value for it.
	 */
	public MUASettings getMUACustomerSetting(long customerID, long muaSettingID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		MUASettings result = null;
		String sql = "select MS.MUASETTINGS_ID, MS.DISPLAYNAME, MS.NAME, MS.TYPE, MS.DESCRIPTION, MS.DEFAULTVALUE, NVL(MCS.SETTINGVALUE, MS.DEFAULTVALUE) "
				+ " from MUASETTINGS MS " + " left outer join MUACUSTOMERSETTINGS MCS "
				+ " on MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID " + " and MCS.CUSTOMER_ID = ? "
				+ " where MS.MUASETTINGS_ID = ?";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, customerID);
			stmt.setLong(2, muaSettingID);
			rs = stmt.executeQuery();
			// An unknown setting ID raises an SQLException with vendor code 1403, which goes to
			// the handler, and result stays null if the handler returns.
			if (!rs.next()) {
				throw new SQLException("", "", 1403);
			}
			int index = 1;
			result = new MUASettings(rs.getLong(index++));
			result.setDisplayName(rs.getString(index++));
			result.setName(rs.getString(index++));
			result.setType(rs.getInt(index++));
			result.setDescription(rs.getString(index++));
			result.setDefaultValue(rs.getString(index++));
			result.setValue(rs.getString(index++));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	public long getMUACustomerSettingID(long customerID, long muaSettingID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		String sql = "select MUACUSTOMERSETTINGS_ID from MUACUSTOMERSETTINGS where MUASETTINGS_ID = ? and CUSTOMER_ID = ?";
		try {
			stmt = con.prepareStatement(sql);
			// The setting ID is bound first here, matching the column order in the WHERE clause,
			// which is the reverse of the argument order.
			stmt.setLong(1, muaSettingID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", 1403);
			}
			return rs.getLong(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only after the handler has dealt with an exception, including the no-row case,
		// so -1 marks that no ID was returned.
		return -1;
	}

	public SystemUserDTO getSystemUserForMUAWearer(String wearerEmailAddress) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		SystemUserDTO systemUser = new SystemUserDTO();
		// Joins the wearer's email to the wearer's customer, then to that customer's value for the
		// setting named SYSTEMUSERNAME, which is compared with SU.SYSTEMUSER_ID to pick the system
		// user.
		String sql = "select SU.SYSTEMUSER_ID, SU.USERNAME, SU.PASSWORD\n"
				+ "  from MUACUSTOMERSETTINGS MCS, MUASETTINGS MS, SYSTEMUSER SU, WEARER W\n"
				+ " where MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID\n" + "   and SU.SYSTEMUSER_ID = MCS.SETTINGVALUE\n"
				+ "   and MS.NAME = ?\n" + "   and MCS.CUSTOMER_ID = W.CUSTOMER_ID\n" + "\t\tand W.EMAILADDRESS = ?";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, "SYSTEMUSERNAME");
			stmt.setString(2, wearerEmailAddress);
			rs = stmt.executeQuery();
			// When no row matches, the empty DTO created above is returned rather than null.
			if (rs.next()) {
				int idx = 1;

				systemUser.setId(rs.getLong(idx++));
				systemUser.setUserName(rs.getString(idx++));
				// The stored password is passed through ABSCripto.decryptPassword before it is set
				// on the DTO.
				systemUser.setPassword(ABSCripto.decryptPassword(rs.getString(idx)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return systemUser;
	}

	public SysUserProfile getSystemUserForMUACustomer(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		// Same join as the wearer lookup, but it starts from the customer ID directly, so no
		// WEARER table is needed.
		String sql = "select SU.SYSTEMUSER_ID, SU.USERNAME, SU.PASSWORD " + " from MUACUSTOMERSETTINGS MCS,"
				+ " MUASETTINGS MS, SYSTEMUSER SU" + " where MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID"
				+ "   and SU.SYSTEMUSER_ID = MCS.SETTINGVALUE" + "   and MS.NAME = ?" + "   and MCS.CUSTOMER_ID = ?";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setString(1, "SYSTEMUSERNAME");
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// Returns null when the customer has no SYSTEMUSERNAME value that matches a system
			// user.
			if (!rs.next()) {
				return null;
			}
			SysUserProfile systemUser = new SysUserProfile();

			systemUser.setID(rs.getLong(1));
			systemUser.setName(rs.getString(2));
			// The PASSWORD column is set here as read, without the decryptPassword step used in
			// getSystemUserForMUAWearer.
			systemUser.setPassword(rs.getString(3));
			return systemUser;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	public String getMuaCustomerSettingByName(long customerID, String settingName) throws ServerArchipelException{
		PreparedStatement stmt = null;
		Connection con = Transaction.getConnection();
		ResultSet rs = null;
		// The customer filter is in the ON clause, so a named setting with no customer row still
		// yields its default through NVL.
		String sqlStatement = "select NVL(MCS.SETTINGVALUE, MS.DEFAULTVALUE)\r\n" + 
				"  from MUASETTINGS MS\r\n" + 
				"  left outer join MUACUSTOMERSETTINGS MCS\r\n" + 
				"    on MCS.MUASETTINGS_ID = MS.MUASETTINGS_ID\r\n" + 
				"   and MCS.CUSTOMER_ID = ?\r\n" + 
				" where MS.NAME = ?";
		try {
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setString(2, settingName);
			rs = stmt.executeQuery();
			// Returns null only when no setting with that name exists. A customer with no value
			// gets the default instead.
			if (!rs.next()) {
				return null;
			}
			return rs.getString(1);

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
		
	}
	
}
