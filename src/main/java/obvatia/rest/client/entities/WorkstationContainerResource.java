/*
 * Links a container resource to a workstation resource with a long creation timestamp and a
 * newItem flag. All are held as plain properties with getters and setters and no checks.
 */
package obvatia.rest.client.entities;

import obvatia.bl.delivery.WorkstationContainer;

public class WorkstationContainerResource extends PersistentResource<WorkstationContainer> {

	/**
	 * Passed through as given, reading 0 when unset; no clock is consulted here.
	 */
	private long creationTimestamp;
	private ContainerResource container;
	private WorkstationResource workstation;
	private boolean newItem;

	public long getCreationTimestamp() {
		return this.creationTimestamp;
	}

	public void setCreationTimestamp(long pCreationTimestamp) {
		this.creationTimestamp = pCreationTimestamp;
	}

	public ContainerResource getContainer() {
		return this.container;
	}

	public void setContainer(ContainerResource pContainer) {
		this.container = pContainer;
	}

	public WorkstationResource getWorkstation() {
		return this.workstation;
	}

	public void setWorkstation(WorkstationResource pWorkstation) {
		this.workstation = pWorkstation;
	}

	public boolean isNewItem() {
		return this.newItem;
	}

	public void setNewItem(boolean pNewItem) {
		this.newItem = pNewItem;
	}

}
