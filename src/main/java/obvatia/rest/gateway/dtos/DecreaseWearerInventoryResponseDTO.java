/*
 * Response type that adds nothing to GatewayResponseDTO; its constructor only calls the parent
 * constructor.
 */
package obvatia.rest.gateway.dtos;

/**
 * Placeholder for gateway response.
 */
public class DecreaseWearerInventoryResponseDTO extends GatewayResponseDTO
{

	public DecreaseWearerInventoryResponseDTO()
	{
		super();
	}
	
	

}
