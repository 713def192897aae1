/*
 * Returns the container types configured for one customer under /client/customerContainerTypes.
 * They are loaded by customer ID through the data-access object and converted to resources by the
 * mapper. It only reads and declares no commit.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDCustomerContainerType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.CustomerContainerTypeResource;
import obvatia.rest.client.mappers.CustomerContainerTypeMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/client/customerContainerTypes")
@AbsTransactional
public class CustomerContainerTypeController implements GenericController {

    private CustomerContainerTypeMapper customerContainerTypeMapper;
    private PDCustomerContainerType pdCustomerContainerType;

    @GetMapping
    public List<CustomerContainerTypeResource> getCustomerContainerTypesForCustomer(@RequestParam long customerID) throws ServerArchipelException {
        // customerID is a required primitive query parameter, so a request that omits it is
        // rejected before loadAll is reached.
        return this.customerContainerTypeMapper.getResourcesFromPersistentObjects(this.pdCustomerContainerType.loadAll(customerID));
    }
}
