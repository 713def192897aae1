/*
 * Pairs a week number with a percentage and carries a one-character database flag exposed through
 * the IPOChild interface.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ResValSchemeDefinition extends PersistentObject implements IPOChild {

	private int weekNumber;
	private double percentage;
	/**
	 * Starts as a space, so a new object reports a blank flag until setDbFlag is called.
	 */
	private char dbFlag = ' ';

	public ResValSchemeDefinition(long id) {
		super(id);
	}

	public int getWeekNumber() {
		return weekNumber;
	}

	public void setWeekNumber(int weekNumber) {
		this.weekNumber = weekNumber;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
