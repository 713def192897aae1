/*
 * Maps a production queue entry to and from its REST resource. The machine and production customer
 * travel as bare IDs, while process status, the new-item flag, user and timestamp are copied
 * unchanged.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.applicationaccess.ProductionCustomer;
import obvatia.bl.applicationaccess.ProductionQueue;
import obvatia.bl.plant.PlantDepartmentMachine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ProductionQueueResource;

import org.springframework.stereotype.Service;

@Service
public class ProductionQueueMapper implements GenericMapper<ProductionQueueResource, ProductionQueue> {
           
    @Override
    public void updateResourceFromPO(ProductionQueueResource resource, ProductionQueue productionQueue) throws ServerArchipelException {
        
        // A missing machine or customer leaves the matching resource ID as it was, and no default
        // such as -1 is written here.
        if (productionQueue.getPlantDepartmentMachine() != null){
            resource.setPlantDepartmentMachineID(productionQueue.getPlantDepartmentMachine().getID());
        }
        
        if (productionQueue.getProductionCustomer() != null){
            resource.setProductionCustomerID(productionQueue.getProductionCustomer().getID());
        }                
        
        resource.setProcessStatus(productionQueue.getProcessStatus());
        resource.setNewItem(productionQueue.isNewItem());
        
        resource.setSystemUserID(productionQueue.getSystemUserID());
        resource.setTimestamp(productionQueue.getTimestamp());        
        
    }

    @Override
    public void updatePOFromResource(ProductionQueue productionQueue, ProductionQueueResource resource) throws ServerArchipelException {

        
        // The way back always builds new PlantDepartmentMachine and ProductionCustomer objects
        // holding only the IDs the resource contains, whatever their value. So after this method
        // the queue entry has both references set.
        productionQueue.setPlantDepartmentMachine(new PlantDepartmentMachine(resource.getPlantDepartmentMachineID()));
        productionQueue.setProductionCustomer(new ProductionCustomer(resource.getProductionCustomerID()));
        
        productionQueue.setProcessStatus(resource.getProcessStatus());
        productionQueue.setNewItem(resource.isNewItem());
        
        productionQueue.setSystemUserID(resource.getSystemUserID());
        productionQueue.setTimestamp(resource.getTimestamp());         
        
    }
}
