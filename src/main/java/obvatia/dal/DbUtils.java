package obvatia.dal;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Quiet, null-safe closing of JDBC statements and result sets. Connections are never closed here:
 * they belong to the transaction (see Transaction).
 */
public final class DbUtils {
	private static final Logger logger = LogManager.getLogger();

	private DbUtils() {
	}

	public static void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException e) {
				logger.debug("Closing result set failed", e);
			}
		}
	}

	public static void close(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				logger.debug("Closing statement failed", e);
			}
		}
	}

	/**
	 * The result set is closed before its statement; a failure of either is only logged, so the
	 * other is still closed.
	 */
	public static void close(ResultSet rs, Statement stmt) {
		close(rs);
		close(stmt);
	}
}
