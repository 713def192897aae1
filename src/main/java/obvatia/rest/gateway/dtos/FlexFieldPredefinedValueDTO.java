/*
 * One allowed text value for a flex field, with a nullable flag that marks whether it is used as
 * the default.
 */
package obvatia.rest.gateway.dtos;

public class FlexFieldPredefinedValueDTO {

	private String value;
	private Boolean useAsDefault;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Boolean getUseAsDefault() {
		return useAsDefault;
	}

	public void setUseAsDefault(Boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}
}
