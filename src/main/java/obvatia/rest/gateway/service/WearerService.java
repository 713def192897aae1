/*
 * Serves the REST gateway requests on wearers and their employments: listing, adding, changing,
 * ending and reactivating wearers, and adding, changing, deleting and moving employments. It also
 * builds work orders for the garments a wearer's inventories are missing. Its package-level
 * helpers for loading the wearer and employment, checking dates and periods, and building work
 * orders and their lines are shared with WearerInventoryService. A request resolves the customer
 * number (WRR064 when not positive), then the wearer ID, then the employment by sequence number,
 * and stops with ABS002 when one is missing. Every change to a wearer's end date goes through
 * endWearer, which also moves the inventories tied to the old date. Details that the entity
 * objects do not carry are written by separate update calls after create or store.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.garment.PDLocker;
import obvatia.dal.garment.PDWearer;
import obvatia.dal.garment.PDWearerEmployment;
import obvatia.dal.garment.PDWorkOrder;
import obvatia.dal.plant.PDPlantDepartment;
import obvatia.dal.rest.PDWearerInventoryRest;
import obvatia.dal.rest.PDWearerMaintenanceRest;
import obvatia.dal.rest.PDWearerRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddWearerEmploymentResponseDTO;
import obvatia.rest.gateway.dtos.AddWearerResponseDTO;
import obvatia.rest.gateway.dtos.ChangeWearerEndDateDTO;
import obvatia.rest.gateway.dtos.DeleteWearerEmploymentRequestDTO;
import obvatia.rest.gateway.dtos.DeleteWearerEmploymentResponseDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GenerateWearerWOrkOrderDTO;
import obvatia.rest.gateway.dtos.ModifyWearerEmploymentResponseDTO;
import obvatia.rest.gateway.dtos.ModifyWearerRequestDTO;
import obvatia.rest.gateway.dtos.ModifyWearerResponseDTO;
import obvatia.rest.gateway.dtos.MoveWearerEmploymentRequestDTO;
import obvatia.rest.gateway.dtos.MoveWearerEmploymentResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.QuitWearerRequestDTO;
import obvatia.rest.gateway.dtos.QuitWearerResponseDTO;
import obvatia.rest.gateway.dtos.ReactivateWearerDTO;
import obvatia.rest.gateway.dtos.WearerDTO;
import obvatia.rest.gateway.dtos.WearerEmploymentDTO;
import obvatia.rest.gateway.dtos.WearerEmploymentInfoRequestDTO;
import obvatia.rest.gateway.dtos.WearerInfoRequestDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * Wearers of customers and their employments for the REST gateway: add, modify, quit, reactivate
 * and change the end date of a wearer; add, modify, delete and move employments; and the work
 * order for what a wearer's inventories miss. Wearers are found by customer and wearer number,
 * employments by their sequence number.
 */
@Service
public class WearerService extends GenericService {

	private PDWearerRest pdWearerRest;
	/**
	 * Moves the inventories' end dates together with the wearer's in endWearer.
	 */
	private PDWearerInventoryRest pdWearerInventoryRest;
	/**
	 * Supplies ID lookups, next free numbers, active dates and detail updates, and carries out the
	 * locker, work order, delete and move operations.
	 */
	private PDWearerMaintenanceRest pdWearerMaintenanceRest;
	private PDWearer pdWearer;
	private PDWearerEmployment pdWearerEmployment;
	private PDLocker pdLocker;
	private PDWorkOrder pdWorkOrder;
	private PDPlantDepartment pdPlantDepartment;
	/**
	 * Turns a status type and code into a status ID for the session's locale.
	 */
	private AppServerCache appServerCache;
	/**
	 * Resolves customers, departments, distribution points, delivery points and reason codes from
	 * request values, and converts request dates.
	 */
	private RestServicesCommonMethods restServicesCommonMethods;

	public PaginableList<WearerDTO> getWearers(PaginationRequestParamDTO paginationRequestParam, WearerInfoRequestDTO request) throws ServerArchipelException {
		// Passed straight to the list query, which does all filtering and paging.
		return pdWearerRest.getWearerList(paginationRequestParam, request);
	}

	public PaginableList<WearerEmploymentDTO> getWearerEmployments(PaginationRequestParamDTO paginationRequestParam, WearerEmploymentInfoRequestDTO request)
			throws ServerArchipelException {
		return pdWearerRest.getWearerEmploymentList(paginationRequestParam, request);
	}

	/**
	 * Adds the wearer (the next free number when none is given) with its employments. The full name
	 * is mandatory; the wearer is active from today unless dates are given.
	 */
	public GatewayResponseDTO addWearer(WearerDTO request) throws ServerArchipelException, RestWebServicesException {
		// The customer is checked first, so a customer number of 0 or less is refused with WRR064
		// before the name is looked at.
		Customer customer = retrieveCustomer(request.getCustomerNumber());
		if (ABSStringUtils.isEmpty(request.getFullName())) {
			throw new RestBadRequestException("ABS007");
		}
		// A wearer number of 0 or less takes the next free number. Either way, an existing number
		// is refused with ABS001.
		long wearerNumber = request.getWearerNumber() > 0 ? request.getWearerNumber() : pdWearerMaintenanceRest.getNextWearerNumber(customer.getID());
		if (pdWearerMaintenanceRest.getWearerID(customer.getID(), wearerNumber) > 0) {
			throw new RestConflictException("ABS001");
		}
		Date dateActive = request.getDateActive() > 0 ? validateDate(request.getDateActive()) : Date.valueOf(LocalDate.now());
		// Without an end date, the wearer gets the maximum date. reactivateWearer treats that date
		// as the mark of a wearer that has not ended.
		Date dateInactive = request.getDateInactive() > 0 ? validateDate(request.getDateInactive()) : ABSDateUtils.getABSMaxDate();
		validatePeriod(dateActive, dateInactive);
		Wearer wearer = new Wearer();
		wearer.setCustomer(customer);
		wearer.setWearerNumber(wearerNumber);
		// Text fields are cut to their lengths rather than refused: a 45-character full name keeps
		// its first 40.
		wearer.setFullName(truncate(request.getFullName(), 40));
		wearer.setCustomerEmployeeNumber(truncate(request.getCustomerEmployeeNumber(), 20));
		wearer.setDateInactive(dateInactive);
		// A missing dummy-for-pool flag counts as false.
		wearer.setDummyForPool(request.getDummyForPool() != null && request.getDummyForPool());
		pdWearer.create(wearer);
		// The search name falls back to the full name, is cut to 10 characters and is upper-cased:
		// "Abcdefghijkl" becomes "ABCDEFGHIJ". The full name is already known not to be empty, so
		// it cannot be null here.
		String searchName = !ABSStringUtils.isEmpty(request.getSearchName()) ? request.getSearchName() : request.getFullName();
		// Runs after create because it needs the wearer's ID. The active date is stored only
		// through this detail update, not on the Wearer object.
		pdWearerMaintenanceRest.updateWearerDetails(wearer.getID(), truncate(searchName, 10).toUpperCase(), truncate(request.getFirstName(), 20),
				request.getGender(), dateActive, truncate(request.getEmblemName(), 30), truncate(request.getRemark(), 80), request.getMyGender());
		if (request.getWearerEmployments() != null) {
			// Employments are added one by one with the created wearer. The loop stops at the
			// first failure, such as a sequence number already in use (ABS001).
			for (WearerEmploymentDTO employment : request.getWearerEmployments()) {
				addEmployment(wearer, employment);
			}
		}
		return ok(new AddWearerResponseDTO());
	}

	/**
	 * Changes the wearer; what the request leaves out stays as it is.
	 */
	public GatewayResponseDTO modifyWearer(ModifyWearerRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		// An empty full name is ignored, whereas an empty customer employee number is still
		// applied, since that field is only checked for null.
		if (!ABSStringUtils.isEmpty(request.getFullName()))
			wearer.setFullName(truncate(request.getFullName(), 40));
		if (request.getCustomerEmployeeNumber() != null)
			wearer.setCustomerEmployeeNumber(truncate(request.getCustomerEmployeeNumber(), 20));
		if (request.getDummyForPool() != null)
			wearer.setDummyForPool(request.getDummyForPool());
		// The active date is not kept on the Wearer object. When the request gives none, the
		// stored active date is read back and checked against the current end date.
		Date dateActive = request.getDateActive() > 0 ? validateDate(request.getDateActive()) : pdWearerMaintenanceRest.getWearerDateActive(wearer.getID());
		validatePeriod(dateActive, wearer.getDateInactive());
		pdWearer.store(wearer);
		// The wearer is read back after store, through a one-wearer filter on customer and wearer
		// number, so that the detail fields the request leaves null keep their stored values. No
		// row gives ABS002.
		WearerDTO stored = first(pdWearerRest.getWearerList(firstPage(), wearerInfo(wearer)));
		// For each detail, a non-null request value wins (cut to its length); otherwise the stored
		// value is kept. Gender is turned into a String before it is stored.
		pdWearerMaintenanceRest.updateWearerDetails(wearer.getID(),
				request.getSearchName() != null ? truncate(request.getSearchName(), 10).toUpperCase() : stored.getSearchName(),
				request.getFirstName() != null ? truncate(request.getFirstName(), 20) : stored.getFirstName(),
				request.getGender() != null ? String.valueOf(request.getGender()) : stored.getGender(), dateActive,
				request.getEmblemName() != null ? truncate(request.getEmblemName(), 30) : stored.getEmblemName(),
				request.getRemark() != null ? truncate(request.getRemark(), 80) : stored.getRemark(),
				request.getMyGender() != null ? request.getMyGender() : stored.getMyGender());
		return ok(new ModifyWearerResponseDTO());
	}

	/**
	 * Ends the wearer on the date: the wearer and the inventories that ended with it end then. The
	 * lockers are released and the open work orders cancelled when the request asks for it.
	 */
	public GatewayResponseDTO quitWearer(QuitWearerRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		Date dateInactive = request.getDateInactive() > 0 ? validateDate(request.getDateInactive()) : Date.valueOf(LocalDate.now());
		// The end must not come before the stored active date (ABS004). An end on the active date
		// itself is allowed.
		validatePeriod(pdWearerMaintenanceRest.getWearerDateActive(wearer.getID()), dateInactive);
		// The wearer and its inventories are ended before lockers are released or work orders
		// cancelled.
		endWearer(wearer, dateInactive);
		if (request.isReleaseLocker() != null && request.isReleaseLocker()) {
			pdWearerMaintenanceRest.releaseLockers(wearer.getID());
		}
		if (request.isCancelWorkOrders() != null && request.isCancelWorkOrders()) {
			// Passes -1 in the position where moveWearerEmployment passes an employment ID.
			pdWearerMaintenanceRest.cancelOpenWorkOrders(wearer.getID(), -1, cancelledWorkOrderStatusID());
		}
		return ok(new QuitWearerResponseDTO());
	}

	/**
	 * Makes the ended wearer active again, with the inventories that ended with it.
	 */
	public GatewayResponseDTO reactivateWearer(ReactivateWearerDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		// A wearer whose end date is already the maximum date has nothing to reactivate and is
		// refused with ABS005.
		if (!wearer.getDateInactive().before(ABSDateUtils.getABSMaxDate())) {
			throw new RestPreconditionFailedException("ABS005");
		}
		// Inventories that ended on the wearer's end date are moved to the maximum date along with
		// it.
		endWearer(wearer, ABSDateUtils.getABSMaxDate());
		return ok(new GatewayResponseDTO());
	}

	/**
	 * Moves the end date of the active wearer, with the inventories that end with it.
	 */
	public GatewayResponseDTO changeWearerEndDate(ChangeWearerEndDateDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		// Only wearers that ended before today are refused. A wearer ending today can still be
		// moved.
		if (wearer.getDateInactive().before(Date.valueOf(LocalDate.now()))) {
			throw new RestPreconditionFailedException("ABS005");
		}
		// The new end date is required; a null result from the conversion gives ABS004.
		Date newEndDate = validateDate(request.getEndDateChange());
		if (newEndDate == null) {
			throw new RestBadRequestException("ABS004");
		}
		validatePeriod(pdWearerMaintenanceRest.getWearerDateActive(wearer.getID()), newEndDate);
		endWearer(wearer, newEndDate);
		return ok(new GatewayResponseDTO());
	}

	/**
	 * Gives the wearer and its inventories that end with it the new end date.
	 */
	private void endWearer(Wearer wearer, Date newEndDate) throws ServerArchipelException {
		// The wearer's current end date is read here, before the next line replaces it. Swapping
		// the two lines would pass the new date twice.
		pdWearerInventoryRest.updateWearerInventoriesDateInactive(wearer.getWearerNumber(), wearer.getCustomer().getID(), newEndDate, wearer.getDateInactive());
		wearer.setDateInactive(newEndDate);
		pdWearer.store(wearer);
	}

	/**
	 * Adds an employment to the wearer (the next free sequence number when none is given).
	 */
	public GatewayResponseDTO addWearerEmployment(WearerEmploymentDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		addEmployment(wearer, request);
		return ok(new AddWearerEmploymentResponseDTO());
	}

	private void addEmployment(Wearer wearer, WearerEmploymentDTO request) throws ServerArchipelException, RestWebServicesException {
		// A sequence number of 0 or less takes the wearer's next free one. Either way, an existing
		// number is refused with ABS001.
		int sequenceNumber = request.getSequenceNumber() > 0 ? request.getSequenceNumber() : pdWearerMaintenanceRest.getNextSequenceNumber(wearer.getID());
		if (pdWearerMaintenanceRest.getWearerEmploymentID(wearer.getID(), sequenceNumber) > 0) {
			throw new RestConflictException("ABS001");
		}
		WearerEmployment employment = new WearerEmployment();
		employment.setWearer(wearer);
		employment.setSequenceNumber(sequenceNumber);
		// The department is resolved by number within the wearer's customer, then the distribution
		// point by number within that department.
		employment.setDistributionPoint(retrieveDistributionPoint(wearer.getCustomer(), request.getDepartmentNumber(), request.getDistributionPointNumber()));
		fillEmployment(employment, wearer.getCustomer(), request);
		pdWearerEmployment.create(employment);
		// Runs after create because it needs the employment's ID. Passing no stored values means
		// only the request's details are written.
		storeEmploymentDetails(employment, wearer.getCustomer(), request, null);
	}

	/**
	 * Changes the employment with the sequence number; what the request leaves out stays as it is.
	 */
	public GatewayResponseDTO modifyWearerEmployment(WearerEmploymentDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		WearerEmployment employment = loadEmployment(wearer, request.getSequenceNumber());
		// The distribution point changes only when at least one number is positive. When just one
		// is given, the other is passed to the lookup as it is.
		if (request.getDepartmentNumber() > 0 || request.getDistributionPointNumber() > 0) {
			employment.setDistributionPoint(retrieveDistributionPoint(wearer.getCustomer(), request.getDepartmentNumber(), request.getDistributionPointNumber()));
		}
		fillEmployment(employment, wearer.getCustomer(), request);
		pdWearerEmployment.store(employment);
		WearerEmploymentDTO stored = null;
		// The employment is read back from the wearer's list of employments to supply the details
		// the request leaves null. If several entries share the sequence number, the last one
		// wins; if none matches, stored stays null.
		for (WearerEmploymentDTO e : pdWearerRest.getWearerEmploymentsForWearerAndCustomer(wearer.getCustomer().getNumber(), wearer.getWearerNumber())) {
			if (e.getSequenceNumber() == employment.getSequenceNumber())
				stored = e;
		}
		storeEmploymentDetails(employment, wearer.getCustomer(), request, stored);
		return ok(new ModifyWearerEmploymentResponseDTO());
	}

	/**
	 * Sets the locker and the garment dispenser of the request on the employment.
	 */
	private void fillEmployment(WearerEmployment employment, Customer customer, WearerEmploymentDTO request) throws ServerArchipelException, RestWebServicesException {
		// Nothing changes the locker when the request has no locker code. The delivery point is
		// optional and is passed as -1 when it is not given.
		if (!ABSStringUtils.isEmpty(request.getLocker())) {
			long deliveryPointID = ABSStringUtils.isEmpty(request.getDeliveryPoint()) ? -1
					: restServicesCommonMethods.retrieveDeliveryPointFromRequest(request.getDeliveryPoint(), customer.getID()).getID();
			Locker locker = pdLocker.getLocker(customer.getID(), deliveryPointID, request.getBank(), request.getLocker());
			// A locker that is not found, or is found but inactive, is refused with ABS002.
			if (locker == null || !locker.isActive()) {
				throw new RestPreconditionFailedException("ABS002");
			}
			employment.setLocker(locker);
		}
		if (!ABSStringUtils.isEmpty(request.getGarmentDispenserCode())) {
			// An unknown garment dispenser code is refused with ABS002 by findID.
			employment.setGarmentDispenser(new GarmentDispenser(findID("GARMENTDISPENSER", request.getGarmentDispenserCode())));
		}
	}

	/**
	 * Stores the delivery point, function, card number and dispense credit of the employment; what
	 * the request leaves out is taken from stored (when given).
	 */
	private void storeEmploymentDetails(WearerEmployment employment, Customer customer, WearerEmploymentDTO request, WearerEmploymentDTO stored)
			throws ServerArchipelException, RestWebServicesException {
		// Only a null request value falls back to the stored one. An explicitly empty code ends up
		// as a null ID below, even when a delivery point or function was stored.
		String deliveryPointCode = request.getDeliveryPoint() != null ? request.getDeliveryPoint() : (stored != null ? stored.getDeliveryPoint() : null);
		String functionCode = request.getWearerFunctionCode() != null ? request.getWearerFunctionCode() : (stored != null ? stored.getWearerFunctionCode() : null);
		Long deliveryPointID = ABSStringUtils.isEmpty(deliveryPointCode) ? null
				: restServicesCommonMethods.retrieveDeliveryPointFromRequest(deliveryPointCode, customer.getID()).getID();
		Long functionID = ABSStringUtils.isEmpty(functionCode) ? null : findID("WEARERFUNCTION", functionCode);
		// The card number is cut to 20 characters; the dispense credit is stored unchanged.
		pdWearerMaintenanceRest.updateWearerEmploymentDetails(employment.getID(), deliveryPointID, functionID,
				request.getCardNumber() != null ? truncate(request.getCardNumber(), 20) : (stored != null ? stored.getCardNumber() : null),
				request.getDispenseCredit() != null ? request.getDispenseCredit() : (stored != null ? stored.getDispenseCredit() : null));
	}

	/**
	 * Deletes the employment with its inventories; not while garments of it are in circulation
	 * (ABS005).
	 */
	public GatewayResponseDTO deleteWearerEmployment(DeleteWearerEmploymentRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		WearerEmployment employment = loadEmployment(wearer, (int) request.getSequenceNumber());
		// Any garment of the employment still in circulation blocks the delete.
		if (pdWearerMaintenanceRest.getCirculatingInventory(employment.getID()) > 0) {
			throw new RestPreconditionFailedException("ABS005");
		}
		pdWearerMaintenanceRest.removeWearerEmployment(employment.getID());
		return ok(new DeleteWearerEmploymentResponseDTO());
	}

	/**
	 * Moves the employment, with its inventories, to another wearer (of the same or another
	 * customer), at the distribution point of the request's employment (else its own), under the
	 * next free sequence number; its locker is released. Open work orders of the employment are
	 * cancelled when the request asks for it.
	 */
	public GatewayResponseDTO moveWearerEmployment(MoveWearerEmploymentRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		WearerEmployment employment = loadEmployment(wearer, request.getFromSequenceNumber());
		// A target customer number of 0 or less means the wearer's own customer.
		long toCustomerNumber = request.getToCustomerNumber() > 0 ? request.getToCustomerNumber() : request.getCustomerNumber();
		Wearer toWearer = loadWearer(toCustomerNumber, request.getToWearerNumber());
		long distributionPointID = employment.getDistributionPoint().getID();
		// The distribution point from the request is looked up under the target wearer's customer.
		// Without it, the employment keeps its own point, which is allowed only when both wearers
		// belong to the same customer (ABS007 otherwise).
		if (request.getWearerEmployment() != null) {
			distributionPointID = retrieveDistributionPoint(toWearer.getCustomer(), request.getWearerEmployment().getDepartmentNumber(),
					request.getWearerEmployment().getDistributionPointNumber()).getID();
		} else if (toWearer.getCustomer().getID() != wearer.getCustomer().getID()) {
			throw new RestBadRequestException("ABS007");
		}
		if (request.isCancelWorkOrders() != null && request.isCancelWorkOrders()) {
			// Cancelled before the move, while the employment still belongs to the source wearer.
			pdWearerMaintenanceRest.cancelOpenWorkOrders(wearer.getID(), employment.getID(), cancelledWorkOrderStatusID());
		}
		// The target's next free sequence number is fetched at the moment of the move.
		pdWearerMaintenanceRest.moveWearerEmployment(employment.getID(), toWearer.getID(), pdWearerMaintenanceRest.getNextSequenceNumber(toWearer.getID()),
				distributionPointID);
		return ok(new MoveWearerEmploymentResponseDTO());
	}

	/**
	 * Creates a work order for the employment (the first one when no sequence number is given) with
	 * a line for each active inventory that misses garments (maximum minus circulating inventory).
	 * Not when the wearer has a work order that is not yet completed (ABS001), nor when nothing is
	 * missing (ABS005).
	 */
	public GatewayResponseDTO generateWorkOrderForWearer(GenerateWearerWOrkOrderDTO request) throws ServerArchipelException, RestWebServicesException {
		Wearer wearer = loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		// Checked before any employment is looked at, so a wearer that already has one is refused
		// even when nothing is missing.
		if (pdWearerRest.hasWorkOrderAlreadyCreated(wearer.getWearerNumber(), wearer.getCustomer().getID())) {
			throw new RestConflictException("ABS001");
		}
		int sequenceNumber = request.getSequenceNumber();
		if (sequenceNumber <= 0) {
			// Loads the wearer's employments so the first in that list can be taken; a wearer
			// without employments gives ABS002.
			pdWearer.loadDetails(wearer);
			if (wearer.getWearerEmployments().isEmpty()) {
				throw new RestPreconditionFailedException("ABS002");
			}
			sequenceNumber = wearer.getWearerEmployments().get(0).getSequenceNumber();
		}
		WearerEmployment employment = loadEmployment(wearer, sequenceNumber);
		// Loads the employment's inventories with their maximum and circulating counts.
		pdWearerEmployment.loadDetails(employment);
		WorkOrder workOrder = newWorkOrder(wearer, employment, request.getReferenceNumber(), request.getReasonCode(), request.getDeliverFrom(),
				request.isCustomerOwned(), request.getRemark());
		Date today = Date.valueOf(LocalDate.now());
		for (WearerInventory inventory : employment.getWearerInventories()) {
			// With a maximum of 5 and 3 in circulation, a line for 2 is added. With a maximum of 2
			// and 3 in circulation, nothing is added. An inventory ending today is still counted;
			// one that ended before today is skipped.
			int missing = inventory.getMaxInventory() - inventory.getCircInventory();
			if (missing <= 0 || inventory.getDateInActive().before(today)) {
				continue;
			}
			addWorkOrderLine(workOrder, inventory.getProduct(), inventory.getSizeDefinition(), inventory.getFinishingMethod(), missing);
		}
		// A work order without lines is never created.
		if (workOrder.getAllWorkOrderLines().isEmpty()) {
			throw new RestPreconditionFailedException("ABS005");
		}
		pdWorkOrder.create(workOrder);
		return ok(new GatewayResponseDTO());
	}

	/**
	 * A new work order of the current business unit for the employment of the wearer, without lines:
	 * new (status WO 10) when delivered from stock or production (deliverFrom 1 or 2), else waiting
	 * for approval (05).
	 */
	WorkOrder newWorkOrder(Wearer wearer, WearerEmployment employment, String referenceNumber, String reasonCode, int deliverFrom, boolean customerOwned,
			String remark) throws ServerArchipelException, RestWebServicesException {
		// Unlike wearer text fields, these limits are refused rather than cut: more than 80
		// characters of remark gives WOR009, and more than 30 of reference gives WOR011.
		if (deliverFrom < 0 || deliverFrom > 2) {
			throw new RestBadRequestException("WOR001");
		}
		if (remark != null && remark.length() > 80) {
			throw new RestBadRequestException("WOR009");
		}
		if (referenceNumber != null && referenceNumber.length() > 30) {
			throw new RestBadRequestException("WOR011");
		}
		// The reason code is optional and stays null when it is not given. addWorkOrderLine copies
		// it to each line.
		ReasonCode reason = ABSStringUtils.isEmpty(reasonCode) ? null : restServicesCommonMethods.retrieveReasonCodeFromRequest(reasonCode, 9);
		WorkOrder workOrder = new WorkOrder();
		// The status ID is looked up for the session's locale, using a code chosen from
		// deliverFrom.
		workOrder.setStatus(new Status(appServerCache.getStatusID("WO", deliverFrom == 0 ? "05" : "10", getSession().getLocale())));
		workOrder.setDeliverFrom(deliverFrom);
		workOrder.setReferenceNumber(referenceNumber);
		workOrder.setBusinessUnit(getSession().getCurrentBusinessUnit());
		workOrder.setWorkOrderNumber(-999);
		workOrder.setCustomer(wearer.getCustomer());
		workOrder.setReasonCode(reason);
		workOrder.setWearerEmployment(employment);
		workOrder.setDistributionPoint(employment.getDistributionPoint());
		// The needed, request and entry dates are all today, while the expected and completion
		// dates get the maximum date.
		Date today = Date.valueOf(LocalDate.now());
		workOrder.setNeededDate(today);
		workOrder.setRequestDate(today);
		workOrder.setEntryDate(today);
		workOrder.setExpectedCompleteDate(ABSDateUtils.getABSMaxDate());
		workOrder.setCompletionDate(ABSDateUtils.getABSMaxDate());
		workOrder.setOrigin(6);
		// Uses the default plant department of the session's current plant.
		workOrder.setPlantDepartment(pdPlantDepartment.getDefaultPlantDepartment(getSession().getCurrentPlantID()));
		workOrder.setCreationUserID(getSession().getSysUserProfile().getID());
		workOrder.setCustomerOwned(customerOwned);
		workOrder.setRemark(remark);
		// Starts with an empty, modifiable list so that addWorkOrderLine can add to it. Lines are
		// added only after this method returns.
		workOrder.setAllWorkOrderLines(new ArrayList<>());
		return workOrder;
	}

	/**
	 * Adds a line for the quantity of the product, size and finishing method to the work order.
	 */
	void addWorkOrderLine(WorkOrder workOrder, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, int quantity) {
		WorkOrderLine line = new WorkOrderLine();
		line.setWorkOrder(workOrder);
		line.setDbFlag('I');
		// Copies the work order's reason code, so it has to be set before lines are added.
		line.setReasonCode(workOrder.getReasonCode());
		line.setProduct(product);
		line.setSizeDefinition(sizeDefinition);
		line.setFinishingMethod(finishingMethod);
		// The quantity is taken as given: callers pass the new maximum, or the positive number of
		// garments missing.
		line.setQuantityOrdered(quantity);
		line.setAllEmblems(new ArrayList<>());
		line.setAllWorkOrderLineModification(new ArrayList<>());
		workOrder.getAllWorkOrderLines().add(line);
	}

	private DistributionPoint retrieveDistributionPoint(Customer customer, long departmentNumber, long distributionPointNumber)
			throws ServerArchipelException, RestWebServicesException {
		Department department = restServicesCommonMethods.retrieveDepartmentFromRequest(departmentNumber, customer.getID());
		return restServicesCommonMethods.retrieveDistributionPointFromRequest(distributionPointNumber, department.getID());
	}

	private Customer retrieveCustomer(long customerNumber) throws ServerArchipelException, RestWebServicesException {
		if (customerNumber <= 0) {
			throw new RestBadRequestException("WRR064");
		}
		// The number is checked for sign only; resolving it to a customer is left to the common
		// methods.
		return restServicesCommonMethods.retrieveCustomerFromRequest(customerNumber);
	}

	/**
	 * The wearer with the number of the customer, loaded; ABS002 when there is none.
	 */
	Wearer loadWearer(long customerNumber, long wearerNumber) throws ServerArchipelException, RestWebServicesException {
		Customer customer = retrieveCustomer(customerNumber);
		// The wearer is looked up by customer ID and wearer number. Zero or a negative ID means
		// there is no such wearer.
		long wearerID = pdWearerMaintenanceRest.getWearerID(customer.getID(), wearerNumber);
		if (wearerID <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		Wearer wearer = new Wearer(wearerID);
		pdWearer.loadInfo(wearer);
		// The customer already resolved is set after loadInfo, so callers can use it directly
		// without another lookup.
		wearer.setCustomer(customer);
		return wearer;
	}

	/**
	 * The employment with the sequence number of the wearer, loaded; ABS002 when there is none.
	 */
	WearerEmployment loadEmployment(Wearer wearer, int sequenceNumber) throws ServerArchipelException, RestWebServicesException {
		// The employment is looked up by wearer ID and sequence number; zero or a negative ID
		// gives ABS002.
		long employmentID = pdWearerMaintenanceRest.getWearerEmploymentID(wearer.getID(), sequenceNumber);
		if (employmentID <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		WearerEmployment employment = new WearerEmployment(employmentID);
		pdWearerEmployment.loadInfo(employment);
		// Set after loadInfo, so the employment refers to the wearer the caller already loaded.
		employment.setWearer(wearer);
		return employment;
	}

	private long cancelledWorkOrderStatusID() throws ServerArchipelException {
		// Looked up on every call, for the session's locale.
		return appServerCache.getStatusID("WO", "40", getSession().getLocale());
	}

	Date validateDate(long date) throws RestWebServicesException {
		// Callers treat a null result either as a missing required date (ABS004) or leave it
		// unchecked by validatePeriod.
		return restServicesCommonMethods.validateDate(date);
	}

	static void validatePeriod(Date dateActive, Date dateInactive) throws RestPreconditionFailedException {
		// A null on either side passes, and so do equal dates. An active date of day 10 with an
		// inactive date of day 9 gives ABS004.
		if (dateActive != null && dateInactive != null && dateInactive.before(dateActive)) {
			throw new RestPreconditionFailedException("ABS004");
		}
	}

	/**
	 * The ID of the row of the table with the code; ABS002 when there is none.
	 */
	private static long findID(String table, String code) throws RestPreconditionFailedException {
		try {
			// For "WEARERFUNCTION", the lookup is by column CODE and returns WEARERFUNCTION_ID; a
			// failed lookup gives ABS002.
			return HelperService.getIDByCode(table, "CODE", table + "_ID", code);
		} catch (ServerArchipelException e) {
			throw new RestPreconditionFailedException("ABS002");
		}
	}

	private static String truncate(String text, int maxLength) {
		// A null passes through unchanged, and text within the limit is kept whole: "abcdef" with
		// a limit of 4 gives "abcd".
		return text != null && text.length() > maxLength ? text.substring(0, maxLength) : text;
	}

	private static WearerInfoRequestDTO wearerInfo(Wearer wearer) {
		// A filter on customer and wearer number alone, used to read one wearer back after it is
		// stored.
		WearerInfoRequestDTO info = new WearerInfoRequestDTO();
		info.setCustomerNumber(wearer.getCustomer().getNumber());
		info.setWearerNumber(wearer.getWearerNumber());
		return info;
	}

	private static PaginationRequestParamDTO firstPage() {
		// Paging parameters for reading the stored wearer back; only the first entry is then used.
		return new PaginationRequestParamDTO(0L, java.sql.Timestamp.valueOf("1970-01-01 01:00:00"), 1);
	}

	private static <T> T first(PaginableList<T> list) throws RestPreconditionFailedException {
		// A null list, a null resource list and an empty one are all refused with ABS002.
		if (list == null || list.getResourceList() == null || list.getResourceList().isEmpty()) {
			throw new RestPreconditionFailedException("ABS002");
		}
		return list.getResourceList().get(0);
	}

	private static GatewayResponseDTO ok(GatewayResponseDTO response) {
		// Marks the given DTO as successful and returns that same object.
		response.setErrorCode("OK");
		return response;
	}
}
