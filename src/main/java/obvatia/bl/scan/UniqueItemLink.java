package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * A unique item as another object refers to it.
 */
public class UniqueItemLink extends PersistentObject {

	public UniqueItemLink() {
	}

	/**
	 * Holds only the ID. UniqueItem.makeScan builds one from the item's ID.
	 */
	public UniqueItemLink(long id) {
		super(id);
	}
}
