/*
 * Maps a product to and from its REST resource. It copies code, description, pack type,
 * theoretical weight and the user and timestamp fields, and passes the product group to
 * ProductGroupMapper.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.product.Product;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ProductResource;

import org.springframework.stereotype.Service;

@Service
public class ProductMapper implements GenericMapper<ProductResource, Product> {

 
    /**
     * Delegate for the nested product group, called in both directions with no null check here.
     */
    private ProductGroupMapper productGroupMapper;

    
    @Override
    public void updateResourceFromPO(ProductResource resource, Product product) throws ServerArchipelException {

        resource.setCode(product.getCode());
        // Unlike the group's description, the product's description is one value copied directly,
        // with no session language involved.
        resource.setDescription(product.getDescription());
        resource.setPackType(product.getPackType());
        resource.setProductGroup(productGroupMapper.getResourceFromPO(product.getProductGroup()));
        resource.setTheoreticalWeight(product.getTheoreticalWeight());
        resource.setSystemUserID(product.getSystemUserID());
        resource.setTimestamp(product.getTimestamp());        
        
    }

    @Override
    public void updatePOFromResource(Product product, ProductResource resource) throws ServerArchipelException {

        product.setCode(resource.getCode());
        product.setDescription(resource.getDescription());
        product.setPackType(resource.getPackType());
        // ProductGroupMapper uses the current session language for the group description, so this
        // line also needs a current session.
        product.setProductGroup(productGroupMapper.getPOFromResource(resource.getProductGroup()));
        product.setTheoreticalWeight(resource.getTheoreticalWeight());
        product.setSystemUserID(resource.getSystemUserID());
        product.setTimestamp(resource.getTimestamp());         
        
    }
    
}
