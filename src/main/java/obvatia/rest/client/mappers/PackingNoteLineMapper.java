/*
 * Converts a packing note line between business object and REST resource in both directions.
 * Product, size definition and finishing method go to their own mappers, and every quantity and
 * bundle field is copied as is. Unlike the container mapper, this class has no null checks, so a
 * missing nested object is passed to the delegate mapper unchanged.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.delivery.PackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PackingNoteLineResource;

import org.springframework.stereotype.Service;

@Service
public class PackingNoteLineMapper implements GenericMapper<PackingNoteLineResource, PackingNoteLine> {

    
    /**
     * Delegate mappers for the three nested objects of a line. Each is called once per direction
     * for every line, with no null guard here.
     */
    private ProductMapper productMapper;
    private SizeDefinitionMapper sizeDefinitionMapper;
    private FinishingMethodMapper finishingMethodMapper;    


    
    @Override
    public void updateResourceFromPO(PackingNoteLineResource resource, PackingNoteLine packingNoteLine) throws ServerArchipelException {

        // Nested objects are converted first and the scalar fields after them. The order carries
        // no dependency, because no step reads a value that another step writes.
        resource.setProduct(productMapper.getResourceFromPO(packingNoteLine.getProduct()));
        resource.setSizeDefinition(sizeDefinitionMapper.getResourceFromPO(packingNoteLine.getSizeDefinition()));
        resource.setFinishingMethod(finishingMethodMapper.getResourceFromPO(packingNoteLine.getFinishingMethod()));
                
        // Delivery counts, bundle counts, the corrected-delivery value and the variation and
        // standard amounts are copied with no conversion or check, so the resource carries the
        // PO's values exactly.
        resource.setToBeDeliveredAmount(packingNoteLine.getToBeDeliveredAmount());
        resource.setDeliveredAmount(packingNoteLine.getDeliveredAmount());
        resource.setScannedBundles(packingNoteLine.getScannedBundles());
        resource.setBundleQty(packingNoteLine.getBundleQty());
        resource.setCorrectedDelivery(packingNoteLine.getCorrectedDelivery());
        resource.setVariationAmount(packingNoteLine.getVariationAmount());
        resource.setStandardAmount(packingNoteLine.getStandardAmount());
        resource.setSystemUserID(packingNoteLine.getSystemUserID());
        resource.setTimestamp(packingNoteLine.getTimestamp());        
        
    }


    

    @Override
    public void updatePOFromResource(PackingNoteLine packingNoteLine, PackingNoteLineResource resource) throws ServerArchipelException {

        // Replaces the line's product, size definition and finishing method with whatever the
        // delegates return for the resource parts.
        packingNoteLine.setProduct(productMapper.getPOFromResource(resource.getProduct()));
        packingNoteLine.setSizeDefinition(sizeDefinitionMapper.getPOFromResource(resource.getSizeDefinition()));
        packingNoteLine.setFinishingMethod(finishingMethodMapper.getPOFromResource(resource.getFinishingMethod()));
        
        packingNoteLine.setToBeDeliveredAmount(resource.getToBeDeliveredAmount());
        packingNoteLine.setDeliveredAmount(resource.getDeliveredAmount());
        packingNoteLine.setScannedBundles(resource.getScannedBundles());
        packingNoteLine.setBundleQty(resource.getBundleQty());
        packingNoteLine.setCorrectedDelivery(resource.getCorrectedDelivery());
        packingNoteLine.setVariationAmount(resource.getVariationAmount());
        packingNoteLine.setStandardAmount(resource.getStandardAmount());
        packingNoteLine.setSystemUserID(resource.getSystemUserID());
        packingNoteLine.setTimestamp(resource.getTimestamp());         
    }
    
}
