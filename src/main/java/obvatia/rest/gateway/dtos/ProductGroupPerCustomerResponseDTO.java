/*
 * Declares no members, so it carries only what GatewayResponseDTO provides.
 */
package obvatia.rest.gateway.dtos;

public class ProductGroupPerCustomerResponseDTO extends GatewayResponseDTO
{

}
