package obvatia.dal.webapps;

import obvatia.bl.PersistentObject;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the persistence delegates of the web apps: statements with their values bound in order
 * (null as NULL).
 */
public abstract class WebAppsPD<T extends PersistentObject> extends PersistenceDelegate<T> {

	/**
	 * Reads one row of a result set into an object.
	 */
	@FunctionalInterface
	protected interface RowReader<R> {
		R read(ResultSet rs) throws SQLException;
	}

	protected WebAppsPD(String create, String store, String remove) {
		super(create, store, remove);
	}

	/**
	 * The number in the first column of the first row, -1 when there is no row or it is NULL.
	 */
	protected long selectLong(String sqlStatement, Object... values) throws ServerArchipelException {
		// A NULL value maps to -1, the same as no row. A stored -1 cannot be told apart from
		// either.
		List<Long> result = selectList(sqlStatement, rs -> {
			long value = rs.getLong(1);
			return rs.wasNull() ? -1L : value;
		}, values);
		return result.isEmpty() ? -1 : result.get(0);
	}

	/**
	 * Rows come back in query order, each built by reader. A SQLException goes to
	 * ExceptionHandlerServer.
	 */
	protected <R> List<R> selectList(String sqlStatement, RowReader<R> reader, Object... values) throws ServerArchipelException {
		List<R> result = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			bind(stmt, values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(reader.read(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Runs the insert, update or delete; returns the number of rows it changed.
	 */
	protected int executeUpdate(String sqlStatement, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			bind(stmt, values);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
		// Reached only when ExceptionHandlerServer.handle returns instead of throwing.
		return 0;
	}

	private static void bind(PreparedStatement stmt, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				// A null is bound with an explicit SQL type, because setObject has no type to
				// infer from a null.
				stmt.setNull(i + 1, Types.NULL);
			} else {
				stmt.setObject(i + 1, values[i]);
			}
		}
	}

	/**
	 * The ID of a reference, NULL for none (or an ID of zero or less).
	 */
	protected static Long idOrNull(PersistentObject po) {
		// An ID of zero or less stands for no reference and is written as NULL.
		return po != null && po.getID() > 0 ? po.getID() : null;
	}

	protected static Long idOrNull(long id) {
		return id > 0 ? id : null;
	}

	protected static String yesNo(boolean value) {
		// "Y"/"N" is the flag form that readLine tests for with "Y".
		return value ? "Y" : "N";
	}
}
