/*
 * Reads survey types and their questions page by page and maps each row to a gateway DTO. Both
 * public queries page the same way: rows are ordered by timestamp then ID, the caller's last
 * timestamp and cursor select the rows after the previous page, one extra row is fetched to learn
 * whether another page exists, and the returned PaginableList carries the last ID and timestamp
 * for the next call. getAllSurveyTypes filters on the active flag, while getSurveyTypeQuestion
 * returns the questions of the survey type with a given code, each inside its category.
 */
package obvatia.dal.rest;

import obvatia.bl.customer.SurveyType;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.SurveyTypeQuestionCategoryTypeDTO;
import obvatia.rest.gateway.dtos.SurveyTypeQuestionTypeDTO;
import obvatia.rest.gateway.dtos.SurveyTypeTypeDTO;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public class PDSurveyTypeRest extends PersistenceDelegate<SurveyType>{

	@Override
	public ArrayList<SurveyType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return null;
	}
	@Override
	public long create(PreparedStatement stmt, SurveyType obj, long sysUserID) throws Exception {
		/* not implemented */
		return 0;
	}
	@Override
	public void loadInfo(PreparedStatement stmt, SurveyType obj) throws Exception {
		/* not implemented */
	}
	@Override
	public void store(PreparedStatement stmt, SurveyType obj, long sysUserID) throws Exception {
		/* not implemented */
	}
	
	/**
	 * Returns one page of survey types whose ACTIVE column matches the flag, ordered by timestamp
	 * then SURVEYTYPE_ID. active must not be null, because it is unboxed to choose "Y" or "N".
	 */
	public PaginableList<SurveyTypeTypeDTO> getAllSurveyTypes(Boolean active, PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
		// The connection belongs to Transaction and is not closed here; only the result set and
		// statement are released in the finally block.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;

        List<SurveyTypeTypeDTO> surveyTypeList = new ArrayList<SurveyTypeTypeDTO>();
        long surveyTypeID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
                // Five placeholders: the active flag, the last timestamp twice, the cursor ID,
                // then the row limit. The timestamp/ID condition mirrors the order by clause, so
                // rows that share a timestamp are split across pages by ID without loss or
                // repetition.
                String sqlStatement = "select ST.SURVEYTYPE_ID,\r\n" + 
                		 	  		  "       ST.TIMESTAMP,\r\n" + 
                		 	  		  "       ST.CODE,\r\n" + 
                		 	  		  "       ST.DESCRIPTION,\r\n" + 
                		 	  		  "       ST.FREQUENCY\r\n" + 
                		 	  		  "  from SURVEYTYPE ST\r\n" + 
                		 	  		  " where ST.ACTIVE = ?\r\n" + 
                		 	  		  "   and (ST.TIMESTAMP > ?\r\n" + 
                		 	  		  "    or (ST.TIMESTAMP = ? and ST.SURVEYTYPE_ID > ?))\r\n" + 
                		 	  		  " order by ST.TIMESTAMP, ST.SURVEYTYPE_ID\r\n" + 
                		 	  		  " fetch next ? ROWS only";
                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setString(index++, active ? "Y" : "N");
                stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
                stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
                stmt.setLong(index++, paginationInfo.getCursor());
                // The limit is one above the page size so an extra row can reveal a further page;
                // with a page size of 10, 11 is bound.
                stmt.setInt(index, paginationInfo.getNrRecords() + 1);
                rs = stmt.executeQuery();

                // The fetch size here only sets the list's starting capacity; the page length is
                // bounded by the loop condition.
                surveyTypeList = new ArrayList<>(rs.getFetchSize());
                // Checking the size first means the extra row is never consumed by this loop and
                // is left for the rs.next() after it.
                while (surveyTypeList.size() < paginationInfo.getNrRecords() && rs.next()) {
                	index = 1;

                	// Overwritten on every row, so after the loop these hold the ID and timestamp
                	// of the page's last row.
                	surveyTypeID = rs.getLong(index++);
                	timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

                	// create DTO
                	SurveyTypeTypeDTO surveyType = new SurveyTypeTypeDTO();

                	surveyType.setCode(rs.getString(index++));
                	surveyType.setDescription(rs.getString(index++));
                	// ACTIVE is not selected; the flag is copied from the argument, since every
                	// returned row matched it.
                	surveyType.setActive(active);
                	// getShort gives 0 for a NULL FREQUENCY.
                	surveyType.setFrequency(rs.getShort(index));

                	// add record
                	surveyTypeList.add(surveyType);
                }
                // True only if the extra row was returned, meaning at least one more survey type
                // follows this page.
                hasNextPage = rs.next();
        } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
        } finally {
                DbUtils.close(rs, stmt);
        }
        // The cursor drops to 0 when no page follows; the timestamp is the last row's
        // LocalDateTime text, or null for an empty page.
        return new PaginableList<>(surveyTypeList, hasNextPage ? surveyTypeID : 0, timestamp);
	}
	
	/**
	 * Returns one page of questions for the survey type with the given code, ordered by the
	 * question's timestamp then SURVEYTYPEQUESTION_ID. Each row yields its own category DTO
	 * holding one question, so a category with several questions on the page appears once per
	 * question.
	 */
	public PaginableList<SurveyTypeQuestionCategoryTypeDTO> getSurveyTypeQuestion(String code, PaginationRequestParamDTO paginationInfo) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
        ResultSet rs = null;

        List<SurveyTypeQuestionCategoryTypeDTO> surveyTypeQuestionList = new ArrayList<>();
        long surveyTypeQuestionID = 0;
        String timestamp = null;
        boolean hasNextPage = false;

        try {
                // The comma-separated tables with equality conditions act as inner joins, so a
                // question is returned only when both its category and survey type exist. Paging
                // uses the question's own timestamp and ID, not those of the category or type.
                String sqlStatement = "select STQ.SURVEYTYPEQUESTION_ID,\r\n" + 
                		 	  		  "       STQ.TIMESTAMP,\r\n" + 
                		 	  		  "       STQC.SURVEYTYPEQUESTIONCATEGORY_ID,\r\n" + 
                		 	  		  "       STQC.DESCRIPTION,\r\n" + 
                		 	  		  "       STQ.QUESTIONNUMBER,\r\n" + 
                		 	  		  "       STQ.DESCRIPTION,\r\n" + 
                		 	  		  "       STQ.OPTION1,\r\n" + 
                		 	  		  "       STQ.OPTION2,\r\n" + 
                		 	  		  "       STQ.OPTION3,\r\n" + 
                		 	  		  "       STQ.OPTION4,\r\n" + 
                		 	  		  "       STQ.OPTION5\r\n" + 
                		 	  		  "  from SURVEYTYPEQUESTION         STQ,\r\n" + 
                		 	  		  "       SURVEYTYPE                 ST,\r\n" + 
                		 	  		  "       SURVEYTYPEQUESTIONCATEGORY STQC\r\n" + 
                		 	  		  " where STQ.SURVEYTYPEQUESTIONCATEGORY_ID =\r\n" + 
                		 	  		  "       STQC.SURVEYTYPEQUESTIONCATEGORY_ID\r\n" + 
                		 	  		  "   and ST.SURVEYTYPE_ID = STQC.SURVEYTYPE_ID\r\n" + 
                		 	  		  "   and ST.CODE = ?\r\n" + 
                		 	  		  "   and (STQ.TIMESTAMP > ?\r\n" + 
                		 	  		  "    or (STQ.TIMESTAMP = ? and STQ.SURVEYTYPEQUESTION_ID > ?))\r\n" + 
                		 	  		  " order by STQ.TIMESTAMP, STQ.SURVEYTYPEQUESTION_ID\r\n" + 
                		 	  		  " fetch next ? ROWS only";
                stmt = con.prepareStatement(sqlStatement);

                int index = 1;
                stmt.setString(index++, code);
                stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
                stmt.setTimestamp(index++, paginationInfo.getLastTimestamp());
                stmt.setLong(index++, paginationInfo.getCursor());
                // Page size plus one, so that an extra row can show whether another page of
                // questions exists.
                stmt.setInt(index, paginationInfo.getNrRecords() + 1);
                rs = stmt.executeQuery();

                // The fetch size only sets the starting capacity; the loop condition bounds the
                // page.
                surveyTypeQuestionList = new ArrayList<>(rs.getFetchSize());
                while (surveyTypeQuestionList.size() < paginationInfo.getNrRecords() && rs.next()) {
                	index = 1;

                	// The question ID, not the category ID, is what becomes the cursor for the
                	// next page.
                	surveyTypeQuestionID = rs.getLong(index++);
                	timestamp = rs.getTimestamp(index++).toLocalDateTime().toString();

                	// create DTO
                	SurveyTypeQuestionCategoryTypeDTO surveyTypeQuestion = new SurveyTypeQuestionCategoryTypeDTO();

                	// Columns 3 and 4 describe the category; columns 5 to 11 describe the question
                	// itself.
                	surveyTypeQuestion.setID(rs.getLong(index++));
                	surveyTypeQuestion.setDescription(rs.getString(index++));
                	SurveyTypeQuestionTypeDTO question = new SurveyTypeQuestionTypeDTO();
                	question.setNumber(rs.getInt(index++));
                	question.setDescription(rs.getString(index++));
                	List<String> options = new ArrayList<>();
                	// OPTION1 and OPTION2 are always added, even when NULL, in which case
                	// getString adds a null entry, so the list always has at least two elements.
                	options.add(rs.getString(index++));
                	options.add(rs.getString(index++));
                	// OPTION3 to OPTION5 are added only when not NULL, so the list holds 2 to 5
                	// entries. Example: OPTION3 NULL, OPTION4 'B', OPTION5 NULL gives [OPTION1,
                	// OPTION2, 'B'], so a later option moves up into position three.
                	String o3 = rs.getString(index++);
                	if (!rs.wasNull()) {
                		options.add(o3);
                	}
                	String o4 = rs.getString(index++);
                	if (!rs.wasNull()) {
                		options.add(o4);
                	}
                	String o5 = rs.getString(index++);
                	if (!rs.wasNull()) {
                		options.add(o5);
                	}
                	question.setOptions(options);
                	surveyTypeQuestion.setSurveyTypeQuestion(question);

                	// add record
                	surveyTypeQuestionList.add(surveyTypeQuestion);
                }
                // True only when the extra row was fetched, meaning more questions of this survey
                // type follow.
                hasNextPage = rs.next();
        } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
        } finally {
                DbUtils.close(rs, stmt);
        }
        // A cursor of 0 marks the last page; the timestamp is null when the page is empty.
        return new PaginableList<>(surveyTypeQuestionList, hasNextPage ? surveyTypeQuestionID : 0, timestamp);
	}

}
