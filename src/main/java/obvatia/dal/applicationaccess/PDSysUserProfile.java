/*
 * Reads and writes system users in SYSTEMUSER, together with the name and flags of their user
 * group joined from USERGROUP. The constructor sets the CRUD templates that PersistenceDelegate
 * prepares and passes to loadInfo, create and store. The query methods prepare their own
 * statements on the connection from Transaction and close them in finally. Every read goes through
 * SELECT and fill, and every write through createOrStore, so positions in SELECT, COLUMNS and the
 * bind sequence must move together. Passwords are encrypted on write and decrypted on read in this
 * class.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * System users (table SYSTEMUSER). The password column holds the password encrypted with ABSCripto;
 * the SysUserProfile holds it in plain text.
 */
@Repository
public class PDSysUserProfile extends PersistenceDelegate<SysUserProfile> {

	/**
	 * The left outer join keeps users who have no group; their group columns come back null. fill
	 * reads by position and expects exactly this order, with SYSTEMUSER_ID at 1 through TIMESTAMP
	 * at 27.
	 */
	private static final String SELECT = "select SU.SYSTEMUSER_ID, SU.USERNAME, SU.FULLNAME, SU.PASSWORD, SU.ACTIVE, SU.REMARK, SU.LANGUAGE_ID, "
			+ "SU.USERGROUP_ID, UG.GROUPNAME, UG.SINGLETASK, UG.CONTACTMANAGERACTIVE, SU.EMPLOYEE_ID, SU.CONTACTMGRFULLRIGHTS, SU.CREDITCARDAUTHORISED, "
			+ "SU.SHOWCONTACTLOGIN, SU.PASSWORDEXPIRES, SU.CHANGEPASSWORDNEXLOGIN, SU.PASSWORDCHANGETIMESTAMP, "
			+ "SU.MAYCHANGEDELIVERYWO, SU.MAYCHANGEDELIVERYSN, SU.MAYCHANGESTOCKROOMFORWO, SU.MAYCHANGESTOCKROOMFORMO, "
			+ "SU.MAYCHANGEPRIORITYFORWO, SU.MAYUNDOSTOCKRECEPTION, SU.WEIGHTOVERRIDE, SU.LOGGEDIN, SU.TIMESTAMP "
			+ "  from SYSTEMUSER SU left outer join USERGROUP UG on UG.USERGROUP_ID = SU.USERGROUP_ID ";

	/**
	 * Shared by CREATE and STORE: 21 columns ending in TIMESTAMP. PASSWORDCHANGETIMESTAMP and
	 * LOGGEDIN are not listed, so fill reads them but this class never writes them.
	 */
	private static final String COLUMNS = "USERNAME, FULLNAME, PASSWORD, ACTIVE, REMARK, LANGUAGE_ID, USERGROUP_ID, EMPLOYEE_ID, "
			+ "CONTACTMGRFULLRIGHTS, CREDITCARDAUTHORISED, SHOWCONTACTLOGIN, PASSWORDEXPIRES, CHANGEPASSWORDNEXLOGIN, "
			+ "MAYCHANGEDELIVERYWO, MAYCHANGEDELIVERYSN, MAYCHANGESTOCKROOMFORWO, MAYCHANGESTOCKROOMFORMO, "
			+ "MAYCHANGEPRIORITYFORWO, MAYUNDOSTOCKRECEPTION, WEIGHTOVERRIDE, TIMESTAMP";

	public PDSysUserProfile() {
		// 22 placeholders: SYSTEMUSER_ID followed by the 21 entries of COLUMNS.
		CREATE = "insert into SYSTEMUSER (SYSTEMUSER_ID, " + COLUMNS + ") values (" + getParams(22) + ")";
		// Each comma becomes " = ?," and a final " = ?" closes TIMESTAMP, so "USERNAME, FULLNAME"
		// turns into "USERNAME = ?, FULLNAME = ?"; the ID is parameter 22.
		STORE = "update SYSTEMUSER set " + COLUMNS.replace(",", " = ?,") + " = ? where SYSTEMUSER_ID = ? ";
		REMOVE = "delete from SYSTEMUSER where SYSTEMUSER_ID = ? ";
		LOAD = SELECT + " where SU.SYSTEMUSER_ID = ? ";
		// SYSTEMUSER has no column for the user who changed it last; its own ID stands in for it.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SYSTEMUSER where SYSTEMUSER_ID = ? for update ";
	}

	/**
	 * The system users matching the criteria, ordered by user name.
	 */
	@Override
	public ArrayList<SysUserProfile> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SysUserProfile> al = null;
		try {
			// The always-true 0=0 lets criteria always be appended with " and ".
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement + " order by SU.USERNAME ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				SysUserProfile sysUser = new SysUserProfile(rs.getLong(1));
				fill(rs, sysUser);
				al.add(sysUser);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Reads the columns after SYSTEMUSER_ID of SELECT. Language, user group and employee get their
	 * IDs; the user group also its name and single-task flag.
	 */
	private static void fill(ResultSet rs, SysUserProfile sysUser) throws Exception {
		// Column 1, the ID, is read by the caller to build the object, so reading starts at 2.
		int index = 2;
		sysUser.setName(rs.getString(index++));
		sysUser.setFullName(rs.getString(index++));
		String password = rs.getString(index++);
		// A null password stays null instead of being passed to decryptPassword.
		sysUser.setPassword(password == null ? null : ABSCripto.decryptPassword(password));
		sysUser.setActive("Y".equals(rs.getString(index++)));
		sysUser.setRemark(rs.getString(index++));
		// getLong returns 0 for SQL NULL, so wasNull, not the value, decides whether the reference
		// is null.
		long id = rs.getLong(index++);
		sysUser.setLanguage(rs.wasNull() ? null : new Language(id));
		id = rs.getLong(index++);
		if (rs.wasNull()) {
			sysUser.setUserGroup(null);
			// Skips GROUPNAME, SINGLETASK and CONTACTMANAGERACTIVE to stay aligned: USERGROUP_ID
			// is column 8, so index moves from 9 to 12, which is EMPLOYEE_ID.
			index += 3;
		} else {
			UserGroup userGroup = new UserGroup(id);
			userGroup.setGroupName(rs.getString(index++));
			userGroup.setSingleTask("Y".equals(rs.getString(index++)));
			// The group's contact-manager flag is read here as well.
			userGroup.setContactManagerActive("Y".equals(rs.getString(index++)));
			sysUser.setUserGroup(userGroup);
		}
		id = rs.getLong(index++);
		sysUser.setEmployee(rs.wasNull() ? null : new Employee(id));
		sysUser.setContactManagerFullRights("Y".equals(rs.getString(index++)));
		sysUser.setCreditCardAuthorised("Y".equals(rs.getString(index++)));
		sysUser.setShowContactAtLogin("Y".equals(rs.getString(index++)));
		sysUser.setPasswordExpires(rs.getShort(index++));
		sysUser.setChangePasswordNexLogin("Y".equals(rs.getString(index++)));
		sysUser.setPasswordChangeTimeStamp(rs.getTimestamp(index++));
		sysUser.setMayChangeDeliveryWO("Y".equals(rs.getString(index++)));
		sysUser.setMayChangeDeliverySN("Y".equals(rs.getString(index++)));
		sysUser.setMayChangeStockroomForWO("Y".equals(rs.getString(index++)));
		sysUser.setMayChangeStockroomForMO("Y".equals(rs.getString(index++)));
		sysUser.setMayChangePriorityForWO("Y".equals(rs.getString(index++)));
		sysUser.setMayUndoStockReception("Y".equals(rs.getString(index++)));
		sysUser.setWeightOverride(rs.getInt(index++));
		sysUser.setLoggedIn(rs.getInt(index++));
		// The user's own ID stands in as the last-changed-by user.
		sysUser.setSystemUserID(sysUser.getID());
		sysUser.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SysUserProfile sysUser) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, sysUser.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, sysUser);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Ignores the caller's user ID because the table keeps no changed-by column. Create binds the
	 * new ID at 1 and the 21 values at 2 to 22; store binds the values at 1 to 21 and the ID at
	 * 22.
	 */
	private long createOrStore(PreparedStatement stmt, SysUserProfile sysUser, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "SYSTEMUSER");
			} catch (Exception ex) {
				// A failure to get the next ID is rethrown as an SQLException with a localized
				// message and the original cause attached.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
			}
			sysUser.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, sysUser.getName());
		stmt.setString(index++, sysUser.getFullName());
		// A null password is written as NULL; any other is encrypted with ABSCripto first.
		stmt.setString(index++, sysUser.getPassword() == null ? null : ABSCripto.encryptPassword(sysUser.getPassword()));
		stmt.setString(index++, sysUser.isActive() ? "Y" : "N");
		stmt.setString(index++, sysUser.getRemark());
		// A missing language, group or employee becomes 0, which setID writes as NULL.
		setID(stmt, index++, sysUser.getLanguage() == null ? 0 : sysUser.getLanguage().getID());
		setID(stmt, index++, sysUser.getUserGroup() == null ? 0 : sysUser.getUserGroup().getID());
		setID(stmt, index++, sysUser.getEmployee() == null ? 0 : sysUser.getEmployee().getID());
		stmt.setString(index++, sysUser.isContactManagerFullRights() ? "Y" : "N");
		stmt.setString(index++, sysUser.isCreditCardAuthorised() ? "Y" : "N");
		stmt.setString(index++, sysUser.isShowContactAtLogin() ? "Y" : "N");
		stmt.setShort(index++, sysUser.getPasswordExpires());
		stmt.setString(index++, sysUser.isChangePasswordNexLogin() ? "Y" : "N");
		stmt.setString(index++, sysUser.isMayChangeDeliveryWO() ? "Y" : "N");
		stmt.setString(index++, sysUser.isMayChangeDeliverySN() ? "Y" : "N");
		stmt.setString(index++, sysUser.isMayChangeStockroomForWO() ? "Y" : "N");
		stmt.setString(index++, sysUser.isMayChangeStockroomForMO() ? "Y" : "N");
		stmt.setString(index++, sysUser.isMayChangePriorityForWO() ? "Y" : "N");
		stmt.setString(index++, sysUser.isMayUndoStockReception() ? "Y" : "N");
		stmt.setInt(index++, sysUser.getWeightOverride());
		// The current local time is written on every create and store.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, sysUser.getID());
		int rows = stmt.executeUpdate();
		// Only store treats zero rows as an error (code 1403), meaning the ID no longer exists.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * Any ID of 0 or below is bound as a NUMERIC NULL. For example, language ID 5 binds 5, while a
	 * null language passes 0 and binds NULL.
	 */
	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id > 0)
			stmt.setLong(index, id);
		else
			stmt.setNull(index, Types.NUMERIC);
	}

	@Override
	public long create(PreparedStatement stmt, SysUserProfile po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, true);
	}

	@Override
	public void store(PreparedStatement stmt, SysUserProfile po, long sysUserID) throws Exception {
		createOrStore(stmt, po, false);
	}


	/**
	 * The system user with this user name (case-sensitive), or null when there is none.
	 */
	public SysUserProfile getSysUserProfileByUsername(String userName) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Exact match on USERNAME; if several rows match, only the first row read is returned.
			stmt = con.prepareStatement(SELECT + " where SU.USERNAME = ? ");
			stmt.setString(1, userName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				SysUserProfile sysUser = new SysUserProfile(rs.getLong(1));
				fill(rs, sysUser);
				return sysUser;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The system user with the lowest ID, or null when there is none.
	 */
	public SysUserProfile getMinSystemUser() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// On an empty table min gives NULL, the comparison matches nothing, and the method
			// returns null.
			stmt = con.prepareStatement(SELECT + " where SU.SYSTEMUSER_ID = (select min(SYSTEMUSER_ID) from SYSTEMUSER) ");
			rs = stmt.executeQuery();
			if (rs.next()) {
				SysUserProfile sysUser = new SysUserProfile(rs.getLong(1));
				fill(rs, sysUser);
				return sysUser;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The system user who follows up the contacts web users make for the customer's activity in
	 * the business unit (WEBCONTACTFOLLOWUP): the row for the customer wins over the one for all
	 * customers (no customer), and the row for the activity over the one for all activities; null
	 * when none is set.
	 */
	public SysUserProfile getFollowUpUserForWebContact(long businessUnitID, long activityID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// For example, with rows (customer 7, no activity) and (no customer, activity 3), a
			// call for customer 7 and activity 3 gets the customer 7 row because CUSTOMER_ID is
			// sorted first. The fetch-first limit keeps the subquery to a single value for the
			// equality.
			stmt = con.prepareStatement(SELECT + " where SU.SYSTEMUSER_ID = (select W.FOLLOWUPSYSTEMUSER_ID from WEBCONTACTFOLLOWUP W "
					+ "   where W.BUSINESSUNIT_ID = ? and (W.ACTIVITY_ID = ? or W.ACTIVITY_ID is null) and (W.CUSTOMER_ID = ? or W.CUSTOMER_ID is null) "
					+ "   order by W.CUSTOMER_ID nulls last, W.ACTIVITY_ID nulls last fetch first 1 rows only) ");
			stmt.setLong(1, businessUnitID);
			stmt.setLong(2, activityID);
			stmt.setLong(3, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				SysUserProfile sysUser = new SysUserProfile(rs.getLong(1));
				fill(rs, sysUser);
				return sysUser;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * The user name of the system user; null when there is none.
	 */
	public String getUserNameByID(long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select USERNAME from SYSTEMUSER where SYSTEMUSER_ID = ?");
			stmt.setLong(1, sysUserID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// Only SQLException is caught; once ExceptionHandlerServer.handle returns, the caller
			// gets null, the same as for an unknown ID.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * The number of system users in the user group.
	 */
	public int getNumberOfUsersForUserGroup(long userGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from SYSTEMUSER where USERGROUP_ID = ?");
			stmt.setLong(1, userGroupID);
			rs = stmt.executeQuery();
			// count(*) always yields exactly one row, so rs.next() is not checked; a group with no
			// users gives 0.
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// After a handled SQLException the method returns 0, the same as for an empty group.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
