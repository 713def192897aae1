/*
 * A serializable bean for one follow-up entry. It holds the user name, the date and the notes, and
 * each getter returns its value exactly as the setter stored it.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class ContactFollowUpTypeDTO implements Serializable {

	private String	followUpUserName;

	/**
	 * A boxed Long, so an entry with no date keeps null rather than 0.
	 */
	private Long	followUpDate;

	private String	followUpNotes;

	public String getFollowUpUserName() {
		return followUpUserName;
	}

	public void setFollowUpUserName(String followUpUserName) {
		this.followUpUserName = followUpUserName;
	}

	public Long getFollowUpDate() {
		return followUpDate;
	}

	public void setFollowUpDate(Long followtUpDate) {
		this.followUpDate = followtUpDate;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}
}
