/*
 * Manages a customer's links to general price lists through the REST gateway: it lists, adds,
 * changes and removes them. Each write first checks the customer number and price type with
 * validateCustomerAndPriceType, which loads the customer through RestServicesCommonMethods. It
 * then turns the price list code into an ID and looks up the existing link by customer ID and
 * price list ID. Only after that does it write through PDPriceListPerCustomerRest. A failure ends
 * in a REST exception carrying a code, and a success returns a response whose error code is OK.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.dal.rest.PDPriceListPerCustomerRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PriceListPerCustomerDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDate;

import org.springframework.stereotype.Service;

/**
 * The general price lists a customer's prices come from, per price type and by priority, each in
 * an active period.
 */
@Service
public class PriceListPerCustomerRestService extends GenericService {

	/**
	 * Persistence delegate for every read and write of the links, keyed by customer ID, general
	 * price list ID or the link's own ID.
	 */
	private PDPriceListPerCustomerRest pdPriceListPerCustomerRest;

	/**
	 * Shared look-ups: loads the customer by number and finds the general price list ID by price
	 * type and code.
	 */
	private RestServicesCommonMethods restServicesCommonMethods;

	public PaginableList<PriceListPerCustomerDTO> getPriceListsPerCustomer(PaginationRequestParamDTO paginationRequestParam, Integer priceType,
			Long customerNumber) {
		// Passed straight through; neither the price type nor the customer number is checked here.
		return pdPriceListPerCustomerRest.getPriceListsPerCustomer(paginationRequestParam, priceType, customerNumber);
	}

	/**
	 * Links the general price list of the price type to the customer. Without a priority it comes
	 * after the customer's other price lists of the type; without dates it is active from today
	 * on.
	 */
	public GatewayResponseDTO addPriceListPerCustomer(PriceListPerCustomerDTO request) throws RestWebServicesException, ServerArchipelException {
		Customer customer = validateCustomerAndPriceType(request.getCustomerNumber(), request.getPriceType());
		long generalPriceListID = validatePriceList(request.getPriceType(), request.getPriceListCode());
		// An ID above 0 means the customer is already linked to this price list, so a second link
		// is refused with ABS001.
		if (pdPriceListPerCustomerRest.getPriceListPerCustomerID(customer.getID(), generalPriceListID) > 0) {
			throw new RestConflictException("ABS001");
		}
		int priority = request.getPriority() != null ? request.getPriority()
				: pdPriceListPerCustomerRest.getNextPriority(customer.getID(), request.getPriceType());
		// Dates arrive as numbers and go through toDate; a missing start becomes today and a
		// missing end becomes ABSDateUtils.getABSMaxDate().
		Date dateActive = request.getDateActive() != null ? toDate(request.getDateActive()) : Date.valueOf(LocalDate.now());
		Date dateInactive = request.getDateInactive() != null ? toDate(request.getDateInactive()) : ABSDateUtils.getABSMaxDate();
		// Runs after the defaults are filled in, so a request that gives only an end date is
		// checked against today.
		validatePeriod(dateActive, dateInactive);
		pdPriceListPerCustomerRest.createPriceListPerCustomer(customer.getID(), generalPriceListID, priority, dateActive, dateInactive);
		return ok();
	}

	/**
	 * Changes the priority and active period of the customer's link to the general price list;
	 * what the request leaves out stays as it is.
	 */
	public GatewayResponseDTO modifyPriceListPerCustomer(PriceListPerCustomerDTO request) throws RestWebServicesException, ServerArchipelException {
		Customer customer = validateCustomerAndPriceType(request.getCustomerNumber(), request.getPriceType());
		long generalPriceListID = validatePriceList(request.getPriceType(), request.getPriceListCode());
		// The link is found by the pair of IDs, so a request cannot move a link to another price
		// list; 0 or below means there is no link (ABS002).
		long priceListPerCustomerID = pdPriceListPerCustomerRest.getPriceListPerCustomerID(customer.getID(), generalPriceListID);
		if (priceListPerCustomerID <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		PriceListPerCustomerDTO stored = pdPriceListPerCustomerRest.loadPriceListPerCustomer(priceListPerCustomerID);
		int priority = request.getPriority() != null ? request.getPriority() : stored.getPriority();
		// Each missing date falls back to the stored one, which still goes through toDate and
		// validatePeriod, so changing one end is checked against the other, stored end.
		Date dateActive = toDate(request.getDateActive() != null ? request.getDateActive() : stored.getDateActive());
		Date dateInactive = toDate(request.getDateInactive() != null ? request.getDateInactive() : stored.getDateInactive());
		validatePeriod(dateActive, dateInactive);
		pdPriceListPerCustomerRest.updatePriceListPerCustomer(priceListPerCustomerID, priority, dateActive, dateInactive);
		return ok();
	}

	/**
	 * Removes the customer's link to the general price list of the price type; without a price list
	 * code, the link to the customer's own (specific) price list of the type.
	 */
	public GatewayResponseDTO deletePriceListPerCustomer(Long customerNumber, Integer priceType, String priceListCode)
			throws RestWebServicesException, ServerArchipelException {
		Customer customer = validateCustomerAndPriceType(customerNumber, priceType);
		long priceListPerCustomerID;
		// Without a code the customer's specific price list link of the type is looked up instead,
		// so GPL019 never applies on delete.
		if (ABSStringUtils.isEmpty(priceListCode)) {
			priceListPerCustomerID = pdPriceListPerCustomerRest.getSpecificPriceListPerCustomerID(customer.getID(), priceType);
		} else {
			priceListPerCustomerID = pdPriceListPerCustomerRest.getPriceListPerCustomerID(customer.getID(), validatePriceList(priceType, priceListCode));
		}
		if (priceListPerCustomerID <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		pdPriceListPerCustomerRest.removePriceListPerCustomer(priceListPerCustomerID);
		return ok();
	}

	/**
	 * Checks run in this order: customer number, price type present, price type in 1..9, then the
	 * database look-up. For example, customer number 0 gives WRR064 before a null price type is
	 * seen, and price type 10 gives GPL013. An unknown customer number ends in ABS002 from
	 * retrieveCustomerFromRequest.
	 */
	private Customer validateCustomerAndPriceType(Long customerNumber, Integer priceType) throws RestWebServicesException, ServerArchipelException {
		if (customerNumber == null || customerNumber <= 0) {
			throw new RestBadRequestException("WRR064");
		}
		if (priceType == null) {
			throw new RestBadRequestException("GPL021");
		}
		if (priceType < 1 || priceType > 9) {
			throw new RestBadRequestException("GPL013");
		}
		return restServicesCommonMethods.retrieveCustomerFromRequest(customerNumber);
	}

	private long validatePriceList(Integer priceType, String priceListCode) throws RestWebServicesException, ServerArchipelException {
		if (ABSStringUtils.isEmpty(priceListCode)) {
			throw new RestBadRequestException("GPL019");
		}
		// getGeneralPriceListID answers -1 rather than throwing when the code does not exist for
		// this price type, so the check below turns that into ABS002.
		long generalPriceListID = restServicesCommonMethods.getGeneralPriceListID(priceType, priceListCode);
		if (generalPriceListID <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		return generalPriceListID;
	}

	/**
	 * Both an exception from the conversion and a null result are reported as ABS004, so callers
	 * get one code for any unusable date.
	 */
	private static Date toDate(Long date) throws RestPreconditionFailedException {
		LocalDate localDate;
		try {
			localDate = ABSDateUtils.fromLongToLocalDate(date);
		} catch (RuntimeException e) {
			throw new RestPreconditionFailedException("ABS004");
		}
		if (localDate == null) {
			throw new RestPreconditionFailedException("ABS004");
		}
		return Date.valueOf(localDate);
	}

	private static void validatePeriod(Date dateActive, Date dateInactive) throws RestPreconditionFailedException {
		// Only an end strictly before the start fails; equal start and end dates pass as a one-day
		// period.
		if (dateInactive.before(dateActive)) {
			throw new RestPreconditionFailedException("ABS004");
		}
	}

	private static GatewayResponseDTO ok() {
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
}
