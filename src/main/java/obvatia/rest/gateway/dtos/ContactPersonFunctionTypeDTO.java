/*
 * A serializable bean that pairs a function code with a list of DescriptionTypeDTO entries. The
 * setter stores the list itself, so later changes made through either reference show on both
 * sides.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class ContactPersonFunctionTypeDTO implements Serializable {

	private String						code;

	/**
	 * Null until set; code that loops over it has to handle that case.
	 */
	private List<DescriptionTypeDTO>	contactPersonFunctionDescription;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<DescriptionTypeDTO> getContactPersonFunctionDescription() {
		return contactPersonFunctionDescription;
	}

	public void setContactPersonFunctionDescription(List<DescriptionTypeDTO> contactPersonFunctionDescription) {
		this.contactPersonFunctionDescription = contactPersonFunctionDescription;
	}

}
