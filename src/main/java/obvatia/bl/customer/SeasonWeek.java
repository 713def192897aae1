/*
 * Holds a single week number on top of PersistentObject; the setter accepts any int.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class SeasonWeek extends PersistentObject {

	private int weekNumber;

	public SeasonWeek(long id) {
		super(id);
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}
}
