/*
 * Both operations first check the customer number and locker number and load the customer, then
 * resolve the delivery point, and then look up the locker by customer, delivery point, bank and
 * locker number. Adding creates a new active locker only when that lookup finds nothing, so a
 * second add of the same key is a conflict. Inactivating changes the found locker in place and
 * stores it rather than deleting it. Each operation answers OK.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;
import obvatia.dal.garment.PDLocker;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddLockerRequestDTO;
import obvatia.rest.gateway.dtos.AddLockerResponseDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.InactivateLockerRequestDTO;
import obvatia.rest.gateway.dtos.InactivateLockerResponseDTO;
import obvatia.rest.gateway.dtos.LockerDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSStringUtils;

import org.springframework.stereotype.Service;

/**
 * Lockers of a customer, found by bank and locker number (and delivery point).
 */
@Service
public class LockerService extends GenericService {

	private PDLocker pdLocker;

	private RestServicesCommonMethods restServicesCommonMethods;

	/**
	 * Adds an active locker; the customer must not have it yet (ABS001).
	 */
	public GatewayResponseDTO addLocker(AddLockerRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		Customer customer = validateRequest(request);
		DeliveryPoint deliveryPoint = restServicesCommonMethods.retrieveDeliveryPointFromRequest(request.getDeliveryPointCode(), customer.getID());
		// When no delivery point comes back, -1 is passed as its ID, both here and in
		// inactivateLocker.
		if (pdLocker.getLocker(customer.getID(), deliveryPoint == null ? -1 : deliveryPoint.getID(), request.getBank(), request.getLocker()) != null) {
			throw new RestConflictException("ABS001");
		}
		Locker locker = new Locker();
		locker.setCustomer(customer);
		locker.setDeliveryPoint(deliveryPoint);
		// Bank and locker are cut to 10 characters and the remark to 80 before storing.
		locker.setBank(restServicesCommonMethods.truncateIfTooLong(request.getBank(), 10));
		locker.setLocker(restServicesCommonMethods.truncateIfTooLong(request.getLocker(), 10));
		locker.setRemark(restServicesCommonMethods.truncateIfTooLong(request.getRemark(), 80));
		locker.setActive(true);
		pdLocker.create(locker);
		AddLockerResponseDTO response = new AddLockerResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Marks the locker inactive; it must exist (ABS002).
	 */
	public GatewayResponseDTO inactivateLocker(InactivateLockerRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		Customer customer = validateRequest(request);
		DeliveryPoint deliveryPoint = restServicesCommonMethods.retrieveDeliveryPointFromRequest(request.getDeliveryPointCode(), customer.getID());
		Locker locker = pdLocker.getLocker(customer.getID(), deliveryPoint == null ? -1 : deliveryPoint.getID(), request.getBank(), request.getLocker());
		if (locker == null) {
			throw new RestPreconditionFailedException("ABS002");
		}
		locker.setActive(false);
		// A null remark keeps the stored one; any other remark, even an empty one, replaces it.
		if (request.getRemark() != null) {
			locker.setRemark(restServicesCommonMethods.truncateIfTooLong(request.getRemark(), 80));
		}
		pdLocker.store(locker);
		InactivateLockerResponseDTO response = new InactivateLockerResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * The customer number and the locker number are mandatory; returns the customer.
	 */
	private Customer validateRequest(LockerDTO request) throws ServerArchipelException, RestWebServicesException {
		// Zero or negative numbers are refused as a bad request before any customer lookup.
		if (request.getCustomerNumber() <= 0) {
			throw new RestBadRequestException("WRR064");
		}
		if (ABSStringUtils.isEmpty(request.getLocker())) {
			throw new RestBadRequestException("ABS007");
		}
		return restServicesCommonMethods.retrieveCustomerFromRequest(request.getCustomerNumber());
	}
}
