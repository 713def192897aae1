/*
 * Carries only an id through the plain persistent base, with no fields of its own.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class SortingColor extends PersistentObject {

	public SortingColor() {
	}

	public SortingColor(long id) {
		super(id);
	}
}
