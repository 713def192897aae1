/*
 * Adds a business unit code to the user group fields inherited from UserGroupMinInfoDTO, and the
 * code is stored as given.
 */
package obvatia.rest.gateway.dtos;

public class AddUserGroupBusinessUnitRequestDTO extends UserGroupMinInfoDTO {

	private String businessUnitCode;

	public String getBusinessUnitCode() {
		return businessUnitCode;
	}

	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}
}
