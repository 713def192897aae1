/*
 * Response type for quitting a wearer; it adds no members to GatewayResponseDTO.
 */
package obvatia.rest.gateway.dtos;

public class QuitWearerResponseDTO extends GatewayResponseDTO {}
