/*
 * Response type adding no fields to the gateway response it extends.
 */
package obvatia.rest.gateway.dtos;

public class UnFlagGarmentResponseDTO extends GatewayResponseDTO {
}
