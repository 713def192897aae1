package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryPoint;

/**
 * A load delivered to a delivery point on a delivery date (guaranteed minimum delivery); its
 * details are the garments it should hold.
 */
public class DeliveryLoad extends PersistentObject {
	private String code;
	private DeliveryPoint deliveryPoint;
	/**
	 * The delivery date is a long, not a Date, and this class fixes no unit for it.
	 */
	private long deliveryDate;
	/**
	 * This class defines no status values; a new load starts at 0.
	 */
	private int status;

	public DeliveryLoad() {
	}

	public DeliveryLoad(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
