/*
 * Provides delivery data for a customer under /client/customerDeliverySchemes. One endpoint lists
 * the customer's delivery schemes from route stops. The other returns packing-note delivery info
 * for a given customer, department, distribution point, delivery point and date. Both only read.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.customer.CustomerDeliveryScheme;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDRouteStop;
import obvatia.dal.scan.PDUniqueItemRoute;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.PackingNoteDeliveryInfoDTO;
import obvatia.rest.client.entities.CustomerDeliverySchemeResource;
import obvatia.rest.client.mappers.CustomerDeliverySchemeMapper;
import obvatia.rest.client.mappers.LoadActions;
import obvatia.rest.controllers.GenericController;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/client/customerDeliverySchemes")
@AbsTransactional
public class CustomerDeliverySchemesController implements GenericController {
    private CustomerDeliverySchemeMapper customerDeliverySchemesMapper;
    private PDRouteStop pdRouteStop;
    private PDUniqueItemRoute pdUniqueItemRoute;

    @GetMapping
    public List<CustomerDeliverySchemeResource> getDeliveryDates(@RequestParam(name = "customerID") long customerID) throws ServerArchipelException {
        List<CustomerDeliveryScheme> customerDeliverySchemeList = this.pdRouteStop.getCustomerAndDeliverySchemesForDateField(customerID);
        // Schemes are converted with LoadActions.NO_ACTION.
        return this.customerDeliverySchemesMapper.getResourcesFromPersistentObjects(customerDeliverySchemeList, LoadActions.NO_ACTION);
    }


    @GetMapping("/nextDeliveryDate")
    public PackingNoteDeliveryInfoDTO getPackingNoteDeliveryInfo(@RequestParam long customerID, @RequestParam long departmentID, @RequestParam long distributionPointID, @RequestParam long deliveryDate, @RequestParam long deliveryPointID)
            throws ServerArchipelException {
        // The date arrives as a long query value and is turned into a java.sql.Date by
        // ABSDateUtils before the query.
        Date selectedDate = ABSDateUtils.fromLongToDate(deliveryDate);

        // The argument order differs from the request: distributionPointID is passed before
        // departmentID, and a fixed 1 is inserted ahead of the date. Keep this order if either
        // side changes.
        return this.pdUniqueItemRoute.getPackingNoteDeliveryInfo(customerID, distributionPointID, departmentID,
                1, selectedDate, deliveryPointID);
    }
}
