/*
 * Names one ended wearer inventory by five keys: wearer number, sequence number, product, size and
 * finishing method code, the same keys WearerInventoryDTO and WearerInventoryEndDateRequestDTO
 * use.
 */
package obvatia.rest.gateway.dtos;

/**
 * The ended wearer inventory to make active again.
 */
public class ReactivateWearerInventoryDTO extends GatewayRequestDTO {

	/**
	 * Primitive numbers read 0 when not set, so an unset wearer or sequence number cannot be told
	 * apart from a real zero.
	 */
	private long wearerNumber;
	private int sequenceNumber;
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;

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
}
