/*
 * A persistent object that carries only the id it inherits from PersistentObject.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;

public class CleanroomBatch extends PersistentObject {
	public CleanroomBatch() {
	}

	public CleanroomBatch(long id) {
		super(id);
	}
}
