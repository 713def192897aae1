package obvatia.rest.gateway.dtos;

/**
 * The modify wearer response
 * 
 *
 */
public class ModifyWearerResponseDTO extends GatewayResponseDTO {

}
