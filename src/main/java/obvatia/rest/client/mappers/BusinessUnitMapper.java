/*
 * Copies a business unit's fields between the BusinessUnit business object and its REST resource
 * in both directions, and hands the nested plant to PlantMapper each way.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.BusinessUnitResource;

import org.springframework.stereotype.Service;

@Service
public class BusinessUnitMapper implements GenericMapper<BusinessUnitResource, BusinessUnit> {

    /**
     * Used by both mapping methods, so it must be set before either one runs, or the plant step
     * fails.
     */
    private PlantMapper plantMapper;

    @Override
    public void updateResourceFromPO(BusinessUnitResource businessUnitResource, BusinessUnit businessUnit) throws ServerArchipelException {
        businessUnitResource.setCode(businessUnit.getCode());
        businessUnitResource.setDescription(businessUnit.getDescription());
        // The resource calls this value color, while the business object calls it statusBarColor,
        // and the mapper links the two names.
        businessUnitResource.setColor(businessUnit.getStatusBarColor());
        businessUnitResource.setPlant(plantMapper.getResourceFromPO(businessUnit.getPlant()));
        businessUnitResource.setSystemUserID(businessUnit.getSystemUserID());
        businessUnitResource.setTimestamp(businessUnit.getTimestamp());
    }

    @Override
    public void updatePOFromResource(BusinessUnit businessUnit, BusinessUnitResource businessUnitResource) throws ServerArchipelException {
        businessUnit.setCode(businessUnitResource.getCode());
        businessUnit.setDescription(businessUnitResource.getDescription());
        businessUnit.setStatusBarColor(businessUnitResource.getColor());
        // The plant is rebuilt through PlantMapper instead of being copied by reference, so any
        // rules PlantMapper applies to a plant apply here too.
        businessUnit.setPlant(plantMapper.getPOFromResource(businessUnitResource.getPlant()));
        businessUnit.setSystemUserID(businessUnitResource.getSystemUserID());
        businessUnit.setTimestamp(businessUnitResource.getTimestamp());
    }

}
