/*
 * Maps survey scores to and from the SURVEYSCORE table: the constructor passes the insert, update
 * and delete SQL to PersistenceDelegate and sets the LOAD and LOCK_AND_GET_UPD_INFO queries.
 * create, store and loadInfo bind parameters on a statement they are given, in the column order of
 * that SQL. Every read goes through readRow, which turns the question, customer and contact person
 * columns into objects holding only their IDs. getSurveyScoreForWebServices looks up one score by
 * date, customer, question and contact person.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SurveyScore;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDSurveyScore extends PersistenceDelegate<SurveyScore> {

	/**
	 * SURVEYSCORE_ID must stay first, because every reader takes it from column 1 and readRow
	 * reads the remaining columns in this order from index 2.
	 */
	private static final String SELECT = "select SURVEYSCORE_ID, SURVEYTYPEQUESTION_ID, CUSTOMER_LINK_ID, CONTACTPERSON_ID, RANDOMSURVEYCONTACTPERSON, SURVEYDATE, SCORE, REMARK, SYSTEMUSER_ID, TIMESTAMP from SURVEYSCORE";

	public PDSurveyScore() {
		super("insert into SURVEYSCORE (SURVEYSCORE_ID, SURVEYTYPEQUESTION_ID, CUSTOMER_LINK_ID, CONTACTPERSON_ID, RANDOMSURVEYCONTACTPERSON, SURVEYDATE, SCORE, REMARK, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(10) + ")",
			  "update SURVEYSCORE set SURVEYTYPEQUESTION_ID = ?, CUSTOMER_LINK_ID = ?, CONTACTPERSON_ID = ?, RANDOMSURVEYCONTACTPERSON = ?, SURVEYDATE = ?, SCORE = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SURVEYSCORE_ID = ?",
			  "delete from SURVEYSCORE where SURVEYSCORE_ID = ?");
		// The ID is the only parameter, and loadInfo binds it at position 1.
		LOAD = SELECT + " where SURVEYSCORE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SURVEYSCORE where SURVEYSCORE_ID = ? for update";
	}

	@Override
	public ArrayList<SurveyScore> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<SurveyScore> al = null;
		try {
			String sqlStatement = SELECT;
			// A null where part means no criteria, so no clause is appended and nothing is bound;
			// the two null checks must stay paired.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " where " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement + " order by SURVEYSCORE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<SurveyScore>();
			while (rs.next()) {
				SurveyScore po = new SurveyScore(rs.getLong(1));
				readRow(rs, po, 2);
				al.add(po);
			}
		} catch (Exception e) {
			// If handle returns instead of throwing, the result is null when the failure came
			// before the list was created, or else the rows read so far.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SurveyScore po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row raises an SQLException with vendor code 1403, the same one
			// createOrStore raises when a store finds no row.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, po, 2);
		} finally {
			DbUtils.close(rs);
		}
	}

	private void readRow(ResultSet rs, SurveyScore po, int index) throws SQLException {
		// getLong returns 0 for SQL NULL, so wasNull must be checked right after each read to tell
		// a missing link from ID 0.
		long surveyTypeQuestionID = rs.getLong(index++);
		po.setSurveyTypeQuestion(rs.wasNull() ? null : new SurveyTypeQuestion(surveyTypeQuestionID));
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long contactPersonID = rs.getLong(index++);
		po.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		po.setRandomSurveyContactPerson(rs.getString(index++));
		po.setSurveyDate(rs.getDate(index++));
		// A NULL score reads as 0, because getInt maps SQL NULL to 0.
		po.setScore(rs.getInt(index++));
		po.setRemark(rs.getString(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public long create(PreparedStatement stmt, SurveyScore po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, SurveyScore po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * The insert takes the new ID first and then nine columns, 10 parameters in all. The update
	 * takes the same nine columns and then the ID for its where clause at position 10. The ID is
	 * therefore bound first only for create and last only for store.
	 */
	private long createOrStore(PreparedStatement stmt, SurveyScore po, long sysUserID, boolean createOperation) throws SQLException {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// The new ID is written into po before the insert runs, so po already carries it if
			// the insert then fails.
			id = getTableNextID(Transaction.getConnection(), "SURVEYSCORE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		// A missing link or an ID of 0 or below is stored as NULL, which readRow reads back as
		// null.
		if (po.getSurveyTypeQuestion() == null || po.getSurveyTypeQuestion().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getSurveyTypeQuestion().getID());
		if (po.getCustomer() == null || po.getCustomer().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getCustomer().getID());
		if (po.getContactPerson() == null || po.getContactPerson().getID() <= 0)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, po.getContactPerson().getID());
		stmt.setString(index++, po.getRandomSurveyContactPerson());
		if (po.getSurveyDate() == null)
			stmt.setNull(index++, Types.DATE);
		else
			stmt.setDate(index++, po.getSurveyDate());
		stmt.setInt(index++, po.getScore());
		stmt.setString(index++, po.getRemark());
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the current time, whatever po holds.
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		if (!createOperation)
			stmt.setLong(index, po.getID());
		// Only store checks the count. Zero rows means no row has po's ID.
		if (stmt.executeUpdate() == 0 && !createOperation)
			throw new SQLException("", "", 1403);
		return id;
	}

	/**
	 * The score of the customer for the question on the date, given by the contact person (ID) or,
	 * with contactPersonID -1, by no contact person of the customer; null when there is none. The
	 * contact person's number only names it in the log.
	 */
	public SurveyScore getSurveyScoreForWebServices(Date surveyDate, long customerID, long surveyTypeQuestionID, long contactPersonID,
			String contactPersonNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Any contactPersonID of 0 or below, not only -1, selects rows with no contact person,
			// and then only three parameters are bound.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where SURVEYDATE = ? and CUSTOMER_LINK_ID = ? and SURVEYTYPEQUESTION_ID = ?"
					+ (contactPersonID > 0 ? " and CONTACTPERSON_ID = ?" : " and CONTACTPERSON_ID is null"));
			int index = 1;
			stmt.setDate(index++, surveyDate);
			stmt.setLong(index++, customerID);
			stmt.setLong(index++, surveyTypeQuestionID);
			if (contactPersonID > 0)
				stmt.setLong(index, contactPersonID);
			rs = stmt.executeQuery();
			// Only the first row is read; with no order by, which of several matches that is
			// remains unspecified.
			if (!rs.next())
				return null;
			SurveyScore po = new SurveyScore(rs.getLong(1));
			readRow(rs, po, 2);
			return po;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e, "Survey score of contact person " + contactPersonNumber);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
