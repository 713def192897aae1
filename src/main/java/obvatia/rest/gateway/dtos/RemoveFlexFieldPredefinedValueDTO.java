package obvatia.rest.gateway.dtos;

public class RemoveFlexFieldPredefinedValueDTO {

	/**
	 * The dialog key from which the flexfield predefined value must be deleted.
	 */
	private String dialogCode;
	
	/**
	 * The code of the flexfield from which the predefined value must be deleted.
	 */
	private String flexFieldCode;

	/**
	 * The predefined value to be deleted
	 */
	private String value;
	
	/**
	 * This is a boxed Boolean, so it can be null as well as true or false. Check for null before
	 * unboxing it.
	 */
	private Boolean useAsDefault;

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getFlexFieldCode() {
		return flexFieldCode;
	}

	public void setFlexFieldCode(String flexFieldCode) {
		this.flexFieldCode = flexFieldCode;
	}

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
