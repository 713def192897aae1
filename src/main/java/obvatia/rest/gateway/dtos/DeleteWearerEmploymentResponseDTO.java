package obvatia.rest.gateway.dtos;

/**
 * Placeholder for gateway response.
 */
public class DeleteWearerEmploymentResponseDTO extends GatewayResponseDTO
{

	/**
	 * Adds nothing beyond the base gateway response.
	 */
	public DeleteWearerEmploymentResponseDTO()
	{
		super();
	}
}
