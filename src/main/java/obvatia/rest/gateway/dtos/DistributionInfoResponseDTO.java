/*
 * Response that describes one distribution point. It holds the customer, department and point
 * numbers that identify the point, its legacy number and description, cost-center and
 * delivery-point codes, and an active flag. It also holds a proof-of-visit barcode, packing and
 * delivery remarks with an end date for each, and a driver instruction. Every accessor reads or
 * writes its field directly, with no validation or formatting.
 */
package obvatia.rest.gateway.dtos;

public class DistributionInfoResponseDTO extends GatewayResponseDTO
{
	/**
	 * The three identifying numbers are primitive longs and read 0 when unset, while active and
	 * the two remark end dates are boxed and read null.
	 */
	private long customerNumber;
	private long departmentNumber;
	private long distributionPointNumber;
	/**
	 * legacyDistributionPointNumber is held as a String rather than a number, so its characters
	 * are kept exactly as given.
	 */
	private String legacyDistributionPointNumber;
	private String distributionPointDescription;
	private String costCenterCode;
	private String deliveryPointCode;
	/**
	 * active is a Boolean and so has three states: true, false, or null when it was never set.
	 */
	private Boolean active;
	private String proofOfVisitBarcode;
	private String remarkOnPackingNote;
	/**
	 * packRemarkEndDate goes with remarkOnPackingNote above it and stays null unless set.
	 */
	private Long packRemarkEndDate;
	private String remarkOnDeliveryNote;
	/**
	 * deliverRemarkEndDate goes with remarkOnDeliveryNote in the same way.
	 */
	private Long deliverRemarkEndDate;
	private String driverInstruction;

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public String getDistributionPointDescription() {
		return distributionPointDescription;
	}

	public void setDistributionPointDescription(String distributionPointDescription) {
		this.distributionPointDescription = distributionPointDescription;
	}

	public String getCostCenterCode() {
		return costCenterCode;
	}

	public void setCostCenterCode(String costCenterCode) {
		this.costCenterCode = costCenterCode;
	}

	public String getDeliveryPointCode() {
		return deliveryPointCode;
	}

	public void setDeliveryPointCode(String deliveryPointCode) {
		this.deliveryPointCode = deliveryPointCode;
	}

	/**
	 * Returns the boxed value; unboxing it into a primitive boolean while it is null throws
	 * NullPointerException.
	 */
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getProofOfVisitBarcode() {
		return proofOfVisitBarcode;
	}

	public void setProofOfVisitBarcode(String proofOfVisitBarcode) {
		this.proofOfVisitBarcode = proofOfVisitBarcode;
	}

	public Long getPackRemarkEndDate() {
		return packRemarkEndDate;
	}

	public void setPackRemarkEndDate(Long packRemarkEndDate) {
		this.packRemarkEndDate = packRemarkEndDate;
	}

	public Long getDeliverRemarkEndDate() {
		return deliverRemarkEndDate;
	}

	public void setDeliverRemarkEndDate(Long deliverRemarkEndDate) {
		this.deliverRemarkEndDate = deliverRemarkEndDate;
	}

	public String getLegacyDistributionPointNumber() {
		return legacyDistributionPointNumber;
	}

	public void setLegacyDistributionPointNumber(String legacyDistributionPointNumber) {
		this.legacyDistributionPointNumber = legacyDistributionPointNumber;
	}

	public String getRemarkOnPackingNote() {
		return remarkOnPackingNote;
	}

	public void setRemarkOnPackingNote(String remarkOnPackingNote) {
		this.remarkOnPackingNote = remarkOnPackingNote;
	}

	public String getRemarkOnDeliveryNote() {
		return remarkOnDeliveryNote;
	}

	public void setRemarkOnDeliveryNote(String remarkOnDeliveryNote) {
		this.remarkOnDeliveryNote = remarkOnDeliveryNote;
	}

	public String getDriverInstruction() {
		return driverInstruction;
	}

	public void setDriverInstruction(String driverInstruction) {
		this.driverInstruction = driverInstruction;
	}
}
