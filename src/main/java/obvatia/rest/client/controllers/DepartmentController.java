/*
 * Returns the departments of one customer under /client/departments by querying the data-access
 * object by customer ID and converting the result with the department mapper. The bean name is set
 * explicitly instead of Spring's class-derived default. It only reads.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDDepartment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.DepartmentResource;
import obvatia.rest.client.mappers.DepartmentMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "DepartmentControllerForV10Client")
@RequestMapping(value = "/client/departments")
@AbsTransactional
public class DepartmentController implements GenericController {
    private PDDepartment pdDepartment;
    private DepartmentMapper departmentMapper;

    @GetMapping
    public List<DepartmentResource> getDepartmentsForCustomer(@RequestParam long customerID) throws ServerArchipelException {
        // customerID is a required primitive query parameter, so a request without it fails before
        // the lookup runs.
        return this.departmentMapper.getResourcesFromPersistentObjects(this.pdDepartment.getDepartmentsForCustomer(customerID));
    }
}
