package obvatia.dal.webservices;

import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The plain reads and writes of the mobile web services (assistant apps), on the connection of the
 * current transaction. Values are bound in order; a failure goes to ExceptionHandlerServer.
 */
public final class MobileWSSql {

	private MobileWSSql() {
	}

	/**
	 * Builds one result object from the current row.
	 */
	@FunctionalInterface
	public interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	public static <R> List<R> query(String sqlStatement, RowReader<R> reader, Object... values) throws ServerArchipelException {
		List<R> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			rs = stmt.executeQuery();
			while (rs.next())
				result.add(reader.read(rs));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The first row read, null when there is none.
	 */
	public static <R> R queryOne(String sqlStatement, RowReader<R> reader, Object... values) throws ServerArchipelException {
		List<R> result = query(sqlStatement, reader, values);
		return result.isEmpty() ? null : result.get(0);
	}

	/**
	 * The number in the first column of the first row, -1 when there is no row or it is null.
	 */
	public static long queryLong(String sqlStatement, Object... values) throws ServerArchipelException {
		Long result = queryOne(sqlStatement, rs -> {
			long value = rs.getLong(1);
			// A NULL is mapped to null, then to -1, the same as no row.
			return rs.wasNull() ? null : Long.valueOf(value);
		}, values);
		return result == null ? -1 : result.longValue();
	}

	public static int update(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			return stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		return 0;
	}

	/**
	 * The next ID of the table (its sequence SEQ_table).
	 */
	public static long nextID(String tableName) throws ServerArchipelException {
		try {
			return PersistenceDelegate.getTableNextID(tableName);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing.
		return -1;
	}
}
