package obvatia.dto.bpa.request;

/**
 * Asks for the route controls of a delivery day (yyyyMMdd) with mats to pack.
 */
public class BPARouteControlRequestDTO {

	/**
	 * The date is yyyyMMdd digits in a long, and an unset one reads as 0.
	 */
	private long deliveryDate;

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}
}
