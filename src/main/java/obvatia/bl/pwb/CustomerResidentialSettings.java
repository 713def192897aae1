/*
 * A persistent object that carries only its ID and has no fields of its own.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;

public class CustomerResidentialSettings extends PersistentObject {

	public CustomerResidentialSettings(long id) {
		super(id);
	}

}
