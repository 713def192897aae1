/*
 * Reads and writes the parameter rows of report runs. REPORTPARAM_ID is not a per-row key but the
 * run ID. getReportParamNextID draws one, createReportParam writes each row with it through
 * createInfo, and loadReportParamsForPrintReportWebService reads all rows of that ID back. COLUMNS
 * fixes the order that readRow, bindValues and the CRUD strings all follow.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ReportParam;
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
import java.sql.Types;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of report parameters (REPORTPARAM): the rows a report run reads. All rows of one run
 * share its ID (the report run ID the report gets as PARAM_REPORT_RUN_ID).
 */
@Repository
public class PDReportParam extends PersistenceDelegate<ReportParam> {

	/**
	 * The ID comes first, then ten value columns, then user and timestamp, 13 in all. STORE sets
	 * the twelve after the ID and puts the ID in the where clause.
	 */
	private static final String COLUMNS = "REPORTPARAM_ID, NUMBERVALUE, NUMBER1VALUE, NUMBER2VALUE, NUMBER4VALUE, NUMBER5VALUE, "
			+ "STRINGVALUE, STRINGVALUE1, STRINGVALUE2, STRINGVALUE3, DATEVALUE1, SYSTEMUSER_ID, TIMESTAMP";

	public PDReportParam() {
		CREATE = "insert into REPORTPARAM (" + COLUMNS + ") values (" + getParams(13) + ")";
		STORE = "update REPORTPARAM set NUMBERVALUE = ?, NUMBER1VALUE = ?, NUMBER2VALUE = ?, NUMBER4VALUE = ?, NUMBER5VALUE = ?, "
				+ "STRINGVALUE = ?, STRINGVALUE1 = ?, STRINGVALUE2 = ?, STRINGVALUE3 = ?, DATEVALUE1 = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
				+ "where REPORTPARAM_ID = ?";
		REMOVE = "delete from REPORTPARAM where REPORTPARAM_ID = ?";
		LOAD = "select " + COLUMNS + " from REPORTPARAM where REPORTPARAM_ID = ?";
	}

	@Override
	public ArrayList<ReportParam> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ReportParam> al = null;
		try {
			String sqlStatement = "select " + COLUMNS + " from REPORTPARAM where 0=0";
			// A null criteria object is allowed and selects every row.
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Ordering is by run ID only, so rows within one run come in no fixed order.
			stmt = con.prepareStatement(sqlStatement + " order by REPORTPARAM_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				ReportParam reportParam = new ReportParam();
				reportParam.setID(rs.getLong(1));
				readRow(rs, reportParam);
				al.add(reportParam);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Loads the first row of the run.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ReportParam reportParam) throws Exception {
		// LOAD has no ordering, so when several rows share the run ID, the database decides which
		// row is read.
		ResultSet rs = null;
		try {
			stmt.setLong(1, reportParam.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", 1403);
			readRow(rs, reportParam);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Starts at column 2 because the caller sets the ID. Null numbers read as 0 through getLong.
	 */
	private static void readRow(ResultSet rs, ReportParam reportParam) throws SQLException {
		int index = 2;
		reportParam.setNumberValue(rs.getLong(index++));
		reportParam.setNumber1Value(rs.getLong(index++));
		reportParam.setNumber2Value(rs.getLong(index++));
		reportParam.setNumber4Value(rs.getLong(index++));
		reportParam.setNumber5Value(rs.getLong(index++));
		reportParam.setStringValue(rs.getString(index++));
		reportParam.setStringValue1(rs.getString(index++));
		reportParam.setStringValue2(rs.getString(index++));
		reportParam.setStringValue3(rs.getString(index++));
		reportParam.setDateValue1(rs.getDate(index++));
		reportParam.setSystemUserID(rs.getLong(index++));
		reportParam.setTimestamp(rs.getTimestamp(index));
	}

	/**
	 * Binds the twelve columns after the ID starting at index, and returns the next free index.
	 * create starts at 2, after the ID. store starts at 1 and gets back 13, where the ID goes.
	 */
	private static int bindValues(PreparedStatement stmt, ReportParam reportParam, int index, long sysUserID) throws SQLException {
		stmt.setLong(index++, reportParam.getNumberValue());
		stmt.setLong(index++, reportParam.getNumber1Value());
		stmt.setLong(index++, reportParam.getNumber2Value());
		stmt.setLong(index++, reportParam.getNumber4Value());
		stmt.setLong(index++, reportParam.getNumber5Value());
		stmt.setString(index++, reportParam.getStringValue());
		stmt.setString(index++, reportParam.getStringValue1());
		stmt.setString(index++, reportParam.getStringValue2());
		stmt.setString(index++, reportParam.getStringValue3());
		// A null date is bound with an explicit DATE type.
		if (reportParam.getDateValue1() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setDate(index++, reportParam.getDateValue1());
		}
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, Timestamp.valueOf(LocalDateTime.now()));
		return index;
	}

	/**
	 * Inserts the row with the run ID the parameter holds; returns 0 (the ID is not generated
	 * here).
	 */
	@Override
	public long create(PreparedStatement stmt, ReportParam reportParam, long sysUserID) throws Exception {
		// The ID is bound as given, so the caller must set the run ID first.
		stmt.setLong(1, reportParam.getID());
		bindValues(stmt, reportParam, 2, sysUserID);
		stmt.executeUpdate();
		return 0;
	}

	@Override
	public void store(PreparedStatement stmt, ReportParam reportParam, long sysUserID) throws Exception {
		int index = bindValues(stmt, reportParam, 1, sysUserID);
		stmt.setLong(index, reportParam.getID());
		// An update that matches no row throws the same 1403 error as a failed load.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only "id" is accepted; any other property throws instead of giving null as the other
		// delegates here do.
		if (property.equals("id"))
			return "REPORTPARAM_ID";
		else
			throw new IllegalArgumentException("Wrong property : " + property);
	}

	/**
	 * A new report run ID (SEQ_REPORTPARAM).
	 */
	public long getReportParamNextID() throws ServerArchipelException {
		try {
			// A failure gives -1 only when the handler returns instead of throwing.
			return getTableNextID(Transaction.getConnection(), "REPORTPARAM");
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return -1;
	}

	/**
	 * Writes one parameter row of a report run (its ID is the run ID).
	 */
	public void createReportParam(ReportParam reportParam) throws ServerArchipelException {
		createInfo(reportParam);
	}

	/**
	 * All parameter rows of the report run.
	 */
	public List<ReportParam> loadReportParamsForPrintReportWebService(Long reportRunID) throws ServerArchipelException {
		// A null run ID gives an empty list without a query.
		if (reportRunID == null) {
			return new ArrayList<>();
		}
		SelectionCriteria sc = new SelectionCriteria();
		// Filters on "id", which getDBColumnByProperty maps to REPORTPARAM_ID; the two numeric
		// arguments are passed as they stand.
		sc.addCondition("id", 1, reportRunID, 9);
		return getCollection(sc);
	}
}
