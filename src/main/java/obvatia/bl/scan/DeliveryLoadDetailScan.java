/*
 * Records one scan of a unique item against a delivery load detail, with a numeric scan type and a
 * timestamp held as a long.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * A unique item scanned for a delivery load detail.
 */
public class DeliveryLoadDetailScan extends PersistentObject {
	private DeliveryLoadDetail deliveryLoadDetail;
	private UniqueItem uniqueItem;
	/**
	 * An int with no range check; it reads 0 until set.
	 */
	private int scanType;
	/**
	 * A primitive long, so it reads 0, never null, until set; DeliveryScan holds its scan time as
	 * a java.sql.Timestamp instead.
	 */
	private long scanTimestamp;

	public DeliveryLoadDetailScan() {
	}

	public DeliveryLoadDetailScan(long id) {
		super(id);
	}

	public DeliveryLoadDetail getDeliveryLoadDetail() {
		return deliveryLoadDetail;
	}

	public void setDeliveryLoadDetail(DeliveryLoadDetail deliveryLoadDetail) {
		this.deliveryLoadDetail = deliveryLoadDetail;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public int getScanType() {
		return scanType;
	}

	public void setScanType(int scanType) {
		this.scanType = scanType;
	}

	public long getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(long scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}
}
