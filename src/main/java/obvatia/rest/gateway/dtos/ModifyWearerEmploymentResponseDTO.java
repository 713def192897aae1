package obvatia.rest.gateway.dtos;

/**
 * The modify wearer employment response
 * 
 *
 */
public class ModifyWearerEmploymentResponseDTO extends GatewayResponseDTO {

}
