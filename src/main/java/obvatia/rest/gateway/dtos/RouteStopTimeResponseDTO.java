/*
 * Declares nothing of its own; its content comes entirely from GatewayResponseDTO.
 */
package obvatia.rest.gateway.dtos;

public class RouteStopTimeResponseDTO extends GatewayResponseDTO{

}
