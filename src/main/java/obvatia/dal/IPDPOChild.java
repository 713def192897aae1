package obvatia.dal;

import obvatia.bl.PersistentObject;
import obvatia.exceptions.ServerArchipelException;

/**
 * The operations of a delegate for child objects (rows that belong to a parent row).
 */
public interface IPDPOChild<T extends PersistentObject> {
	/**
	 * Takes the object rather than an ID, so its parent can be read from it.
	 */
	void remove(T po) throws ServerArchipelException;
}
