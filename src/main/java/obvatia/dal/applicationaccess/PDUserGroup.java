/*
 * Maps UserGroup objects to USERGROUP rows through the insert, update and delete text passed to
 * PersistenceDelegate's constructor and the load and lock text set after it. getCollection and
 * loadInfo both read through readRow, and create and store both write through createOrStore. Those
 * two methods must follow the 27-column order of SELECT. Flags use three encodings: Y/N strings,
 * 1/0 integers, and INVOICEDTILLDATE with its sense reversed. The dashboard and password settings
 * are stored as single bytes.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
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
public class PDUserGroup extends PersistenceDelegate<UserGroup> {

	/**
	 * 27 columns; readRow reads them by position from GROUPNAME onward, so any change here must be
	 * mirrored in readRow, the insert and the update.
	 */
	private static final String SELECT = "select USERGROUP_ID, GROUPNAME, DESCRIPTION, ACTIVE, REMARK, SINGLETASK, CONTACTMANAGERACTIVE, ENABLELEASEBUYBACK, ALLOWCHNGCUSTPAYMENTTERM, DASHBOARD, AUTHRIGHTSCONTRACT, AUTHRIGHTSPRICELIST, PASSWORDREQUIRED, MULTIPLELOGINALLOWED, PASSWORDCHANGEALLOWED, PASSWORDCOMPLEXITY, MINPASSWORDLENGTH, INVOICEDTILLDATE, SWITCHBOARDWEARERS, SWITCHBOARDCLIENTS, SWITCHBOARDDEPARTMENTS, SETTLEMENTADJUSTMENTS, DISABLEPRINTTABLE, DISABLEEXPORTTABLE, FULLACCESSSTERILIZATIONRUNS, SYSTEMUSER_ID, TIMESTAMP from USERGROUP";

	public PDUserGroup() {
		// 27 placeholders for the listed columns; the update sets 26 columns and takes the ID as
		// parameter 27.
		super("insert into USERGROUP (USERGROUP_ID, GROUPNAME, DESCRIPTION, ACTIVE, REMARK, SINGLETASK, CONTACTMANAGERACTIVE, ENABLELEASEBUYBACK, ALLOWCHNGCUSTPAYMENTTERM, DASHBOARD, AUTHRIGHTSCONTRACT, AUTHRIGHTSPRICELIST, PASSWORDREQUIRED, MULTIPLELOGINALLOWED, PASSWORDCHANGEALLOWED, PASSWORDCOMPLEXITY, MINPASSWORDLENGTH, INVOICEDTILLDATE, SWITCHBOARDWEARERS, SWITCHBOARDCLIENTS, SWITCHBOARDDEPARTMENTS, SETTLEMENTADJUSTMENTS, DISABLEPRINTTABLE, DISABLEEXPORTTABLE, FULLACCESSSTERILIZATIONRUNS, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(27) + ")",
			  "update USERGROUP set GROUPNAME = ?, DESCRIPTION = ?, ACTIVE = ?, REMARK = ?, SINGLETASK = ?, CONTACTMANAGERACTIVE = ?, ENABLELEASEBUYBACK = ?, ALLOWCHNGCUSTPAYMENTTERM = ?, DASHBOARD = ?, AUTHRIGHTSCONTRACT = ?, AUTHRIGHTSPRICELIST = ?, PASSWORDREQUIRED = ?, MULTIPLELOGINALLOWED = ?, PASSWORDCHANGEALLOWED = ?, PASSWORDCOMPLEXITY = ?, MINPASSWORDLENGTH = ?, INVOICEDTILLDATE = ?, SWITCHBOARDWEARERS = ?, SWITCHBOARDCLIENTS = ?, SWITCHBOARDDEPARTMENTS = ?, SETTLEMENTADJUSTMENTS = ?, DISABLEPRINTTABLE = ?, DISABLEEXPORTTABLE = ?, FULLACCESSSTERILIZATIONRUNS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where USERGROUP_ID = ?",
			  "delete from USERGROUP where USERGROUP_ID = ?");
		LOAD = SELECT + " where USERGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from USERGROUP where USERGROUP_ID = ? for update";
	}

	@Override
	public ArrayList<UserGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UserGroup> al = null;
		try {
			String sqlStatement = SELECT;
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			// Rows come back ordered by ID; without criteria there is no where clause and nothing
			// is bound.
			stmt = con.prepareStatement(sqlStatement + " order by USERGROUP_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<UserGroup>();
			while (rs.next()) {
				UserGroup po = new UserGroup(rs.getLong(1));
				readRow(rs, po, 2);
				al.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UserGroup po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * index is the position of GROUPNAME, so callers pass 2; each read advances it once, ending at
	 * TIMESTAMP in column 27.
	 */
	private void readRow(ResultSet rs, UserGroup po, int index) throws SQLException {
		po.setGroupName(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		po.setActive("Y".equals(rs.getString(index++)));
		po.setRemark(rs.getString(index++));
		po.setSingleTask("Y".equals(rs.getString(index++)));
		po.setContactManagerActive("Y".equals(rs.getString(index++)));
		po.setEnableLeaseBuyBack("Y".equals(rs.getString(index++)));
		po.setAllowChngCustPaymentTerm("Y".equals(rs.getString(index++)));
		// getByte returns 0 for SQL NULL, so a missing byte setting reads as 0.
		po.setDashboard(rs.getByte(index++));
		po.setAuthRightsContract("Y".equals(rs.getString(index++)));
		po.setAuthRightsPricelist("Y".equals(rs.getString(index++)));
		// Only 1 counts as true; 0 or NULL reads as false.
		po.setPasswordRequired(rs.getInt(index++) == 1);
		po.setMultipleLoginAllowed(rs.getInt(index++) == 1);
		po.setPasswordChangeAllowed(rs.getInt(index++) == 1);
		po.setPasswordComplexity(rs.getByte(index++));
		po.setMinPasswordLength(rs.getByte(index++));
		// The sense is reversed here, so 0 means true. Because getInt gives 0 for NULL, a NULL
		// INVOICEDTILLDATE also reads as true.
		po.setInvoicedTillDate(rs.getInt(index++) == 0);
		// The three SWITCHBOARD columns feed the dashboard wearer, client and department settings,
		// in that order.
		po.setDashboardWearer(rs.getByte(index++));
		po.setDashboardClient(rs.getByte(index++));
		po.setDashboardDepartment(rs.getByte(index++));
		po.setSettlementAdjustments("Y".equals(rs.getString(index++)));
		po.setDisablePrintTable("Y".equals(rs.getString(index++)));
		po.setDisableExportTable("Y".equals(rs.getString(index++)));
		po.setFullAccessSterilizationRuns("Y".equals(rs.getString(index++)));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, UserGroup po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, UserGroup po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Create binds the new ID at 1 and the values at 2 to 27; store binds the values at 1 to 26
	 * and the ID at 27.
	 */
	private long createOrStore(PreparedStatement stmt, UserGroup po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "USERGROUP");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getGroupName());
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.isActive() ? "Y" : "N");
		stmt.setString(index++, po.getRemark());
		stmt.setString(index++, po.isSingleTask() ? "Y" : "N");
		stmt.setString(index++, po.isContactManagerActive() ? "Y" : "N");
		stmt.setString(index++, po.isEnableLeaseBuyBack() ? "Y" : "N");
		stmt.setString(index++, po.isAllowChngCustPaymentTerm() ? "Y" : "N");
		stmt.setByte(index++, po.getDashboard());
		stmt.setString(index++, po.isAuthRightsContract() ? "Y" : "N");
		stmt.setString(index++, po.isAuthRightsPricelist() ? "Y" : "N");
		stmt.setInt(index++, po.isPasswordRequired() ? 1 : 0);
		stmt.setInt(index++, po.isMultipleLoginAllowed() ? 1 : 0);
		stmt.setInt(index++, po.isPasswordChangeAllowed() ? 1 : 0);
		stmt.setByte(index++, po.getPasswordComplexity());
		stmt.setByte(index++, po.getMinPasswordLength());
		// Written reversed to match readRow: true stores 0 and false stores 1.
		stmt.setInt(index++, po.isInvoicedTillDate() ? 0 : 1);
		stmt.setByte(index++, po.getDashboardWearer());
		stmt.setByte(index++, po.getDashboardClient());
		stmt.setByte(index++, po.getDashboardDepartment());
		stmt.setString(index++, po.isSettlementAdjustments() ? "Y" : "N");
		stmt.setString(index++, po.isDisablePrintTable() ? "Y" : "N");
		stmt.setString(index++, po.isDisableExportTable() ? "Y" : "N");
		stmt.setString(index++, po.isFullAccessSterilizationRuns() ? "Y" : "N");
		// The acting user and the current local time are written on every create and store.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, po.getID());
		// A store that changes no row fails with code 1403; a create returns the new ID.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * Marks the user group inactive (kept because system users still belong to it).
	 */
	public void updateUserGroupToInactive(long userGroupID) throws ServerArchipelException {
		// Sets ACTIVE to N through the inherited updateColumn; the row and the users that
		// reference it stay in place.
		updateColumn("USERGROUP", "ACTIVE", userGroupID, "N");
	}
}
