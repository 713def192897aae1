/*
 * Adds no fields of its own; it carries only the id that its second constructor passes to the
 * superclass.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StandardInventory extends PersistentObject {

	public StandardInventory() {
	}

	public StandardInventory(long id) {
		super(id);
	}
}
