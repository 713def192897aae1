package obvatia.dal;

import obvatia.bl.PersistentObject;

/**
 * Delegate of child objects that are kept in an order of their own (a sequence number per
 * parent): product sizes, web menu groups, plant invoice line types ...
 */
public abstract class PDPOSequence<T extends PersistentObject> extends PDPOChild<T> {

	protected PDPOSequence() {
	}

	/**
	 * Adds nothing to PDPOChild; the statements are passed on unchanged.
	 */
	protected PDPOSequence(String create, String store, String remove) {
		super(create, store, remove);
	}
}
