/*
 * Response type that adds nothing to the gateway response it extends.
 */
package obvatia.rest.gateway.dtos;

public class StandardDeliveryLineResponseDTO extends GatewayResponseDTO {
}
