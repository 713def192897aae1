package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

import java.util.ArrayList;

/**
 * A day of the week. getPreviousDeliveryDay takes its ID as its number, 1 Monday to 7 Sunday.
 */
public class Day extends PersistentObject {
	private byte dayNumber;
	private String description;

	public Day() {
	}

	public Day(long id) {
		super(id);
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * The delivery day (1 Monday .. 7 Sunday, the ID of the days) that comes last before the day
	 * in the week, going back at most six days; 0 when none of the days is another day.
	 */
	public static int getPreviousDeliveryDay(int day, ArrayList<Day> deliveryDays) {
		// back runs 1 to 6, so the day itself is never returned. An empty list gives 0.
		for (int back = 1; back < 7; back++) {
			// Worked example: day 1, back 1 gives floorMod(-1, 7) + 1 = 7 (Sunday). Day 3, back 2
			// gives floorMod(0, 7) + 1 = 1 (Monday).
			int previous = Math.floorMod(day - 1 - back, 7) + 1;
			for (Day deliveryDay : deliveryDays) {
				if (deliveryDay.getID() == previous) {
					return previous;
				}
			}
		}
		return 0;
	}
}
