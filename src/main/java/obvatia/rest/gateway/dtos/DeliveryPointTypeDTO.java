/*
 * Adds no members to CodeDescriptionInfoDTO; ExtServiceDayResponseDTO uses it as the type of its
 * deliveryPoint field.
 */
package obvatia.rest.gateway.dtos;

public class DeliveryPointTypeDTO extends CodeDescriptionInfoDTO
{
}
