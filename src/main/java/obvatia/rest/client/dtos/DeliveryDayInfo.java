package obvatia.rest.client.dtos;

import java.io.Serializable;

/**
 * Serializable summary of one delivery day: a date as a long, a day name, completed and total item
 * counts, a percentage and a deadline flag.
 */
public class DeliveryDayInfo implements Serializable {
	private long deliveryDate;
	private String dayName;
	private int completedItems;
	private int totalItems;
	/**
	 * Stored as given; the class never computes it from completedItems and totalItems, so the
	 * caller must keep the three values consistent.
	 */
	private double percentage;
	/**
	 * Null until set; there is no default of NO_FLAG.
	 */
	private DeadlineDetailsFlags deadlineFlag;

	public long getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(long deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public int getCompletedItems() {
		return completedItems;
	}

	public void setCompletedItems(int completedItems) {
		this.completedItems = completedItems;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public DeadlineDetailsFlags getDeadlineFlag() {
		return deadlineFlag;
	}

	public void setDeadlineFlag(DeadlineDetailsFlags deadlineFlag) {
		this.deadlineFlag = deadlineFlag;
	}
}
