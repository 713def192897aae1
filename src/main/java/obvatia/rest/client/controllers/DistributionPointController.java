/*
 * Returns the distribution points belonging to one department under /client/distributionPoints.
 * The data-access object loads them by department ID and the mapper converts them to resources.
 * The bean name is given explicitly rather than derived from the class name. It only reads.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.DistributionPointResource;
import obvatia.rest.client.mappers.DistributionPointMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "DistributionPointControllerForV10Client")
@RequestMapping(value = "/client/distributionPoints")
@AbsTransactional
public class DistributionPointController implements GenericController {
    private PDDistributionPoint pdDistributionPoint;
    private DistributionPointMapper distributionPointMapper;

    @GetMapping
    public List<DistributionPointResource> getDistributionPointsForDepartment(@RequestParam long departmentID) throws ServerArchipelException {
        // departmentID is a required primitive query parameter, so a request that omits it never
        // reaches the query.
        return this.distributionPointMapper.getResourcesFromPersistentObjects(this.pdDistributionPoint.getDistributionPointsForDepartment(departmentID));
    }
}
