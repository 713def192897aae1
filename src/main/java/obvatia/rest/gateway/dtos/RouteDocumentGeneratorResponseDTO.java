/*
 * Adds no fields or methods; everything it carries comes from GatewayResponseDTO.
 */
package obvatia.rest.gateway.dtos;

public class RouteDocumentGeneratorResponseDTO extends GatewayResponseDTO{

}
