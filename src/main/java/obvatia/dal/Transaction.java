package obvatia.dal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicLong;

import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obvatia.bl.Main;
import obvatia.bl.ServerConfig;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The database transaction of the current thread: one JDBC connection (autocommit off), opened
 * lazily from the DataSource on the first getConnection(). Persistence delegates use it and never
 * close it.
 * <p>
 * The @AbsTransactional boundary (AbsTransactionalInterceptor) owns it: the outermost boundary
 * commits or rolls back and closes it, REQUIRES_NEW suspends it and runs its own. A connection asked
 * for outside any boundary (a plain thread) stays open on the thread until the next boundary on that
 * thread takes it over or {@link #release()} rolls it back and closes it; code that runs work on a
 * plain thread wraps it in a boundary (or calls release() at its end).
 */
public final class Transaction {
	private static final Logger logger = LogManager.getLogger();
	private static final ThreadLocal<Transaction> CURRENT = new ThreadLocal<>();
	private static final AtomicLong COUNTER = new AtomicLong();

	/**
	 * Unique across threads and starting at 1; only toString uses it.
	 */
	private final long number = COUNTER.incrementAndGet();
	private Connection connection;
	/** true while an @AbsTransactional boundary owns this transaction */
	private boolean owned;

	private Transaction() {
	}

	/**
	 * The connection of the current thread's transaction, opened on first use.
	 */
	public static Connection getConnection() {
		Transaction tx = CURRENT.get();
		if (tx == null) {
			tx = new Transaction();
			CURRENT.set(tx);
		}
		return tx.connection();
	}

	/**
	 * Commits the work of the current thread's transaction so far (rolls back instead when the
	 * server runs with NoCommit). Does nothing when no connection is open.
	 */
	public static void commit() throws ServerArchipelException {
		Transaction tx = CURRENT.get();
		if (tx != null) {
			try {
				tx.doCommit();
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Rolls back the work of the current thread's transaction so far. Does nothing when no connection
	 * is open.
	 */
	public static void rollback() throws ServerArchipelException {
		Transaction tx = CURRENT.get();
		if (tx != null) {
			try {
				tx.doRollback();
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	/**
	 * Rolls back and closes a connection that was opened on this thread outside any boundary. A
	 * transaction owned by a boundary is left alone.
	 */
	public static void release() {
		Transaction tx = CURRENT.get();
		// An owned transaction is left for its boundary to finish. Closing it here would pull the
		// connection out from under the boundary.
		if (tx != null && !tx.owned) {
			// Taken off the thread before end(), so the next getConnection() starts a new
			// transaction.
			CURRENT.remove();
			tx.end();
		}
	}

	/**
	 * The current thread's transaction, or null.
	 */
	public static Transaction current() {
		return CURRENT.get();
	}

	/**
	 * Begins a boundary: takes over the thread's unowned transaction (one opened outside any
	 * boundary) or starts a new one. Returns null when an owned transaction runs already, so the
	 * caller joins it.
	 */
	static Transaction beginOutermost() {
		Transaction tx = CURRENT.get();
		// Null tells the caller to join the running transaction and not to finish it.
		if (tx != null && tx.owned) {
			return null;
		}
		if (tx == null) {
			tx = new Transaction();
			CURRENT.set(tx);
		}
		// An unowned transaction may already hold an open connection. Work done on it before the
		// boundary is then committed or rolled back with the boundary's work.
		tx.owned = true;
		return tx;
	}

	/**
	 * Takes the current transaction off the thread (for REQUIRES_NEW) and returns it, or null.
	 */
	static Transaction suspend() {
		Transaction tx = CURRENT.get();
		// With the thread emptied, the REQUIRES_NEW boundary's beginOutermost() finds nothing and
		// starts its own transaction.
		CURRENT.remove();
		return tx;
	}

	/**
	 * Puts a suspended transaction back on the thread.
	 */
	static void resume(Transaction tx) {
		if (tx == null) {
			CURRENT.remove();
		} else {
			CURRENT.set(tx);
		}
	}

	/**
	 * Ends the boundary that owns this transaction: commits (doCommit) or rolls back, closes the
	 * connection and takes the transaction off the thread.
	 */
	void finish(boolean commit) throws SQLException {
		// Only clears the thread while this transaction is still current. After a REQUIRES_NEW
		// resume or a release, the thread can hold another transaction, and that one must stay.
		if (CURRENT.get() == this) {
			CURRENT.remove();
		}
		owned = false;
		SQLException failure = null;
		if (connection != null) {
			try {
				if (commit) {
					doCommit();
				} else {
					doRollback();
				}
			} catch (SQLException e) {
				failure = e;
			}
		}
		// end() runs even when the commit or rollback failed, so the connection is always closed.
		// Its extra rollback has nothing left to undo after a successful commit. The failure is
		// rethrown only after the close.
		end();
		if (failure != null) {
			throw failure;
		}
	}

	boolean hasConnection() {
		return connection != null;
	}

	private Connection connection() {
		if (connection == null) {
			try {
				DataSource dataSource = Main.getBean(DataSource.class);
				if (dataSource == null) {
					throw new IllegalStateException("No DataSource available");
				}
				Connection con = dataSource.getConnection();
				// With autocommit off, work is kept only through doCommit(). Otherwise every
				// statement would be kept at once, and rollback and NoCommit would undo nothing.
				con.setAutoCommit(false);
				connection = con;
			} catch (SQLException e) {
				// The connection stays null on failure, so the next call tries again.
				throw new IllegalStateException("Cannot open a database connection: " + e.getMessage(), e);
			}
		}
		return connection;
	}

	private void doCommit() throws SQLException {
		if (connection != null) {
			// Under NoCommit every commit becomes a rollback, so nothing is ever kept.
			if (ServerConfig.isNoCommit()) {
				connection.rollback();
			} else {
				connection.commit();
			}
		}
	}

	private void doRollback() throws SQLException {
		if (connection != null) {
			connection.rollback();
		}
	}

	/**
	 * Rolls back what is still pending, then closes the connection quietly.
	 */
	private void end() {
		if (connection != null) {
			try {
				connection.rollback();
			} catch (SQLException e) {
				logger.debug("Rollback before close failed", e);
			}
			try {
				connection.close();
			} catch (SQLException e) {
				logger.debug("Closing connection failed", e);
			}
			connection = null;
		}
	}

	@Override
	public String toString() {
		return "Transaction " + number + (connection != null ? " (open)" : "");
	}
}
