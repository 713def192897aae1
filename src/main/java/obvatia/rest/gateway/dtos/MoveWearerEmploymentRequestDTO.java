/*
 * Describes moving a wearer employment from a source wearer, picked by wearerNumber and
 * fromSequenceNumber, to a target customer and wearer. It also carries the employment data, reason
 * and flag codes, and a work order switch. It extends GatewayRequestDTO with plain accessors and
 * no checks.
 */
package obvatia.rest.gateway.dtos;

/**
 * The MoveWearerEmploymentRequestDTO
 *
 */
public class MoveWearerEmploymentRequestDTO extends GatewayRequestDTO {

	/**
	 * The four numbers are primitives, so any that are left unset read as 0 rather than null.
	 */
	private long wearerNumber;
	private int fromSequenceNumber;
	private long toCustomerNumber;
	private long toWearerNumber;
	private String adminNumber;
	/**
	 * This is stored and returned as the same reference, so edits to the returned object change
	 * this request.
	 */
	private WearerEmploymentDTO wearerEmployment;
	private String reasonCode;
	private String flagCode;
	private Boolean cancelWorkOrders;

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public int getFromSequenceNumber() {
		return fromSequenceNumber;
	}

	public void setFromSequenceNumber(int fromSequenceNumber) {
		this.fromSequenceNumber = fromSequenceNumber;
	}

	public long getToCustomerNumber() {
		return toCustomerNumber;
	}

	public void setToCustomerNumber(long toCustomerNumber) {
		this.toCustomerNumber = toCustomerNumber;
	}

	public long getToWearerNumber() {
		return toWearerNumber;
	}

	public void setToWearerNumber(long toWearerNumber) {
		this.toWearerNumber = toWearerNumber;
	}

	public String getAdminNumber() {
		return adminNumber;
	}

	public void setAdminNumber(String adminNumber) {
		this.adminNumber = adminNumber;
	}

	public WearerEmploymentDTO getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmploymentDTO wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getFlagCode() {
		return flagCode;
	}

	public void setFlagCode(String flagCode) {
		this.flagCode = flagCode;
	}

	/**
	 * Returns the Boolean wrapper, so the result is null when the switch was never set.
	 */
	public Boolean isCancelWorkOrders() {
		return cancelWorkOrders;
	}

	public void setCancelWorkOrders(Boolean cancelWorkOrders) {
		this.cancelWorkOrders = cancelWorkOrders;
	}
}
