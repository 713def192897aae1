/*
 * An ID-only persistent record that the stock count link classes reference.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class StockCountSchedule extends PersistentObject {
	public StockCountSchedule() {
	}

	public StockCountSchedule(long id) {
		super(id);
	}
}
