/*
 * Request bean that extends GatewayRequestDTO, so it carries the customer number too. It names a
 * wearer inventory line by wearer number, sequence number, and product, size and finishing method
 * codes, plus a quantity.
 */
package obvatia.rest.gateway.dtos;

/**
 * A number of garments to add to (or take from) a wearer inventory.
 */
public class IncreaseWearerInventoryRequestDTO extends GatewayRequestDTO {

	/**
	 * Wearer and sequence numbers are primitives and read 0 when not set.
	 */
	private long wearerNumber;
	private int sequenceNumber;
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
	/**
	 * A signed primitive int, so it can hold negative counts and reads 0 when not set.
	 */
	private int quantity;

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
