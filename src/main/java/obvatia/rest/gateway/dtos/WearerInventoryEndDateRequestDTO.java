/*
 * Names one wearer inventory by the same five keys as WearerInventoryDTO and carries only the new
 * inactive date for it.
 */
package obvatia.rest.gateway.dtos;

/**
 * The new end date of a wearer inventory.
 */
public class WearerInventoryEndDateRequestDTO extends GatewayRequestDTO {

	/**
	 * Primitive keys read 0 when not set, so an unset wearer or sequence number looks like a real
	 * zero.
	 */
	private long wearerNumber;
	private int sequenceNumber;
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
	/**
	 * A primitive long, so a request without this date carries 0 instead of null.
	 */
	private long dateInactive;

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

	public long getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(long dateInactive) {
		this.dateInactive = dateInactive;
	}
}
