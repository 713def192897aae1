/*
 * Minimal contact person reference that holds only the number and the name, both nullable. It has
 * no superclass and does not declare Serializable.
 */
package obvatia.rest.gateway.dtos;

public class ContactPersonTypeDTO {

	private Long contactPersonNumber;
	private String contactPersonName;

	public Long getContactPersonNumber() {
		return contactPersonNumber;
	}

	public void setContactPersonNumber(Long contactPersonNumber) {
		this.contactPersonNumber = contactPersonNumber;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}
}
