/*
 * Reads and writes ABSLOGSTACKTRACE rows. Each row shares its key ABSLOG_ID with the log message
 * it belongs to, so no ID is generated here. The static getStackTraceForAbsLog lets callers fetch
 * a trace without an instance. The inherited statements built in the constructor cover load,
 * insert, update and delete, and the queries prepared here run on the thread's Transaction
 * connection.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogStackTrace;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The stack traces of the server log messages (ABSLOGSTACKTRACE, one row per ABSLOG row).
 */
@Repository
public class PDAbsLogStackTrace extends PersistenceDelegate<AbsLogStackTrace> {

	/**
	 * Column 1 is the log ID, which the callers read. fill reads from index 2 on: 2 stack trace, 3
	 * user, 4 timestamp.
	 */
	private static final String SELECT = "select ABSLOG_ID, STACKTRACE, SYSTEMUSER_ID, TIMESTAMP from ABSLOGSTACKTRACE ";

	public PDAbsLogStackTrace() {
		CREATE = "insert into ABSLOGSTACKTRACE (ABSLOG_ID, STACKTRACE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(4) + ")";
		// STORE places the key last, after the three values; store binds it at index 4.
		STORE = "update ABSLOGSTACKTRACE set STACKTRACE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ABSLOG_ID = ? ";
		REMOVE = "delete from ABSLOGSTACKTRACE where ABSLOG_ID = ? ";
		LOAD = SELECT + " where ABSLOG_ID = ? ";
	}

	/**
	 * The stack trace of the log message, or null when it has none.
	 */
	public static AbsLogStackTrace getStackTraceForAbsLog(long absLogID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// ABSLOG_ID is the key, so at most one row is expected and only the first is read.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where ABSLOG_ID = ? ");
			stmt.setLong(1, absLogID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				AbsLogStackTrace stackTrace = new AbsLogStackTrace(rs.getLong(1));
				fill(rs, stackTrace);
				return stackTrace;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// This is reached when there is no row, or when handle returns after a failure.
		return null;
	}

	@Override
	public ArrayList<AbsLogStackTrace> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<AbsLogStackTrace> al = null;
		try {
			String sqlStatement = SELECT + " where 0=0 ";
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" and " + sqlWhere);
			// There is no order by, so rows come in whatever order the database returns them.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			al = new ArrayList<>();
			while (rs.next()) {
				AbsLogStackTrace stackTrace = new AbsLogStackTrace(rs.getLong(1));
				fill(rs, stackTrace);
				al.add(stackTrace);
			}
		} catch (Exception e) {
			// If handle returns, al is returned as is and may be null.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	private static void fill(ResultSet rs, AbsLogStackTrace stackTrace) throws SQLException {
		stackTrace.setStackTrace(rs.getString(2));
		stackTrace.setSystemUserID(rs.getLong(3));
		stackTrace.setTimestamp(rs.getTimestamp(4));
	}

	@Override
	protected void loadInfo(PreparedStatement stmt, AbsLogStackTrace po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			// A missing row is reported with vendor code 1403, as in the other delegates.
			if (!rs.next())
				throw new SQLException("", "", 1403);
			fill(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * The row takes the ID of its log message, which must be set.
	 */
	@Override
	protected long create(PreparedStatement stmt, AbsLogStackTrace po, long sysUserID) throws Exception {
		// The log message's ID must already be set on the object. It becomes the row key and is
		// returned unchanged.
		stmt.setLong(1, po.getID());
		stmt.setString(2, po.getStackTrace());
		stmt.setLong(3, sysUserID);
		// The timestamp written is always the current time.
		stmt.setTimestamp(4, Timestamp.valueOf(LocalDateTime.now()));
		// The insert's row count is not checked.
		stmt.executeUpdate();
		return po.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, AbsLogStackTrace po, long sysUserID) throws Exception {
		stmt.setString(1, po.getStackTrace());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, Timestamp.valueOf(LocalDateTime.now()));
		stmt.setLong(4, po.getID());
		// An update that finds no row for the key throws with vendor code 1403.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", 1403);
	}
}
