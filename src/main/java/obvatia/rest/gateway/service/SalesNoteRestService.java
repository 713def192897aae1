/*
 * Turns an add-sales-note request into a WorkOrder with lines, emblems and modifications, checking
 * each part against reference data and system settings before one create call. addSalesNote
 * validates the header, resolves its referenced records, dates, route and priority, and derives
 * status and delivery options. Each line DTO then goes through processAndValidateSalesNoteLine,
 * which resolves product, size, finishing method and grade, fills a missing price, and adds
 * template emblems, modifications and requested emblems. All lines share the invoice business unit
 * that the first line sets. Any failed check throws a REST exception with an error code, so
 * pdWorkOrder.create runs only after every line is built.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderLineModification;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.customer.PDCustomerActivities;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.PDEmblemTemplateLine;
import obvatia.dal.garment.PDOrderPriority;
import obvatia.dal.garment.PDQualityGrade;
import obvatia.dal.garment.PDStockRoom;
import obvatia.dal.garment.PDWorkOrder;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDPlantDepartment;
import obvatia.dal.product.PDModification;
import obvatia.dal.product.PDModificationGroup;
import obvatia.dal.product.PDProductFinishingMethod;
import obvatia.dal.product.PDProductGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddSalesNoteRequestDTO;
import obvatia.rest.gateway.dtos.AddSalesNoteResponseDTO;
import obvatia.rest.gateway.dtos.EmblemDTO;
import obvatia.rest.gateway.dtos.ModificationDTO;
import obvatia.rest.gateway.dtos.SalesNoteDTO;
import obvatia.rest.gateway.dtos.SalesNoteLineDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Spring service; getSession(), used here for locale, current plant and user ID, is inherited from
 * GenericService since this class does not define it.
 */
@Service
public class SalesNoteRestService extends GenericService {

	/**
	 * Data-access objects for lookups, existence checks and the final pdWorkOrder.create; each is
	 * dereferenced without a null check, so all must be set before addSalesNote runs.
	 */
	private PDStockRoom pdStockRoom;
	private PDOrderPriority pdOrderPriority;
	private PDPlantDepartment pdPlantDepartment;
	private PDProductGroup pdProductGroup;
	private PDCustomerActivities pdCustomerActivities;
	private PDProductFinishingMethod pdProductFinishingMethod;
	private PDQualityGrade pdQualityGrade;
	private PDEmblemTemplateLine pdEmblemTemplateLine;
	private PDModification pdModification;
	private PDBusinessUnit pdBusinessUnit;
	private PDModificationGroup pdModificationGroup;
	private PDWorkOrder pdWorkOrder;
	/**
	 * Supplies the SALESNOTERESERVATION, SALESNOTEDIRECTINVOICE, EXTENDEDREMARKSALESNOTE and
	 * EMBLEMSONSALESNOTE settings and the embroidery-lettering module flag.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	/**
	 * Shared helper that resolves request codes and numbers into entities and validates dates and
	 * employees.
	 */
	private RestServicesCommonMethods servicesUtils;
	/**
	 * Maps status codes to status IDs for the session locale.
	 */
	private AppServerCache appServerCache;

	/**
	 * Validates the request, builds the header and all lines, persists them, and answers with
	 * error code OK plus the ID and number read from the work order.
	 */
	public AddSalesNoteResponseDTO addSalesNote(AddSalesNoteRequestDTO request)
			throws ServerArchipelException, RestWebServicesException {
		AddSalesNoteResponseDTO response;
		// Header checks run first because later lookups and date comparisons dereference the
		// fields the mandatory check guarantees.
		validateMandatoryFieldsForSalesNoteHeader(request);
		validateValuesSalesNoteHeader(request);

		StockRoom stockRoom = servicesUtils.retrieveStockRoomFromRequest(request.getStockroomCode());
		BusinessUnit businessUnit = servicesUtils.retrieveBusinessUnitFromRequest(request.getCreationBusinessUnitCode(),
				true);
		// The stock room must be serviced by the creating business unit, otherwise SAL023.
		if (!pdStockRoom.isBUServicingStockroom(stockRoom.getID(), businessUnit.getID())) {
			throw new RestPreconditionFailedException("SAL023");
		}
		Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
		// The business unit must also serve the customer, otherwise CUS0010.
		if (!pdBusinessUnit.isBusinessUnitForCustomer(businessUnit.getID(), customer.getID())) {
			throw new RestPreconditionFailedException("CUS0010");
		}
		// The department is looked up within the customer and the distribution point within that
		// department, so these lookups must stay in this order.
		Department department = servicesUtils.retrieveDepartmentFromRequest(request.getDepartmentNumber(),
				customer.getID());

		DistributionPoint distributionPoint = servicesUtils.retrieveDistributionPointFromRequest(
				request.getConsumptionPointNumber(), department.getID());

		ReasonCode reasonCode = servicesUtils.retrieveReasonCodeFromRequest(request.getReasonCode(), 9);
		Employee employee = null;
		// The header sales employee is optional and is checked against the business unit's plant,
		// while line employees use the session's current plant.
		if (request.getSalesEmployeeNumber() != null) {
			employee = servicesUtils.validateEmployee(request.getSalesEmployeeNumber(), businessUnit.getPlant().getID(),
					true);
		}
		// Today is taken as a java.sql.Date without time. An order date after today fails with
		// WOR012 and a delivery date before today fails with WOR013; today itself passes both.
		Date currentDate = Date.valueOf(LocalDate.now());
		Date orderDate = servicesUtils.validateDate(request.getOrderDate());
		if (ABSDateUtils.compareSQLDates(orderDate, currentDate) > 0) {
			throw new RestPreconditionFailedException("WOR012");
		}
		Date requestedDeliveryDate = servicesUtils.validateDate(request.getRequestedDeliveryDate());
		if (ABSDateUtils.compareSQLDates(currentDate, requestedDeliveryDate) > 0) {
			throw new RestPreconditionFailedException("WOR013");
		}
		// The customer must be active on the delivery date: dateActive on or before it and
		// dateInactive strictly after it, so a customer whose dateInactive equals the delivery
		// date is rejected.
		if (ABSDateUtils.compareSQLDates(customer.getDateInactive(), requestedDeliveryDate) <= 0
				|| ABSDateUtils.compareSQLDates(customer.getDateActive(), requestedDeliveryDate) > 0) {
			// Customer inactive at requestedDeliveryDate :
			throw new RestPreconditionFailedException("CUS009");
		}
		Route route = null;
		// Route is optional; when given it is resolved for the business unit's plant and the
		// weekday of the requested delivery date.
		if (request.getRouteNumber() != null) {
			route = servicesUtils.retrieveRouteFromRequest(request.getRouteNumber(), true,
					businessUnit.getPlant().getID(), ABSDateUtils.getABSDayOfWeek(requestedDeliveryDate));
		}

		OrderPriority orderPriority;
		// An explicit priority code must resolve; without one the default work-order priority is
		// used, and a null result either way ends with SAL006.
		if (!ABSStringUtils.isEmpty(request.getPriorityCode())) {
			orderPriority = servicesUtils.retrieveOrderPriorityFromRequest(request.getPriorityCode(),
					OrderPriority.OrderType.WORKORDER, true);
		} else {
			orderPriority = pdOrderPriority.getDefaultPriority(OrderPriority.OrderType.WORKORDER, false);

		}
		if (orderPriority == null) {
			throw new RestPreconditionFailedException("SAL006");
		}

		// set value for delivered from
		int ssSALESNOTERESERVATION = systemSettingsAndModulesMgr.getIntSettingValue("SALESNOTERESERVATION");
		// SALESNOTERESERVATION is the default for deliverFrom; a request value outside 0 to 2 is
		// rejected with WOR001 before it can replace that default.
		int deliverFrom = ssSALESNOTERESERVATION;
		if (request.getDeliverFrom() != null
				&& (request.getDeliverFrom() < 0
						|| request.getDeliverFrom() > 2)) {
			throw new RestPreconditionFailedException("WOR001");
		}
		// if delivered from is given in request, ignore previous settings
		if (request.getDeliverFrom() != null) {
			deliverFrom = request.getDeliverFrom();
		}
		// set value for direct invoice
		boolean settingSalesNoteDirectInvoice = systemSettingsAndModulesMgr
				.getBooleanSettingValue("SALESNOTEDIRECTINVOICE");
		// Request values override defaults: directInvoice falls back to the SALESNOTEDIRECTINVOICE
		// setting, allowPhasedDelivery to the customer's phased-delivery flag being 1.
		boolean directInvoice;
		if (request.getDirectInvoice() != null) {
			directInvoice = request.getDirectInvoice();
		} else {
			directInvoice = settingSalesNoteDirectInvoice;
		}
		// set value for allow phased delivery
		boolean allowPhasedDelivery;
		if (request.getAllowPhasedDelivery() != null) {
			allowPhasedDelivery = request.getAllowPhasedDelivery();
		} else {
			allowPhasedDelivery = customer.getPhasedDeliverySalesNotes() == 1;
		}

		// Two candidate statuses, resolved from the cache by status code for the session locale.
		Status statusNew = new Status(appServerCache.getStatusID("WO", "10", getSession().getLocale()));
		Status statusWaitingForApproval = new Status(appServerCache.getStatusID("WO", "05", getSession().getLocale()));
		WorkOrder workOrder = new WorkOrder();
		// Status follows deliverFrom: 1 or 2 give the new status and 0 gives waiting for approval,
		// e.g. no request value with setting 2 yields new and deliverFrom 2. A negative value can
		// only come from the setting, since request values are limited to 0 to 2, and is stored as
		// 0.
		if (deliverFrom < 0) {
			if (ssSALESNOTERESERVATION == 0) {
				workOrder.setStatus(statusNew);
			} else {
				workOrder.setStatus(statusWaitingForApproval);
			}
			workOrder.setDeliverFrom(0);
		} else {
			switch (deliverFrom) {
			case 1:
			case 2:
				workOrder.setStatus(statusNew);
				break;
			default:
				workOrder.setStatus(statusWaitingForApproval);
				break;
			}
			workOrder.setDeliverFrom(deliverFrom);
		}

		workOrder.setReferenceNumber(request.getReferenceNumber());
		workOrder.setBusinessUnit(businessUnit);
		// The invoice business unit starts null so that validateProduct on the first line sets it
		// and checks later lines against it; this must stay before the line loop.
		workOrder.setInvoiceBusinessUnit(null);
		workOrder.setWorkOrderNumber(-999);
		workOrder.setProcessingStockRoom(stockRoom);
		workOrder.setCustomer(customer);
		workOrder.setReasonCode(reasonCode);
		workOrder.setWearerEmployment(null);
		workOrder.setDistributionPoint(distributionPoint);
		workOrder.setNeededDate(requestedDeliveryDate);
		workOrder.setRequestDate(orderDate);
		workOrder.setEntryDate(currentDate);
		workOrder.setExpectedCompleteDate(ABSDateUtils.getABSMaxDate());
		workOrder.setCompletionDate(ABSDateUtils.getABSMaxDate());
		workOrder.setRoute(route);
		workOrder.setOrigin(6);

		// applying order : customer, department, plant
		PlantDepartment plantDepartment = customer.getPlantDepartment();
		if (plantDepartment == null) {
			plantDepartment = department.getPlantDepartment();
		}
		if (plantDepartment == null) {
			// The last fallback uses the session's current plant, not the business unit's plant.
			plantDepartment = pdPlantDepartment.getDefaultPlantDepartment(getSession().getCurrentPlantID());
		}

		workOrder.setPlantDepartment(plantDepartment);
		workOrder.setSalesEmployee1(employee);
		// Both the system user and the creation user are the session's user profile.
		workOrder.setSystemUserID(getSession().getSysUserProfile().getID());
		workOrder.setCreationUserID(getSession().getSysUserProfile().getID());

		workOrder.setCustomerOwned(false);
		workOrder.setBillToCustomerRelated(false);
		workOrder.setDirectInvoice(directInvoice);
		workOrder.setAllowPhasedDelivery(allowPhasedDelivery);
		workOrder.setRemark(request.getRemark());
		workOrder.setOrderPriority(orderPriority);
		workOrder.setFixedStockRoom(false);
		workOrder.setBlockedForInvoicing(false);
		workOrder.setOffer(false);
		workOrder.setAllowPartialInvoicing(false);
		workOrder.setPickListPrinted(false);
		workOrder.setEmblemPickListPrinted(false);
		workOrder.setLabelsPrinted(false);
		workOrder.setAddedToItemPickingPool(0);

		// Lines are added in request order; an exception from any line leaves the loop before
		// pdWorkOrder.create, so a rejected request never reaches create.
		workOrder.setAllWorkOrderLines(new ArrayList<>());
		for (SalesNoteLineDTO workOrderLineDTO : request.getWorkOrderLines()) {
			workOrder.getAllWorkOrderLines().add(processAndValidateSalesNoteLine(workOrder, workOrderLineDTO));
		}
		pdWorkOrder.create(workOrder);
		response = new AddSalesNoteResponseDTO();
		response.setErrorCode("OK");
		// ID and sales note number are read from the work order after create rather than from
		// request values.
		response.setWorkOrderID(workOrder.getID());
		response.setSalesNoteNumber(workOrder.getWorkOrderNumber());
		return response;

	}

	/**
	 * Rejects a missing required header field with a bad-request code; the customer number must be
	 * positive and at least one line must be present.
	 */
	private void validateMandatoryFieldsForSalesNoteHeader(AddSalesNoteRequestDTO request)
			throws RestBadRequestException {
		if (request.getCustomerNumber() <= 0) {
			throw new RestBadRequestException("WRR064");
		}
		if (ABSStringUtils.isEmpty(request.getStockroomCode())) {
			throw new RestBadRequestException("WOR002");
		}
		if (request.getDepartmentNumber() == null) {
			throw new RestBadRequestException("WOR003");
		}
		if (request.getConsumptionPointNumber() == null) {
			throw new RestBadRequestException("WOR004");
		}
		if (ABSStringUtils.isEmpty(request.getCreationBusinessUnitCode())) {
			throw new RestBadRequestException("WOR005");
		}
		if (ABSStringUtils.isEmpty(request.getReasonCode())) {
			throw new RestBadRequestException("WOR006");
		}
		if (request.getOrderDate() == null) {
			throw new RestBadRequestException("WOR007");
		}
		if (request.getRequestedDeliveryDate() == null) {
			throw new RestBadRequestException("WOR008");
		}
		if (request.getWorkOrderLines() == null || request.getWorkOrderLines().isEmpty()) {
			throw new RestBadRequestException("PRD123");
		}
	}

	/**
	 * Reference number at most 30 characters; remark at most 80 when EXTENDEDREMARKSALESNOTE is 0
	 * and at most 1000 when it is 1, with no remark limit for other setting values. It accepts the
	 * add request, so that request type is a SalesNoteDTO.
	 */
	private void validateValuesSalesNoteHeader(SalesNoteDTO request)
			throws RestBadRequestException, ServerArchipelException {
		if (!ABSStringUtils.isEmpty(request.getReferenceNumber()) && request.getReferenceNumber().length() > 30) {
			throw new RestBadRequestException("WOR011");
		}
		if (request.getRemark() != null) {
			int extenderRemarkSalesNote = systemSettingsAndModulesMgr
					.getIntSettingValue("EXTENDEDREMARKSALESNOTE");
			if (extenderRemarkSalesNote == 0 && request.getRemark().length() > 80) {
				throw new RestBadRequestException("WOR009");
			} else if (extenderRemarkSalesNote == 1 && request.getRemark().length() > 1000) {
				throw new RestBadRequestException("WOR010");
			}
		}

	}

	/**
	 * Builds one unsaved line: validation, lookups and price first, then the line itself with
	 * emblems copied from its template, the requested modifications and the requested emblems, so
	 * template emblems come before request emblems in getAllEmblems.
	 */
	private WorkOrderLine processAndValidateSalesNoteLine(WorkOrder wo, SalesNoteLineDTO workOrderLineDTO)
			throws ServerArchipelException, RestPreconditionFailedException, RestBadRequestException {
		// Mandatory checks precede value checks because validateValuesSalesNoteLine unboxes the
		// quantity.
		validateMandatoryFieldsForSalesNoteLine(workOrderLineDTO);
		validateValuesSalesNoteLine(workOrderLineDTO);
		// validateProduct may set the work order's invoice business unit as a side effect.
		Product product = validateProduct(wo, workOrderLineDTO.getProductCode());
		SizeDefinition sizeDefinition = servicesUtils.retrieveSizeDefinitionFromRequest(workOrderLineDTO.getSizeCode(),
				true, true, product.getID());
		FinishingMethod finishingMethod = validateFinishingMethod(workOrderLineDTO, product);
		QualityGrade qualityGrade = validateQualityGrade(workOrderLineDTO, product);
		// Any value other than Y, case-insensitively, means false; the value check already limited
		// it to Y or N.
		boolean codeUniquely = "Y".equalsIgnoreCase(workOrderLineDTO.getCodeUniquely());
		Double salesPrice = workOrderLineDTO.getSalesPrice();
		GenericPrice price = null;

		// calculate the price if is not given in request
		int salesPriceOrigin = 0;
		// With no price sent, a price is looked up for the customer, product, size and finishing
		// method on today's date. If found, the origin is 2 for a priority-1 price and 1
		// otherwise; if not, the line stores price 0 with origin 0.
		if (salesPrice == null) {
			ProductListPerCustomer plpc = new ProductListPerCustomer();
			plpc.setBillingMethod(1);
			plpc.setCustomer(wo.getCustomer());
			plpc.setProduct(product);
			plpc.setSizeDefinition(sizeDefinition);
			plpc.setFinishingMethod(finishingMethod);
			price = Main.getBean(PricesPDHelper.class).findPrice(4, plpc,
					Date.valueOf(LocalDate.now()), false);
			if (price != null) {
				salesPriceOrigin = price.getPriority() == 1 ? 2 : 1;
				salesPrice = price.getPrice();
			}
		}

		// validate sales employee
		Employee salesEmployee = validateSalesEmployee(workOrderLineDTO);

		// validate emblem template if found in request
		EmblemTemplate emblemTemplate = validateEmblemTemplate(wo, workOrderLineDTO, product);
		WorkOrderLine workOrderLine = new WorkOrderLine();
		workOrderLine.setWorkOrder(wo);
		workOrderLine.setDbFlag('I');
		// The reason code is copied from the header, so header and lines always share it.
		workOrderLine.setReasonCode(wo.getReasonCode());
		workOrderLine.setProduct(product);
		workOrderLine.setSizeDefinition(sizeDefinition);
		workOrderLine.setFinishingMethod(finishingMethod);
		workOrderLine.setRequestedGrade(qualityGrade);
		workOrderLine.setCodeUniquely(codeUniquely);
		workOrderLine.setQuantityOrdered(workOrderLineDTO.getQuantity());
		workOrderLine.setSalesPrice(salesPrice != null ? salesPrice : 0);
		workOrderLine.setSalesPriceOrigin(salesPriceOrigin);
		workOrderLine.setManualPriceChange(0);
		// A missing discount becomes 0.
		workOrderLine.setDiscount(
				workOrderLineDTO.getDiscountPercentage() == null ? 0 : workOrderLineDTO.getDiscountPercentage());
		workOrderLine.setInstructions(workOrderLineDTO.getInstructions());
		workOrderLine.setEmblemTemplate(emblemTemplate);
		workOrderLine.setSalesEmployee1(salesEmployee);
		workOrderLine.setSystemUserID(getSession().getSysUserProfile().getID());

		workOrderLine.setAllEmblems(new ArrayList<>());
		// Template emblems request quantity per garment times the line quantity, e.g. 2 per
		// garment on 15 garments gives 30, and start with nothing issued.
		if (emblemTemplate != null) {
			List<EmblemTemplateLine> emblemsForTemplate = pdEmblemTemplateLine.loadAll(emblemTemplate.getID());
			if (emblemsForTemplate != null) {
				WorkOrderLineEmblem wole = null;
				for (EmblemTemplateLine etl : emblemsForTemplate) {
					wole = new WorkOrderLineEmblem();
					wole.setWorkOrderLine(workOrderLine);
					wole.setDbFlag('I');
					wole.setEmblemTemplateLine(etl);
					wole.setProduct(null);
					wole.setSizeDefinition(null);
					wole.setAttachmentBy(etl.getAttachmentBy());
					wole.setQtyRequested(etl.getQtyPerGarment() * workOrderLine.getQuantityOrdered());
					wole.setQtyIssued(0);
					wole.setPlacement(etl.getPlacement());
					wole.setEmbroideryLettering(etl.isEmbroideryLettering());
					// Lettering text is copied only for lettering lines with emblem type 1; every
					// other template line gets null lettering lines.
					if (etl.isEmbroideryLettering() && etl.getEmblemType() == 1) {
						wole.setEmbroideryLetteringLine1(etl.getEmbroideryLetteringLine1());
						wole.setEmbroideryLetteringLine2(etl.getEmbroideryLetteringLine2());
						wole.setEmbroideryLetteringLine3(etl.getEmbroideryLetteringLine3());
					} else {
						wole.setEmbroideryLetteringLine1(null);
						wole.setEmbroideryLetteringLine2(null);
						wole.setEmbroideryLetteringLine3(null);
					}
					workOrderLine.getAllEmblems().add(wole);
				}
			}
		}

		workOrderLine.setAllWorkOrderLineModification(new ArrayList<>());
		List<ModificationDTO> modifications = workOrderLineDTO.getModifications();
		WorkOrderLineModification wolm = null;
		// Modifications are optional; the value check allowed at most three.
		if (modifications != null) {
			for (ModificationDTO modificationDTO : modifications) {
				wolm = processAndValidateSalesNoteLineModification(workOrderLine, modificationDTO);
				if (wolm != null) {
					workOrderLine.getAllWorkOrderLineModification().add(wolm);
				}
			}
		}
		List<EmblemDTO> emblems = workOrderLineDTO.getEmblems();
		WorkOrderLineEmblem workOrderLineEmblem = null;
		// Request emblems are appended after the template emblems; each must pass the emblem
		// checks or the whole request fails.
		if (emblems != null) {
			for (EmblemDTO emblem : emblems) {
				workOrderLineEmblem = processAndValidateSalesNoteLineEmblem(workOrderLine, emblem);
				workOrderLine.getAllEmblems().add(workOrderLineEmblem);
			}
		}
		return workOrderLine;
	}

	/**
	 * Product, size, finishing method, code-uniquely flag and quantity are required; strings are
	 * checked with ABSStringUtils.isEmpty and quantity by null.
	 */
	private void validateMandatoryFieldsForSalesNoteLine(SalesNoteLineDTO request) throws RestBadRequestException {
		if (ABSStringUtils.isEmpty(request.getProductCode())) {
			throw new RestBadRequestException("PRD114");
		}
		if (ABSStringUtils.isEmpty(request.getSizeCode())) {
			throw new RestBadRequestException("PRD115");
		}
		if (ABSStringUtils.isEmpty(request.getFinishingMethodCode())) {
			throw new RestBadRequestException("PRD116");
		}
		if (ABSStringUtils.isEmpty(request.getCodeUniquely())) {
			throw new RestBadRequestException("PRD117");
		}
		if (request.getQuantity() == null) {
			throw new RestBadRequestException("PRD119");
		}

	}

	/**
	 * Ranges: code-uniquely Y or N in any case, quantity 1 to 999999, price not negative, discount
	 * 0 to 100 inclusive, instructions at most 300 characters, at most 3 modifications. A quantity
	 * of 0 fails with SAL011 while a discount of 100 passes.
	 */
	private void validateValuesSalesNoteLine(SalesNoteLineDTO request)
			throws RestBadRequestException, ServerArchipelException {
		// code uniquely
		if (request.getCodeUniquely() != null && !"Y".equalsIgnoreCase(request.getCodeUniquely())
				&& !"N".equalsIgnoreCase(request.getCodeUniquely())) {
			throw new RestBadRequestException("PRD118");
		}
		// quantity
		if (request.getQuantity() < 1 || request.getQuantity() > 999999) {
			throw new RestBadRequestException("SAL011");
		}
		// sales price
		if (request.getSalesPrice() != null && request.getSalesPrice() < 0) {
			throw new RestBadRequestException("SAL012");
		}
		// discount
		if (request.getDiscountPercentage() != null
				&& (request.getDiscountPercentage() < 0 || request.getDiscountPercentage() > 100)) {
			throw new RestBadRequestException("SAL013");
		}
		// instructions
		if (request.getInstructions() != null && request.getInstructions().length() > 300) {
			throw new RestBadRequestException("PRD120");
		}
		// modifications size
		if (request.getModifications() != null
				&& request.getModifications().size() > 3) {
			throw new RestBadRequestException("PRD124");
		}
	}

	/**
	 * Resolves the product, rejects merchandise type 5, and requires a customer-activity record
	 * for the customer, the product group's activity and the work order's business unit. The first
	 * record's invoice business unit becomes the order's if none is set; a line whose record names
	 * another fails with PNT003, so one sales note invoices through one business unit.
	 */
	private Product validateProduct(WorkOrder wo, String productCode)
			throws RestPreconditionFailedException, ServerArchipelException, RestBadRequestException {
		Product product = servicesUtils.retrieveProductFromRequest(productCode, true, -1);

		if (product.getTypeOfMerchandise() == 5) {
			throw new RestPreconditionFailedException("PRD109");
		}
		// The product's group is reloaded to obtain its activity.
		ProductGroup productGroup = new ProductGroup(product.getProductGroup().getID());
		pdProductGroup.loadInfo(productGroup);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer_id", 1, wo.getCustomer().getID(), 9);
		sc.addCondition("activity_id", 1, productGroup.getActivity().getID(), 9);
		sc.addCondition("processbusinessunit", 1, wo.getBusinessUnit().getID(), 9);
		ArrayList<CustomerActivities> listCa = pdCustomerActivities.getCollection(sc);
		if (listCa != null && !listCa.isEmpty()) {
			long invBUID = listCa.get(0).getInvoiceBusinessUnit().getID();
			if (wo.getInvoiceBusinessUnit() == null) {
				wo.setInvoiceBusinessUnit(new BusinessUnit(invBUID));
			} else if (wo.getInvoiceBusinessUnit().getID() != invBUID) {
				throw new RestPreconditionFailedException("PNT003");
			}
		} else {
			throw new RestPreconditionFailedException("PNT002");
		}

		return product;
	}

	/**
	 * The finishing method must exist for the product, except that products of merchandise type 4
	 * skip this check.
	 */
	private FinishingMethod validateFinishingMethod(SalesNoteLineDTO workOrderLineDTO, Product product)
			throws RestPreconditionFailedException, ServerArchipelException, RestBadRequestException {
		FinishingMethod finishingMethod = servicesUtils
				.retrieveFinishingMethodFromRequest(workOrderLineDTO.getFinishingMethodCode(), true, true);

		if (product.getTypeOfMerchandise() != 4
				&& !pdProductFinishingMethod.existsFinMethodSize(product.getID(), finishingMethod.getID())) {
			throw new RestPreconditionFailedException("PRD113");
		}

		return finishingMethod;
	}

	/**
	 * The grade falls back from the request code to the product's default sales grade, then to the
	 * grade pdQualityGrade returns for high priority.
	 */
	private QualityGrade validateQualityGrade(SalesNoteLineDTO workOrderLineDTO, Product product)
			throws RestPreconditionFailedException, ServerArchipelException {
		QualityGrade qualityGrade;
		if (!ABSStringUtils.isEmpty(workOrderLineDTO.getGradeCode())) {
			qualityGrade = servicesUtils.retrieveQualityGradeFromRequest(workOrderLineDTO.getGradeCode(), true);
		} else {
			qualityGrade = product.getDefaultSalesGrade();
			if (qualityGrade == null) {
				qualityGrade = pdQualityGrade.getQualityGradeForHighPriority(true, false, true);
			}
		}
		return qualityGrade;
	}

	/**
	 * The line sales employee is optional and is checked against the session's current plant.
	 */
	private Employee validateSalesEmployee(SalesNoteLineDTO workOrderLineDTO)
			throws RestPreconditionFailedException, ServerArchipelException {
		Employee salesEmployee = null;
		if (workOrderLineDTO.getSalesEmployee() != null) {
			salesEmployee = servicesUtils.validateEmployee(workOrderLineDTO.getSalesEmployee(),
					getSession().getCurrentPlantID(), true);
		}
		return salesEmployee;
	}

	/**
	 * The emblem template is optional, is refused for products of merchandise type 4, and is
	 * resolved within the order's customer.
	 */
	private EmblemTemplate validateEmblemTemplate(WorkOrder wo, SalesNoteLineDTO workOrderLineDTO, Product product)
			throws RestPreconditionFailedException, ServerArchipelException {
		EmblemTemplate emblemTemplate = null;
		if (workOrderLineDTO.getEmblemTemplateCode() != null) {
			if (product.getTypeOfMerchandise() == 4) {
				throw new RestPreconditionFailedException("SAL014");
			}
			emblemTemplate = servicesUtils.retrieveEmplemTemplate(workOrderLineDTO.getEmblemTemplateCode(),
					wo.getCustomer().getID());
		}
		return emblemTemplate;
	}

	/**
	 * Both codes are required; the modification must belong to the group and the group must be
	 * linked to the line's product, whose sequence number the new modification takes. The line's
	 * product must already be set.
	 */
	private WorkOrderLineModification processAndValidateSalesNoteLineModification(WorkOrderLine wol,
			ModificationDTO modificationDTO) throws ServerArchipelException, RestPreconditionFailedException {

		if (ABSStringUtils.isEmpty(modificationDTO.getModificationGroupCode())) {
			throw new RestPreconditionFailedException("PRD121");
		}
		if (ABSStringUtils.isEmpty(modificationDTO.getModificationCode())) {
			throw new RestPreconditionFailedException("PRD122");
		}

		ModificationGroup modificationGroup = servicesUtils
				.retrieveModificationGroup(modificationDTO.getModificationGroupCode());
		Modification modification = servicesUtils.retrieveModification(modificationDTO.getModificationCode(), true);

		if (!pdModification.existsModificationCodeInModificationGroup(modificationGroup.getID(),
				modification.getID())) {
			throw new RestPreconditionFailedException("PRD006");
		}

		ProductModificationGroup productModificationGroup = pdModificationGroup
				.getProductModificationGroupForModificationGroupAndProduct(modificationGroup.getID(),
						wol.getProduct().getID());
		if (productModificationGroup == null) {
			throw new RestPreconditionFailedException("WOR016");
		}

		WorkOrderLineModification wolm = new WorkOrderLineModification(modification,
				productModificationGroup.getSequenceNumber());
		wolm.setDbFlag('I');
		wolm.setWorkOrderLine(wol);
		return wolm;
	}

	/**
	 * Builds one request emblem: its product must have merchandise type 4 and the garment line's
	 * product must not. Size is optional, attachment defaults to 1, and lettering needs the module
	 * plus a non-empty first line, with each line at most 35 characters.
	 */
	private WorkOrderLineEmblem processAndValidateSalesNoteLineEmblem(WorkOrderLine wol, EmblemDTO emblemDTO)
			throws RestBadRequestException, ServerArchipelException, RestPreconditionFailedException {

		validateMandatoryFieldsForWorkOrderLineEmblem(emblemDTO);
		validateValuesWorkOrderLineEmblem(emblemDTO);

		Product product = servicesUtils.retrieveProductFromRequest(emblemDTO.getEmblemProductCode(), true, -1);
		if (product.getTypeOfMerchandise() != 4) {
			throw new RestPreconditionFailedException("SAL015");
		}
		if (wol.getProduct().getTypeOfMerchandise() == 4) {
			throw new RestPreconditionFailedException("SAL016");
		}
		SizeDefinition emblemSizeDefinition = null;
		if (emblemDTO.getEmblemSizeCode() != null) {
			emblemSizeDefinition = servicesUtils.retrieveSizeDefinitionFromRequest(emblemDTO.getEmblemSizeCode(), true,
					true, product.getID());
		}
		int attachementBy = 1;
		if (emblemDTO.getAttachmentBy() != null) {
			attachementBy = emblemDTO.getAttachmentBy();
		}

		Placement placement = servicesUtils.retrievePlacement(emblemDTO.getPlacementCode());
		boolean embroidoryLettering = "Y".equalsIgnoreCase(emblemDTO.getEmbroideryLettering());
		boolean hasModuleEMBROIDERYLETTERING = systemSettingsAndModulesMgr.hasModule(ABSModules.EMBROIDERYLETTERING);
		if (embroidoryLettering && !hasModuleEMBROIDERYLETTERING) {
			throw new RestPreconditionFailedException("SAL019");
		}
		String embroidoryLetteringLine1 = null;
		String embroidoryLetteringLine2 = null;
		String embroidoryLetteringLine3 = null;
		if (embroidoryLettering) {
			embroidoryLetteringLine1 = emblemDTO.getEmbroideryLetteringLine1();
			if (ABSStringUtils.isEmpty(embroidoryLetteringLine1)) {
				throw new RestPreconditionFailedException("SAL020");
			}
			if (embroidoryLetteringLine1.length() > 35) {
				throw new RestPreconditionFailedException("WOR018");
			}
			embroidoryLetteringLine2 = emblemDTO.getEmbroideryLetteringLine2();
			if (!ABSStringUtils.isEmpty(embroidoryLetteringLine2) && embroidoryLetteringLine2.length() > 35) {
				throw new RestPreconditionFailedException("WOR019");
			}
			embroidoryLetteringLine3 = emblemDTO.getEmbroideryLetteringLine3();
			if (!ABSStringUtils.isEmpty(embroidoryLetteringLine3) && embroidoryLetteringLine3.length() > 35) {
				throw new RestPreconditionFailedException("WOR020");
			}
		}

		// A sent price must not be negative and must be 0 when EMBLEMSONSALESNOTE is 0. With no
		// price sent, setting 1 looks one up for the customer, product and size on today's date,
		// leaving 0 if none is found; any other setting gives 0.
		double price = 0;
		int ssEMBLEMSONSALESNOTE = systemSettingsAndModulesMgr.getIntSettingValue("EMBLEMSONSALESNOTE");
		if (emblemDTO.getEmblemSalesPrice() != null) {
			price = emblemDTO.getEmblemSalesPrice() == null ? 0 : emblemDTO.getEmblemSalesPrice();
			if (price < 0) {
				throw new RestPreconditionFailedException("SAL012");
			}
			if (ssEMBLEMSONSALESNOTE == 0 && price != 0) {
				throw new RestPreconditionFailedException("SAL022");
			}
		} else {
			if (ssEMBLEMSONSALESNOTE == 1) {
				EmblemTemplateLine dummyObject = new EmblemTemplateLine();
				dummyObject.setEmblemTemplate(new EmblemTemplate());
				dummyObject.getEmblemTemplate().setCustomer(wol.getWorkOrder().getCustomer());
				dummyObject.setProduct(product);
				dummyObject.setSizeDefinition(emblemSizeDefinition);
				GenericPrice pricePo = Main.getBean(PricesPDHelper.class).findPrice(4, dummyObject,
						Date.valueOf(LocalDate.now()), false);
				if (pricePo != null) {
					price = pricePo.getPrice();
				}
			} else {
				price = 0;
			}
		}

		WorkOrderLineEmblem workOrderLineEmblem = new WorkOrderLineEmblem();
		workOrderLineEmblem.setDbFlag('I');
		workOrderLineEmblem.setWorkOrderLine(wol);
		workOrderLineEmblem.setEmblemTemplateLine(null);
		workOrderLineEmblem.setProduct(product);
		workOrderLineEmblem.setSizeDefinition(emblemSizeDefinition);
		workOrderLineEmblem.setAttachmentBy(attachementBy);
		// Requested quantity is per item times the line quantity, e.g. 3 per item on 5 garments
		// gives 15.
		workOrderLineEmblem.setQtyRequested(emblemDTO.getQtyPerItem() * wol.getQuantityOrdered());
		workOrderLineEmblem.setQtyIssued(0);
		workOrderLineEmblem.setPlacement(placement);
		workOrderLineEmblem.setEmbroideryLettering(embroidoryLettering);
		if (embroidoryLettering) {
			workOrderLineEmblem.setEmbroideryLetteringLine1(embroidoryLetteringLine1);
			workOrderLineEmblem.setEmbroideryLetteringLine2(embroidoryLetteringLine2);
			workOrderLineEmblem.setEmbroideryLetteringLine3(embroidoryLetteringLine3);
		} else {
			workOrderLineEmblem.setEmbroideryLetteringLine1(null);
			workOrderLineEmblem.setEmbroideryLetteringLine2(null);
			workOrderLineEmblem.setEmbroideryLetteringLine3(null);
		}
		workOrderLineEmblem.setSalesPrice(price);
		return workOrderLineEmblem;
	}

	/**
	 * Attachment 0 to 4 when sent, quantity per item 1 to 99, lettering flag Y or N in any case.
	 */
	private void validateValuesWorkOrderLineEmblem(EmblemDTO emblemDTO) throws RestBadRequestException {
		if (emblemDTO.getAttachmentBy() != null
				&& (emblemDTO.getAttachmentBy() < 0 || emblemDTO.getAttachmentBy() > 4)) {
			throw new RestBadRequestException("PRD129");
		}
		if (emblemDTO.getQtyPerItem() < 1 || emblemDTO.getQtyPerItem() > 99) {
			throw new RestBadRequestException("SAL017");
		}
		if (!("Y".equalsIgnoreCase(emblemDTO.getEmbroideryLettering())
				|| "N".equalsIgnoreCase(emblemDTO.getEmbroideryLettering()))) {
			throw new RestBadRequestException("PRD130");
		}
	}

	/**
	 * Emblem product, quantity per item, placement and lettering flag are required; this runs
	 * before the value checks, which unbox quantity per item.
	 */
	private void validateMandatoryFieldsForWorkOrderLineEmblem(EmblemDTO emblemDTO) throws RestBadRequestException {
		if (ABSStringUtils.isEmpty(emblemDTO.getEmblemProductCode())) {
			throw new RestBadRequestException("PRD125");
		}
		if (emblemDTO.getQtyPerItem() == null) {
			throw new RestBadRequestException("PRD126");
		}
		if (ABSStringUtils.isEmpty(emblemDTO.getPlacementCode())) {
			throw new RestBadRequestException("PRD127");
		}
		if (ABSStringUtils.isEmpty(emblemDTO.getEmbroideryLettering())) {
			throw new RestBadRequestException("PRD128");
		}
	}
}
