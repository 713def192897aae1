/*
 * One delete entry made of the inherited request fields plus contactPersonNumber, a boxed Long
 * that stays null until set.
 */
package obvatia.rest.gateway.dtos;

public class DeleteContactPersonTypeDTO extends GatewayRequestDTO
{
	private Long contactPersonNumber;

	public Long getContactPersonNumber()
	{
		return contactPersonNumber;
	}

	public void setContactPersonNumber(Long contactPersonNumber)
	{
		this.contactPersonNumber = contactPersonNumber;
	}
}
