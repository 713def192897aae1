/*
 * Adds a call number to the fields of AddOrModifyContactTypeDTO for one contact change.
 */
package obvatia.rest.gateway.dtos;

/**
 * The modify contact DTO
 *
 */

public class ModifyContactTypeDTO extends AddOrModifyContactTypeDTO {

	private Long callNumber;

	public Long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(Long callNumber) {
		this.callNumber = callNumber;
	}
		
}
