/*
 * Persistent object with no fields of its own. It can be built empty or with an ID.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class Fabric extends PersistentObject {

	public Fabric() {
	}

	public Fabric(long id) {
		super(id);
	}
}
