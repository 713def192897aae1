/*
 * Only the ID inherited from PersistentObject; it is the element type of LabelLayout's engine
 * list.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class LabelLayoutEngine extends PersistentObject {

	public LabelLayoutEngine() {
	}

	public LabelLayoutEngine(long id) {
		super(id);
	}
}
