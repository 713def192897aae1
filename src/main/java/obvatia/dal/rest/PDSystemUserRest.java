/*
 * Reads system user accounts page by page, joined with their user group, language and, when
 * present, employee and plant, and maps each row of 31 columns to a SystemUserDTO. getsystemUsers
 * pages by the key pair (TIMESTAMP, SYSTEMUSER_ID), fetching one extra row to learn whether
 * another page follows, and can narrow the result to a single user name. Most columns are Y/N
 * flags or nullable values, so the mapping converts flags to booleans and skips NULL timestamps
 * and a missing employee.
 */
package obvatia.dal.rest;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.SysUserEmployeeDTO;
import obvatia.rest.gateway.dtos.SystemUserDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDSystemUserRest extends PersistenceDelegate<SysUserProfile>{

	@Override
	public ArrayList<SysUserProfile> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}
	@Override
	public long create(PreparedStatement stmt, SysUserProfile obj, long sysUserID) throws Exception {
		/* not implemented */
		return 0;
	}
	@Override
	public void loadInfo(PreparedStatement stmt, SysUserProfile obj) throws Exception {
		/* not implemented */
	}
	@Override
	public void store(PreparedStatement stmt, SysUserProfile obj, long sysUserID) throws Exception {
		/* not implemented */
	}

	/**
	 * Get one page of system users, only the one with the given user name when it is not null
	 */
	public PaginableList<SystemUserDTO> getsystemUsers(PaginationRequestParamDTO paginationInfo, String username) {
		// The connection belongs to Transaction and is not closed here; the finally block closes
		// only the result set and statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<SystemUserDTO> systemUserList = new ArrayList<>();

		long systemUserID = 0;
		String timestamp = null;
		boolean hasNextPage = false;

		try {
			// The select list itself holds a placeholder, so it is bound before the paging values
			// in the where clause. User group and language use inner joins, so a user lacking
			// either is not returned; employee and plant use outer joins and may come back NULL.
			String sqlStatement =
					"select SU.SYSTEMUSER_ID,\r\n" + 
					"       GREATEST(NVL(SU.TIMESTAMP, ?), SU.TIMESTAMP),\r\n" + 
					"       UG.GROUPNAME,\r\n" + 
					"       L.CODE,\r\n" + 
					"       SU.USERNAME,\r\n" + 
					"       SU.FULLNAME,\r\n" + 
					"       SU.ACTIVE,\r\n" + 
					"       SU.REMARK,\r\n" + 
					"       SU.CONTACTMGRFULLRIGHTS,\r\n" + 
					"       SU.CREDITCARDAUTHORISED,\r\n" + 
					"       SU.SHOWCONTACTLOGIN,\r\n" + 
					"       SU.PASSWORDEXPIRES,\r\n" + 
					"       SU.CHANGEPASSWORDNEXLOGIN,\r\n" + 
					"       SU.MAYCHANGEDELIVERYWO,\r\n" + 
					"       SU.MAYCHANGEDELIVERYSN,\r\n" + 
					"       SU.MAYCHANGESTOCKROOMFORWO,\r\n" + 
					"       SU.MAYCHANGESTOCKROOMFORMO,\r\n" + 
					"       SU.MAYCHANGEPRIORITYFORWO,\r\n" + 
					"       SU.MAYUNDOSTOCKRECEPTION,\r\n" + 
					"       SU.WEIGHTOVERRIDE,\r\n" + 
					"       E.EMPLOYEENUMBER,\r\n" + 
					"       P.CODE,\r\n" + 
					"       SU.SYSADMIN,\r\n" + 
					"       SU.LASTLOGINTIMESTAMP,\r\n" + 
					"       SU.PASSWORDCHANGETIMESTAMP,\r\n" + 
					"       SU.LOCKEDOUT,\r\n" + 
					"       SU.LASTLOGINATWORKSTATION,\r\n" + 
					"       SU.LASTLOGINATAPPSERVER,\r\n" + 
					"       SU.LASTINCORRECTLOGINTIMESTAMP,\r\n" + 
					"       SU.INCORRECTLOGINSSINCEPWCHANGE,\r\n" + 
					"       SU.LOGGEDIN\r\n" + 
					"  from SYSTEMUSER SU\r\n" + 
					"  join USERGROUP UG\r\n" + 
					"    on SU.USERGROUP_ID = UG.USERGROUP_ID\r\n" +
					"  join LANGUAGES L\r\n" + 
					"    on SU.LANGUAGE_ID = L.LANGUAGE_ID\r\n" + 
					"  left outer join EMPLOYEE E\r\n" + 
					"    on SU.EMPLOYEE_ID = E.EMPLOYEE_ID\r\n" + 
					"  left outer join PLANT P\r\n" + 
					"    on E.PLANT_ID = P.PLANT_ID " +
					"where (SU.TIMESTAMP > ? or (SU.TIMESTAMP = ? and SU.SYSTEMUSER_ID > ?))\r\n" + 
					(username != null ? " and SU.USERNAME = ?\r\n" : "") +
					" order by SU.TIMESTAMP, SU.SYSTEMUSER_ID asc\r\n" + 
					" fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			// Fills the NVL placeholder in the select list, which comes before every where
			// placeholder; moving that expression would shift every index below.
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			// The user name is bound after the cursor and before the limit, matching where its
			// condition sits in the text.
			if (username != null) {
				stmt.setString(index++, username);
			}
			// One more row than the page size, so the row after the page can be detected; a page
			// size of 50 binds 51.
			stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			rs = stmt.executeQuery();

			// The size check runs before rs.next(), leaving the extra row unread for the
			// hasNextPage test.
			while (systemUserList.size() < paginationInfo.getNrRecords() && rs.next()) {

				index = 1;

				// Overwritten on each row, so after the loop they hold the last user on the page,
				// which becomes the next cursor.
				systemUserID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

				// create dto
				SystemUserDTO systemUserDTO = new SystemUserDTO();

				systemUserDTO.setUserGroupName(rs.getString(index++));
				systemUserDTO.setLanguageCode(rs.getString(index++));
				systemUserDTO.setUserName(rs.getString(index++));
				systemUserDTO.setFullName(rs.getString(index++));
				// Only the exact string "Y" maps to true; "N", any other value or NULL gives
				// false. The same rule applies to every Y/N column below.
				systemUserDTO.setActive("Y".equals(rs.getString(index++)));
				systemUserDTO.setRemark(rs.getString(index++));
				systemUserDTO.setContactMgrFullRights("Y".equals(rs.getString(index++)));
				systemUserDTO.setCreditCardAuthorized("Y".equals(rs.getString(index++)));
				systemUserDTO.setShowContactAtLogin("Y".equals(rs.getString(index++)));
				// getInt yields 0 when PASSWORDEXPIRES is NULL.
				systemUserDTO.setPasswordExpires(rs.getInt(index++));
				systemUserDTO.setChangePasswordNextLogin("Y".equals(rs.getString(index++)));
				systemUserDTO.setMayChangeDeliveryWorkOrder("Y".equals(rs.getString(index++)));
				systemUserDTO.setMayChangeDeliverySalesNote("Y".equals(rs.getString(index++)));
				systemUserDTO.setMayChangeStockroomForWorkOrder("Y".equals(rs.getString(index++)));
				systemUserDTO.setMayChangeStockroomForMountingOrder("Y".equals(rs.getString(index++)));
				systemUserDTO.setMayChangePriorityForWorkOrder("Y".equals(rs.getString(index++)));
				systemUserDTO.setMayUndoStockReception("Y".equals(rs.getString(index++)));
				// WEIGHTOVERRIDE is numeric: only 1 maps to true, and NULL reads as 0 and so
				// false.
				systemUserDTO.setWeightOverride(rs.getInt(index++) == 1);
				// When EMPLOYEENUMBER is NULL no employee DTO is made and the bare increment skips
				// the plant code column, keeping SYSADMIN at column 23; the plant code itself may
				// be null for an employee without a plant.
				long employeeNumber = rs.getLong(index++);
				if (!rs.wasNull()) {
					SysUserEmployeeDTO employee = new SysUserEmployeeDTO();
					employee.setEmployeeNumber(employeeNumber);
					employee.setPlantCode(rs.getString(index++));
					systemUserDTO.setEmployee(employee);
				} else {
					index++;
				}
				systemUserDTO.setSysadmin("Y".equals(rs.getString(index++)));

				// Each optional timestamp is converted with ABSDateUtils to a long only when not
				// NULL; otherwise the DTO field keeps its default.
				Timestamp ts = rs.getTimestamp(index++);
				if (!rs.wasNull()) {
					systemUserDTO.setLastLoginTimestamp(ABSDateUtils.fromLocalDateTimeToLong(ts.toLocalDateTime()));
				}

				ts = rs.getTimestamp(index++);
				if (!rs.wasNull()) {
					systemUserDTO.setPassWordChangeTimestamp(ABSDateUtils.fromLocalDateTimeToLong(ts.toLocalDateTime()));
				}

				systemUserDTO.setLockedOut("Y".equals(rs.getString(index++)));
				systemUserDTO.setLastLoginAtWorkstationCode(rs.getString(index++));
				systemUserDTO.setLastLoginAtAppServerName(rs.getString(index++));

				ts = rs.getTimestamp(index++);
				if (!rs.wasNull()) {
					systemUserDTO.setLastIncorrectLoginTimestamp(ABSDateUtils.fromLocalDateTimeToLong(ts.toLocalDateTime()));
				}
				// A NULL count of incorrect logins reads as 0.
				systemUserDTO.setIncorrectLoginsSincePWChange(rs.getInt(index++));
				// LOGGEDIN is column 31, the last one, so the index is not advanced; only 1 maps
				// to true.
				systemUserDTO.setLoggedIn(rs.getInt(index) == 1);

				// add record
				systemUserList.add(systemUserDTO);
			}
			// True only when the extra row exists, meaning more users follow this page.
			hasNextPage = rs.next();
		} catch (Exception e) {
			// Errors are logged and rethrown, so the caller never receives a partial or empty page
			// that looks like the last one.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new IllegalStateException(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		// The cursor is 0 when no page follows, and the timestamp is null if no row was read.
		return new PaginableList<>(systemUserList, hasNextPage ? systemUserID : 0, timestamp);

	}
}
