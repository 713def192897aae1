/*
 * A serializable bean recording who has a contact in progress and from when, as a user name and a
 * boxed Long date that stays null until it is set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class ContactInProgressTypeDTO implements Serializable {

	private String	inProgressUserName;

	private Long	inProgressDate;

	public String getInProgressUserName() {
		return inProgressUserName;
	}

	public void setInProgressUserName(String inProgressUserName) {
		this.inProgressUserName = inProgressUserName;
	}

	public Long getInProgressDate() {
		return inProgressDate;
	}

	public void setInProgressDate(Long inProgressDate) {
		this.inProgressDate = inProgressDate;
	}
}
