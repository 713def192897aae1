package obvatia.bl.garment;

import obvatia.bl.customer.GenericPrice;

/**
 * The rent price of a line of a wearer's inventory.
 */
public class WearerInvPrice extends GenericPrice {

	/**
	 * Back-link to the inventory line this price belongs to; it is null until set.
	 */
	private WearerInventory wearerInventory;

	public WearerInvPrice() {
	}

	public WearerInvPrice(long id) {
		super(id);
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}
}
