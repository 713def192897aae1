/*
 * Holds one queue entry tying a production customer to a plant department machine, with a status
 * number, two flags and its creator and creation time; every setter writes its field as given,
 * with no checks or conversion.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartmentMachine;

import java.sql.Timestamp;

/**
 * A production customer queued on a plant department machine, table PRODUCTIONQUEUE.
 */
public class ProductionQueue extends PersistentObject {

	/**
	 * Both references start null and stay null until their setters run, so readers must allow for
	 * an entry with no machine or customer.
	 */
	private PlantDepartmentMachine plantDepartmentMachine;
	private ProductionCustomer productionCustomer;
	private int processStatus;
	private boolean newItem;
	private boolean immediateLoad;
	/**
	 * The getter hands back this same Timestamp instance, not a copy, so changing the returned
	 * object changes the entry too.
	 */
	private Timestamp creationTimestamp;
	private long creationUserID;

	public ProductionQueue() {
		super();
	}

	/**
	 * Passes the ID to PersistentObject; all other fields keep their defaults of null, 0 and
	 * false.
	 */
	public ProductionQueue(long id) {
		super(id);
	}

	public PlantDepartmentMachine getPlantDepartmentMachine() {
		return plantDepartmentMachine;
	}

	public void setPlantDepartmentMachine(PlantDepartmentMachine plantDepartmentMachine) {
		this.plantDepartmentMachine = plantDepartmentMachine;
	}

	public ProductionCustomer getProductionCustomer() {
		return productionCustomer;
	}

	public void setProductionCustomer(ProductionCustomer productionCustomer) {
		this.productionCustomer = productionCustomer;
	}

	public int getProcessStatus() {
		return processStatus;
	}

	public void setProcessStatus(int processStatus) {
		this.processStatus = processStatus;
	}

	public boolean isNewItem() {
		return newItem;
	}

	public void setNewItem(boolean newItem) {
		this.newItem = newItem;
	}

	public boolean isImmediateLoad() {
		return immediateLoad;
	}

	public void setImmediateLoad(boolean immediateLoad) {
		this.immediateLoad = immediateLoad;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}
}
