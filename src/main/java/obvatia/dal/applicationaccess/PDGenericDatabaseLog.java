package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Base of the delegates of the database logs: create and store share one createOrStore. A log row
 * that cannot be written is reported to the caller without being logged again, since logging it
 * would write into the same log.
 */
public abstract class PDGenericDatabaseLog<T extends PersistentObject> extends PersistenceDelegate<T> {

	/**
	 * Binds and runs the insert (createOperation) or update of the log row; returns the new ID.
	 */
	public abstract long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;

	@Override
	protected long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	protected void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// The ID returned by createOrStore is only set on create; an update discards it.
		createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * Always throws: the driver's message goes along as detail and the SQLException as cause. The
	 * caller learns the log row was not written, and nothing goes through the logging path again.
	 */
	protected void handleExceptionForDBLogWritingOnCreate(SQLException sqlEx) throws ServerArchipelException {
		throw new ServerArchipelException("The log message could not be written into the database", sqlEx.getMessage(), true, sqlEx);
	}
}
