/*
 * Writes and reads WEBSERVICELOG rows, one per logged web service call, with its request time,
 * function, user, payload, return code, message and optional web service process. create binds the
 * 14 insert parameters from a RestWebServiceLog. getCollection and loadInfo share SELECT and fill,
 * which read every column after the ID. No update statement is set up, and store always throws.
 */
package obvatia.dal.customer;

import obvatia.bl.webservice.WebServiceProcess;
import obvatia.bl.webservices.rest.RestWebServiceLog;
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

import org.springframework.stereotype.Repository;

/**
 * The web service message log (table WEBSERVICELOG). Rows are only written and read, never changed.
 */
@Repository
public class PDWebServiceLog extends PersistenceDelegate<RestWebServiceLog> {

	/**
	 * SELECT ends with a space so a where clause can be appended directly; the ID is column 1, and
	 * fill reads from column 2.
	 */
	private static final String SELECT = "select WEBSERVICELOG_ID, REQUESTTIMESTAMP, FUNCTION, WEBUSER, DATA, RETURNCODE, CODE, APPLICATION, "
			+ "MESSAGEID, WEBSERVICEPROCESS_ID, MESSAGE, TRANSACTIONTYPE, SYSTEMUSER_ID, TIMESTAMP from WEBSERVICELOG ";

	public PDWebServiceLog() {
		CREATE = "insert into WEBSERVICELOG (WEBSERVICELOG_ID, REQUESTTIMESTAMP, FUNCTION, WEBUSER, DATA, RETURNCODE, CODE, APPLICATION, "
				+ "MESSAGEID, WEBSERVICEPROCESS_ID, MESSAGE, TRANSACTIONTYPE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(14) + ")";
		REMOVE = "delete from WEBSERVICELOG where WEBSERVICELOG_ID = ? ";
		LOAD = SELECT + " where WEBSERVICELOG_ID = ? ";
	}

	@Override
	public ArrayList<RestWebServiceLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<RestWebServiceLog> al = null;
		try {
			// where 0=0 is always true, so optional criteria can be joined with and, without
			// checking whether a where clause exists yet.
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// Rows come back in ID order.
			stmt = con.prepareStatement(sqlStatement + " order by WEBSERVICELOG_ID ");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The list exists only once the query has run; an error before that leaves it null.
			al = new ArrayList<>();
			while (rs.next()) {
				RestWebServiceLog wsl = new RestWebServiceLog();
				wsl.setID(rs.getLong(1));
				fill(rs, wsl);
				al.add(wsl);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static void fill(ResultSet rs, RestWebServiceLog wsl) throws SQLException {
		int index = 2;
		wsl.setRequestTimestamp(rs.getTimestamp(index++));
		wsl.setFunction(rs.getString(index++));
		wsl.setWebUser(rs.getString(index++));
		String data = rs.getString(index++);
		// DATA is wrapped in a StringBuilder, the type RestWebServiceLog holds; a NULL stays null.
		wsl.setData(data == null ? null : new StringBuilder(data));
		wsl.setReturnCode(rs.getString(index++));
		wsl.setCode(rs.getString(index++));
		wsl.setApplication(rs.getString(index++));
		wsl.setMessageID(rs.getString(index++));
		long id = rs.getLong(index++);
		// getLong returns 0 for both 0 and NULL, so wasNull tells them apart; a NULL
		// WEBSERVICEPROCESS_ID leaves the log with no process.
		wsl.setWebServiceProcess(rs.wasNull() ? null : new WebServiceProcess(id));
		wsl.setMessage(rs.getString(index++));
		wsl.setTransactionType(rs.getString(index++));
		wsl.setSystemUserID(rs.getLong(index++));
		wsl.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, RestWebServiceLog wsl) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, wsl.getID());
			rs = stmt.executeQuery();
			// No row for the ID raises an SQLException with vendor code 1403.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, wsl);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public long create(PreparedStatement stmt, RestWebServiceLog wsl, long sysUserID) throws Exception {
		long id;
		try {
			id = getTableNextID(Transaction.getConnection(), "WEBSERVICELOG");
		} catch (Exception ex) {
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"), ex);
		}
		// The new ID is put on the log object before the insert runs.
		wsl.setID(id);
		int index = 1;
		stmt.setLong(index++, id);
		stmt.setTimestamp(index++, wsl.getRequestTimestamp());
		stmt.setString(index++, wsl.getFunction());
		stmt.setString(index++, wsl.getWebUser());
		// A null payload is stored as NULL, which fill turns back into null.
		stmt.setString(index++, wsl.getData() == null ? null : wsl.getData().toString());
		stmt.setString(index++, wsl.getReturnCode());
		stmt.setString(index++, wsl.getCode());
		stmt.setString(index++, wsl.getApplication());
		stmt.setString(index++, wsl.getMessageID());
		// Without a process, parameter 10 is set to NULL, which fill reads back as no process.
		if (wsl.getWebServiceProcess() != null)
			stmt.setLong(index++, wsl.getWebServiceProcess().getID());
		else
			stmt.setNull(index++, Types.NUMERIC);
		stmt.setString(index++, wsl.getMessage());
		stmt.setString(index++, wsl.getTransactionType());
		stmt.setLong(index++, sysUserID);
		// Parameter 14, TIMESTAMP, is the server time of writing, separate from REQUESTTIMESTAMP.
		stmt.setTimestamp(index, Timestamp.valueOf(LocalDateTime.now()));
		stmt.executeUpdate();
		return id;
	}

	/**
	 * Log rows are not changed once written.
	 */
	@Override
	public void store(PreparedStatement stmt, RestWebServiceLog wsl, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("WEBSERVICELOG rows are not updated");
	}
}
