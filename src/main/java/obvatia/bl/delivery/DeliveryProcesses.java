package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.customer.PDTransportArticle;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.CreateManualDeliveryNoteDTO;
import obvatia.rest.client.dtos.PackingNoteDeliveryInfoDTO;
import obvatia.rest.client.entities.ProcessPackingNoteResponse;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Service;

/**
 * The packing of a delivery note at a plant workstation: lines and weighed containers are added
 * and changed, unique bundles scanned on and off, and the note is parked, processed or packed.
 * Every change answers with the note as the client shows it (lines and containers loaded).
 * Packing note statuses (type PN): 10 new, 20 in progress, 30 processed, 40 cancelled.
 */
@Service
public class DeliveryProcesses extends GenericService {

	/**
	 * Origin of a note or line made in the plant.
	 */
	private static final int ORIGIN_PLANT = 1;

	private AppServerCache appServerCache;
	private DeliveryService deliveryService;
	private PDPackingNote pdPackingNote;
	private PDPackingNoteLine pdPackingNoteLine;
	private PDPackingNoteContainer pdPackingNoteContainer;
	private PDUniqueBundle pdUniqueBundle;
	private PDTransportArticle pdTransportArticle;

	/**
	 * Without a session or a session locale, the JVM default locale is used for the status lookup.
	 */
	private Locale getLocale() {
		return getSession() != null && getSession().getLocale() != null ? getSession().getLocale() : Locale.getDefault();
	}

	/**
	 * Status IDs are looked up by type "PN" and code on each call, not held as constants.
	 */
	private long getPNStatusID(String code) throws ServerArchipelException {
		return appServerCache.getStatusID("PN", code, getLocale());
	}

	/**
	 * The note with its lines and containers, as the client shows it.
	 */
	private PackingNote loadPackingNote(long packingNoteID) throws ServerArchipelException {
		// loadInfo supplies the note number. The note is then loaded again by that number with its
		// lines and containers, so a different object is returned.
		PackingNote packingNote = new PackingNote(packingNoteID);
		pdPackingNote.loadInfo(packingNote);
		return pdPackingNote.getPackingNoteForResource(packingNote.getNoteNumber(), true);
	}

	/**
	 * Processes the note the client packed (delivered quantities on its lines) with the plant of
	 * the session's business unit; returns the processed note.
	 */
	public PackingNote processDeliveryNote(PackingNote packingNote) throws ServerArchipelException {
		// Needs a session with a current business unit. Without one, getting the plant throws a
		// NullPointerException.
		return deliveryService.processDeliveryNote(null, packingNote, getSession().getCurrentBusinessUnit().getPlant(), false, true);
	}

	/**
	 * Puts the processed note on a consignment note when its customer works with consignment
	 * notes; returns the consignment note's number, 0 when none was made.
	 */
	public long generateConsignmentForPackingNote(PackingNote packingNote) throws ServerArchipelException {
		// A note without a customer, or with an unsaved one, gets 0 without loading anything.
		if (packingNote.getCustomer() == null || packingNote.getCustomer().getID() <= 0)
			return 0;
		Customer customer = helperService.genericLoad(packingNote.getCustomer().getID(), Customer.class);
		// Level 0 means the customer works without consignment notes.
		if (customer.getConsignmentNoteLevel() == 0)
			return 0;
		List<PackingNote> packingNotes = new ArrayList<>();
		packingNotes.add(packingNote);
		// Only this note is passed. If several consignment notes come back, only the first one's
		// number is returned.
		List<ConsignmentNote> consignmentNotes = deliveryService.generateConsignmentNoteForCustomer(null, packingNote.getDeliveryDate(),
				customer, packingNote.getRoute(), null, 0, 0, null, null, null, true, null, packingNotes);
		return consignmentNotes.isEmpty() ? 0 : consignmentNotes.get(0).getNoteNumber();
	}

	/**
	 * Processes the note and answers with its delivery day, route and consignment note number.
	 */
	public ProcessPackingNoteResponse packPackingNote(long packingNoteID, PackingNote packingNote) throws ServerArchipelException {
		// The note is processed first, so the delivery details read by ID reflect the processed
		// state. The consignment note is made from the processed note, not from the one passed in.
		PackingNote processed = processDeliveryNote(packingNote);
		ProcessPackingNoteResponse response = pdPackingNote.getPackingNoteDeliveryDetails(packingNoteID);
		response.setConsignmentNoteNumber(generateConsignmentForPackingNote(processed));
		return response;
	}

	/**
	 * Stores the delivered quantities packed so far and parks the note: it stays in progress,
	 * parked by the employee of the session's user, and is released from the workstation.
	 */
	public void parkPackingNote(long packingNoteID, List<PackingNoteLine> packingNoteLines) throws ServerArchipelException {
		// The quantities are stored before the status and parking fields change.
		pdPackingNoteLine.updateDeliveredQuantities(packingNoteLines);
		PackingNote packingNote = new PackingNote(packingNoteID);
		pdPackingNote.loadInfo(packingNote);
		// Parking always sets PN 20, whatever the status was.
		packingNote.setStatus(new Status(getPNStatusID("20")));
		Employee employee = getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getEmployee() : null;
		// Only an employee with a stored ID is recorded. Otherwise the parked-by employee is
		// cleared.
		packingNote.setParkedByEmployee(employee != null && employee.getID() > 0 ? employee : null);
		// Clearing the workstation releases the note, so it can be picked up elsewhere.
		packingNote.setInProcessAtWorkStation(null);
		pdPackingNote.store(packingNote);
	}

	/**
	 * A new note (PN 10) made by hand for the customer's department, distribution point and
	 * delivery point on the delivery date, planned on the route the client determined. It is
	 * packed at the session's workstation and business unit.
	 */
	public PackingNote createManualDeliveryNote(CreateManualDeliveryNoteDTO dto) throws ServerArchipelException {
		DistributionPoint distributionPoint = helperService.genericLoad(dto.getDistributionPointID(), DistributionPoint.class);
		// The one date serves as delivery, original and end-for-use date alike.
		Date deliveryDate = ABSDateUtils.fromLongToDate(dto.getDeliveryDate());
		PackingNote packingNote = new PackingNote();
		packingNote.setStatus(new Status(getPNStatusID("10")));
		packingNote.setCustomer(new Customer(dto.getCustomerID()));
		packingNote.setDepartment(new Department(dto.getDepartmentID()));
		packingNote.setDistributionPoint(distributionPoint);
		packingNote.setDeliveryPoint(new DeliveryPoint(dto.getDeliveryPointID()));
		// The delivery point is a stub with only an ID, and it carries the note's customer.
		packingNote.getDeliveryPoint().setCustomer(packingNote.getCustomer());
		// The remark is copied at creation. Later changes to the distribution point do not reach
		// the note.
		packingNote.setPnRemark(distributionPoint.getRemarkOnPackingNote());
		// Production date is today on the server, not the delivery date.
		packingNote.setProductionDate(Date.valueOf(LocalDate.now()));
		packingNote.setDeliveryDate(deliveryDate);
		packingNote.setOriginalDate(deliveryDate);
		packingNote.setEndDateForUse(deliveryDate);
		BusinessUnit businessUnit = getSession().getCurrentBusinessUnit();
		packingNote.setProcessBU(businessUnit);
		packingNote.setInvoiceBU(businessUnit);
		packingNote.setInternalProcessingBU(businessUnit);
		// The workstation's plant department is used first, then the session's current one.
		// Without either the note has none.
		if (getSession().getWorkstation() != null && getSession().getWorkstation().getPlantDepartment() != null)
			packingNote.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
		else if (getSession().getCurrentPlantDepartmentID() > 0)
			packingNote.setPlantDepartment(new PlantDepartment(getSession().getCurrentPlantDepartmentID()));
		packingNote.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
		// A manual note starts at sequence number 1.
		packingNote.setSequenceNumber((byte) 1);
		packingNote.setOrigin(ORIGIN_PLANT);
		PackingNoteDeliveryInfoDTO deliveryInfo = dto.getNoteDeliveryInfo();
		// Without delivery info the note has no route, route control or stop. IDs of 0 or less are
		// left unset. The stop number is copied as is, even when it is 0.
		if (deliveryInfo != null) {
			if (deliveryInfo.getPlannedOutRouteID() > 0)
				packingNote.setRoute(new Route(deliveryInfo.getPlannedOutRouteID()));
			if (deliveryInfo.getPlannedOutRouteControlID() > 0)
				packingNote.setRouteControl(new RouteControl(deliveryInfo.getPlannedOutRouteControlID()));
			if (deliveryInfo.getPlannedOutStopID() > 0)
				packingNote.setStop(new Stop(deliveryInfo.getPlannedOutStopID()));
			packingNote.setStopNumber(deliveryInfo.getPlannedOutRouteStopNumber());
		}
		pdPackingNote.create(packingNote);
		// Reloading assumes create has set the note's ID, and gives the client the stored note
		// with its lines and containers.
		return loadPackingNote(packingNote.getID());
	}

	/**
	 * Adds the lines to the note; the note is in progress once a line has a delivered amount.
	 */
	public PackingNote createPackingNoteLines(List<PackingNoteLine> packingNoteLines, long packingNoteID) throws ServerArchipelException {
		PackingNote packingNote = new PackingNote(packingNoteID);
		for (PackingNoteLine packingNoteLine : packingNoteLines) {
			// The ID is reset, so each line is created as new even if the client sent one.
			packingNoteLine.setID(0);
			packingNoteLine.setPackingNote(packingNote);
			// Origin 0 means unset, and such lines count as made in the plant.
			if (packingNoteLine.getOrigin() == 0)
				packingNoteLine.setOrigin(ORIGIN_PLANT);
			pdPackingNoteLine.create(packingNoteLine);
		}
		// The status changes only when some line has a delivered amount above 0. An empty list, or
		// all zeros, leaves it as it is.
		if (packingNoteLines.stream().anyMatch(packingNoteLine -> packingNoteLine.getDeliveredAmount() > 0))
			updatePackingNoteInProgress(packingNote);
		return loadPackingNote(packingNoteID);
	}

	/**
	 * A new note goes in progress (PN 20); the passed note receives the status and the update
	 * info (user, timestamp) of the stored note.
	 */
	public void updatePackingNoteInProgress(PackingNote packingNote) throws ServerArchipelException {
		PackingNote stored = new PackingNote(packingNote.getID());
		pdPackingNote.loadInfo(stored);
		long statusNew = getPNStatusID("10");
		// Only a new note, or one without a status, moves to PN 20, and only then is it stored.
		// Processed or cancelled notes keep their status.
		if (stored.getStatus() == null || stored.getStatus().getID() == statusNew) {
			stored.setStatus(new Status(getPNStatusID("20")));
			pdPackingNote.store(stored);
		}
		// Read after the possible store, so the passed note carries the stored row's latest user
		// and timestamp either way.
		POUpdateInfo updateInfo = pdPackingNote.getPOUpdateInfo(packingNote.getID());
		packingNote.setStatus(stored.getStatus());
		packingNote.setSystemUserID(updateInfo.getSystemUserID());
		packingNote.setTimestamp(updateInfo.getTimestamp());
	}

	/**
	 * Puts the weighed container on the note, as the next in sequence when it comes without one.
	 */
	public PackingNote createPackingNoteContainer(PackingNoteContainer packingNoteContainer, long packingNoteID) throws ServerArchipelException {
		// Always created as a new row, whatever ID the client sent.
		packingNoteContainer.setID(0);
		packingNoteContainer.setPackingNoteID(packingNoteID);
		// A missing sequence becomes the highest existing plus 1, and gaps are not filled. For
		// example, existing 1, 2 and 5 give 6; no containers give 1. The short cast wraps, so
		// 32767 + 1 gives -32768.
		if (packingNoteContainer.getSequenceNumber() <= 0) {
			short sequenceNumber = 0;
			for (PackingNoteContainer existing : pdPackingNoteContainer.getPackingNoteContainers(packingNoteID))
				sequenceNumber = (short) Math.max(sequenceNumber, existing.getSequenceNumber());
			packingNoteContainer.setSequenceNumber((short) (sequenceNumber + 1));
		}
		// A container scan is made after the store only when a container is linked.
		packingNoteContainer.setCreateContainerScanAfterStore(packingNoteContainer.getContainer() != null);
		pdPackingNoteContainer.create(packingNoteContainer);
		return loadPackingNote(packingNoteID);
	}

	/**
	 * Stores the container (by its ID) on the note it is on.
	 */
	public PackingNote updatePackingNoteContainer(PackingNoteContainer packingNoteContainer) throws ServerArchipelException {
		// The note ID is taken from the stored row, not from the client's object, so this call
		// cannot move a container to another note.
		PackingNoteContainer stored = new PackingNoteContainer(packingNoteContainer.getID());
		pdPackingNoteContainer.loadInfo(stored);
		packingNoteContainer.setPackingNoteID(stored.getPackingNoteID());
		pdPackingNoteContainer.store(packingNoteContainer);
		return loadPackingNote(stored.getPackingNoteID());
	}

	/**
	 * Removes the container and answers with its note. The note ID is read first because the row
	 * is gone after the removal.
	 */
	public PackingNote removePackingNoteContainer(long packingNoteContainerID) throws ServerArchipelException {
		PackingNoteContainer stored = new PackingNoteContainer(packingNoteContainerID);
		pdPackingNoteContainer.loadInfo(stored);
		pdPackingNoteContainer.remove(packingNoteContainerID);
		return loadPackingNote(stored.getPackingNoteID());
	}

	/**
	 * Books the unique bundle on the note: the bundle gets the note's number and distribution
	 * point, and its quantity is delivered on the given line (by ID) or on the note's line for the
	 * bundle's product, size and finishing method, made when there is none. A bundle already on
	 * the note changes nothing; one on another note or of another customer is refused.
	 */
	public PackingNote scanUniqueBundleOnPackingNote(long uniqueBundleID, long packingNoteID, PackingNoteLine packingNoteLine)
			throws ServerArchipelException, ScanException {
		PackingNote packingNote = new PackingNote(packingNoteID);
		pdPackingNote.loadInfo(packingNote);
		UniqueBundle uniqueBundle = new UniqueBundle(uniqueBundleID);
		pdUniqueBundle.loadInfo(uniqueBundle);
		// Scanning a bundle that is already on this note again changes nothing.
		if (uniqueBundle.getDeliveryNoteNumber() == packingNote.getNoteNumber())
			return loadPackingNote(packingNoteID);
		// Any other note number refuses the scan before anything is stored.
		if (uniqueBundle.getDeliveryNoteNumber() > 0)
			throw new ScanException(getResourceBundle().getString("msgUniqueBundleOnOtherDeliveryNote"));
		// Customers are compared only when both the bundle and the note have one.
		if (uniqueBundle.getCustomer() != null && packingNote.getCustomer() != null
				&& uniqueBundle.getCustomer().getID() != packingNote.getCustomer().getID())
			throw new ScanException(getResourceBundle().getString("msgUniqueBundleOfOtherCustomer"));

		// A line given by ID wins. The line is looked up by product, size and finishing method
		// only when no line is given and the bundle has all three.
		long packingNoteLineID = packingNoteLine != null ? packingNoteLine.getID() : 0;
		if (packingNoteLineID <= 0 && uniqueBundle.getProduct() != null && uniqueBundle.getSizeDefinition() != null
				&& uniqueBundle.getFinishingMethod() != null)
			packingNoteLineID = pdPackingNoteLine.getPackingNoteLine(packingNoteID, uniqueBundle.getProduct().getID(),
					uniqueBundle.getSizeDefinition().getID(), uniqueBundle.getFinishingMethod().getID());
		if (packingNoteLineID > 0) {
			PackingNoteLine storedLine = new PackingNoteLine(packingNoteLineID);
			pdPackingNoteLine.loadInfo(storedLine);
			// For example, 10 delivered plus a bundle of 5 gives 15, and the scanned bundles go up
			// by one.
			storedLine.setDeliveredAmount(storedLine.getDeliveredAmount() + uniqueBundle.getQuantity());
			storedLine.setScannedBundles(storedLine.getScannedBundles() + 1);
			pdPackingNoteLine.store(storedLine);
		} else {
			PackingNoteLine newLine = new PackingNoteLine();
			newLine.setPackingNote(packingNote);
			newLine.setProduct(uniqueBundle.getProduct());
			newLine.setSizeDefinition(uniqueBundle.getSizeDefinition());
			newLine.setFinishingMethod(uniqueBundle.getFinishingMethod());
			newLine.setOrigin(ORIGIN_PLANT);
			newLine.setDeliveredAmount(uniqueBundle.getQuantity());
			newLine.setScannedBundles(1);
			pdPackingNoteLine.create(newLine);
		}

		// The bundle is booked only after the line has been stored.
		uniqueBundle.setDeliveryNoteNumber(packingNote.getNoteNumber());
		uniqueBundle.setDistributionPoint(packingNote.getDistributionPoint());
		pdUniqueBundle.store(uniqueBundle);
		// A new note moves to in progress with its first scanned bundle.
		updatePackingNoteInProgress(packingNote);
		return loadPackingNote(packingNoteID);
	}

	/**
	 * Takes the unique bundle off the note of the line: its quantity is no longer delivered on
	 * the line, and the bundle loses the note's number and distribution point.
	 */
	public PackingNote unlinkUniqueBundleFromPackingNoteLine(long uniqueBundleID, long packingNoteLineID) throws ServerArchipelException {
		UniqueBundle uniqueBundle = new UniqueBundle(uniqueBundleID);
		pdUniqueBundle.loadInfo(uniqueBundle);
		PackingNoteLine packingNoteLine = new PackingNoteLine(packingNoteLineID);
		pdPackingNoteLine.loadInfo(packingNoteLine);
		PackingNote packingNote = new PackingNote(packingNoteLine.getPackingNote().getID());
		pdPackingNote.loadInfo(packingNote);
		// A bundle that is on no note, or on another note, changes nothing.
		if (uniqueBundle.getDeliveryNoteNumber() <= 0 || uniqueBundle.getDeliveryNoteNumber() != packingNote.getNoteNumber())
			return loadPackingNote(packingNote.getID());
		// Both values are clamped at 0. For example, 3 delivered minus a bundle of 5 gives 0, not
		// -2.
		packingNoteLine.setDeliveredAmount(Math.max(0, packingNoteLine.getDeliveredAmount() - uniqueBundle.getQuantity()));
		packingNoteLine.setScannedBundles(Math.max(0, packingNoteLine.getScannedBundles() - 1));
		pdPackingNoteLine.store(packingNoteLine);
		// The note's status is not changed back, even when no line has a delivered amount left.
		pdUniqueBundle.unlinkUniqueBundleFromPackingNote(uniqueBundleID);
		return loadPackingNote(packingNoteLine.getPackingNote().getID());
	}
}
