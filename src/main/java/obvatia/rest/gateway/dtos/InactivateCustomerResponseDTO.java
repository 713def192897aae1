package obvatia.rest.gateway.dtos;

/**
 * The inactivate customer response.
 */
public class InactivateCustomerResponseDTO extends GatewayResponseDTO {
	
}
