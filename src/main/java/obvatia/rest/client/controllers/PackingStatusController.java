/*
 * Answers read-only packing-status queries under /client/packingStatus at delivery-day, route,
 * customer, note and product level, all through PDPackingStatus. Dates arrive as long values and
 * are converted with ABSDateUtils.fromLongToDate. Optional parameters default to -1, except
 * noteStatus and productStatus, which default to 1. Several handlers use those defaults to choose
 * between a route-control lookup and a date-based one, or to return an empty result without
 * querying.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDPackingStatus;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.DeliveryDayInfo;
import obvatia.rest.client.entities.packingstatus.PackingStatusCustomerRouteDetails;
import obvatia.rest.client.entities.packingstatus.PackingStatusNotes;
import obvatia.rest.client.entities.packingstatus.PackingStatusProduct;
import obvatia.rest.client.entities.packingstatus.PackingStatusRouteDetails;
import obvatia.rest.controllers.GenericController;
import obvatia.util.ABSDateUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/client/packingStatus")
@AbsTransactional
public class PackingStatusController implements GenericController {
	private PDPackingStatus pdPackingStatus;

	@GetMapping(path = "/deliveryDays")
	public List<DeliveryDayInfo> getDeliveryDaysStatus() throws ServerArchipelException {
		return pdPackingStatus.getDeliveryDaysSummary();
	}

	@GetMapping(path = "/routeDetailsPerDeliveryDay")
	public List<PackingStatusRouteDetails> getRouteDetailsPerDeliveryDay(@RequestParam long deliveryDate,
			@RequestParam boolean showCompletedRoutes) throws ServerArchipelException {
		// Both parameters are required here, so a -1 default never reaches the date conversion.
		return pdPackingStatus.getRouteDetailsPerDeliveryDay(ABSDateUtils.fromLongToDate(deliveryDate), showCompletedRoutes);
	}

	@GetMapping(path = "/routeInfo")
	public PackingStatusRouteDetails getPackingNotesSummary(@RequestParam(defaultValue = "-1") long deliveryDate,
			@RequestParam(defaultValue = "-1") long routeControlID) throws ServerArchipelException {
		// A route control ID takes precedence over the date. With routeControlID 7 and any date,
		// the route summary is returned; with only a positive date, the summary covers notes not
		// linked to a route; with neither, the response body is null.
		if (routeControlID > 0)
			return pdPackingStatus.getRouteSummary(routeControlID);
		if (deliveryDate > 0)
			return pdPackingStatus.getPackingNotesNotLinkedToRouteSummary(ABSDateUtils.fromLongToDate(deliveryDate));
		return null;
	}

	@GetMapping(path = "/customerRouteDetails")
	public List<PackingStatusCustomerRouteDetails> getCustomerRouteDetails(@RequestParam(defaultValue = "-1") long deliveryDate,
			@RequestParam(defaultValue = "-1") long routeControlID, @RequestParam boolean showCompletedCustomers)
			throws ServerArchipelException {
		// An empty list is returned only when both values are negative. A route control ID on its
		// own passes a null date, e.g. routeControlID 7 with the default date sends null and 7.
		if (deliveryDate < 0 && routeControlID < 0)
			return new ArrayList<>();

		return pdPackingStatus.getCustomerRouteDetails(deliveryDate != -1 ? ABSDateUtils.fromLongToDate(deliveryDate) : null, routeControlID,
				showCompletedCustomers);
	}

	@GetMapping(path = "/customerInfo")
	public PackingStatusCustomerRouteDetails getPackingStatusForCustomer(@RequestParam(defaultValue = "-1") long deliveryDate,
			@RequestParam(defaultValue = "-1") long routeControlID, @RequestParam long customerID,
			@RequestParam(defaultValue = "-1") int stopNumber) throws ServerArchipelException {
		// Unlike the other handlers, this one converts the date even when it is the -1 default,
		// and it passes route control ID and stop number on as received.
		return pdPackingStatus.getPackingStatusForCustomer(ABSDateUtils.fromLongToDate(deliveryDate), routeControlID, customerID, stopNumber);
	}

	@GetMapping(path = "/notesForCustomer")
	public List<PackingStatusNotes> getNotesForCustomerLevel(@RequestParam(defaultValue = "-1") long deliveryDate,
			@RequestParam(defaultValue = "-1") long routeControlID, @RequestParam(defaultValue = "-1") long customerID,
			@RequestParam(defaultValue = "-1") int stopNumber, @RequestParam(defaultValue = "1") int noteStatus)
			throws ServerArchipelException {
		// customerID defaults to -1, so no lookup is made when it is omitted.
		if (customerID < 0)
			return new ArrayList<>();

		// A route-attached lookup needs both a stop number of zero or more and a positive route
		// control ID. Otherwise a positive date selects notes not linked to a route; e.g.
		// stopNumber 0 with routeControlID 0 and a date falls through to the date query.
		if (stopNumber >= 0 && routeControlID > 0)
			return pdPackingStatus.getNotesForCustomerAttachedToRouteControl(customerID, routeControlID, stopNumber, noteStatus);

		if (deliveryDate > 0)
			return pdPackingStatus.getNotesForCustomerNotLinkedToRouteControl(ABSDateUtils.fromLongToDate(deliveryDate), customerID, noteStatus);

		return new ArrayList<>();
	}

	@GetMapping(path = "/notesForRoute")
	public List<PackingStatusNotes> getNotesForRouteLevel(@RequestParam(defaultValue = "-1") long deliveryDate,
			@RequestParam(defaultValue = "-1") long routeControlID, @RequestParam(defaultValue = "1") int noteStatus)
			throws ServerArchipelException {
		// Same precedence as routeInfo: route control ID first, then date, otherwise an empty
		// list.
		if (routeControlID > 0)
			return pdPackingStatus.getNotesForRouteAttachedToRouteControl(routeControlID, noteStatus);

		if (deliveryDate > 0)
			return pdPackingStatus.getNotesForRouteNotLinkedToRouteControl(ABSDateUtils.fromLongToDate(deliveryDate), noteStatus);

		return new ArrayList<>();
	}

	@GetMapping(path = "/products")
	public List<PackingStatusProduct> getProducts(@RequestParam(defaultValue = "-1") int packingStatusLevel,
			@RequestParam(defaultValue = "-1") long deliveryDate, @RequestParam(defaultValue = "-1") long routeControlID,
			@RequestParam(defaultValue = "-1") long customerID, @RequestParam(defaultValue = "-1") int stopNumber,
			@RequestParam(defaultValue = "1") int productStatus) throws ServerArchipelException {
		// Products are fetched only when both the level and the date are positive. The remaining
		// IDs and the stop number are passed on even at their -1 defaults.
		if (packingStatusLevel > 0 && deliveryDate > 0) {
			return pdPackingStatus.getProducts(packingStatusLevel, ABSDateUtils.fromLongToDate(deliveryDate), routeControlID, customerID,
					stopNumber, productStatus);
		}

		return new ArrayList<>();
	}
}
