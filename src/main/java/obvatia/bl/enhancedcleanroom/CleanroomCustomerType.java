/*
 * An ID-only persistent record whose single constructor requires an existing ID.
 */
package obvatia.bl.enhancedcleanroom;

import obvatia.bl.PersistentObject;

public class CleanroomCustomerType extends PersistentObject {

	public CleanroomCustomerType(long id) {
		super(id);
	}

}
