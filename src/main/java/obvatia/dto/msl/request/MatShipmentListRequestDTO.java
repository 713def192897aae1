package obvatia.dto.msl.request;

import java.sql.Date;

/**
 * Selects the lists the business unit sends (incoming false) or receives (incoming true), with the
 * status (below 0: all) and shipment dates between fromDate and toDate (each optional).
 */
public class MatShipmentListRequestDTO extends MSLBasicRequestDTO {

	/**
	 * False by default, so an unset request selects outgoing lists.
	 */
	private boolean incoming;
	/**
	 * An int defaulting to 0, so an unset status selects open lists, not all. Use a negative value
	 * for all.
	 */
	private int status;
	private Date fromDate;
	private Date toDate;

	public boolean isIncoming() {
		return incoming;
	}

	public void setIncoming(boolean incoming) {
		this.incoming = incoming;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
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
