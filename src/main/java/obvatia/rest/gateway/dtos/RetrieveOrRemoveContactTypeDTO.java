/*
 * Names one contact by a call number and a user name; both fields are reference types and read as
 * null until set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class RetrieveOrRemoveContactTypeDTO implements Serializable{
	
	private Long callNumber;
	private String userName;
	
	public Long getCallNumber() {
		return callNumber;
	}
	
	public void setCallNumber(Long callNumber) {
		this.callNumber = callNumber;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	

}
