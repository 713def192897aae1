/*
 * Adds no fields of its own; it carries only the id that its second constructor passes to the
 * superclass.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class StockRoomLocation extends PersistentObject {

	public StockRoomLocation() {
	}

	public StockRoomLocation(long id) {
		super(id);
	}
}
