/*
 * Adds no fields; carries only what GatewayResponseDTO declares, under its own type.
 */
package obvatia.rest.gateway.dtos;

public class CostCenterResponseDTO extends GatewayResponseDTO {

}
