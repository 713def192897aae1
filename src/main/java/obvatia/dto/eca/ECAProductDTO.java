/*
 * Identifies one product variant by three IDs (product, size definition and finishing method) and
 * gives readable codes for the product and the size. All fields are set through setters. The
 * finishing method has only its ID and no code field.
 */
package obvatia.dto.eca;

/**
 * A product (size and finishing method) of a distribution point's count list, for the exchange
 * cart assistant.
 */
public class ECAProductDTO {

	/**
	 * ECACountDTO has the same three ID fields, productID, sizeDefinitionID and finishingMethodID,
	 * plus a quantity.
	 */
	private long productID;
	private String productCode;
	private long sizeDefinitionID;
	private String sizeCode;
	private long finishingMethodID;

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
}
