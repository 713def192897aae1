package obvatia.dto.bpa.request;

/**
 * Asks for the delivery days with mats to pack from a date on (yyyyMMdd, 0 for today).
 */
public class BPADeliveryDayRequestDTO {

	/**
	 * This is a plain long, not a date type, so an unset value reads as 0, which means today.
	 */
	private long fromDate;

	public long getFromDate() {
		return fromDate;
	}

	public void setFromDate(long fromDate) {
		this.fromDate = fromDate;
	}
}
