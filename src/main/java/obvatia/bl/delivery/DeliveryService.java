package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SortingColor;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.customer.PDDepartment;
import obvatia.dal.delivery.PDConsignmentNote;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.scan.PDBatchJobContent;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Delivery note work: processing, cancelling and correcting packing notes and putting processed
 * notes on consignment notes. Packing note statuses (type PN): 10 new, 20 in progress, 30
 * processed, 40 cancelled; consignment note statuses (type CN): 10 new, 20 with notes, 40
 * cancelled.
 */
@Service
public class DeliveryService extends GenericService {

	private AppServerCache appServerCache;
	private PDPackingNote pdPackingNote;
	private PDPackingNoteLine pdPackingNoteLine;
	private PDConsignmentNote pdConsignmentNote;
	private PDUniqueBundle pdUniqueBundle;
	private PDBatchJobContent pdBatchJobContent;
	private PDDepartment pdDepartment;
	private ScanService scanService;

	/**
	 * Falls back to the JVM default locale when there is no session or the session has no locale.
	 */
	private Locale getLocale() {
		return getSession() != null && getSession().getLocale() != null ? getSession().getLocale() : Locale.getDefault();
	}

	/**
	 * Packing note status IDs come from the cached type PN, looked up by code such as "30" in the
	 * session locale.
	 */
	private long getPNStatusID(String code) throws ServerArchipelException {
		return appServerCache.getStatusID("PN", code, getLocale());
	}

	/**
	 * Processes the delivery note: the delivered quantities the note carries are stored on its
	 * lines, the note gets status processed (PN 30) and is released from the workstation holding
	 * it, and its unique bundles are booked as sent to the customer. A note already processed or
	 * cancelled is refused. With correctionNote the lines may carry negative quantities; with
	 * storeLines false only the note itself is stored. Returns the note as stored.
	 */
	public PackingNote processDeliveryNote(ProxyCallbackProgressListener proxyPL, PackingNote packingNote, Plant plant,
			boolean correctionNote, boolean storeLines) throws ServerArchipelException {
		long statusProcessed = getPNStatusID("30");
		long statusCancelled = getPNStatusID("40");
		// The status is read from the database, not from the passed note, so a stale client copy
		// cannot get a processed or cancelled note processed again.
		long currentStatus = pdPackingNote.getPackingNoteStatus(packingNote.getID());
		if (currentStatus == statusProcessed || currentStatus == statusCancelled)
			throw new ServerArchipelException(getResourceBundle().getString("msgPackingNoteProcessedCancelled"));

		// Works on a freshly loaded copy: of the passed note only the remark and the line fields
		// below are taken over.
		PackingNote stored = new PackingNote(packingNote.getID());
		pdPackingNote.loadInfo(stored);

		if (storeLines && packingNote.getAllPackingNoteLines() != null) {
			for (PackingNoteLine pnl : packingNote.getAllPackingNoteLines()) {
				// Lines without an ID are skipped; this method stores existing lines and creates
				// none.
				if (pnl.getID() <= 0)
					continue;
				// This also changes the caller's line: a negative amount becomes 0 unless this is
				// a correction note.
				if (!correctionNote && pnl.getDeliveredAmount() < 0)
					pnl.setDeliveredAmount(0);
				PackingNoteLine storedLine = new PackingNoteLine(pnl.getID());
				pdPackingNoteLine.loadInfo(storedLine);
				storedLine.setDeliveredAmount(pnl.getDeliveredAmount());
				storedLine.setCorrectedDelivery(pnl.getCorrectedDelivery());
				storedLine.setBundleQty(pnl.getBundleQty());
				pdPackingNoteLine.store(storedLine);
			}
		}

		stored.setStatus(new Status(statusProcessed));
		// Today's date is used only when the note has no production date yet.
		if (stored.getProductionDate() == null)
			stored.setProductionDate(Date.valueOf(LocalDate.now()));
		if (stored.getProcessBU() == null && getSession() != null)
			stored.setProcessBU(getSession().getCurrentBusinessUnit());
		if (packingNote.getPnRemark() != null)
			stored.setPnRemark(packingNote.getPnRemark());
		stored.setInProcessAtWorkStation(null);
		stored.setParkedByEmployee(null);
		pdPackingNote.store(stored);

		// Runs after the note is stored as processed; the bundles are found by note number.
		pdUniqueBundle.updateUniqueBundlesOnProcessedDeliveryNote(stored.getNoteNumber());

		PackingNote result = pdPackingNote.getPackingNoteByNumber(stored.getNoteNumber(), true);
		// Falls back to the copy just stored when the lookup by number finds nothing.
		return result != null ? result : stored;
	}

	/**
	 * Cancels the packing notes (status PN 40): they are taken off their route, their unique
	 * bundles off the note, their lines off a bulk note they belong to. A note with an invoiced
	 * line cannot be cancelled; a processed note only when cancelProcessedNotes is set.
	 */
	public void cancelPackingNotes(ProxyCallbackProgressListener proxyPL, List<DTOPackingNote> packingNotes,
			boolean cancelProcessedNotes, String dialogCode) throws ServerArchipelException {
		long statusProcessed = getPNStatusID("30");
		long statusCancelled = getPNStatusID("40");
		DeliveryNoteCancelLinesProcessing cancelLinesProcessing = Main.getBean(DeliveryNoteCancelLinesProcessing.class);
		for (DTOPackingNote dto : packingNotes) {
			PackingNote packingNote = new PackingNote(dto.getPackingNoteID());
			pdPackingNote.loadInfo(packingNote);
			// A note without a status counts as 0, which matches neither status below, so it is
			// cancelled.
			long status = packingNote.getStatus() != null ? packingNote.getStatus().getID() : 0;
			// An already cancelled note is skipped, so repeating a cancellation changes nothing.
			if (status == statusCancelled)
				continue;
			if (status == statusProcessed && !cancelProcessedNotes)
				throw new ServerArchipelException(getResourceBundle().getString("msgPackingNoteProcessedCancelled"));
			List<PackingNoteLine> lines = pdPackingNoteLine.getPackingNoteLines(packingNote.getID());
			// Checked before any change is made to this note.
			if (cancelLinesProcessing.existsAnyPackingNoteLineInvoiced(lines))
				throw new ServerArchipelException(getResourceBundle().getString("msgPNAlreadyInvoiced"));
			cancelLinesProcessing.tryUpdateQuantityForPNLinesForORS(lines);
			if (packingNote.getBulkPackingNoteNumber() > 0) {
				PackingNote bulkNote = pdPackingNote.getPackingNoteByNumber(packingNote.getBulkPackingNoteNumber(), false);
				if (bulkNote != null)
					cancelLinesProcessing.synchronizeBulkPackingNoteLineRemove(bulkNote.getID(), lines);
			}
			// Number 0 takes the unique bundles off this note.
			pdUniqueBundle.updateDeliveryNoteNumberOnUniqueBundles(packingNote.getNoteNumber(), 0);
			pdPackingNote.unlinkPackingNoteFromRoute(packingNote.getID());
			// Reloaded after unlinking from the route, so the store below writes the unlinked
			// state and not the one read before.
			pdPackingNote.loadInfo(packingNote);
			packingNote.setStatus(new Status(statusCancelled));
			packingNote.setInProcessAtWorkStation(null);
			pdPackingNote.store(packingNote);
			if (proxyPL != null)
				proxyPL.setMessage(dialogCode + ": " + packingNote.getNoteNumber());
		}
	}

	/**
	 * Creates the correction note the client prepared for a delivered note (the corrected note's
	 * number in correctedNoteNumber): a new note for the same customer, points and route with the
	 * correction lines sent, in progress (PN 20). The passed note receives ID, number and status.
	 */
	public void createCorrectionNote(PackingNote packingNote) throws ServerArchipelException {
		PackingNote original = pdPackingNote.getPackingNoteByNumber(packingNote.getCorrectedNoteNumber(), false);
		if (original == null)
			throw new ServerArchipelException(getResourceBundle().getString("msgInvalidPN"));
		// Same object as original: its fields are overwritten in place. ID and number 0 make
		// create add a new note, whose ID and number are read back below.
		PackingNote correction = original;
		correction.setID(0);
		correction.setNoteNumber(0);
		correction.setCorrectedNoteNumber(packingNote.getCorrectedNoteNumber());
		correction.setStatus(new Status(getPNStatusID("20")));
		correction.setProductionDate(Date.valueOf(LocalDate.now()));
		// The correction starts on no consignment note, held by no workstation, unpriced, without
		// pick list and not invoiced.
		correction.setConsignmentNoteID(0);
		correction.setInProcessAtWorkStation(null);
		correction.setParkedByEmployee(null);
		correction.setPricesCalculated(false);
		correction.setPickListPrinted(false);
		correction.setInvoiceStatus(0);
		if (packingNote.getPnRemark() != null)
			correction.setPnRemark(packingNote.getPnRemark());
		// The origin is taken from the passed note only when it is above 0; otherwise the
		// original's stays.
		if (packingNote.getOrigin() > 0)
			correction.setOrigin(packingNote.getOrigin());
		pdPackingNote.create(correction);

		// Without lines the correction note is created with none.
		List<PackingNoteLine> lines = packingNote.getAllPackingNoteLines() != null ? packingNote.getAllPackingNoteLines() : new ArrayList<>();
		for (PackingNoteLine pnl : lines) {
			// The caller's lines are reused: ID 0 makes each a new line on the correction, with no
			// invoice header carried over.
			pnl.setID(0);
			pnl.setPackingNote(correction);
			pnl.setInvoiceHeader(null);
			pdPackingNoteLine.create(pnl);
		}

		packingNote.setID(correction.getID());
		packingNote.setNoteNumber(correction.getNoteNumber());
		packingNote.setStatus(correction.getStatus());
		packingNote.setProductionDate(correction.getProductionDate());
		packingNote.setDeliveryDate(correction.getDeliveryDate());
		packingNote.setSystemUserID(correction.getSystemUserID());
		packingNote.setTimestamp(correction.getTimestamp());
		packingNote.setAllPackingNoteLines(lines);
	}

	/**
	 * Creates a consignment note for the customer, delivery date, route and stop and puts the
	 * packing notes on it.
	 */
	public ConsignmentNote createConsNoteAndLinkPackingNotes(ProxyCallbackProgressListener proxyPL, Date deliveryDate,
			Customer customer, Route route, RouteStop routeStop, Employee employee, List<PackingNote> packingNotes)
			throws ServerArchipelException {
		ConsignmentNote consignmentNote = new ConsignmentNote();
		consignmentNote.setCustomer(customer);
		consignmentNote.setDeliveryDate(deliveryDate);
		consignmentNote.setRoute(route);
		// Without a stop the stop number is 0.
		consignmentNote.setStopNumber(routeStop != null ? routeStop.getStopNumber() : 0);
		consignmentNote.setEmployee(employee);
		consignmentNote.setBusinessUnit(getSession() != null ? getSession().getCurrentBusinessUnit() : null);
		// CN 10 when no notes are passed, 20 otherwise; packingNotes must not be null.
		consignmentNote.setStatus(new Status(appServerCache.getStatusID("CN", packingNotes.isEmpty() ? "10" : "20", getLocale())));
		// Created first because the packing notes need its ID.
		pdConsignmentNote.create(consignmentNote);
		for (PackingNote packingNote : packingNotes) {
			// Only the consignment note column is written, so other fields of the packing notes
			// stay as stored.
			pdPackingNote.updateColumn("PACKINGNOTE", "CONSIGNMENTNOTE_ID", packingNote.getID(), Long.valueOf(consignmentNote.getID()));
			packingNote.setConsignmentNoteID(consignmentNote.getID());
			packingNote.setConsignmentNoteNr(consignmentNote.getNoteNumber());
		}
		if (proxyPL != null)
			proxyPL.setMessage(String.valueOf(consignmentNote.getNoteNumber()));
		return consignmentNote;
	}

	/**
	 * Puts the processed packing notes of the customer for the delivery date (and route, when
	 * given) that are on no consignment note yet on consignment notes, grouped by the customer's
	 * consignment note level (1 customer, 2 department, 3 delivery point, 4 reference). The notes
	 * can be limited to a department number range, a delivery point and a reference, or be given
	 * directly. With onlyProcessed false notes in progress are taken too. Returns the notes made.
	 */
	public List<ConsignmentNote> generateConsignmentNoteForCustomer(ProxyCallbackProgressListener proxyPL, Date deliveryDate,
			Customer customer, Route route, RouteStop routeStop, long departmentNumberFrom, long departmentNumberTo,
			DeliveryPoint deliveryPoint, Employee employee, String remark, boolean onlyProcessed, String referenceNumber,
			List<PackingNote> packingNotes) throws ServerArchipelException {
		List<ConsignmentNote> result = new ArrayList<>();
		// Level 0 means the customer gets no consignment notes; an empty list is returned.
		if (customer == null || customer.getConsignmentNoteLevel() == 0)
			return result;
		// A given list skips the customer, date and route query; the filters below still apply to
		// it.
		List<PackingNote> candidates = packingNotes;
		if (candidates == null) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("customer", 1, customer.getID(), 9);
			sc.addCondition("deliveryDate", 1, deliveryDate, 9);
			if (route != null)
				sc.addCondition("route", 1, route.getID(), 9);
			candidates = pdPackingNote.getCollection(sc);
		}
		long statusProcessed = getPNStatusID("30");
		long statusInProgress = getPNStatusID("20");
		List<PackingNote> selected = new ArrayList<>();
		for (PackingNote pn : candidates) {
			long status = pn.getStatus() != null ? pn.getStatus().getID() : 0;
			// Notes already on a consignment note are never taken again.
			if (pn.getConsignmentNoteID() > 0)
				continue;
			// With onlyProcessed true only status 30 passes; with false both 20 and 30 pass.
			if (status != statusProcessed && (onlyProcessed || status != statusInProgress))
				continue;
			if (deliveryPoint != null && (pn.getDeliveryPoint() == null || pn.getDeliveryPoint().getID() != deliveryPoint.getID()))
				continue;
			// A null or empty reference number does not filter.
			if (referenceNumber != null && !referenceNumber.isEmpty() && !referenceNumber.equals(pn.getReferenceNumber()))
				continue;
			// A bound of 0 leaves that end open: from 100 and to 0 takes departments 100 and up.
			// With any bound set, notes without a department are left out.
			if (departmentNumberFrom > 0 || departmentNumberTo > 0) {
				if (pn.getDepartment() == null)
					continue;
				long departmentNumber = pn.getDepartment().getNumber();
				// A department number of 0 on the note is reloaded from the department by ID
				// before comparing.
				if (departmentNumber == 0)
					departmentNumber = helperService.genericLoad(pn.getDepartment().getID(), obvatia.bl.customer.Department.class).getNumber();
				if ((departmentNumberFrom > 0 && departmentNumber < departmentNumberFrom)
						|| (departmentNumberTo > 0 && departmentNumber > departmentNumberTo))
					continue;
			}
			selected.add(pn);
		}
		int level = customer.getConsignmentNoteLevel();
		// Notes lacking the level's value share the group "". Level 1 and any unknown level put
		// all notes in one group. LinkedHashMap creates the consignment notes in the order the
		// notes came.
		Map<String, List<PackingNote>> groups = selected.stream().collect(Collectors.groupingBy(pn -> {
			switch (level) {
			case 2:
				return pn.getDepartment() != null ? String.valueOf(pn.getDepartment().getID()) : "";
			case 3:
				return pn.getDeliveryPoint() != null ? String.valueOf(pn.getDeliveryPoint().getID()) : "";
			case 4:
				return pn.getReferenceNumber() != null ? pn.getReferenceNumber() : "";
			default:
				return "";
			}
		}, LinkedHashMap::new, Collectors.toList()));
		for (List<PackingNote> group : groups.values()) {
			// Without a given stop, the stop number and the route are taken from the first note of
			// the group.
			RouteStop stop = routeStop;
			if (stop == null) {
				stop = new RouteStop();
				stop.setStopNumber(group.get(0).getStopNumber());
			}
			ConsignmentNote consignmentNote = createConsNoteAndLinkPackingNotes(proxyPL, deliveryDate, customer,
					route != null ? route : group.get(0).getRoute(), stop, employee, group);
			// The remark is stored in a second write after the note is created.
			if (remark != null) {
				consignmentNote.setRemark(remark);
				pdConsignmentNote.store(consignmentNote);
			}
			result.add(consignmentNote);
		}
		return result;
	}

	/**
	 * Records the delivered quantity of the product in the optima history (the production count
	 * of the current batch job), as the scan procedures do.
	 */
	public void createOptimaHistory(Product product, int quantity, boolean delivered) throws ServerArchipelException {
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		scanProcedures.createOptimaHistory(product, quantity, delivered);
	}

	/**
	 * Within a batch job: makes sure the batch job has content for the department of the clean
	 * count's distribution point, planned for the clean count's delivery date (always when the
	 * date was set by hand, else only for new content), and builds its customer process list.
	 * Content already released (status 2) is left alone. The sorting color given back is the one
	 * assigned to the content by the sorting preparation; none is assigned here, so it is null.
	 */
	public SortingColor createBatchJobContentAndCpl(CleanCountDelivery cleanCountDelivery, boolean manualDeliveryDate)
			throws ServerArchipelException {
		// Without a session, a batch job or a distribution point nothing is done.
		BatchJob batchJob = getSession() != null ? getSession().getCurrentBatchJob() : null;
		if (batchJob == null || cleanCountDelivery.getDistributionPoint() == null)
			return null;
		long departmentID = pdDepartment.getDepartmentForDistributionPointId(cleanCountDelivery.getDistributionPoint().getID()).getID();
		// Content not yet stored comes back with ID 0, which the checks below rely on.
		BatchJobContent batchJobContent = pdBatchJobContent.getBatchJobContentByBatchJobAndDepartment(batchJob.getID(), departmentID);
		if (batchJobContent.getID() > 0 && batchJobContent.getStatus() == 2)
			return null;
		Date deliveryDate = cleanCountDelivery.getDeliveryDate();
		// Existing content keeps its planned date unless the date was set by hand; new content
		// always gets the clean count's date.
		if (batchJobContent.getID() > 0 && !manualDeliveryDate && batchJobContent.getPlannedDeliveryDate() != null)
			deliveryDate = batchJobContent.getPlannedDeliveryDate();
		scanService.createBatchJobContentAndCplFromOutscanSortBatch(batchJobContent, departmentID, deliveryDate);
		return null;
	}
}
