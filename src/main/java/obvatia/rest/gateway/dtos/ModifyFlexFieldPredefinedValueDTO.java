/*
 * Adds a newValue string to every field inherited from AddFlexFieldPredefinedValueDTO.
 */
package obvatia.rest.gateway.dtos;

public class ModifyFlexFieldPredefinedValueDTO extends AddFlexFieldPredefinedValueDTO {

	private String newValue;

	public String getNewValue() {
		return newValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}
}
