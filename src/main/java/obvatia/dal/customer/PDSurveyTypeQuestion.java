/*
 * Maps survey type questions to and from the SURVEYTYPEQUESTION table. The constructor passes the
 * insert, update and delete SQL to PersistenceDelegate and sets LOAD and LOCK_AND_GET_UPD_INFO,
 * and the create, store and loadInfo methods bind parameters in that SQL's column order. readRow
 * fills a question from every query, starting after the ID column.
 * getSurveyTypeQuestionNumberForSurveyCode finds a question's ID through its category's survey
 * type code.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SurveyTypeQuestion;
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
public class PDSurveyTypeQuestion extends PersistenceDelegate<SurveyTypeQuestion> {

	/**
	 * SURVEYTYPEQUESTION_ID must stay first; readRow reads the remaining columns in this order
	 * from index 2.
	 */
	private static final String SELECT = "select SURVEYTYPEQUESTION_ID, QUESTIONNUMBER, DESCRIPTION, OPTION1, OPTION2, OPTION3, OPTION4, OPTION5, SYSTEMUSER_ID, TIMESTAMP from SURVEYTYPEQUESTION";

	public PDSurveyTypeQuestion() {
		super("insert into SURVEYTYPEQUESTION (SURVEYTYPEQUESTION_ID, QUESTIONNUMBER, DESCRIPTION, OPTION1, OPTION2, OPTION3, OPTION4, OPTION5, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")",
			  "update SURVEYTYPEQUESTION set QUESTIONNUMBER = ?, DESCRIPTION = ?, OPTION1 = ?, OPTION2 = ?, OPTION3 = ?, OPTION4 = ?, OPTION5 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SURVEYTYPEQUESTION_ID = ?",
			  "delete from SURVEYTYPEQUESTION where SURVEYTYPEQUESTION_ID = ?");
		LOAD = SELECT + " where SURVEYTYPEQUESTION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SURVEYTYPEQUESTION where SURVEYTYPEQUESTION_ID = ? for update";
	}

	@Override
	public ArrayList<SurveyTypeQuestion> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SurveyTypeQuestion> al = null;
		try {
			String sqlStatement = SELECT;
			// A null where part means no where clause and no bound variables, so both checks
			// depend on the same value.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by SURVEYTYPEQUESTION_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<SurveyTypeQuestion>();
			while (rs.next()) {
				SurveyTypeQuestion po = new SurveyTypeQuestion(rs.getLong(1));
				readRow(rs, po, 2);
				al.add(po);
			}
		} catch (Exception e) {
			// If handle returns, the result is null when the failure came before the list was
			// created, or else the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SurveyTypeQuestion po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void readRow(ResultSet rs, SurveyTypeQuestion po, int index) throws SQLException {
		// A NULL question number reads as 0 through getInt.
		po.setQuestionNumber(rs.getInt(index++));
		po.setDescription(rs.getString(index++));
		po.setOption1(rs.getString(index++));
		po.setOption2(rs.getString(index++));
		po.setOption3(rs.getString(index++));
		po.setOption4(rs.getString(index++));
		po.setOption5(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, SurveyTypeQuestion po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SurveyTypeQuestion po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * create binds the new ID first and then nine columns, 10 parameters in all. store binds the
	 * nine columns and then the ID at position 10 for the update's where clause.
	 */
	private long createOrStore(PreparedStatement stmt, SurveyTypeQuestion po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// po gets the new ID before the insert executes.
			id = getTableNextID(Transaction.getConnection(), "SURVEYTYPEQUESTION");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setInt(index++, po.getQuestionNumber());
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.getOption1());
		stmt.setString(index++, po.getOption2());
		stmt.setString(index++, po.getOption3());
		stmt.setString(index++, po.getOption4());
		stmt.setString(index++, po.getOption5());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time and ignores po's value.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, po.getID());
		// Zero rows updated on store means no row with po's ID; the count from create is not
		// checked.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * The ID of the question with the number of the survey type with the code; -1 when there is
	 * none.
	 */
	public long getSurveyTypeQuestionNumberForSurveyCode(Integer questionNumber, String surveyTypeCode) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Joining through the category to the survey type limits matches to questions whose
			// category belongs to a type with this code.
			stmt = Transaction.getConnection().prepareStatement("select STQ.SURVEYTYPEQUESTION_ID from SURVEYTYPEQUESTION STQ "
					+ "join SURVEYTYPEQUESTIONCATEGORY STQC on STQC.SURVEYTYPEQUESTIONCATEGORY_ID = STQ.SURVEYTYPEQUESTIONCATEGORY_ID "
					+ "join SURVEYTYPE ST on ST.SURVEYTYPE_ID = STQC.SURVEYTYPE_ID where STQ.QUESTIONNUMBER = ? and ST.CODE = ?");
			// questionNumber is unboxed here, so a null throws NullPointerException, which the
			// SQLException handler does not catch.
			stmt.setInt(1, questionNumber);
			stmt.setString(2, surveyTypeCode);
			rs = stmt.executeQuery();
			// Only the first matching row is used, and -1 means none, so callers must test for -1
			// rather than 0.
			return rs.next() ? rs.getLong(1) : -1;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// If handle returns, an SQL failure also yields -1, which cannot be told apart from no
			// match.
			return -1;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
