/*
 * Plain holder linking a delivery point, a weekday and two times, with getters and setters only.
 */
package obvatia.bl.customer;

import java.sql.Time;
import obvatia.bl.PersistentObject;

/**
 * The opening and closing time of a delivery point on a day of the week.
 */
public class DeliveryPointOpeningHour extends PersistentObject {

	private DeliveryPoint deliveryPoint;
	/**
	 * A Day whose ID is its weekday number, 1 Monday to 7 Sunday, as Day.getPreviousDeliveryDay
	 * and the DeliveryDay constructor use it.
	 */
	private Day day;
	/**
	 * Both times are java.sql.Time and are stored as given; nothing here compares them.
	 */
	private Time openingTime;
	private Time closingTime;

	public DeliveryPointOpeningHour() {
	}

	public DeliveryPointOpeningHour(long id) {
		super(id);
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public Time getOpeningTime() {
		return openingTime;
	}

	public void setOpeningTime(Time openingTime) {
		this.openingTime = openingTime;
	}

	public Time getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(Time closingTime) {
		this.closingTime = closingTime;
	}
}
