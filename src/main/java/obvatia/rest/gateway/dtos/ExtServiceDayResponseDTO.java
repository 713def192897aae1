/*
 * Serializable pairing of a delivery point and a product group; each is a nested object that stays
 * null until set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class ExtServiceDayResponseDTO implements Serializable
{
    /**
     * DeliveryPointTypeDTO adds no members to CodeDescriptionInfoDTO, so this field carries only
     * that parent's data.
     */
    private DeliveryPointTypeDTO deliveryPoint;
    private ProductGroupTypeDTO productGroup;

    public DeliveryPointTypeDTO getDeliveryPoint()
    {
        return deliveryPoint;
    }

    public void setDeliveryPoint(DeliveryPointTypeDTO deliveryPoint)
    {
        this.deliveryPoint = deliveryPoint;
    }

    public ProductGroupTypeDTO getProductGroup()
    {
        return productGroup;
    }

    public void setProductGroup(ProductGroupTypeDTO productGroup)
    {
        this.productGroup = productGroup;
    }


}
