/*
 * Maps a product group to and from its REST resource, turning the group's descriptions into one
 * string for the current session language and back again.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ProductGroupResource;

import org.springframework.stereotype.Service;

@Service
public class ProductGroupMapper implements GenericMapper<ProductGroupResource, ProductGroup> {

    
    @Override
    public void updateResourceFromPO(ProductGroupResource resource, ProductGroup productGroup) throws ServerArchipelException {

        resource.setCode(productGroup.getCode());
        // Needs a current server session, and only the description in that session's language
        // reaches the client.
        resource.setDescription(productGroup.getStringDescription(ServerSessionMgr.getCurrentSession().getCurrentLanguage()));
        resource.setSystemUserID(productGroup.getSystemUserID());
        resource.setTimestamp(productGroup.getTimestamp());        
        
    }


    

    @Override
    public void updatePOFromResource(ProductGroup productGroup, ProductGroupResource resource) throws ServerArchipelException {

        productGroup.setCode(resource.getCode());
        // The single string from the client is passed to setAllDescriptions together with the
        // session language.
        productGroup.setAllDescriptions(ServerSessionMgr.getCurrentSession().getCurrentLanguage(), resource.getDescription());                
        productGroup.setSystemUserID(resource.getSystemUserID());
        productGroup.setTimestamp(resource.getTimestamp());    
        
    }
    
}
