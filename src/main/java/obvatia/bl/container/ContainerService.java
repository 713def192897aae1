package obvatia.bl.container;

import obvatia.bl.GenericService;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerContentBundle;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDContainerContentBundle;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ContainerCheckScanDTO;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Moves containers between their stays (type 2): at the plant (10), in the buffer zone (30), at a
 * workstation (51), packed (53), at the customer (21), and records each move as a container scan.
 */
@Service
public class ContainerService extends GenericService {

	private static final int STAY_TYPE_CONTAINER = 2;
	private static final int STAY_TYPE_UNIQUEBUNDLE = 4;
	private static final int STAY_BUFFER_ZONE = 30;
	private static final int STAY_AT_CUSTOMER = 21;
	/**
	 * Stay numbers are looked up per stay type. Bundles at the customer use 20 and the container
	 * uses 21.
	 */
	private static final int STAY_BUNDLE_AT_CUSTOMER = 20;

	private static final long TRANSACTIONTYPE_CONTAINER_ON_PACKINGNOTE = 554L;

	private AppServerCache appServerCache;
	private PDContainer pdContainer;
	private PDContainerContentBundle pdContainerContentBundle;
	private PDPackingNote pdPackingNote;
	private PDPackingNoteLine pdPackingNoteLine;
	private PDPackingNoteContainer pdPackingNoteContainer;
	private PDUniqueBundle pdUniqueBundle;
	private DeliveryService deliveryService;

	/**
	 * Used for the cached stay and status lookups. It also works without a session or a session
	 * locale.
	 */
	private Locale getLocale() {
		return getSession() != null && getSession().getLocale() != null ? getSession().getLocale() : Locale.getDefault();
	}

	/**
	 * Puts the container at the stay with the number (container stays) and at the distribution
	 * point (none when the ID is -1 or less), at the session's business unit. The previous stay is
	 * kept; the passed container is updated too.
	 */
	public void updateContainer(Container container, long distributionPointID, int stayNumber) throws ServerArchipelException {
		// A fresh copy is loaded so the stored stay becomes the previous stay, whatever the passed
		// object holds.
		Container stored = new Container(container.getID());
		pdContainer.loadInfo(stored);
		stored.setPrevStay(stored.getStay());
		stored.setStay(new Stay(appServerCache.getStayID(STAY_TYPE_CONTAINER, stayNumber, getLocale())));
		// An ID of 0 also means no distribution point, not only -1 or less.
		stored.setDistributionPoint(distributionPointID > 0 ? new DistributionPoint(distributionPointID) : null);
		// Without a session or business unit, the stored business unit is kept.
		if (getSession() != null && getSession().getCurrentBusinessUnit() != null)
			stored.setBusinessUnit(getSession().getCurrentBusinessUnit());
		pdContainer.store(stored);

		// The stored state is copied back so the caller's object matches what was stored.
		container.setPrevStay(stored.getPrevStay());
		container.setStay(stored.getStay());
		container.setDistributionPoint(stored.getDistributionPoint());
		container.setBusinessUnit(stored.getBusinessUnit());
		container.setSystemUserID(stored.getSystemUserID());
		container.setTimestamp(stored.getTimestamp());
		// The type is only filled in when the caller's object has none.
		if (container.getContainerType() == null)
			container.setContainerType(stored.getContainerType());
	}

	/**
	 * Records a scan of the container with the transaction type (0 for none), as it is stored now.
	 */
	public void createContainerScan(Container container, long transactionTypeID) throws ServerArchipelException {
		// The scan is made from the stored container, so it reflects the last stored state and not
		// unsaved changes in the passed one.
		Container stored = new Container(container.getID());
		pdContainer.loadInfo(stored);
		pdContainer.createContainerScan(stored, transactionTypeID);
	}

	/**
	 * The container goes to the buffer zone with the bundles it holds.
	 */
	public void sendToBuffer(long containerID) throws ServerArchipelException {
		Container container = new Container(containerID);
		pdContainer.loadInfo(container);
		// Keeps the container's current distribution point; -1 means none.
		long distributionPointID = container.getDistributionPoint() != null ? container.getDistributionPoint().getID() : -1L;
		updateContainer(container, distributionPointID, STAY_BUFFER_ZONE);
		pdUniqueBundle.updateStayForUniqueBundlesLinkedToContainer(containerID, STAY_BUFFER_ZONE);
		// The scan comes after the stay update so it records the buffer zone; 0 means no
		// transaction type.
		createContainerScan(container, 0L);
	}

	/**
	 * Sends the container with its content to the customer of its distribution point: a delivery
	 * note is made with one line per product, size and finishing method of the bundles in the
	 * container and the container on it, the bundles are booked on the note, the note is processed
	 * and the container is at the customer afterwards. Returns the processed note.
	 */
	public PackingNote sendToCustomer(Container container) throws ServerArchipelException {
		Container stored = pdContainer.loadContainer(container.getID(), true);
		// This is checked before anything is created, so a container without a distribution point
		// leaves no note behind.
		if (stored.getDistributionPoint() == null)
			throw new ServerArchipelException(getResourceBundle().getString("msgContainerWithoutDistributionPoint"));
		DistributionPoint loadedDistributionPoint = helperService.genericLoad(stored.getDistributionPoint().getID(), DistributionPoint.class);
		Department department = loadedDistributionPoint.getDepartment();
		// A department loaded without its customer is loaded again, because the note takes its
		// customer from it.
		if (department != null && department.getCustomer() == null)
			department = helperService.genericLoad(department.getID(), Department.class);

		PackingNote packingNote = new PackingNote();
		// All note dates are today in the server's default time zone.
		Date today = Date.valueOf(LocalDate.now());
		packingNote.setStatus(new Status(appServerCache.getStatusID("PN", "20", getLocale())));
		packingNote.setProductionDate(today);
		packingNote.setDeliveryDate(today);
		packingNote.setOriginalDate(today);
		packingNote.setEndDateForUse(today);
		packingNote.setDistributionPoint(loadedDistributionPoint);
		packingNote.setDepartment(department);
		if (department != null)
			packingNote.setCustomer(department.getCustomer());
		DeliveryPoint deliveryPoint = loadedDistributionPoint.getDeliveryPoint();
		packingNote.setDeliveryPoint(deliveryPoint);
		packingNote.setPnRemark(loadedDistributionPoint.getRemarkOnPackingNote());
		packingNote.setProcessBU(getSession().getCurrentBusinessUnit());
		packingNote.setInvoiceBU(getSession().getCurrentBusinessUnit());
		packingNote.setInternalProcessingBU(getSession().getCurrentBusinessUnit());
		packingNote.setSequenceNumber((byte) 1);
		packingNote.setOrigin(2);
		if (getSession().getWorkstation() != null)
			packingNote.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
		// The note is created before the lines, which refer to it.
		pdPackingNote.create(packingNote);

		// One line per product, size and finishing method, with the bundle quantities added up.
		Map<String, PackingNoteLine> lines = new LinkedHashMap<>();
		List<ContainerContentBundle> content = pdContainerContentBundle.getContainerContentBundlesForContainer(stored.getID());
		// An empty container gives a note without lines. Every bundle must have a product and a
		// size definition, or building the key throws.
		for (ContainerContentBundle ccb : content) {
			UniqueBundle bundle = ccb.getUniqueBundle();
			// For example, product 12, size 3 and no finishing method give the key "12;3;-1". Two
			// bundles of 10 with that key make one line with 20 delivered, 20 to be delivered, 2
			// bundles and 2 scanned.
			String key = bundle.getProduct().getID() + ";" + bundle.getSizeDefinition().getID() + ";"
					+ (bundle.getFinishingMethod() != null ? bundle.getFinishingMethod().getID() : -1);
			PackingNoteLine pnl = lines.get(key);
			if (pnl == null) {
				pnl = new PackingNoteLine();
				pnl.setPackingNote(packingNote);
				pnl.setProduct(bundle.getProduct());
				pnl.setSizeDefinition(bundle.getSizeDefinition());
				pnl.setFinishingMethod(bundle.getFinishingMethod());
				pnl.setOrigin(1);
				lines.put(key, pnl);
			}
			pnl.setDeliveredAmount(pnl.getDeliveredAmount() + bundle.getQuantity());
			pnl.setToBeDeliveredAmount(pnl.getToBeDeliveredAmount() + bundle.getQuantity());
			pnl.setBundleQty(pnl.getBundleQty() + 1);
			pnl.setScannedBundles(pnl.getScannedBundles() + 1);
		}
		// Lines are created in the order their first bundle appeared, as the LinkedHashMap keeps
		// it.
		for (PackingNoteLine pnl : lines.values())
			pdPackingNoteLine.create(pnl);
		packingNote.setAllPackingNoteLines(new ArrayList<>(lines.values()));

		// The container is the note's only container, with sequence 1. Its total weight becomes
		// the gross weight.
		PackingNoteContainer pnc = new PackingNoteContainer();
		pnc.setPackingNoteID(packingNote.getID());
		pnc.setSequenceNumber((short) 1);
		pnc.setContainer(stored);
		pnc.setContainerType(stored.getContainerType());
		pnc.setTareWeight(stored.getTareWeight());
		pnc.setGrossWeight(stored.getTotalWeight());
		pdPackingNoteContainer.create(pnc);

		// The container's bundles are booked on the note before it is processed.
		pdUniqueBundle.connectBundlesToPN(stored.getID(), packingNote.getNoteNumber());
		// The note is processed before the container moves, so an exception here leaves the
		// container and bundles at their old stay.
		PackingNote processed = deliveryService.processDeliveryNote(null, packingNote,
				getSession().getCurrentBusinessUnit().getPlant(), false, true);

		updateContainer(stored, loadedDistributionPoint.getID(), STAY_AT_CUSTOMER);
		// The bundles take the bundle stay at the customer (20), while the container takes its own
		// (21).
		pdUniqueBundle.updateStayForUniqueBundlesLinkedToContainer(stored.getID(), STAY_BUNDLE_AT_CUSTOMER);
		createContainerScan(stored, TRANSACTIONTYPE_CONTAINER_ON_PACKINGNOTE);
		// Returns the processed note, not the one created above.
		return processed;
	}

	/**
	 * What the check scan shows of the container: when it is expected to be delivered, whether
	 * it is empty, and the department and distribution point it is for.
	 */
	public ContainerCheckScanDTO buildContainerCheckScan(Container container) throws ServerArchipelException {
		ContainerCheckScanDTO dto = new ContainerCheckScanDTO();
		// Without an expected delivery date, the DTO field is left unset.
		Date expectedDeliveryDate = pdContainer.getExpectedDeliveryDate(container.getID());
		if (expectedDeliveryDate != null)
			dto.setExpectedDeliveryDate(ABSDateUtils.fromDateToLong(expectedDeliveryDate));
		List<ContainerContentBundle> content = pdContainerContentBundle.getContainerContentBundlesForContainer(container.getID());
		// A null content list counts as empty.
		dto.setEmptyContainer(content == null || content.isEmpty());
		if (container.getDistributionPoint() != null) {
			DistributionPoint distributionPoint = helperService.genericLoad(container.getDistributionPoint().getID(), DistributionPoint.class);
			dto.setDistributionPointDescription(distributionPoint.getDescription());
			if (distributionPoint.getDepartment() != null) {
				Department department = distributionPoint.getDepartment();
				// A department without a description is loaded again by ID before its description
				// is used.
				if (department.getDescription() == null)
					department = helperService.genericLoad(department.getID(), Department.class);
				dto.setDepartmentDescription(department.getDescription());
			}
		}
		return dto;
	}
}
