package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerInventory;

/**
 * A garment a delivery load should hold: a wearer inventory line, with the sort position it got
 * when scanned.
 */
public class DeliveryLoadDetail extends PersistentObject {
	/**
	 * A link back to the load. The load itself keeps no list of its details.
	 */
	private DeliveryLoad deliveryLoad;
	private WearerInventory wearerInventory;
	/**
	 * The position given when the garment was scanned; it is 0 until set.
	 */
	private int sortPosition;

	public DeliveryLoadDetail() {
	}

	public DeliveryLoadDetail(long id) {
		super(id);
	}

	public DeliveryLoad getDeliveryLoad() {
		return deliveryLoad;
	}

	public void setDeliveryLoad(DeliveryLoad deliveryLoad) {
		this.deliveryLoad = deliveryLoad;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public void setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
	}

	public int getSortPosition() {
		return sortPosition;
	}

	public void setSortPosition(int sortPosition) {
		this.sortPosition = sortPosition;
	}
}
