package obvatia.dto.eca;

/**
 * The quantity of a product (size and finishing method) counted as used from an exchanged cart.
 */
public class ECACountDTO {

	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * A count is keyed by all three IDs. The same product in another size or finishing method is a
	 * separate entry.
	 */
	private int quantity;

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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
