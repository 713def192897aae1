/*
 * Describes one order line: the product and the size, each given both by ID and by code, the
 * finishing method by ID only, the quantity and an origin value, all as plain fields.
 */
package obvatia.dto.la;

/**
 * A quantity of a product ordered (or changed) for a delivery date.
 */
public class LAInternetOrderLineDTO {

	/**
	 * IDs and codes are set separately, and nothing here keeps a product ID consistent with its
	 * code.
	 */
	private long productID;
	private String productCode;
	private long sizeDefinitionID;
	private String sizeCode;
	private long finishingMethodID;
	private int quantity;
	/**
	 * Origin is a bare int whose values are not defined in this class; it defaults to 0 when never
	 * set.
	 */
	private int origin;

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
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

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}
}
