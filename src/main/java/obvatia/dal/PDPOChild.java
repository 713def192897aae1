package obvatia.dal;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Base of the delegates of child objects: rows that belong to a parent row (getParentID). The
 * template methods get the parent ID; storeAll saves a parent's list of children by their flags
 * ('I' insert, 'U' update, 'D' delete). Insert, update and delete of one child run
 * actionsBefore/After{Create,Store}; the object operations create/store(po) also run the PO hooks
 * of PersistenceDelegate around them.
 */
public abstract class PDPOChild<T extends PersistentObject> extends PersistenceDelegate<T> implements IPDPOChild<T> {

	/**
	 * Orders children for saving by their flags: deletions first, then updates, then inserts, then
	 * the unchanged ones, so a row deleted and inserted again does not meet itself.
	 */
	public static class ChildComparator implements Comparator<Object> {
		@Override
		public int compare(Object a, Object b) {
			// List.sort is stable, so children with the same flag keep their order.
			return Integer.compare(rank(a), rank(b));
		}

		private static int rank(Object child) {
			// Anything that is no IPOChild counts as unchanged.
			char flag = (child instanceof IPOChild) ? ((IPOChild) child).getDbFlag() : ' ';
			switch (flag) {
			case 'D':
				return 0;
			case 'U':
				return 1;
			case 'I':
				return 2;
			default:
				return 3;
			}
		}
	}

	protected PDPOChild() {
	}

	protected PDPOChild(String create, String store, String remove) {
		super(create, store, remove);
	}

	// ---------------------------------------------------------------- template methods

	protected abstract long create(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception;

	protected abstract void store(PreparedStatement stmt, long parentID, T po, long sysUserID) throws Exception;

	protected abstract long getParentID(PersistentObject po);

	/**
	 * The text put in front of an error about this child.
	 */
	protected abstract String getErrorMessage(PersistentObject po);

	/**
	 * Binds the child to the prepared REMOVE statement and runs it; by default REMOVE takes the
	 * child's ID.
	 */
	protected void remove(PreparedStatement stmt, long parentID, T po) throws Exception {
		// Only the child's ID is bound; parentID is for overrides whose REMOVE also needs the
		// parent. Zero rows deleted is "not found".
		stmt.setLong(1, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long create(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		// The base class's template methods are served by these overloads, with the parent taken
		// from the object.
		return create(stmt, getParentID(po), po, sysUserID);
	}

	@Override
	protected void store(PreparedStatement stmt, T po, long sysUserID) throws Exception {
		store(stmt, getParentID(po), po, sysUserID);
	}

	/**
	 * Children are read by their subclass (load or loadAll); one with a LOAD statement overrides
	 * this.
	 */
	@Override
	protected void loadInfo(PreparedStatement stmt, T po) throws Exception {
		throw new SQLException(getClass().getSimpleName() + " reads no single child row");
	}

	/**
	 * Children are listed per parent (loadAll); one that also searches overrides this.
	 */
	@Override
	public ArrayList<T> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new ServerArchipelException(getClass().getSimpleName() + " lists children only per parent (loadAll)", "");
	}

	protected void actionsBeforeCreate(T po) throws ServerArchipelException {
	}

	protected void actionsAfterCreate(T po) throws ServerArchipelException {
	}

	protected void actionsBeforeStore(T po) throws ServerArchipelException {
	}

	protected void actionsAfterStore(T po) throws ServerArchipelException {
	}

	protected void actionsBeforeRemove(long parentID, T po) throws ServerArchipelException {
	}

	// ---------------------------------------------------------------- public API

	/**
	 * The children of a parent. Child delegates override it.
	 */
	public List<T> loadAll(long parentID) throws ServerArchipelException {
		return loadAll(parentID, null);
	}

	/**
	 * The children of a parent that match sc. Child delegates that search override it.
	 */
	public List<T> loadAll(long parentID, SelectionCriteria sc) throws ServerArchipelException {
		// loadAll(parentID) ends here too, so a subclass overrides this one or that one.
		throw new ServerArchipelException(getClass().getSimpleName() + " does not list its children", "");
	}

	@Override
	public long create(T po) throws ServerArchipelException {
		// Order: actionsBeforeCreatePO, actionsBeforeCreate, insert, actionsAfterCreate,
		// actionsAfterCreatePO.
		actionsBeforeCreatePO(po);
		createChild(getParentID(po), po);
		actionsAfterCreatePO(po);
		return po.getID();
	}

	@Override
	public void store(T po) throws ServerArchipelException {
		actionsBeforeStorePO(po);
		storeChild(getParentID(po), po);
		actionsAfterStorePO(po);
	}

	/**
	 * Deletes the child (REMOVE, see remove(stmt, parentID, po)).
	 */
	@Override
	public void remove(T po) throws ServerArchipelException {
		// Runs actionsBeforeRemove only; the PO hook actionsBeforeRemovePO belongs to remove(id).
		removeChild(getParentID(po), po);
	}

	/**
	 * Saves the children of a parent by their flags: 'I' inserts, 'U' updates, 'D' deletes, others
	 * stay as they are (deletions run first, see ChildComparator).
	 */
	public void storeAll(long parentID, List<T> children) throws ServerArchipelException {
		if (children == null) {
			return;
		}
		// Sorted on a copy, so the caller's list keeps its order.
		List<T> ordered = new ArrayList<>(children);
		ordered.sort(new ChildComparator());
		for (T child : ordered) {
			char flag = (child instanceof IPOChild) ? ((IPOChild) child).getDbFlag() : ' ';
			switch (flag) {
			case 'I':
				createChild(parentID, child);
				break;
			case 'U':
				storeChild(parentID, child);
				break;
			case 'D':
				removeChild(parentID, child);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Deletes all children of a parent (REMOVE_ALL with the parent ID); with failIfNone, deleting
	 * nothing is reported as not found.
	 */
	public void removeAll(long parentID, boolean failIfNone) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Checked inside the try, so a missing statement also goes through the handler.
			if (REMOVE_ALL == null) {
				throw new ServerArchipelException("Statement REMOVE_ALL not specified in " + getClass().getName(), "");
			}
			stmt = Transaction.getConnection().prepareStatement(REMOVE_ALL);
			stmt.setLong(1, parentID);
			// Without failIfNone a parent with no children is no error.
			if (stmt.executeUpdate() == 0 && failIfNone) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private void createChild(long parentID, T po) throws ServerArchipelException {
		actionsBeforeCreate(po);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(CREATE);
			long id = create(stmt, parentID, po, getSysUserID());
			// An ID of 0 or less leaves the object's ID as it is.
			if (id > 0) {
				po.setID(id);
			}
		} catch (Exception e) {
			// handleWriteError, so a duplicate key follows the logging flag of create(po,
			// logUniqueConstrained).
			handleWriteError(e, getErrorMessage(po));
		} finally {
			DbUtils.close(stmt);
		}
		// Runs only when no exception left the handler.
		actionsAfterCreate(po);
	}

	private void storeChild(long parentID, T po) throws ServerArchipelException {
		actionsBeforeStore(po);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(STORE);
			store(stmt, parentID, po, getSysUserID());
		} catch (Exception e) {
			handleWriteError(e, getErrorMessage(po));
		} finally {
			DbUtils.close(stmt);
		}
		actionsAfterStore(po);
	}

	private void removeChild(long parentID, T po) throws ServerArchipelException {
		// This hook gets the parent ID; the create and store hooks get only the object.
		actionsBeforeRemove(parentID, po);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(REMOVE);
			remove(stmt, parentID, po);
		} catch (Exception e) {
			// Removal errors go to the handler directly, not through handleWriteError and its
			// duplicate-key flag.
			ExceptionHandlerServer.handle(e, getErrorMessage(po));
		} finally {
			DbUtils.close(stmt);
		}
	}
}
