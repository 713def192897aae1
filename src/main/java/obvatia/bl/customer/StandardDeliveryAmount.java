package obvatia.bl.customer;

import java.io.Serializable;
import java.util.List;

/**
 * The standard amount of a standard delivery line on a day of the week (1 Monday to 7 Sunday) and
 * the packing instructions of that day; a null amount or null details leave the stored ones as they
 * are.
 */
public class StandardDeliveryAmount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set as given. The 1 to 7 range is not checked here.
	 */
	private int dayNumber;
	/**
	 * A Long rather than a long, so null, which keeps the stored amount, stays distinct from an
	 * amount of 0.
	 */
	private Long amount;
	private List<StandardDeliveryAmountDetail> details;

	public int getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(int dayNumber) {
		this.dayNumber = dayNumber;
	}

	public Long getAmount() {
		return amount;
	}

	public void setAmount(Long amount) {
		this.amount = amount;
	}

	public List<StandardDeliveryAmountDetail> getDetails() {
		return details;
	}

	public void setDetails(List<StandardDeliveryAmountDetail> details) {
		this.details = details;
	}
}
