/*
 * A season with its ID, code, type ID and week number; the setters come first and the getters
 * after.
 */
package obvatia.dto.ra;

public class SeasonDTO {

	private long seasonID;
	private String code;
	/**
	 * A boxed Integer, unlike the other fields, so it can be null, and callers that unbox it must
	 * check for null first.
	 */
	private Integer weekNumber;
	private long seasonTypeID;

	public void setSeasonID(long seasonID) {
		this.seasonID = seasonID;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setWeekNumber(Integer weekNumber) {
		this.weekNumber = weekNumber;
	}

	public void setSeasonTypeID(long seasonTypeID) {
		this.seasonTypeID = seasonTypeID;
	}

	public long getSeasonID() {
		return seasonID;
	}

	public String getCode() {
		return code;
	}

	public Integer getWeekNumber() {
		return weekNumber;
	}

	public long getSeasonTypeID() {
		return seasonTypeID;
	}
}
