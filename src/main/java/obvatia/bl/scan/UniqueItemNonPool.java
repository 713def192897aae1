package obvatia.bl.scan;

import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;

/**
 * A unique item issued to a wearer (UNIQUEITEMNONPOOL): the wearer employment and the inventory line
 * it is issued on, and the work order that replaces it.
 */
public class UniqueItemNonPool extends UniqueItem {
	/**
	 * selectWearerEmployment sets the employment and the inventory line together, the employment
	 * taken from that line. Setting one alone can leave them apart.
	 */
	private WearerEmployment wearerEmployment;
	private WearerInventory wearerInventory;
	/**
	 * False until set.
	 */
	private boolean freeExtraGarment;
	/**
	 * The work order and its line have separate setters. Nothing here ties the line to the order.
	 */
	private WorkOrder replacementWorkOrder;
	private WorkOrderLine replacementWorkOrderLine;

	/**
	 * A new item, not stored yet (ID -1).
	 */
	public UniqueItemNonPool() {
		super(-1);
	}

	public UniqueItemNonPool(long id) {
		super(id);
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public boolean isFreeExtraGarment() {
		return freeExtraGarment;
	}

	public void setFreeExtraGarment(boolean freeExtraGarment) {
		this.freeExtraGarment = freeExtraGarment;
	}

	public WorkOrder getReplacementWorkOrder() {
		return replacementWorkOrder;
	}

	public void setReplacementWorkOrder(WorkOrder replacementWorkOrder) {
		this.replacementWorkOrder = replacementWorkOrder;
	}

	public WorkOrderLine getReplacementWorkOrderLine() {
		return replacementWorkOrderLine;
	}

	public void setReplacementWorkOrderLine(WorkOrderLine replacementWorkOrderLine) {
		this.replacementWorkOrderLine = replacementWorkOrderLine;
	}
}
