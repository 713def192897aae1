/*
 * Response type for adding full payment on delivery; it adds nothing to GatewayResponseDTO.
 */
package obvatia.rest.gateway.dtos;

public class AddFullPaymentOnDeliveryResponseDTO  extends GatewayResponseDTO{
    
    public AddFullPaymentOnDeliveryResponseDTO(){
    
    }
}
