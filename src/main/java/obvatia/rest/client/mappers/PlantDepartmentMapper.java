/*
 * Maps a plant department to and from its REST resource, carrying only the description in both
 * directions.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.plant.PlantDepartment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PlantDepartmentResource;

import org.springframework.stereotype.Service;

@Service
public class PlantDepartmentMapper implements GenericMapper<PlantDepartmentResource, PlantDepartment> {

    
    @Override
    public void updateResourceFromPO(PlantDepartmentResource resource, PlantDepartment plantDepartment) throws ServerArchipelException {

        // Every other field of the target is left as it was, and only the description crosses, in
        // either direction.
        resource.setDescription(plantDepartment.getDescription());

    }

    @Override
    public void updatePOFromResource(PlantDepartment plantDepartment, PlantDepartmentResource resource) throws ServerArchipelException {

        plantDepartment.setDescription(resource.getDescription());

    }

}
