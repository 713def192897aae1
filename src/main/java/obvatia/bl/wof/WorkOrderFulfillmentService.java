package obvatia.bl.wof;

import obvatia.bl.GenericService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.webservices.rest.WebAppSessionService;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.garment.PDLabelLayout;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemNonPool;
import obvatia.dal.webapps.PDWorkOrderFulfillment;
import obvatia.dto.wof.request.IssueGarmentRequestDTO;
import obvatia.dto.wof.request.ProcessRequestDTO;
import obvatia.dto.wof.request.SecondaryIdCodeRequestDTO;
import obvatia.dto.wof.request.WOFBasicRequestDTO;
import obvatia.dto.wof.request.WOFConfigurationRequestDTO;
import obvatia.dto.wof.request.WOFLoginRequestDTO;
import obvatia.dto.wof.request.WorkOrderRequestDTO;
import obvatia.dto.wof.response.LabelLayoutDTO;
import obvatia.dto.wof.response.ProcessResponseDTO;
import obvatia.dto.wof.response.UniqueItemIssueResponseDTO;
import obvatia.dto.wof.response.WOFConfigurationResponseDTO;
import obvatia.dto.wof.response.WOFLoginResponseDTO;
import obvatia.dto.wof.response.WorkOrderLineDTO;
import obvatia.dto.wof.response.WorkOrderResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Work-order fulfilment at a workstation: the workstation takes a work order (scan) until it
 * releases it, and issues garments on its lines. A garment is coded with a scanned label (issue),
 * coded with a generated ID code (generate), or is a coded garment of the stock (process); it comes
 * from the stock, or from a receipt in stock for the line (receive-in-stock history ID above 0).
 * Issuing links the garment to the work order's customer (and wearer), fills the line and, with the
 * last garment, completes the work order. The delivery note takes the garments issued so far.
 */
@Service
public class WorkOrderFulfillmentService extends GenericService {

	/**
	 * The package type passed to the ID code generator for every code generated here.
	 */
	private static final int PACKAGETYPE_GARMENT = 1;

	private WebAppSessionService webAppSessionService;
	private PDWorkOrderFulfillment pdWorkOrderFulfillment;
	private PDUniqueItem pdUniqueItem;
	private PDUniqueItemNonPool pdUniqueItemNonPool;
	private PDLabelLayout pdLabelLayout;
	private PDPackingNote pdPackingNote;
	private PDPackingNoteLine pdPackingNoteLine;
	private ScanService scanService;

	public WOFLoginResponseDTO login(WOFLoginRequestDTO request) throws ServerArchipelException {
		WOFLoginResponseDTO response = new WOFLoginResponseDTO();
		webAppSessionService.login(request, response);
		return response;
	}

	public WOFConfigurationResponseDTO saveConfiguration(WOFConfigurationRequestDTO request) throws ServerArchipelException {
		WOFConfigurationResponseDTO response = new WOFConfigurationResponseDTO();
		webAppSessionService.saveConfiguration(request, response);
		return response;
	}

	/**
	 * The workstation takes the work order of its business unit, unless it is complete or another
	 * workstation issues it; a work order taken before is released.
	 */
	public WorkOrderResponseDTO doScanWorkOrder(WorkOrderRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			// An ID of 0 or below means no work order has this number, and nothing is loaded for
			// it.
			long workOrderID = pdWorkOrderFulfillment.getWorkOrderID(request.getWorkOrderNumber());
			WorkOrder workOrder = workOrderID > 0 ? pdWorkOrderFulfillment.getWorkOrder(workOrderID) : null;
			if (workOrder == null) {
				throw new ServerArchipelException("Work order " + request.getWorkOrderNumber() + " does not exist.");
			}
			if (workOrder.getBusinessUnit().getID() != request.getBusinessUnitID()) {
				throw new ServerArchipelException("Work order " + request.getWorkOrderNumber() + " belongs to another business unit.");
			}
			if (workOrder.getCompletionDate() != null) {
				throw new ServerArchipelException("Work order " + request.getWorkOrderNumber() + " is complete.");
			}
			// The workstation that already holds the work order passes, so it can scan its own
			// work order again.
			long workstationID = pdWorkOrderFulfillment.getWorkstationIssuing(workOrderID);
			if (workstationID > 0 && workstationID != getWorkstationID(request)) {
				throw new ServerArchipelException("Work order " + request.getWorkOrderNumber() + " is issued at another workstation.");
			}
			// Only after every check: a failing scan writes nothing and leaves the workstation's
			// work order as it was.
			pdWorkOrderFulfillment.setWorkOrderAtWorkstation(getWorkstationID(request), workOrderID);
			WorkOrderResponseDTO response = new WorkOrderResponseDTO();
			response.setWorkOrderID(workOrderID);
			response.setWorkOrderNumber(workOrder.getWorkOrderNumber());
			response.setReferenceNumber(workOrder.getReferenceNumber());
			// A work order without a customer leaves the customer fields of the answer unset.
			if (workOrder.getCustomer() != null) {
				response.setCustomerID(workOrder.getCustomer().getID());
				response.setCustomerNumber(workOrder.getCustomer().getCustomerNumber());
				response.setCustomerName(workOrder.getCustomer().getName());
			}
			// A wearer decides the pool flag and the label layouts when a garment is issued.
			response.setForWearer(workOrder.getWearerEmployment() != null);
			response.setNeededDate(workOrder.getNeededDate());
			response.setLines(pdWorkOrderFulfillment.getWorkOrderLines(workOrderID));
			return response;
		});
	}

	/**
	 * The workstation releases the work order it issues.
	 */
	public void updateIssueAtWorkstationForRest(WOFBasicRequestDTO request) throws ServerArchipelException {
		webAppSessionService.callInSession(request, () -> {
			pdWorkOrderFulfillment.releaseWorkstation(getWorkstationID(request));
			return null;
		});
	}

	/**
	 * A garment of the stock coded with the scanned label.
	 */
	public UniqueItemIssueResponseDTO issueGarmentFromStock(IssueGarmentRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> issueNewGarment(request, false, new UniqueItemIssueResponseDTO()));
	}

	/**
	 * A garment of a receipt in stock for the line coded with the scanned label.
	 */
	public UniqueItemIssueResponseDTO issueGarmentFromWOLP(IssueGarmentRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> issueNewGarment(request, true, new UniqueItemIssueResponseDTO()));
	}

	/**
	 * A garment of the (not coded) stock with a generated ID code.
	 */
	public ProcessResponseDTO generateGarmentFromNotUniqueStock(ProcessRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			// Any ID code the request carries is replaced by the generated one.
			request.setIdCode(generateIdCode());
			return issueNewGarment(request, false, new ProcessResponseDTO());
		});
	}

	/**
	 * A garment of a receipt in stock for the line with a generated ID code.
	 */
	public ProcessResponseDTO generateGarmentFromWOLP(ProcessRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			request.setIdCode(generateIdCode());
			return issueNewGarment(request, true, new ProcessResponseDTO());
		});
	}

	/**
	 * A coded garment of the stock, scanned.
	 */
	public ProcessResponseDTO processForIssueWONonPoolItemFromStock(ProcessRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> issueScannedGarment(request, false));
	}

	/**
	 * A coded garment of a receipt in stock for the line, scanned.
	 */
	public ProcessResponseDTO processScannedItemWOLP(ProcessRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> issueScannedGarment(request, true));
	}

	/**
	 * A delivery note of the work order at the workstation for the garments issued and not yet
	 * delivered, a line per product, size and finishing method; returns its note number.
	 */
	public long doGenerateDeliveryNote(WOFBasicRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			long workOrderID = pdWorkOrderFulfillment.getWorkOrderAtWorkstation(getWorkstationID(request));
			if (workOrderID <= 0) {
				throw new ServerArchipelException("The workstation issues no work order.");
			}
			// Each entry holds the issue ID, product ID, size definition ID and finishing method
			// ID, in that order.
			List<long[]> issues = pdWorkOrderFulfillment.getIssuesWithoutPackingNote(workOrderID);
			if (issues.isEmpty()) {
				throw new ServerArchipelException("No garments were issued on the work order since its last delivery note.");
			}
			WorkOrder workOrder = pdWorkOrderFulfillment.getWorkOrder(workOrderID);
			// One date serves as production, delivery and original date.
			Date today = Date.valueOf(LocalDate.now());
			PackingNote packingNote = new PackingNote();
			packingNote.setCustomer(workOrder.getCustomer());
			packingNote.setDistributionPoint(workOrder.getDistributionPoint());
			packingNote.setProcessBU(new BusinessUnit(workOrder.getBusinessUnit().getID()));
			packingNote.setInvoiceBU(new BusinessUnit(workOrder.getBusinessUnit().getID()));
			packingNote.setProductionDate(today);
			packingNote.setDeliveryDate(today);
			packingNote.setOriginalDate(today);
			packingNote.setSalesNote(workOrder);
			// Created before the loop because the lines and the issues need its ID.
			pdPackingNote.create(packingNote);

			// One line per product, size and finishing method, keyed like "12/3/0" and kept in
			// first-seen order. Three issues of product 12, size 3 and one of size 4 give two
			// lines, with amounts 3 and 1.
			Map<String, PackingNoteLine> lines = new LinkedHashMap<>();
			for (long[] issue : issues) {
				PackingNoteLine line = lines.computeIfAbsent(issue[1] + "/" + issue[2] + "/" + issue[3], key -> {
					PackingNoteLine newLine = new PackingNoteLine();
					newLine.setPackingNote(packingNote);
					newLine.setProduct(new Product(issue[1]));
					newLine.setSizeDefinition(new SizeDefinition(issue[2]));
					newLine.setFinishingMethod(new FinishingMethod(issue[3]));
					return newLine;
				});
				// Every issue counts once in both amounts.
				line.setToBeDeliveredAmount(line.getToBeDeliveredAmount() + 1);
				line.setDeliveredAmount(line.getDeliveredAmount() + 1);
				WorkOrderLineIssue lineIssue = new WorkOrderLineIssue(issue[0]);
				// Setting the packing note takes the issue off the list of issues without one.
				lineIssue.setPackingNoteID(packingNote.getID());
				pdWorkOrderFulfillment.storeInfo(lineIssue);
			}
			// The lines are written only after the loop, when their amounts are final.
			for (PackingNoteLine line : lines.values()) {
				pdPackingNoteLine.create(line);
			}
			// The note number goes back to the app, not the note's ID.
			return packingNote.getNoteNumber();
		});
	}

	/**
	 * The secondary ID code is free: no garment of the business unit has it as primary or secondary
	 * code.
	 */
	public UniqueItemIssueResponseDTO doValidateSecondaryIdCode(SecondaryIdCodeRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			validateSecondaryIdCode(request.getSecondaryIdCode(), request.getBusinessUnitID());
			UniqueItemIssueResponseDTO response = new UniqueItemIssueResponseDTO();
			response.setSecondaryIdCode(request.getSecondaryIdCode());
			return response;
		});
	}

	/**
	 * Applies the same uniqueness rule as the primary code: no garment of the business unit may
	 * have the code as primary or secondary code. An empty code is an error here.
	 */
	private void validateSecondaryIdCode(String secondaryIdCode, long businessUnitID) throws ServerArchipelException {
		if (ABSStringUtils.isEmpty(secondaryIdCode)) {
			throw new ServerArchipelException("The secondary ID code is empty.");
		}
		if (pdUniqueItem.existsIDCode(secondaryIdCode, businessUnitID)) {
			throw new ServerArchipelException("ID code " + secondaryIdCode + " is in use already.");
		}
	}

	private String generateIdCode() throws ServerArchipelException {
		// The code belongs to the session's current business unit, not to the business unit ID of
		// the request.
		BusinessUnit businessUnit = getSession().getCurrentBusinessUnit();
		return scanService.generateIdCodeBU(PACKAGETYPE_GARMENT, businessUnit.getID(), businessUnit.getCode());
	}

	/**
	 * Every workstation call needs an ID above 0 and fails without it.
	 */
	private static long getWorkstationID(WOFBasicRequestDTO request) throws ServerArchipelException {
		if (request.getWorkstationID() <= 0) {
			throw new ServerArchipelException("The work-order fulfilment app has no workstation.");
		}
		return request.getWorkstationID();
	}

	/**
	 * Makes a garment with the request's (new) ID code and secondary code for the line and issues it.
	 */
	private <R extends ProcessResponseDTO> R issueNewGarment(ProcessRequestDTO request, boolean fromReceipt, R response)
			throws ServerArchipelException {
		// The line checks come first, before the garment is created.
		WorkOrderLineDTO line = getOpenLineOfWorkstation(request, fromReceipt);
		if (ABSStringUtils.isEmpty(request.getIdCode())) {
			throw new ServerArchipelException("The ID code is empty.");
		}
		if (pdUniqueItem.existsIDCode(request.getIdCode(), request.getBusinessUnitID())) {
			throw new ServerArchipelException("ID code " + request.getIdCode() + " is in use already.");
		}
		// The secondary code is optional; when present, it must be free.
		if (!ABSStringUtils.isEmpty(request.getSecondaryIdCode())) {
			validateSecondaryIdCode(request.getSecondaryIdCode(), request.getBusinessUnitID());
		}
		// Read before any write, as the issue needs them.
		List<LabelLayoutDTO> labelLayouts = getLabelLayouts(line);
		UniqueItem uniqueItem = new UniqueItem();
		uniqueItem.setBusinessUnit(new BusinessUnit(request.getBusinessUnitID()));
		uniqueItem.setPrimaryID(request.getIdCode());
		// A new garment starts at ID code sequence number 1.
		uniqueItem.setIdCodeSequenceNumber(1);
		uniqueItem.setProduct(new Product(line.getProductID()));
		// A line with a size or finishing method ID of 0 or below leaves the garment without one.
		uniqueItem.setSizeDefinition(line.getSizeDefinitionID() > 0 ? new SizeDefinition(line.getSizeDefinitionID()) : null);
		uniqueItem.setFinishingMethod(line.getFinishingMethodID() > 0 ? new FinishingMethod(line.getFinishingMethodID()) : null);
		pdUniqueItem.createInfo(uniqueItem);
		if (!ABSStringUtils.isEmpty(request.getSecondaryIdCode())) {
			// Set after createInfo, because it needs the garment's ID.
			pdUniqueItem.changeUniqueItemIDCode(uniqueItem.getID(), request.getSecondaryIdCode(), false);
		}
		// Only this answer type carries the secondary code; the answer of a generated garment does
		// not.
		if (response instanceof UniqueItemIssueResponseDTO) {
			((UniqueItemIssueResponseDTO) response).setSecondaryIdCode(request.getSecondaryIdCode());
		}
		return issue(request, line, uniqueItem, fromReceipt, labelLayouts, response);
	}

	/**
	 * Issues the scanned garment: a garment of the stock (no customer) of the line's product and size.
	 */
	private ProcessResponseDTO issueScannedGarment(ProcessRequestDTO request, boolean fromReceipt) throws ServerArchipelException {
		WorkOrderLineDTO line = getOpenLineOfWorkstation(request, fromReceipt);
		// An empty ID code becomes -1, so it gets the same not-found error as an unknown code.
		long uniqueItemID = ABSStringUtils.isEmpty(request.getIdCode()) ? -1
				: pdUniqueItem.getUniqueItemIDByIDCode(request.getIdCode(), request.getBusinessUnitID());
		if (uniqueItemID <= 0) {
			throw new ServerArchipelException("No garment has ID code " + request.getIdCode() + ".");
		}
		UniqueItem uniqueItem = new UniqueItem(uniqueItemID);
		pdUniqueItem.loadInfo(uniqueItem);
		// A garment with a customer is not in stock.
		if (uniqueItem.getCustomer() != null) {
			throw new ServerArchipelException("Garment " + request.getIdCode() + " is not in stock.");
		}
		// The product must always match; the size is checked only when the line has one. The
		// finishing method is not compared.
		if (uniqueItem.getProduct() == null || uniqueItem.getProduct().getID() != line.getProductID()
				|| line.getSizeDefinitionID() > 0 && (uniqueItem.getSizeDefinition() == null
						|| uniqueItem.getSizeDefinition().getID() != line.getSizeDefinitionID())) {
			throw new ServerArchipelException("Garment " + request.getIdCode() + " is not the product and size of the work order line.");
		}
		return issue(request, line, uniqueItem, fromReceipt, getLabelLayouts(line), new ProcessResponseDTO());
	}

	/**
	 * The line of the request when it is a line of the work order the workstation issues and has a
	 * quantity open, and (fromReceipt) the receipt in stock of the request has a garment left for it.
	 * The checks come before any write: the controller commits what was written when a call fails.
	 */
	private WorkOrderLineDTO getOpenLineOfWorkstation(ProcessRequestDTO request, boolean fromReceipt) throws ServerArchipelException {
		// Throws first when the request has no workstation.
		long workOrderID = pdWorkOrderFulfillment.getWorkOrderAtWorkstation(getWorkstationID(request));
		WorkOrderLineDTO line = pdWorkOrderFulfillment.getWorkOrderLine(request.getWorkOrderLineID());
		// The line must belong to the work order the workstation holds now, so no garment lands on
		// another work order.
		if (line == null || workOrderID <= 0 || pdWorkOrderFulfillment.getWorkOrderIDOfLine(line.getWorkOrderLineID()) != workOrderID) {
			throw new ServerArchipelException("Work order line " + request.getWorkOrderLineID() + " is not one of the work order at the workstation.");
		}
		if (line.getQuantityOpen() <= 0) {
			throw new ServerArchipelException("Work order line " + request.getWorkOrderLineID() + " is filled.");
		}
		// Counted per receipt and line; 0 or below means the receipt has nothing left for this
		// line.
		if (fromReceipt && pdWorkOrderFulfillment.getOpenQuantityInStockReceived(request.getReceiveInStockHistoryID(), line.getWorkOrderLineID()) <= 0) {
			throw new ServerArchipelException("Receipt in stock " + request.getReceiveInStockHistoryID() + " has no garment left for the line.");
		}
		return line;
	}

	/**
	 * Gives the garment to the work order's customer (and wearer), takes it from the receipt in
	 * stock when asked, fills the line and completes the work order with its last garment.
	 */
	private <R extends ProcessResponseDTO> R issue(ProcessRequestDTO request, WorkOrderLineDTO line, UniqueItem uniqueItem, boolean fromReceipt,
			List<LabelLayoutDTO> labelLayouts, R response) throws ServerArchipelException {
		// Takes one garment off the receipt in stock before the garment itself is written.
		if (fromReceipt) {
			pdWorkOrderFulfillment.addQuantityIssuedInStockReceived(request.getReceiveInStockHistoryID());
		}
		long workOrderID = pdWorkOrderFulfillment.getWorkOrderIDOfLine(line.getWorkOrderLineID());
		WorkOrder workOrder = pdWorkOrderFulfillment.getWorkOrder(workOrderID);
		boolean forWearer = workOrder.getWearerEmployment() != null;
		uniqueItem.setCustomer(workOrder.getCustomer());
		// A garment for a wearer is not a pool item (0); any other garment is (1).
		uniqueItem.setPoolItem(forWearer ? 0 : 1);
		uniqueItem.setDeliveryFromStock(!fromReceipt);
		uniqueItem.setPlannedDeliveryDate(workOrder.getNeededDate());
		pdUniqueItem.storeInfo(uniqueItem);
		if (forWearer) {
			UniqueItemNonPool nonPool = new UniqueItemNonPool(uniqueItem.getID());
			nonPool.setWearerEmployment(workOrder.getWearerEmployment());
			// A scanned garment may already have non-pool data, so it is updated; otherwise it is
			// created.
			if (pdWorkOrderFulfillment.hasNonPoolInfo(uniqueItem.getID())) {
				pdUniqueItemNonPool.storeInfo(nonPool);
			} else {
				pdUniqueItemNonPool.createInfo(nonPool);
			}
		}
		WorkOrderLineIssue lineIssue = new WorkOrderLineIssue();
		lineIssue.setWorkOrderLineID(line.getWorkOrderLineID());
		lineIssue.setUniqueItemID(uniqueItem.getID());
		// 0 marks an issue from the stock.
		lineIssue.setReceiveInStockHistoryID(fromReceipt ? request.getReceiveInStockHistoryID() : 0);
		pdWorkOrderFulfillment.create(lineIssue);
		pdWorkOrderFulfillment.addQuantityFilled(line.getWorkOrderLineID());
		// Checked after the line was filled, so the last garment completes the work order and sets
		// its completion date.
		boolean completed = pdWorkOrderFulfillment.isWorkOrderFilled(workOrderID);
		if (completed) {
			pdWorkOrderFulfillment.setCompletionDate(workOrderID);
		}

		response.setUniqueItemID(uniqueItem.getID());
		response.setIdCode(uniqueItem.getPrimaryID());
		response.setWorkOrderLineID(line.getWorkOrderLineID());
		// Worked out from the line as read before the issue, not read again: filled 4 and open 2
		// become 5 and 1.
		response.setQuantityFilled(line.getQuantityFilled() + 1);
		response.setQuantityOpen(line.getQuantityOpen() - 1);
		response.setWorkOrderCompleted(completed);
		response.setLabelLayouts(labelLayouts);
		return response;
	}

	/**
	 * The code and name label layouts of a wearer's garment on the line (none for other work
	 * orders); read before the issue writes anything.
	 */
	private List<LabelLayoutDTO> getLabelLayouts(WorkOrderLineDTO line) throws ServerArchipelException {
		WorkOrder workOrder = pdWorkOrderFulfillment.getWorkOrder(pdWorkOrderFulfillment.getWorkOrderIDOfLine(line.getWorkOrderLineID()));
		if (workOrder.getWearerEmployment() == null) {
			return new ArrayList<>();
		}
		// Without a needed date, the layouts are looked up for today.
		Date deliveryDate = workOrder.getNeededDate() != null ? workOrder.getNeededDate() : Date.valueOf(LocalDate.now());
		return pdLabelLayout.getCodeNameLabelLayoutForIssueGarmentWorkOrder(line.getWorkOrderLineID(), deliveryDate);
	}
}
