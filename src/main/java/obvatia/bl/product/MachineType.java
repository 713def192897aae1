/*
 * A machine type with a description and a flag that says whether it may be used on cleanroom
 * batches. The flag is false until it is set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class MachineType extends PersistentObject {

	private String description;
	private boolean allowOnCleanroomBatches;

	public MachineType(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isAllowOnCleanroomBatches() {
		return allowOnCleanroomBatches;
	}

	public void setAllowOnCleanroomBatches(boolean allowOnCleanroomBatches) {
		this.allowOnCleanroomBatches = allowOnCleanroomBatches;
	}
}
