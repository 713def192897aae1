/*
 * Three plain string codes, dialogCode, entityCode and flexFieldCode, shared by
 * DeleteFlexFieldDataDTO, which adds nothing, and by FlexFieldDataDTO, which adds a value string.
 */
package obvatia.rest.gateway.dtos;

/**
 * A DTO containing the fields that are common for all FlexFieldData DTOs
 *
 */
public class FlexFieldDataFieldsDTO
{
	/**
	 * All three codes start null and are stored without checks.
	 */
	private String dialogCode;
	private String entityCode;
	private String flexFieldCode;

	public String getDialogCode()
	{
		return dialogCode;
	}

	public void setDialogCode(String dialogCode)
	{
		this.dialogCode = dialogCode;
	}

	public String getEntityCode()
	{
		return entityCode;
	}

	public void setEntityCode(String entityCode)
	{
		this.entityCode = entityCode;
	}

	public String getFlexFieldCode()
	{
		return flexFieldCode;
	}

	public void setFlexFieldCode(String flexFieldCode)
	{
		this.flexFieldCode = flexFieldCode;
	}
}
