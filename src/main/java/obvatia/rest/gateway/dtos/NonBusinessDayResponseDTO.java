package obvatia.rest.gateway.dtos;

/**
 * The Non Business Day Response
 *
 */
public class NonBusinessDayResponseDTO extends GatewayResponseDTO {

}
