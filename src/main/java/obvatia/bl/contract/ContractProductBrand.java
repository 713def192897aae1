/*
 * Declares no fields of its own; the constructor only passes the ID to PersistentObject.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractProductBrand extends PersistentObject {

	public ContractProductBrand(long id) {
		super(id);
	}

}
