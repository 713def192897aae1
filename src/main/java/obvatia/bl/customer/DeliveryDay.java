package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A delivery day (1 Monday to 7 Sunday) with its delivery type.
 */
public class DeliveryDay extends PersistentObject implements IPOChild {

	private byte dayNumber;
	private char deliveryType;
	/**
	 * Starts as a blank. Its other values are set through IPOChild.
	 */
	private char dbFlag = ' ';

	public DeliveryDay() {
	}

	public DeliveryDay(long id) {
		super(id);
	}

	/**
	 * The delivery day of the day of the week (whose ID is its number).
	 */
	public DeliveryDay(Day day) {
		// The day's ID becomes both this object's ID and its day number.
		super(day.getID());
		// Narrowed to a byte. IDs 1 to 7 fit, but an ID above 127 would not keep its value.
		this.dayNumber = (byte) day.getID();
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	public char getDeliveryType() {
		return deliveryType;
	}

	public void setDeliveryType(char deliveryType) {
		this.deliveryType = deliveryType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
