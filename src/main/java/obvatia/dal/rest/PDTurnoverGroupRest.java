/*
 * Reads one page of turnover groups for the REST layer, joining each to its description in the
 * session user's language and to the codes of its tax group and sales journal group.
 * getTurnoverGroups walks rows in (timestamp, id) order, resumes after the timestamp and cursor
 * given in the request, and returns DTOs along with the position the next request should resume
 * from.
 */
package obvatia.dal.rest;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.TurnoverGroupDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDTurnoverGroupRest extends PersistenceDelegate<TurnoverGroup> {


	@Override
	public ArrayList<TurnoverGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}


	@Override
	public long create(PreparedStatement stmt, TurnoverGroup obj, long sysUserID) throws Exception {
		return 0;
	}


	@Override
	public void loadInfo(PreparedStatement stmt, TurnoverGroup obj) throws Exception {
	}


	@Override
	public void store(PreparedStatement stmt, TurnoverGroup obj, long sysUserID) throws Exception {
	}
	
	public PaginableList<TurnoverGroupDTO> getTurnoverGroups(PaginationRequestParamDTO paginationInfo, String turnoverGroupCode) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List<TurnoverGroupDTO> turnoverGroupList = new ArrayList<TurnoverGroupDTO>();
		long turnoverGroupID = 0;
		String timestamp = null;
		boolean hasNextPage = false;
		
		try {
			 // Keyset pagination: a row comes after the previous page if its timestamp is later,
			 // or equal with a higher ID. This matches the order by clause, so no row is skipped
			 // or repeated between pages. The optional code filter adds a placeholder, so the
			 // binding order below must follow this text.
			 final String sqlStatement = "select TG.TURNOVERGROUP_ID,\r\n"
	                    + "       GREATEST(NVL(TG.TIMESTAMP, ?), TG.TIMESTAMP),\r\n"
	                    + "       TG.CODE,\r\n"
	                    + "       TGD.DESCRIPTION,\r\n"
	                    + "       TG.ACTIVE,\r\n"
	                    + "       TGR.CODE,\r\n"
	                    + "       TG.LEGACYCODE,\r\n"
	                    + "       SJG.CODE\r\n"
	                    + "  from TURNOVERGROUP TG\r\n"
	                    + "  left outer join TURNOVERGROUP_DESC TGD\r\n"
	                    + "    on TG.TURNOVERGROUP_ID = TGD.TURNOVERGROUP_ID\r\n"
	                    + "   and TGD.LANGUAGE_ID = ?\r\n"
	                    + "  left outer join TAXGROUP TGR\r\n"
	                    + "    on TG.TAXGROUP_ID = TGR.TAXGROUP_ID\r\n"
						+ "\t left outer join SALESJOURNALGROUP SJG\r\n"
	                    + "    on SJG.SALESJOURNALGROUP_ID = TG.SALESJOURNALGROUP_ID\r\n"
	                    + " where (TG.TIMESTAMP > ? or (TG.TIMESTAMP = ? and TG.TURNOVERGROUP_ID > ?))\r\n"
	                    + (turnoverGroupCode != null ? " and TG.CODE = ?\r\n" : "")
	                    + " order by TG.TIMESTAMP, TG.TURNOVERGROUP_ID asc\r\n fetch next ? ROWS only";
			
			 stmt = con.prepareStatement(sqlStatement);
			 
			 int index = 1;
			 // Placeholders are bound in text order: minimum date for NVL, language, last
			 // timestamp twice, cursor, optional code, then row limit. Adding or moving a
			 // placeholder shifts every index after it.
			 stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			 stmt.setLong(index++, getSession().getSysUserProfile().getLanguage().getID());
			 stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());	    
			 stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			 stmt.setLong(index++, paginationInfo.getCursor());
				
			 if (turnoverGroupCode != null) {
					stmt.setString(index++, turnoverGroupCode);
			 }
			 // One row beyond the page size is fetched so the code can tell whether another page
			 // exists; for 20 records the query asks for 21.
			 stmt.setInt(index, paginationInfo.getNrRecords() + 1);
			 
			 rs = stmt.executeQuery();
			 
			 // The size check comes before rs.next() so the extra row is not consumed here and is
			 // left for the hasNextPage test.
			 while (turnoverGroupList.size() < paginationInfo.getNrRecords() && rs.next()) {
				 index = 1;
				 turnoverGroupID = rs.getLong(index++);
				 // Only the last row's ID and timestamp outlive the loop, and they become the
				 // resume position.
				 timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();
			
				 TurnoverGroupDTO turnoverGroupDTO = new TurnoverGroupDTO();			 
				 turnoverGroupDTO.setCode(rs.getString(index++));
				 turnoverGroupDTO.setDescription(rs.getString(index++));
				 // Any value other than "Y", null included, maps to inactive.
				 turnoverGroupDTO.setActive("Y".equals(rs.getString(index++)));
				 turnoverGroupDTO.setTaxGroupCode(rs.getString(index++));
				 turnoverGroupDTO.setLegacyCode(rs.getString(index++));
				 turnoverGroupDTO.setSalesJournalGroupCode(rs.getString(index));
				 
				 turnoverGroupList.add(turnoverGroupDTO);
			 }
			 
			 hasNextPage = rs.next();
		} catch (Exception ex) {
		
			// Errors are logged and then rethrown, so a failed read never reaches the caller as a
			// final page.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			throw new RuntimeException(ex);
		
		} finally {
		
			DbUtils.close(rs, stmt);
		
		}
		// With 20 requested and 21 returned, the cursor is the 20th row's ID; with 20 or fewer,
		// the cursor is 0. The timestamp stays null when no row was read.
		return new PaginableList<>(turnoverGroupList, hasNextPage ? turnoverGroupID : 0, timestamp);
	}
}
