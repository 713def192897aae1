/*
 * Holds one flag's ID, code, description, link state and start date, with plain getters and
 * setters and no checks between the fields.
 */
package obvatia.dto.rere.reponse;

import java.sql.Date;

/**
 * A flag, linked to the item (since its start date) or available for it.
 */
public class REREFlagDTO {

	private long flagID;
	private String code;
	private String description;
	private boolean linked;
	/**
	 * A java.sql.Date that stays null until the setter fills it, so readers must allow for null.
	 */
	private Date startDate;

	public long getFlagID() {
		return flagID;
	}

	public void setFlagID(long flagID) {
		this.flagID = flagID;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}
}
