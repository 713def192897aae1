/*
 * Reads business units through PDBusinessUnit and converts the persistent objects to resources
 * with BusinessUnitMapper.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.BusinessUnitResource;
import obvatia.rest.client.mappers.BusinessUnitMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/businessUnits")
@AbsTransactional
public class BusinessUnitController implements GenericController
{
    private PDBusinessUnit pdBusinessUnit;
    private BusinessUnitMapper businessUnitMapper;

    /**
     * userGroupID has no default, so Spring rejects a request without it before this method runs.
     */
    @GetMapping
    public List<BusinessUnitResource> getBusinessUnitsForUserGroup(@RequestParam long userGroupID) throws ServerArchipelException
    {
        // The whole list for the group is mapped in one call.
        return businessUnitMapper.getResourcesFromPersistentObjects(pdBusinessUnit.getBusinessUnitsPerUserGroupID(userGroupID));
    }

    @GetMapping("/{businessUnitID}")
    public BusinessUnitResource loadBusinessUnit(@PathVariable long businessUnitID) throws ServerArchipelException
    {
        // Only the minimal info loaded by loadInfoMinimal reaches the mapper.
        return businessUnitMapper.getResourceFromPO(pdBusinessUnit.loadInfoMinimal(businessUnitID));
    }
}
