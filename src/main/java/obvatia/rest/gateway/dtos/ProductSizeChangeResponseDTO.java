/*
 * Response type for a product size change; it adds no members to GatewayResponseDTO.
 */
package obvatia.rest.gateway.dtos;

public class ProductSizeChangeResponseDTO extends GatewayResponseDTO {}
