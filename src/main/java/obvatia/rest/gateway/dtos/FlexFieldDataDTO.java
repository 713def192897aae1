package obvatia.rest.gateway.dtos;

/**
 * A DTO extending the FlexFieldDataFieldsDTO adding the flexFieldDataValue property
 *
 */
public class FlexFieldDataDTO extends FlexFieldDataFieldsDTO
{
	/**
	 * The value is always a String, whatever kind of data the flex field holds.
	 */
	private String flexFieldDataValue;

	public String getFlexFieldDataValue()
	{
		return flexFieldDataValue;
	}

	public void setFlexFieldDataValue(String flexFieldDataValue)
	{
		this.flexFieldDataValue = flexFieldDataValue;
	}
}
