/*
 * Response for a locker inactivation; it adds no fields to GatewayResponseDTO.
 */
package obvatia.rest.gateway.dtos;

public class InactivateLockerResponseDTO extends GatewayResponseDTO {

}
