/*
 * Holds a season's code, its season type and its list of season weeks, each through a plain getter
 * and setter.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import java.util.ArrayList;

public class Season extends PersistentObject {

	private String code;
	private SeasonType seasonType;
	/**
	 * Typed as ArrayList, not List, so setAllWeeks accepts only that class; the reference is kept
	 * as given.
	 */
	private ArrayList<SeasonWeek> allWeeks;

	public Season(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	public ArrayList<SeasonWeek> getAllWeeks() {
		return allWeeks;
	}

	public void setAllWeeks(ArrayList<SeasonWeek> allWeeks) {
		this.allWeeks = allWeeks;
	}
}
