package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every persisted business object: the row ID and the audit columns SYSTEMUSER_ID and
 * TIMESTAMP. Two objects are equal when they are of the same class and have the same ID.
 */
public class PersistentObject implements Serializable {
	private static final long serialVersionUID = 1L;

	private long ID;
	private long systemUserID;
	private Timestamp timestamp;
	private boolean cached;

	public PersistentObject() {
	}

	public PersistentObject(long id) {
		this.ID = id;
	}

	public long getID() {
		return ID;
	}

	public void setID(long id) {
		this.ID = id;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isCached() {
		return cached;
	}

	public void setCached(boolean cached) {
		this.cached = cached;
	}

	/**
	 * The elements of the first list followed by those of the second that are not already in the
	 * result (by equals). A null list counts as empty.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ArrayList union(List first, List second) {
		// Duplicates inside the first list are dropped too: [a, b, a] and [b, c] give [a, b, c].
		// contains makes this quadratic.
		ArrayList result = new ArrayList();
		if (first != null) {
			for (Object o : first) {
				if (!result.contains(o)) {
					result.add(o);
				}
			}
		}
		if (second != null) {
			for (Object o : second) {
				if (!result.contains(o)) {
					result.add(o);
				}
			}
		}
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// getClass, so a subclass object with the same ID is not equal. Two unsaved objects of one
		// class that both have ID 0 are equal.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		return ID == ((PersistentObject) obj).ID;
	}

	@Override
	public int hashCode() {
		// Consistent with equals: class name and ID.
		return 31 * getClass().getName().hashCode() + Long.hashCode(ID);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + ID + "]";
	}
}
