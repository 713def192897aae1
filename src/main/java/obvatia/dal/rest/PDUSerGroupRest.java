/*
 * Reads keyset-paginated pages of user group data for the REST layer. getUserGroups maps each
 * USERGROUP row, optionally limited to one group name, into a DTO of flags and settings, and
 * getBusinessUnits lists the business units linked to one named group. Both order rows by
 * (timestamp, id) and resume after the timestamp and cursor in the request. Both fetch one row
 * beyond the page size to detect a further page, and both return the last row's ID and timestamp
 * as the next resume position.
 */
package obvatia.dal.rest;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.UserGroupBusinessUnitDTO;
import obvatia.rest.gateway.dtos.UserGroupDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDUSerGroupRest extends PersistenceDelegate<UserGroup> {

	@Override
	public ArrayList<UserGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<UserGroup>();
	}

	@Override
	public long create(PreparedStatement stmt, UserGroup obj, long sysUserID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UserGroup obj) throws Exception {
	}

	@Override
	public void store(PreparedStatement stmt, UserGroup obj, long sysUserID) throws Exception {
	}

	public PaginableList<UserGroupDTO> getUserGroups(PaginationRequestParamDTO paginationInfo, String groupName) {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<UserGroupDTO> userGroupList = new ArrayList<UserGroupDTO>();
		long userGroupID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		
		try {
			// The where clause continues after the row with the given timestamp and ID, in the
			// same order as the order by clause, so consecutive pages neither overlap nor skip
			// rows. The optional group name filter adds a placeholder just before the limit.
			final String sqlStatement = "select UG.USERGROUP_ID,\r\n"
						+ "       GREATEST(NVL(UG.TIMESTAMP, ?), UG.TIMESTAMP),\r\n"
						+ "       UG.GROUPNAME,\r\n"
						+ "       UG.DESCRIPTION,\r\n"
						+ "       UG.ACTIVE,\r\n"
						+ "       UG.REMARK,\r\n"
						+ "       UG.SINGLETASK,\r\n"
						+ "       UG.CONTACTMANAGERACTIVE,\r\n"
						+ "       UG.ENABLELEASEBUYBACK,\r\n"
						+ "       UG.ALLOWCHNGCUSTPAYMENTTERM,\r\n"
						+ "       UG.DASHBOARD,\r\n"
						+ "       UG.AUTHRIGHTSCONTRACT,\r\n"
						+ "       UG.AUTHRIGHTSPRICELIST,\r\n"
						+ "       UG.PASSWORDREQUIRED,\r\n"
						+ "       UG.MULTIPLELOGINALLOWED,\r\n"
						+ "       UG.PASSWORDCHANGEALLOWED,\r\n"
						+ "       UG.PASSWORDCOMPLEXITY,\r\n"
						+ "       UG.MINPASSWORDLENGTH,\r\n"
						+ "       UG.INVOICEDTILLDATE,\r\n"
						+ "       UG.SWITCHBOARDWEARERS,\r\n"
						+ "       UG.SWITCHBOARDCLIENTS,\r\n"
						+ "       UG.SWITCHBOARDDEPARTMENTS,\r\n"
						+ "       UG.SETTLEMENTADJUSTMENTS,\r\n"
						+ "       UG.DISABLEPRINTTABLE,\r\n"
						+ "       UG.DISABLEEXPORTTABLE,\r\n"
						+ "       UG.FULLACCESSSTERILIZATIONRUNS\r\n"
						+ "  from USERGROUP UG\r\n"
						+ " where (UG.TIMESTAMP > ? or (UG.TIMESTAMP = ? and UG.USERGROUP_ID > ?))\r\n"
			            + (groupName != null ? " and UG.GROUPNAME = ?\r\n" : "")
			            + " order by UG.TIMESTAMP, UG.USERGROUP_ID asc fetch next ? ROWS only";
			
			 stmt = con.prepareStatement(sqlStatement);
			 
			 int index = 1;
			 // Bind order follows the placeholders: minimum date used by NVL, last timestamp
			 // twice, cursor, optional group name, then the limit.
			 stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			 stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());	    
			 stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			 stmt.setLong(index++, paginationInfo.getCursor());
			
			 if (groupName != null) {
					stmt.setString(index++, groupName);
			 }
			 
			 // Page size plus one: with 50 records requested, up to 51 rows come back, and the
			 // 51st only signals that more exist.
			 stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			 
			 rs = stmt.executeQuery();
			 
			 // Checking the size first keeps rs.next() from consuming the extra row, which the
			 // hasNextPage test below reads.
			 while (userGroupList.size() < paginationInfo.getNrRecords() && rs.next()) {
				 index = 1;
				 userGroupID = rs.getLong(index++);
				 timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
			
				 UserGroupDTO userGroupDTO = new UserGroupDTO();			 
				 userGroupDTO.setGroupName(rs.getString(index++));
				 userGroupDTO.setDescription(rs.getString(index++));
				 // Text flags become true only for "Y"; null or any other value gives false.
				 userGroupDTO.setActive("Y".equals(rs.getString(index++)));
				 userGroupDTO.setRemark(rs.getString(index++));
				 userGroupDTO.setSingleTask("Y".equals(rs.getString(index++)));
				 userGroupDTO.setContactManagerActive("Y".equals(rs.getString(index++)));
				 userGroupDTO.setEnableLeaseBuyBack("Y".equals(rs.getString(index++)));
				 userGroupDTO.setAllowChangeCustomerPaymentTerm("Y".equals(rs.getString(index++)));
				 // getInt gives 0 for SQL NULL, so the "== 1" checks below treat null as false and
				 // the plain int setters receive 0.
				 userGroupDTO.setDashBoard(rs.getInt(index++));
				 userGroupDTO.setAuthRightsContract("Y".equals(rs.getString(index++)));
				 userGroupDTO.setAuthRightsPriceList("Y".equals(rs.getString(index++)));
				 userGroupDTO.setPassWordRequired(rs.getInt(index++));
				 userGroupDTO.setMultipleLoginAllowedCheck(rs.getInt(index++) == 1);
				 userGroupDTO.setPassWordChangeAllowedFromMenu(rs.getInt(index++) == 1);
				 userGroupDTO.setPassWordComplexity(rs.getInt(index++));
				 userGroupDTO.setMinPassWordLength(rs.getInt(index++));
				 userGroupDTO.setNoAccessInvoicedTillDate(rs.getInt(index++) == 1);
				 userGroupDTO.setSwitchBoardWearers(rs.getInt(index++));
				 userGroupDTO.setSwitchBoardClients(rs.getInt(index++));
				 userGroupDTO.setSwitchBoardDepartments(rs.getInt(index++));
				 userGroupDTO.setSettlementAdjustments("Y".equals(rs.getString(index++)));
				 userGroupDTO.setDisablePrintTable("Y".equals(rs.getString(index++)));
				 userGroupDTO.setDisableExportTable("Y".equals(rs.getString(index++)));
				 // This last read uses index without ++ because it is the final column; a column
				 // appended to the select needs index++ here.
				 userGroupDTO.setFullAccessSterilizationRuns("Y".equals(rs.getString(index)));
				 
				 userGroupList.add(userGroupDTO);
			 }
			 
			 // True only when the extra row exists, in which case userGroupID holds the ID of the
			 // last row returned.
			 hasNextPage = rs.next();
		} catch (Exception ex) {
		
			// Failures are logged and rethrown, so no partial or empty page is returned.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			throw new RuntimeException(ex);
		
		} finally {
		
			DbUtils.close(rs, stmt);
		
		}
		// The cursor is 0 on the last page, and the timestamp stays null when no row matched.
		return new PaginableList<>(userGroupList, hasNextPage ? userGroupID : 0, timestamp);
	}
	
	public PaginableList<UserGroupBusinessUnitDTO> getBusinessUnits(PaginationRequestParamDTO paginationInfo, String groupName) {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<UserGroupBusinessUnitDTO> businessUnitsList = new ArrayList<UserGroupBusinessUnitDTO>();
		long buID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		
		try {
			// Here the group name filter sits in the join condition and is always present, so its
			// placeholder comes second, right after the NVL date, unlike in getUserGroups. Moving
			// it into the where clause would shift the indexes bound below.
			final String sqlStatement = "select B.BUSINESSUNIT_ID,\r\n"
						+ "       GREATEST(NVL(B.TIMESTAMP, ?), B.TIMESTAMP),\r\n"
						+ "       BU.CODE,\r\n"
						+ "       UG.GROUPNAME\r\n"
						+ "  from BUSINESSUNITSPERUSERGROUP B\r\n"
						+ "  join USERGROUP UG\r\n"
						+ "    on B.USERGROUP_ID = UG.USERGROUP_ID\r\n"
						+ "  join BUSINESSUNIT BU\r\n"
						+ "    on B.BUSINESSUNIT_ID = BU.BUSINESSUNIT_ID\r\n"
			            + "   and UG.GROUPNAME = ?\r\n"
						+ " where (B.TIMESTAMP > ? or (B.TIMESTAMP = ? and B.BUSINESSUNIT_ID > ?))\r\n"
			            + " order by B.TIMESTAMP, B.BUSINESSUNIT_ID asc fetch next ? ROWS only";
			
			 stmt = con.prepareStatement(sqlStatement);
			 
			 int index = 1;
			 stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			 stmt.setString(index++, groupName);
			 stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());	    
			 stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			 stmt.setLong(index++, paginationInfo.getCursor());
			 stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			 
			 rs = stmt.executeQuery();
			 
			 // Same page-size-plus-one read as in getUserGroups: the loop stops at the page size
			 // and leaves the extra row for hasNextPage.
			 while (businessUnitsList.size() < paginationInfo.getNrRecords() && rs.next()) {
				 index = 1;
				 buID = rs.getLong(index++);
				 timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
			
				 UserGroupBusinessUnitDTO userGroupDTO = new UserGroupBusinessUnitDTO();			 
				 userGroupDTO.setBusinessUnitCode(rs.getString(index));
				 
				 businessUnitsList.add(userGroupDTO);
			 }
			 hasNextPage = rs.next();
		} catch (Exception ex) {
		
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			throw new RuntimeException(ex);
		
		} finally {
		
			DbUtils.close(rs, stmt);
		
		}
		// The cursor is the last business unit ID when more rows remain, else 0.
		return new PaginableList<>(businessUnitsList, hasNextPage ? buID : 0, timestamp);
	}
	
}
