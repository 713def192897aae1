package obvatia.rest.gateway.dtos;

/**
 * Placeholder for gateway response.
 */
public class FlagGarmentResponseDTO extends GatewayResponseDTO {

	/**
	 * Adds nothing beyond the base gateway response.
	 */
	public FlagGarmentResponseDTO()
	{
		super();
	}

}
