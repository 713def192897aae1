/*
 * Holds one production queue entry as plain properties: the machine and production customer it
 * refers to by long id, an int process status and a newItem flag. Each has a getter and setter
 * that only copy the value.
 */
package obvatia.rest.client.entities;

import obvatia.bl.applicationaccess.ProductionQueue;

public class ProductionQueueResource extends PersistentResource<ProductionQueue> {

	/**
	 * The ids are bare longs rather than nested resources, and they read 0 until set.
	 */
	private long plantDepartmentMachineID;
	private long productionCustomerID;
	private int processStatus;
	private boolean newItem;
	
	public long getPlantDepartmentMachineID() {
		return this.plantDepartmentMachineID;
	}
	
	public void setPlantDepartmentMachineID(long pPlantDepartmentMachineID) {
		this.plantDepartmentMachineID = pPlantDepartmentMachineID;
	}
	
	public long getProductionCustomerID() {
		return this.productionCustomerID;
	}
	
	public void setProductionCustomerID(long pProductionCustomerID) {
		this.productionCustomerID = pProductionCustomerID;
	}
	
	public int getProcessStatus() {
		return this.processStatus;
	}
	
	public void setProcessStatus(int pProcessStatus) {
		this.processStatus = pProcessStatus;
	}

	public boolean isNewItem() {
		return this.newItem;
	}

	public void setNewItem(boolean pNewItem) {
		this.newItem = pNewItem;
	}

}
