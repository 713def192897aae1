package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * A customer process list, made from the batch-job contents of a department.
 */
public class CustomerProcessList extends PersistentObject {

	/**
	 * Carries only the inherited ID. Its lines point back to it from CustomerProcessListDetail.
	 */
	public CustomerProcessList() {
	}

	public CustomerProcessList(long id) {
		super(id);
	}
}
