/*
 * Records one count from the linen assistant. It says which product, size and finishing method
 * were counted at which distribution point, the quantity counted, the quantity to order, the
 * delivery date and when the count was taken. All values are primitives that start at zero.
 */
package obvatia.dto.la;

/**
 * A count made with the linen assistant at a distribution point, with the quantity to order for
 * the delivery date (yyyyMMdd) when the order is confirmed.
 */
public class LACountTransactionDTO {

	private long distributionPointID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * The counted and order quantities are stored independently; this class derives neither one
	 * from the other.
	 */
	private int countedQty;
	private int orderQty;
	/**
	 * Held as a yyyyMMdd number, so comparing two such values numerically orders them by calendar
	 * date.
	 */
	private long deliveryDate;
	private long countTimestamp;

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public int getCountedQty() {
		return countedQty;
	}

	public void setCountedQty(int countedQty) {
		this.countedQty = countedQty;
	}

	public int getOrderQty() {
		return orderQty;
	}

	public void setOrderQty(int orderQty) {
		this.orderQty = orderQty;
	}

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public long getCountTimestamp() {
		return countTimestamp;
	}

	public void setCountTimestamp(long countTimestamp) {
		this.countTimestamp = countTimestamp;
	}
}
