/*
 * Maps a plant to and from its REST resource by copying the timezone, system user ID and timestamp
 * unchanged in both directions.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PlantResource;

import org.springframework.stereotype.Service;

@Service
public class PlantMapper implements GenericMapper<PlantResource, Plant> {

    
    @Override
    public void updateResourceFromPO(PlantResource resource, Plant plant) throws ServerArchipelException {

        // The timezone value passes as is both ways, with no conversion here.
        resource.setTimezone(plant.getTimezone());
        resource.setSystemUserID(plant.getSystemUserID());
        resource.setTimestamp(plant.getTimestamp());        
        
    }   

    @Override
    public void updatePOFromResource(Plant plant, PlantResource resource) throws ServerArchipelException {
 
        plant.setTimezone(resource.getTimezone());
        plant.setSystemUserID(resource.getSystemUserID());
        plant.setTimestamp(resource.getTimestamp());         
    }
    
}
