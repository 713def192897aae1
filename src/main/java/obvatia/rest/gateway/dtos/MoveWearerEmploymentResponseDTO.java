package obvatia.rest.gateway.dtos;

/**
 * The MoveWearerEmploymentResponseDTO
 * 
 *
 */
public class MoveWearerEmploymentResponseDTO extends GatewayResponseDTO {
}
