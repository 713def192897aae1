/*
 * Serves the REST gateway requests on wearer inventories: listing them, adding one, raising or
 * lowering its maximum, replacing its product or size, changing its end date or modifications, and
 * reactivating it. Each request finds the inventory the same way. The wearer comes from the
 * customer and wearer number through WearerService, then the employment by sequence number, then
 * the inventory ID from the IDs of the product, size and finishing method codes. A missing link
 * stops the request with ABS002. Changes to the inventory row go through pdWearerInventory, while
 * details, modifications and the decrease flag are written by pdWearerMaintenanceRest and
 * pdWearerInventoryRest. Each changing request returns its response DTO with error code "OK";
 * refusals are thrown as REST exceptions carrying a code.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.garment.PDWorkOrder;
import obvatia.dal.rest.PDWearerInventoryRest;
import obvatia.dal.rest.PDWearerMaintenanceRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddWearerInventoryResponseDTO;
import obvatia.rest.gateway.dtos.DecreaseWearerInventoryRequestDTO;
import obvatia.rest.gateway.dtos.DecreaseWearerInventoryResponseDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.IncreaseWearerInventoryRequestDTO;
import obvatia.rest.gateway.dtos.IncreaseWearerInventoryResponseDTO;
import obvatia.rest.gateway.dtos.ModificationDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductSizeChangeRequestDTO;
import obvatia.rest.gateway.dtos.ProductSizeChangeResponseDTO;
import obvatia.rest.gateway.dtos.ReactivateWearerInventoryDTO;
import obvatia.rest.gateway.dtos.WearerInventoryDTO;
import obvatia.rest.gateway.dtos.WearerInventoryEndDateRequestDTO;
import obvatia.rest.gateway.dtos.WearerInventoryInfoRequestDTO;
import obvatia.rest.gateway.dtos.WearerInventoryModificationRequestDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The inventories of wearer employments for the REST gateway: a product, size and finishing
 * method with the maximum number of garments the wearer has, from an active date to an inactive
 * date. Inventories are found by wearer, employment sequence number and their product, size and
 * finishing method codes.
 */
@Service
public class WearerInventoryService extends GenericService {

	/**
	 * Runs the list query, the lookups by code, and the decrease-flag and end-date updates that
	 * work on stored rows.
	 */
	private PDWearerInventoryRest pdWearerInventoryRest;
	/**
	 * Finds the IDs of inventories, and writes the details and modifications that the
	 * WearerInventory object does not carry.
	 */
	private PDWearerMaintenanceRest pdWearerMaintenanceRest;
	private PDWearerInventory pdWearerInventory;
	private PDWorkOrder pdWorkOrder;
	/**
	 * Supplies the wearer and employment loading, date conversion, period checks and work order
	 * building that this class shares with WearerService.
	 */
	private WearerService wearerService;

	public PaginableList<WearerInventoryDTO> getWearerInventories(PaginationRequestParamDTO paginationRequestParam, WearerInventoryInfoRequestDTO request)
			throws ServerArchipelException {
		// Passes the request straight to the list query, which does all filtering and paging.
		return pdWearerInventoryRest.getWearerInventoryList(paginationRequestParam, request);
	}

	/**
	 * Adds the inventory to the employment; it must not exist yet (ABS001). It is active from today
	 * until the wearer's end date unless dates are given.
	 */
	public GatewayResponseDTO addWearerInventory(WearerInventoryDTO request) throws RestWebServicesException, ServerArchipelException {
		// Wearer and employment are resolved before any product code, so an unknown customer,
		// wearer or sequence number is reported ahead of a bad code.
		Wearer wearer = wearerService.loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		WearerEmployment employment = wearerService.loadEmployment(wearer, request.getSequenceNumber());
		// The three codes are checked in this order: product, size, finishing method. An empty one
		// gives ABS007 and an unknown one gives ABS002.
		Product product = retrieve(new Product(), request.getProductCode());
		SizeDefinition size = retrieve(new SizeDefinition(), request.getSizeCode());
		FinishingMethod finishingMethod = retrieve(new FinishingMethod(), request.getFinishingMethodCode());
		// The employment together with the product, size and finishing method identifies an
		// inventory, so a positive ID means this combination is already there.
		if (pdWearerMaintenanceRest.getWearerInventoryID(employment.getID(), product.getID(), size.getID(), finishingMethod.getID()) > 0) {
			throw new RestConflictException("ABS001");
		}
		// A date of 0 or less counts as not given. With no dates, the inventory runs from today to
		// the wearer's own end date, so it ends together with the wearer.
		Date dateActive = request.getDateActive() > 0 ? wearerService.validateDate(request.getDateActive()) : Date.valueOf(LocalDate.now());
		Date dateInactive = request.getDateInactive() > 0 ? wearerService.validateDate(request.getDateInactive()) : wearer.getDateInactive();
		// Checked before anything is created, so a period ending before it starts (ABS004) leaves
		// no row behind. Equal dates pass.
		WearerService.validatePeriod(dateActive, dateInactive);
		WearerInventory inventory = new WearerInventory();
		inventory.setWearerEmployment(employment);
		inventory.setProduct(product);
		inventory.setSizeDefinition(size);
		inventory.setFinishingMethod(finishingMethod);
		inventory.setDateActive(dateActive);
		inventory.setDateInActive(dateInactive);
		// A request without a maximum creates the inventory with a maximum of 0.
		inventory.setMaxInventory(request.getMaxInventory() != null ? request.getMaxInventory() : 0);
		pdWearerInventory.create(inventory);
		// Comes after create because it works with the ID read from the inventory once create has
		// run.
		storeDetails(inventory.getID(), request.getEmblemTemplate(), request.getSpecialGrade(), request.getSeasonCode(), request.getChangesPerWeek(),
				request.getRemark(), request.getDispenseCredit(), request.getModifications());
		return ok(new AddWearerInventoryResponseDTO());
	}

	/**
	 * Raises the maximum inventory by the quantity; that many garments flagged to be taken back
	 * (automatic decrease flag) are kept.
	 */
	public GatewayResponseDTO increaseWearerInventory(IncreaseWearerInventoryRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		WearerInventory inventory = loadInventory(request.getCustomerNumber(), request.getWearerNumber(), request.getSequenceNumber(),
				request.getProductCode(), request.getSizeCode(), request.getFinishingMethodCode());
		// Checked after the inventory is loaded, so an unknown inventory reports ABS002 before a
		// bad quantity reports ABS007.
		validateQuantity(request.getQuantity());
		// For example, a maximum of 3 raised by 2 is stored as 5.
		inventory.setMaxInventory(inventory.getMaxInventory() + request.getQuantity());
		pdWearerInventory.store(inventory);
		// Runs after the new maximum is stored and is given the same quantity as the raise.
		pdWearerInventoryRest.updateNonUniqueItemDecreaseFlag(inventory.getID(), request.getQuantity());
		return ok(new IncreaseWearerInventoryResponseDTO());
	}

	/**
	 * Lowers the maximum inventory by the quantity, not below 0 (ABS005); an inventory that drops to
	 * 0 ends on the date inactive (today when none is given).
	 */
	public GatewayResponseDTO decreaseWearerInventory(DecreaseWearerInventoryRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		WearerInventory inventory = loadInventory(request.getCustomerNumber(), request.getWearerNumber(), request.getSequenceNumber(),
				request.getProductCode(), request.getSizeCode(), request.getFinishingMethodCode());
		validateQuantity(request.getQuantity());
		// Lowering by the whole maximum is allowed. With a maximum of 3, a quantity of 3 leaves 0,
		// while 4 is refused.
		if (request.getQuantity() > inventory.getMaxInventory()) {
			throw new RestPreconditionFailedException("ABS005");
		}
		inventory.setMaxInventory(inventory.getMaxInventory() - request.getQuantity());
		// The request's date inactive is used only when the maximum reaches exactly 0; any other
		// decrease keeps the current end date.
		if (inventory.getMaxInventory() == 0) {
			Date dateInactive = request.getDateInactive() > 0 ? wearerService.validateDate(request.getDateInactive()) : Date.valueOf(LocalDate.now());
			// The end date must not fall before the inventory's active date (ABS004). The check
			// runs before store, so a refused decrease changes nothing.
			WearerService.validatePeriod(inventory.getDateActive(), dateInactive);
			inventory.setDateInActive(dateInactive);
		}
		pdWearerInventory.store(inventory);
		return ok(new DecreaseWearerInventoryResponseDTO());
	}

	/**
	 * Replaces the product and/or size of the inventory from the active date on: the old inventory
	 * ends the day before, a new one starts with the same (or the requested) maximum, and a work
	 * order delivers the garments of the new product and size.
	 */
	public GatewayResponseDTO productSizeChange(ProductSizeChangeRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		Wearer wearer = wearerService.loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		// The request carries the sequence number as a wider type, and it is narrowed to int for
		// the lookup.
		WearerEmployment employment = wearerService.loadEmployment(wearer, (int) request.getSequenceNumber());
		WearerInventory inventory = loadInventory(employment, request.getProductCode(), request.getSizeCode(), request.getFinishingMethodCode());
		// An empty new code keeps the current product or size. When both are empty, the IDs match
		// below and the request is refused with ABS007.
		Product newProduct = ABSStringUtils.isEmpty(request.getNewProductCode()) ? inventory.getProduct() : retrieve(new Product(), request.getNewProductCode());
		SizeDefinition newSize = ABSStringUtils.isEmpty(request.getNewSizeCode()) ? inventory.getSizeDefinition()
				: retrieve(new SizeDefinition(), request.getNewSizeCode());
		if (newProduct.getID() == inventory.getProduct().getID() && newSize.getID() == inventory.getSizeDefinition().getID()) {
			throw new RestBadRequestException("ABS007");
		}
		// The target combination keeps the old finishing method, and it must not already exist on
		// the employment.
		if (pdWearerMaintenanceRest.getWearerInventoryID(employment.getID(), newProduct.getID(), newSize.getID(), inventory.getFinishingMethod().getID()) > 0) {
			throw new RestConflictException("ABS001");
		}
		Date dateActive = request.getDateActive() > 0 ? wearerService.validateDate(request.getDateActive()) : Date.valueOf(LocalDate.now());
		// The new start must be strictly after the old start and not after the old end. For an
		// inventory running from day 10 to day 20, day 10 and day 21 are refused, while days 11 to
		// 20 are accepted.
		if (!dateActive.after(inventory.getDateActive()) || dateActive.after(inventory.getDateInActive())) {
			throw new RestPreconditionFailedException("ABS004");
		}
		// Without a requested maximum, the new inventory takes over the old one's maximum.
		int maxInventory = request.getMaxInventory() != null ? request.getMaxInventory() : inventory.getMaxInventory();
		// The work order is built, and its delivery source, remark and reference are validated,
		// before any inventory is stored. Invalid work order data therefore changes nothing.
		WorkOrder workOrder = wearerService.newWorkOrder(wearer, employment, request.getWoReferenceNumber(), request.getWoReasonCode(),
				request.getWoDeliverFrom(), request.isWoCustomerOwned(), request.getWoRemark());
		WearerInventory newInventory = new WearerInventory();
		newInventory.setWearerEmployment(employment);
		newInventory.setProduct(newProduct);
		newInventory.setSizeDefinition(newSize);
		newInventory.setFinishingMethod(inventory.getFinishingMethod());
		newInventory.setDateActive(dateActive);
		// The replacement ends when the old inventory would have ended.
		newInventory.setDateInActive(inventory.getDateInActive());
		newInventory.setMaxInventory(maxInventory);
		// The old inventory ends the day before the new start. A start of day 11 ends it on day
		// 10, which the check above keeps on or after its own start.
		inventory.setDateInActive(Date.valueOf(dateActive.toLocalDate().minusDays(1)));
		pdWearerInventory.store(inventory);
		// Created after the old row is stored. storeDetails below needs the ID read from the new
		// inventory after create.
		pdWearerInventory.create(newInventory);
		storeDetails(newInventory.getID(), request.getEmblemTemplate(), request.getSpecialGrade(), request.getSeasonCode(), request.getChangesPerWeek(),
				request.getRemark(), request.getDispenseCredit(), request.getModifications());
		// With a maximum of 0, the work order built above is never created.
		if (maxInventory > 0) {
			wearerService.addWorkOrderLine(workOrder, newProduct, newSize, inventory.getFinishingMethod(), maxInventory);
			pdWorkOrder.create(workOrder);
		}
		return ok(new ProductSizeChangeResponseDTO());
	}

	/**
	 * Gives the inventory a new end date, not before its active date (ABS004).
	 */
	public GatewayResponseDTO wearerInventoryEndDateChange(WearerInventoryEndDateRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		WearerInventory inventory = loadInventory(request.getCustomerNumber(), request.getWearerNumber(), request.getSequenceNumber(),
				request.getProductCode(), request.getSizeCode(), request.getFinishingMethodCode());
		// The end date is required here: a null result from the conversion is refused with ABS004.
		Date dateInactive = wearerService.validateDate(request.getDateInactive());
		if (dateInactive == null) {
			throw new RestBadRequestException("ABS004");
		}
		// An end date equal to the active date passes; an earlier one gives ABS004.
		WearerService.validatePeriod(inventory.getDateActive(), dateInactive);
		inventory.setDateInActive(dateInactive);
		pdWearerInventory.store(inventory);
		return ok(new GatewayResponseDTO());
	}

	/**
	 * Gives the inventory the modifications of the request instead of its current ones.
	 */
	public GatewayResponseDTO wearerInventoryModificationChange(WearerInventoryModificationRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {
		WearerInventory inventory = loadInventory(request.getCustomerNumber(), request.getWearerNumber(), request.getSequenceNumber(),
				request.getProductCode(), request.getSizeCode(), request.getFinishingMethodCode());
		// A request without modifications passes an empty list, so the replacement receives no
		// modifications at all.
		pdWearerMaintenanceRest.replaceWearerInventoryModifications(inventory.getID(),
				modificationIDs(request.getModifications() != null ? request.getModifications() : new ArrayList<>()));
		return ok(new GatewayResponseDTO());
	}

	/**
	 * Makes the ended inventory active again until the wearer's end date; the wearer must be active
	 * (ABS005).
	 */
	public GatewayResponseDTO reactivateWearerInventory(ReactivateWearerInventoryDTO request) throws RestWebServicesException, ServerArchipelException {
		Wearer wearer = wearerService.loadWearer(request.getCustomerNumber(), request.getWearerNumber());
		WearerEmployment employment = wearerService.loadEmployment(wearer, request.getSequenceNumber());
		WearerInventory inventory = loadInventory(employment, request.getProductCode(), request.getSizeCode(), request.getFinishingMethodCode());
		// Two cases are refused with ABS005. The first is a wearer whose end date lies before
		// today. The second is an inventory whose end is not before the wearer's end, so it
		// already runs as long as the wearer. For a wearer ending day 30, with today day 12, an
		// inventory that ended day 15 is moved to day 30.
		Date today = Date.valueOf(LocalDate.now());
		if (wearer.getDateInactive().before(today) || !inventory.getDateInActive().before(wearer.getDateInactive())) {
			throw new RestPreconditionFailedException("ABS005");
		}
		inventory.setDateInActive(wearer.getDateInactive());
		pdWearerInventory.store(inventory);
		return ok(new GatewayResponseDTO());
	}

	private WearerInventory loadInventory(long customerNumber, long wearerNumber, long sequenceNumber, String productCode, String sizeCode,
			String finishingMethodCode) throws RestWebServicesException, ServerArchipelException {
		Wearer wearer = wearerService.loadWearer(customerNumber, wearerNumber);
		// The sequence number is narrowed to int before the employment lookup.
		return loadInventory(wearerService.loadEmployment(wearer, (int) sequenceNumber), productCode, sizeCode, finishingMethodCode);
	}

	/**
	 * The inventory of the product, size and finishing method of the employment, loaded; ABS002 when
	 * there is none.
	 */
	private WearerInventory loadInventory(WearerEmployment employment, String productCode, String sizeCode, String finishingMethodCode)
			throws RestWebServicesException, ServerArchipelException {
		// Each code is resolved through retrieve, so an empty code gives ABS007 and an unknown one
		// gives ABS002 before the inventory lookup runs.
		long inventoryID = pdWearerMaintenanceRest.getWearerInventoryID(employment.getID(), retrieve(new Product(), productCode).getID(),
				retrieve(new SizeDefinition(), sizeCode).getID(), retrieve(new FinishingMethod(), finishingMethodCode).getID());
		if (inventoryID <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		WearerInventory inventory = new WearerInventory();
		inventory.setID(inventoryID);
		pdWearerInventory.loadInfo(inventory);
		// Set after loadInfo, so the inventory refers to the employment the caller already loaded.
		inventory.setWearerEmployment(employment);
		return inventory;
	}

	/**
	 * The product, size or finishing method with the code (only its ID is set); ABS007 without a
	 * code, ABS002 when it does not exist.
	 */
	private <T extends obvatia.bl.PersistentObject> T retrieve(T po, String code) throws RestWebServicesException, ServerArchipelException {
		if (ABSStringUtils.isEmpty(code)) {
			throw new RestBadRequestException("ABS007");
		}
		try {
			// Any lookup failure is turned into ABS002. The object passed in is filled in place
			// and returned.
			pdWearerInventoryRest.retrieveObjectByCode(po, code, false, false);
		} catch (ServerArchipelException e) {
			throw new RestPreconditionFailedException("ABS002");
		}
		return po;
	}

	/**
	 * Stores the emblem template, special grade, season, changes per week, remark, dispense credit
	 * and modifications of the inventory (by code; what is not given stays as it is).
	 */
	private void storeDetails(long inventoryID, String emblemTemplateCode, String specialGradeCode, String seasonCode, Integer changesPerWeek, String remark,
			Integer dispenseCredit, List<ModificationDTO> modifications) throws RestWebServicesException, ServerArchipelException {
		// Empty codes become null IDs through findID. The remark is cut to 80 characters, so a
		// 95-character remark keeps its first 80.
		pdWearerMaintenanceRest.updateWearerInventoryDetails(inventoryID, findID("EMBLEMTEMPLATE", emblemTemplateCode),
				findID("QUALITYGRADE", specialGradeCode), findID("SEASON", seasonCode), changesPerWeek,
				remark != null && remark.length() > 80 ? remark.substring(0, 80) : remark, dispenseCredit);
		// A null list leaves the modifications alone. An empty list is still passed on to the
		// replacement.
		if (modifications != null) {
			pdWearerMaintenanceRest.replaceWearerInventoryModifications(inventoryID, modificationIDs(modifications));
		}
	}

	private List<Long> modificationIDs(List<ModificationDTO> modifications) throws RestWebServicesException {
		List<Long> ids = new ArrayList<>();
		for (ModificationDTO modification : modifications) {
			// Each entry needs a code (PRD122). IDs keep the request's order, and duplicates are
			// not removed.
			if (ABSStringUtils.isEmpty(modification.getModificationCode())) {
				throw new RestBadRequestException("PRD122");
			}
			ids.add(findID("MODIFICATION", modification.getModificationCode()));
		}
		return ids;
	}

	/**
	 * The ID of the row of the table with the code; null without a code, ABS002 when it does not
	 * exist.
	 */
	private static Long findID(String table, String code) throws RestPreconditionFailedException {
		if (ABSStringUtils.isEmpty(code)) {
			return null;
		}
		try {
			// The column names are built from the table name: for "SEASON", the lookup is by
			// column CODE and returns SEASON_ID.
			return HelperService.getIDByCode(table, "CODE", table + "_ID", code);
		} catch (ServerArchipelException e) {
			throw new RestPreconditionFailedException("ABS002");
		}
	}

	private static void validateQuantity(int quantity) throws RestBadRequestException {
		// Zero and negative quantities are refused.
		if (quantity <= 0) {
			throw new RestBadRequestException("ABS007");
		}
	}

	private static GatewayResponseDTO ok(GatewayResponseDTO response) {
		// Marks the given DTO as successful and returns that same object.
		response.setErrorCode("OK");
		return response;
	}
}
