/*
 * Holds a chain's code and name and two internal calculation percentages named Log and Cog. One
 * constructor takes only the ID; the other also sets code and name.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Chain extends PersistentObject {

	private String code;
	private String name;
	private double internalCalcPercentageLog;
	private double internalCalcPercentageCog;

	public Chain(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getInternalCalcPercentageLog() {
		return internalCalcPercentageLog;
	}

	public void setInternalCalcPercentageLog(double internalCalcPercentageLog) {
		this.internalCalcPercentageLog = internalCalcPercentageLog;
	}

	public double getInternalCalcPercentageCog() {
		return internalCalcPercentageCog;
	}

	public void setInternalCalcPercentageCog(double internalCalcPercentageCog) {
		this.internalCalcPercentageCog = internalCalcPercentageCog;
	}

	/**
	 * Leaves both percentages at 0.0; set them afterwards through their setters.
	 */
	public Chain(long id, String code, String name) {
		super(id);
		this.code = code;
		this.name = name;
	}
}
