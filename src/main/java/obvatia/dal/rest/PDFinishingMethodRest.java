/*
 * Pages finishing methods for REST callers, each with its description in the language of the
 * current session user. Keyset paging orders by timestamp then ID, resumes after the caller's last
 * (timestamp, ID) pair and fetches one row past the page size to detect a further page. The
 * inherited persistence operations do nothing beyond returning an empty list or zero.
 */
package obvatia.dal.rest;

import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.FinishingMethodTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@SuppressWarnings("deprecation")
@Repository
public class PDFinishingMethodRest extends PersistenceDelegate <FinishingMethod> {

	@Override
	public ArrayList<FinishingMethod> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return new ArrayList<FinishingMethod>();
	}
	
	@Override
	public long create(PreparedStatement stmt, FinishingMethod obj, long sys_userID) throws Exception {
		return 0;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FinishingMethod obj) throws Exception {
		
	}

	@Override
	public void store(PreparedStatement stmt, FinishingMethod obj, long sys_userID) throws Exception {
		
	}

	/**
	 * A null fmCode omits the code filter; otherwise only the finishing method with that exact
	 * code can match.
	 */
	public PaginableList<FinishingMethodTypeDTO> getFinishingMethods(PaginationRequestParamDTO paginationInfo, String fmCode) throws ServerArchipelException {
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		List <FinishingMethodTypeDTO> fmList = new ArrayList<FinishingMethodTypeDTO> ();
		long productID = 0;
		String timestamp = null;
		boolean hasNextPage=false;
		try {
			// The language placeholder sits in the join condition before the where clause, so its
			// value is bound second, right after the minimum date; because of the outer join a
			// finishing method with no description in that language still appears, with a null
			// description.
			String sqlStatement = 
					  "select FM.FINISHINGMETHOD_ID,\r\n" + 
					  "       GREATEST(NVL(FM.TIMESTAMP, ?), FM.TIMESTAMP),\r\n" + 
					  "       FM.CODE,\r\n" + 
					  "       FMD.DESCRIPTION,\r\n" + 
					  "       FM.ACTIVE,\r\n" + 
					  "       FM.PRICEFACTOR\r\n" + 
					  "  from FINISHINGMETHOD FM\r\n" + 
					  "  left outer join FINISHINGMETHOD_DESC FMD\r\n" + 
					  "    on (FMD.FINISHINGMETHOD_ID = FM.FINISHINGMETHOD_ID and\r\n" + 
					  "       FMD.LANGUAGE_ID = ?)  where (FM.TIMESTAMP > ? or\r\n" + 
					  "        (FM.TIMESTAMP = ? and FM.FINISHINGMETHOD_ID > ?))\r\n" + 
					  (fmCode!=null?" and FM.CODE = ?\r\n":"")+
					  " order by FM.TIMESTAMP, FM.FINISHINGMETHOD_ID asc\r\n" + 
					  " fetch next ? ROWS only";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setDate(index++, ABSDateUtils.getABSMinDate());
			// Requires a session whose user profile has a language; a null anywhere in this chain
			// raises an exception that is logged and rethrown.
			stmt.setLong(index++, this.getSession().getSysUserProfile().getLanguage().getID());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
			stmt.setLong(index++, paginationInfo.getCursor());
			if (fmCode!=null)
				stmt.setString(index++, fmCode);
			// Page size plus one: 10 requested gives a limit of 11, and the eleventh row is read
			// only by rs.next() after the loop.
			stmt.setInt(index, paginationInfo.getNrRecords()+1);
			rs = stmt.executeQuery();
			while (fmList.size()<paginationInfo.getNrRecords() && rs.next()) {
				index = 1;
				// productID holds the FINISHINGMETHOD_ID of the last row put in the page and
				// becomes the next cursor.
				productID = rs.getLong(index++);
				timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

				FinishingMethodTypeDTO fm = new FinishingMethodTypeDTO();
				fm.setCode(rs.getString(index++));
				fm.setDescription(rs.getString (index++));
				fm.setActive("Y".equals(rs.getString(index++)));
				// getFloat returns 0 when PRICEFACTOR is null.
				fm.setPriceFactor(rs.getFloat(index));
				
				fmList.add(fm);
			}
			hasNextPage=rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new RuntimeException(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The cursor is 0 when no further page exists; the timestamp is null if no row was read.
		return new PaginableList<FinishingMethodTypeDTO>(fmList, hasNextPage?productID:0, timestamp);
	}
}
