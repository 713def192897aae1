/*
 * Reads and writes quality grades: create and store share bindValues for CODE, PRIORITY and the
 * audit columns, and loadInfo, getCollection and getQualityGradeForHighPriority share readRow to
 * read them back. Writes record the given system user and the current server time.
 * getQualityGradeForHighPriority picks one grade by PRIORITY and can add its description from
 * QUALITYGRADE_DESC in the session's current language.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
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

/**
 * Quality grades of garments (table QUALITYGRADE); the lower the priority number, the better the
 * grade.
 */
@Repository
public class PDQualityGrade extends PersistenceDelegate<QualityGrade> {

	/**
	 * readRow reads from column 2 on, so CODE, PRIORITY, SYSTEMUSER_ID and TIMESTAMP must stay in
	 * this order.
	 */
	private static final String SELECT = "select QUALITYGRADE_ID, CODE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP from QUALITYGRADE";

	public PDQualityGrade() {
		super("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
			  "update QUALITYGRADE set CODE = ?, PRIORITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where QUALITYGRADE_ID = ?",
			  "delete from QUALITYGRADE where QUALITYGRADE_ID = ?");
		LOAD = SELECT + " where QUALITYGRADE_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, QualityGrade po, long sysUserID) throws Exception {
		// The ID is returned to the caller and is not set on po here.
		long id = getTableNextID(Transaction.getConnection(), "QUALITYGRADE");
		stmt.setLong(1, id);
		bindValues(stmt, 2, po, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, QualityGrade po, long sysUserID) throws Exception {
		// Binding starts at 1 and returns 5, which is the QUALITYGRADE_ID placeholder of the
		// update.
		int index = bindValues(stmt, 1, po, sysUserID);
		stmt.setLong(index, po.getID());
		// An update that touches no row is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static int bindValues(PreparedStatement stmt, int index, QualityGrade po, long sysUserID) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setInt(index++, po.getPriority());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, QualityGrade po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readRow(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads the columns of SELECT after the ID into po.
	 */
	private static void readRow(ResultSet rs, QualityGrade po) throws SQLException {
		int index = 2;
		po.setCode(rs.getString(index++));
		// A NULL priority reads as 0.
		po.setPriority(rs.getInt(index++));
		po.setSystemUserID(rs.getLong(index++));
		po.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names are compared ignoring case, and unknown properties throw IllegalArgumentException.
		if (property.equalsIgnoreCase("ID"))
			return "QUALITYGRADE_ID";
		else if (property.equalsIgnoreCase("code"))
			return "CODE";
		else if (property.equalsIgnoreCase("priority"))
			return "PRIORITY";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	@Override
	public ArrayList<QualityGrade> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The list exists before the query, so if handle returns, the rows read so far are
		// returned.
		ArrayList<QualityGrade> result = new ArrayList<>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Rows are ordered by ID, not by priority.
			stmt = con.prepareStatement(SELECT + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by QUALITYGRADE_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				QualityGrade po = new QualityGrade(rs.getLong(1));
				readRow(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The grade of the best (highest) or the worst priority; with loadCode its code and priority are
	 * read, with loadDescription its description in the session language. Null when there are no
	 * grades.
	 */
	public QualityGrade getQualityGradeForHighPriority(boolean highest, boolean loadDescription, boolean loadCode) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// asc takes the smallest PRIORITY number and desc the largest; ties go to the lowest
			// ID, and only one row is fetched.
			stmt = con.prepareStatement(SELECT + " order by PRIORITY " + (highest ? "asc" : "desc") + ", QUALITYGRADE_ID fetch first 1 rows only");
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			QualityGrade qualityGrade = new QualityGrade(rs.getLong(1));
			// Without loadCode only the ID is set; code, priority and audit fields are not read.
			if (loadCode) {
				readRow(rs, qualityGrade);
			}
			// With no session the description is skipped, even when it was asked for.
			if (loadDescription && getSession() != null) {
				// The first result is closed before the variables are reused, so finally closes
				// only the description query.
				DbUtils.close(rs, stmt);
				stmt = con.prepareStatement("select DESCRIPTION from QUALITYGRADE_DESC where QUALITYGRADE_ID = ? and LANGUAGE_ID = ?");
				stmt.setLong(1, qualityGrade.getID());
				stmt.setLong(2, getSession().getCurrentLanguage().getID());
				rs = stmt.executeQuery();
				// A grade with no description in that language is left without one.
				if (rs.next()) {
					qualityGrade.setAllDescriptions(getSession().getCurrentLanguage(), rs.getString(1));
				}
			}
			return qualityGrade;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached only when handle returns instead of throwing.
		return null;
	}
}
