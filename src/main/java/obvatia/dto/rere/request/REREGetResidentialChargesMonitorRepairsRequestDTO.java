package obvatia.dto.rere.request;

import java.sql.Date;

/**
 * The completed repairs of the customer to charge (with those approved already when asked), repaired
 * from/to the dates given (each optional).
 */
public class REREGetResidentialChargesMonitorRepairsRequestDTO extends REREBasicRequestDTO {

	private long customerID;
	/**
	 * includeApproved reads false until set.
	 */
	private boolean includeApproved;
	/**
	 * fromDate and toDate are null when not given, which keeps each bound optional; java.sql.Date
	 * carries a day.
	 */
	private Date fromDate;
	private Date toDate;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public boolean isIncludeApproved() {
		return includeApproved;
	}

	public void setIncludeApproved(boolean includeApproved) {
		this.includeApproved = includeApproved;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}
}
