/*
 * Reads survey scores a page at a time and maps each row to an
 * AddOrModifyOrRetrieveSurveyScoreTypeDTO. getAllSurveyScores builds one query whose filter list
 * grows with the request's optional contact-person fields, binds the values in placeholder order,
 * and pages by the key pair (TIMESTAMP, SURVEYSCORE_ID). The caller passes the last timestamp and
 * ID it received, and gets back the next rows with a new cursor and timestamp for the following
 * call. One extra row is always requested so the method can tell whether another page follows
 * without a second query.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.SurveyScore;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.AddOrModifyOrRetrieveSurveyScoreTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.SurveyScoreTypeDTO;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDSurveyScoreRest extends PersistenceDelegate<SurveyScore>{

	@Override
	public ArrayList<SurveyScore> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}
	@Override
	public long create(PreparedStatement stmt, SurveyScore obj, long sysUserID) throws Exception {
		/* not implemented */
		return 0;
	}
	@Override
	public void loadInfo(PreparedStatement stmt, SurveyScore obj) throws Exception {
		/* not implemented */
	}
	@Override
	public void store(PreparedStatement stmt, SurveyScore obj, long sysUserID) throws Exception {
		/* not implemented */
	}
	
	/**
	 * Returns one page of scores matching the request's date, question number, survey type code and
	 * customer number, ordered by timestamp then score ID. The returned cursor is 0 when no further
	 * page exists.
	 */
	public PaginableList<AddOrModifyOrRetrieveSurveyScoreTypeDTO> getAllSurveyScores(SurveyScoreTypeDTO request, PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
		// The connection is taken from Transaction and is not closed in this method; the finally
		// block releases only the result set and statement.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;

        List<AddOrModifyOrRetrieveSurveyScoreTypeDTO> surveyScoreList = new ArrayList<AddOrModifyOrRetrieveSurveyScoreTypeDTO>();
        long surveyScoreID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
                // With both optional conditions present there are 10 placeholders, otherwise 8 or
                // 9. The timestamp/ID condition matches the order by clause, so a page resumes
                // right after the previous page's last row even when several rows share one
                // timestamp.
                String sqlStatement = "select SS.SURVEYSCORE_ID,\r\n"
        		+ "       SS.TIMESTAMP,\r\n"
        		+ "       SS.SCORE,\r\n"
        		+ "       SS.REMARK,\r\n"
        		+ "       CP.CONTACTPERSONNUMBER,\r\n"
        		+ "       SS.RANDOMSURVEYCONTACTPERSON\r\n"
        		+ "  from SURVEYSCORE SS\r\n"
        		+ "  left join SURVEYTYPEQUESTION STQ\r\n"
        		+ "    on SS.SURVEYTYPEQUESTION_ID = STQ.SURVEYTYPEQUESTION_ID\r\n"
        		+ "  left join SURVEYTYPEQUESTIONCATEGORY STQC\r\n"
        		+ "    on STQ.SURVEYTYPEQUESTIONCATEGORY_ID = STQC.SURVEYTYPEQUESTIONCATEGORY_ID\r\n"
        		+ "  left join SURVEYTYPE ST\r\n"
        		+ "    on STQC.SURVEYTYPE_ID = ST.SURVEYTYPE_ID\r\n"
        		+ "  left join CUSTOMER C\r\n"
        		+ "    on SS.CUSTOMER_LINK_ID = C.CUSTOMER_ID\r\n"
        		+ "  left join CONTACTPERSON CP\r\n"
        		+ "    on SS.CONTACTPERSON_ID = CP.CONTACTPERSON_ID\r\n"
        		+ " where SS.SURVEYDATE = ?\r\n"
        		+ "   and STQ.QUESTIONNUMBER = ?\r\n"
        		+ "   and ST.CODE = ?\r\n"
        		+ "   and C.CUSTOMERNUMBER = ?\r\n"
        		+ (request.getContactPersonNumber() != null ? "   and CP.CONTACTPERSONNUMBER = ?\r\n" : "")
        		+ (request.getRandomSurveyContactPerson() != null ? "   and SS.RANDOMSURVEYCONTACTPERSON = ?\r\n" : "")
        		+ "   and (SS.TIMESTAMP > ?\r\n" + 
				"    or (SS.TIMESTAMP = ? and SS.SURVEYSCORE_ID > ?))\r\n" + 
				" order by SS.TIMESTAMP, SS.SURVEYSCORE_ID\r\n" + 
				" fetch next ? ROWS only";
                stmt = con.prepareStatement(sqlStatement);

                // Bind order must follow the placeholders: date, question, survey type, customer,
                // the optional filters, timestamp twice, cursor, then row limit.
                int index = 1;
                // The survey date arrives as a long and goes through ABSDateUtils to a LocalDate,
                // then to java.sql.Date for binding.
                stmt.setDate(index++, Date.valueOf(ABSDateUtils.fromLongToLocalDate(request.getSurveyDate())));
                stmt.setLong(index++, request.getQuestionNumber());
                stmt.setString(index++, request.getSurveyTypeCode());
                stmt.setLong(index++, request.getCustomerNumber());
                if (request.getContactPersonNumber() != null) {
                	stmt.setLong(index++, request.getContactPersonNumber());
                }
                if (request.getRandomSurveyContactPerson() != null) {
                	stmt.setString(index++, request.getRandomSurveyContactPerson());
                }
                // The same last timestamp fills both timestamp placeholders: rows strictly later,
                // or rows at that same instant with an ID above the cursor.
                stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
                stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
                stmt.setLong(index++, paginationInfo.getCursor());
                // One row more than the page size is requested; that extra row never becomes a DTO
                // and only signals a further page. Example: page size 20 binds 21, and if 21 rows
                // come back, 20 are read and the next() after the loop sees the 21st.
                stmt.setInt(index, paginationInfo.getNrRecords() + 1);
                rs = stmt.executeQuery();

                // The driver's fetch size only sets the list's starting capacity; the page length
                // is bounded by the loop condition.
                surveyScoreList = new ArrayList<>(rs.getFetchSize());
                // The size check comes before rs.next(), so the extra row is not consumed here and
                // stays available for the hasNextPage test.
                while (surveyScoreList.size() < paginationInfo.getNrRecords() && rs.next()) {
                	index = 1;

                	// ID and timestamp are overwritten on each row, so after the loop they hold
                	// the page's last row, which becomes the next cursor.
                	surveyScoreID = rs.getLong(index++);
                	timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

                	// create DTO
                	AddOrModifyOrRetrieveSurveyScoreTypeDTO surveyScoreType = new AddOrModifyOrRetrieveSurveyScoreTypeDTO();

                	surveyScoreType.setSurveyScore(new SurveyScoreTypeDTO());
                	// These four values are copied from the request rather than read from the row,
                	// since every returned row matched them.
                	surveyScoreType.getSurveyScore().setSurveyTypeCode(request.getSurveyTypeCode());
                	surveyScoreType.getSurveyScore().setSurveyDate(request.getSurveyDate());
                	surveyScoreType.getSurveyScore().setQuestionNumber(request.getQuestionNumber());
                	surveyScoreType.getSurveyScore().setCustomerNumber(request.getCustomerNumber());
                	surveyScoreType.setScore(rs.getInt(index++));
                	surveyScoreType.setRemark(rs.getString(index++));
                	// When either contact filter is given, the DTO echoes the request values and
                	// columns 5 and 6 are not read, so a filter given alone leaves the other field
                	// unset. Only with neither filter are the row values used, and wasNull keeps a
                	// NULL contact person number from being stored as 0.
                	if (request.getContactPersonNumber() != null || request.getRandomSurveyContactPerson() != null) {
                		if (request.getContactPersonNumber() != null) {
                			surveyScoreType.getSurveyScore().setContactPersonNumber(request.getContactPersonNumber());
                		}
                		if (request.getRandomSurveyContactPerson() != null) {
                			surveyScoreType.getSurveyScore().setRandomSurveyContactPerson(request.getRandomSurveyContactPerson());
                		}
                	} else {
                    	long contactPersonNumber = rs.getLong(index++);
                    	if (!rs.wasNull()) {
                    		surveyScoreType.getSurveyScore().setContactPersonNumber(contactPersonNumber);
                    	}
                    	String randomSurveyContactPerson = rs.getString(index);
                    	if (!rs.wasNull()) {
                    		surveyScoreType.getSurveyScore().setRandomSurveyContactPerson(randomSurveyContactPerson);
                    	}
                	}

                	// add record
                	surveyScoreList.add(surveyScoreType);
                }
                // True only when the extra row was fetched; on a short page the rows are already
                // exhausted and next() returns false.
                hasNextPage = rs.next();
        } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
        } finally {
                DbUtils.close(rs, stmt);
        }
        // The timestamp is the last row's LocalDateTime text, or null when no row was read.
        return new PaginableList<>(surveyScoreList, hasNextPage ? surveyScoreID : 0, timestamp);
	}

}
