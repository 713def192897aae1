/*
 * An ID-only persistent record that SortBatch references as its definition.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

public class SortBatchDefinition extends PersistentObject {
	public SortBatchDefinition() {
	}

	public SortBatchDefinition(long id) {
		super(id);
	}
}
