/*
 * Request bean that extends GatewayRequestDTO, so it also carries the customer number. It names a
 * wearer by wearer number and sequence number, and adds a reference number, reason code,
 * deliverFrom value, customer-owned flag and remark.
 */
package obvatia.rest.gateway.dtos;

/**
 * The work order to create for what a wearer employment's inventories miss (maximum minus circulating inventory).
 */
public class GenerateWearerWOrkOrderDTO extends GatewayRequestDTO {

	/**
	 * Wearer number and sequence number are primitives, so a missing value arrives as 0, not null.
	 */
	private long wearerNumber;
	private int sequenceNumber;
	private String referenceNumber;
	private String reasonCode;
	/**
	 * deliverFrom is a plain int, and this bean does not restrict its values.
	 */
	private int deliverFrom;
	private boolean customerOwned;
	private String remark;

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

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public int getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(int deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
