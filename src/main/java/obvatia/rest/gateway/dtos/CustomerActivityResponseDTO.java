package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * A serializable bean with the same eight fields, types and accessors as CustomerActivityDTO,
 * shaped as the response for one customer activity. It does not extend GatewayResponseDTO, so it
 * carries none of that class's fields. The two classes share no base type, so a field added to one
 * has to be added to the other by hand to keep them aligned.
 */
public class CustomerActivityResponseDTO implements Serializable {

	private String	activityCode;

	private String	processBusinessUnitCode;

	private String	invoiceBusinessUnitCode;

	/**
	 * A primitive boolean, so it reads as false when never set, with no null state.
	 */
	private boolean		finalInvoiceCreated;

	/**
	 * A boxed Integer, so a missing frequency is null rather than 0.
	 */
	private Integer		invoiceFrequencyNumber;

	private boolean		separateInvoice;

	/**
	 * A primitive boolean like the other flags, defaulting to false; its getter uses the is
	 * prefix.
	 */
	private boolean		includeNotActivityRelCharges;

	/**
	 * A boxed Long; null when no cut-off date was set.
	 */
	private Long		cutOffDate;

	public String getActivityCode() {
		return activityCode;
	}

	public void setActivityCode(String activityCode) {
		this.activityCode = activityCode;
	}

	public String getProcessBusinessUnitCode() {
		return processBusinessUnitCode;
	}

	public void setProcessBusinessUnitCode(String processBusinessUnitCode) {
		this.processBusinessUnitCode = processBusinessUnitCode;
	}

	public String getInvoiceBusinessUnitCode() {
		return invoiceBusinessUnitCode;
	}

	public void setInvoiceBusinessUnitCode(String invoiceBusinessUnitCode) {
		this.invoiceBusinessUnitCode = invoiceBusinessUnitCode;
	}

	public boolean isFinalInvoiceCreated() {
		return finalInvoiceCreated;
	}

	public void setFinalInvoiceCreated(boolean finalInvoiceCreated) {
		this.finalInvoiceCreated = finalInvoiceCreated;
	}

	public Integer getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(Integer invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public boolean isSeparateInvoice() {
		return separateInvoice;
	}

	public void setSeparateInvoice(boolean separateInvoice) {
		this.separateInvoice = separateInvoice;
	}

	public boolean isIncludeNotActivityRelCharges() {
		return includeNotActivityRelCharges;
	}

	public void setIncludeNotActivityRelCharges(boolean includeNotActivityRelCharges) {
		this.includeNotActivityRelCharges = includeNotActivityRelCharges;
	}

	public Long getCutOffDate() {
		return cutOffDate;
	}

	public void setCutOffDate(Long cutOffDate) {
		this.cutOffDate = cutOffDate;
	}

}
