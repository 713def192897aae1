package obvatia.rest.gateway.dtos.customer;

import java.io.Serializable;

/**
 * Opening hours of a delivery point on one day (1 Monday to 7 Sunday), times as HH:mm.
 */
public class BusinessHoursInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 1 to 7 as in the class comment; left unset it is 0, which is no day.
	 */
	private int dayNumber;
	/**
	 * Plain text; the HH:mm form is not checked here.
	 */
	private String openingTime;
	private String closingTime;

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(String openingTime) {
		this.openingTime = openingTime;
	}

	public String getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(String closingTime) {
		this.closingTime = closingTime;
	}
}
