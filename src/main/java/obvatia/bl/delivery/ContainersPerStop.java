/*
 * A PersistentObject with no fields of its own, only its two constructors.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class ContainersPerStop extends PersistentObject {
	public ContainersPerStop() {
	}

	public ContainersPerStop(long id) {
		super(id);
	}
}
