/*
 * Response type for the product list request; it adds no members to GatewayResponseDTO.
 */
package obvatia.rest.gateway.dtos;

public class ProductListPerDistributionPointResponseDTO extends GatewayResponseDTO {}
