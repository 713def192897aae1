/*
 * Backs a customer lookup field in the client with two reads under /client/customers: a paged
 * free-text smart search, and a default list shaped by filter flags and recently used IDs. Both go
 * through PDCustomerRest and convert the results with CustomerMapper. The bean name is set
 * explicitly in place of the one Spring would derive from the class name. It declares no
 * committing transaction.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.customer.Customer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.rest.PDCustomerRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.SmartSearchInputParamsDTO;
import obvatia.rest.client.entities.CustomerResource;
import obvatia.rest.client.mappers.CustomerMapper;
import obvatia.rest.client.mappers.LoadActions;
import obvatia.rest.controllers.GenericController;

import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController(value = "CustomerControllerForV10Client")
@RequestMapping(value = "/client/customers")
@AbsTransactional
public class CustomerController
        implements SmartSearchController<CustomerResource, Customer>, GenericController {
    private PDCustomerRest pdCustomerRest;
    private CustomerMapper customerMapper;

    @GetMapping(value = "/smartSearch")
    @Override
    public List<CustomerResource> getCollectionForSmartSearch(@RequestParam List<String> attributes, @RequestParam String searchValue, @RequestParam int fetchSize, @RequestParam int pageNumber, @RequestParam Map<String, String> filters) throws ServerArchipelException {
        // Because filters is an unnamed @RequestParam Map, Spring fills it with every query
        // parameter, so it also holds attributes, searchValue, fetchSize and pageNumber. The
        // mapper runs with LoadActions.NO_ACTION.
        return this.customerMapper.getResourcesFromPersistentObjects(this.pdCustomerRest.getCollectionForSmartSearch(attributes, searchValue, fetchSize, pageNumber, filters), LoadActions.NO_ACTION);
    }

    /**
     * Every parameter is optional: omitted flags default to false and omitted IDs to -1. For
     * example, /client/customers/default?filterOnActiveFlag=true reaches the data layer with only
     * that flag true and all eight IDs at -1.
     */
    @GetMapping(value = "/default")
    public List<CustomerResource> getDefaultCollectionForSmartSearch(
            @RequestParam(defaultValue = "false") boolean filterOnCustomerRelated,
            @RequestParam(defaultValue = "false") boolean filterOnDefaultBusinessUnit,
            @RequestParam(defaultValue = "-1") long defaultBusinessUnitID,
            @RequestParam(defaultValue = "false") boolean filterOnActiveFlag,
            @RequestParam(defaultValue = "false") boolean filterOnProcessBusinessUnit,
            @RequestParam(defaultValue = "-1") long processBusinessUnitID,
            @RequestParam(defaultValue = "false") boolean filterOnInvoiceBusinessUnit,
            @RequestParam(defaultValue = "-1") long invoiceBusinessUnitID,
            @RequestParam(defaultValue = "-1") long recentCustomerID1,
            @RequestParam(defaultValue = "-1") long recentCustomerID2,
            @RequestParam(defaultValue = "-1") long recentCustomerID3,
            @RequestParam(defaultValue = "-1") long recentCustomerID4,
            @RequestParam(defaultValue = "-1") long recentCustomerID5,
            @RequestParam(defaultValue = "false") boolean includeRecentCustomers,
            @RequestParam(defaultValue = "false") boolean includeRecentRoute,
            @RequestParam(defaultValue = "-1") long recentRouteID
    ) throws ServerArchipelException {
        // All 16 query values are copied one to one into a single DTO, so the data layer receives
        // one object instead of a long argument list. A new filter needs a request parameter, a
        // DTO field and a setter call here.
        SmartSearchInputParamsDTO params = new SmartSearchInputParamsDTO();
        params.setFilterOnCustomerRelated(filterOnCustomerRelated);
        params.setFilterOnDefaultBusinessUnit(filterOnDefaultBusinessUnit);
        params.setDefaultBusinessUnitID(defaultBusinessUnitID);
        params.setFilterOnActiveFlag(filterOnActiveFlag);
        params.setFilterOnProcessBusinessUnit(filterOnProcessBusinessUnit);
        params.setProcessBusinessUnitID(processBusinessUnitID);
        params.setFilterOnInvoiceBusinessUnit(filterOnInvoiceBusinessUnit);
        params.setInvoiceBusinessUnitID(invoiceBusinessUnitID);
        params.setRecentCustomerID1(recentCustomerID1);
        params.setRecentCustomerID2(recentCustomerID2);
        params.setRecentCustomerID3(recentCustomerID3);
        params.setRecentCustomerID4(recentCustomerID4);
        params.setRecentCustomerID5(recentCustomerID5);
        params.setIncludeRecentCustomers(includeRecentCustomers);
        params.setIncludeRecentRoute(includeRecentRoute);
        params.setRecentRouteID(recentRouteID);
        // The result goes through a different mapper conversion than the smart-search endpoint,
        // and no LoadActions value is passed.
        return this.customerMapper.convertPersistenceObjectMapToPersistenceResourceList(this.pdCustomerRest.getDefaultCollectionForSmartSearch(params));
    }

}
