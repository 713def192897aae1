/*
 * Maps a production customer to and from its REST resource. It sends the distribution point
 * through DistributionPointMapper and copies the internal customer number, both boolean flags and
 * the user and timestamp fields unchanged.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.applicationaccess.ProductionCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ProductionCustomerResource;

import org.springframework.stereotype.Service;

@Service
public class ProductionCustomerMapper implements GenericMapper<ProductionCustomerResource, ProductionCustomer> {

    
    
    /**
     * Delegate for the nested distribution point, used once per direction with no null guard in
     * this class.
     */
    private DistributionPointMapper distributionPointMapper;

    
    @Override
    public void updateResourceFromPO(ProductionCustomerResource resource, ProductionCustomer productionCustomer) throws ServerArchipelException {

        // The whole distribution point is converted here, not just its ID. ProductionQueueMapper,
        // by contrast, sends the production customer as an ID only.
        resource.setDistributionPoint(distributionPointMapper.getResourceFromPO(productionCustomer.getDistributionPoint()));
        resource.setInternalCustomerNumber(productionCustomer.getInternalCustomerNumber());
        resource.setDirectLoad(productionCustomer.isDirectLoad());
        resource.setPrintUBSticker(productionCustomer.isPrintUBSticker());
        resource.setSystemUserID(productionCustomer.getSystemUserID());
        resource.setTimestamp(productionCustomer.getTimestamp());        
        
    }   

    @Override
    public void updatePOFromResource(ProductionCustomer productionCustomer, ProductionCustomerResource resource) throws ServerArchipelException {
        
        
        productionCustomer.setDistributionPoint(distributionPointMapper.getPOFromResource(resource.getDistributionPoint()));
        productionCustomer.setInternalCustomerNumber(resource.getInternalCustomerNumber());
        // Both flags are read through isDirectLoad and isPrintUBSticker on each side, so they keep
        // their value through a round trip.
        productionCustomer.setDirectLoad(resource.isDirectLoad());
        productionCustomer.setPrintUBSticker(resource.isPrintUBSticker());
        productionCustomer.setSystemUserID(resource.getSystemUserID());
        productionCustomer.setTimestamp(resource.getTimestamp());      
        
    }
    
}
