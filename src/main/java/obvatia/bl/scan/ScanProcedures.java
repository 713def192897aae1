package obvatia.bl.scan;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.scan.PDOptimaHistory;
import obvatia.dal.scan.PDUniqueItemFixedInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scan procedures of a workstation: initialize first (with the workstation the scans are made
 * at; the session's one when null), then scan.
 */
@Service
@Scope("prototype")
public class ScanProcedures extends GenericScanProcedures {

	/** Garment dispenser events: the garment was issued to the wearer, or returned by him. */
	public static final int GD_EVENT_ISSUE = 1;
	public static final int GD_EVENT_RETURN = 2;
	/** The transaction types of the scans these events record. */
	private static final long TRANSACTIONTYPE_GD_ISSUE = 93L;
	private static final long TRANSACTIONTYPE_GD_RETURN = 94L;

	private Workstation workstation;
	private PDOptimaHistory pdOptimaHistory;
	private PDRouteControl pdRouteControl;
	private PDUniqueItemFixedInfo pdUniqueItemFixedInfo;

	public void initialize(Workstation workstation) {
		// This must run before any scan. Without it workstation stays null and garment dispenser
		// scans are stored without a station code.
		this.workstation = workstation != null ? workstation : getSession().getWorkstation();
	}

	/**
	 * The workstation the scans are made at (set by initialize).
	 */
	public Workstation getWorkstation() {
		return workstation;
	}

	/**
	 * Counts the quantity of the product in the current batch job (delivered or not); nothing
	 * happens outside a batch job.
	 */
	public void createOptimaHistory(Product product, int quantity, boolean delivered) throws ServerArchipelException {
		// Without a current batch job this returns quietly: nothing is stored and no error is
		// raised.
		BatchJob batchJob = getSession().getCurrentBatchJob();
		if (batchJob == null)
			return;
		OptimaHistory optimaHistory = new OptimaHistory();
		optimaHistory.setBatchJob(batchJob);
		optimaHistory.setProduct(product);
		optimaHistory.setQuantity(quantity);
		optimaHistory.setDelivered(delivered);
		optimaHistory.setRegistrationTimestamp(Timestamp.valueOf(LocalDateTime.now()));
		pdOptimaHistory.create(optimaHistory);
	}

	/**
	 * The route control (with its route) that visits the customer's delivery point: the next one,
	 * or with next false the last one before today; null when there is none.
	 */
	public RouteControl getRouteControl(long customerID, long deliveryPointID, boolean next) throws ServerArchipelException {
		long routeControlID = pdRouteControl.getRouteControlForDeliveryPoint(customerID, deliveryPointID, next);
		// An ID of zero or below means no route control was found.
		if (routeControlID <= 0)
			return null;
		RouteControl routeControl = new RouteControl(routeControlID);
		// Fills in the rest of the route control (its route among it) before it is returned.
		pdRouteControl.loadInfo(routeControl);
		return routeControl;
	}

	/**
	 * A garment dispenser event on the unique item with the ID code (its secondary ID code when
	 * bySecondaryID) of the customer (of any customer when null): the item is scanned at the
	 * event's moment, and an issue becomes its last issue date. Returns the item; null when no
	 * unique item has the code (or the event type is unknown), and nothing is recorded.
	 */
	public UniqueItem processGarmentDispenserEvent(int eventType, String idCode, boolean bySecondaryID, Customer customer,
			Timestamp eventTime) throws ServerArchipelException {
		// Unknown event types return before any lookup, so nothing is written.
		if (eventType != GD_EVENT_ISSUE && eventType != GD_EVENT_RETURN)
			return null;
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition(bySecondaryID ? "secondaryID" : "primaryID", 1, idCode, SelectionCriteria.AND);
		if (customer != null)
			sc.addCondition("customer", 1, Long.valueOf(customer.getID()), SelectionCriteria.AND);
		List<UniqueItem> uniqueItems = pdUniqueItem.getCollection(sc);
		if (uniqueItems == null || uniqueItems.isEmpty())
			return null;
		// When several items match, the first one the collection returns is used.
		UniqueItem uniqueItem = uniqueItems.get(0);
		pdUniqueItem.load(uniqueItem);
		// A null event time means now.
		Timestamp moment = eventTime != null ? eventTime : Timestamp.valueOf(LocalDateTime.now());
		// Only an issue changes the last issue date, and only when the item has fixed info. A
		// return leaves it as it was.
		if (eventType == GD_EVENT_ISSUE && uniqueItem.getUniqueItemFixedInfo() != null) {
			uniqueItem.getUniqueItemFixedInfo().setLastIssueDate(new Date(moment.getTime()));
			pdUniqueItemFixedInfo.store(uniqueItem.getUniqueItemFixedInfo());
		}
		uniqueItem.setLastScanDate(moment);
		// Writes only the LASTSCANDATE column rather than storing the whole item.
		pdUniqueItem.updateColumn("UNIQUEITEM", "LASTSCANDATE", uniqueItem.getID(), moment, java.sql.Types.TIMESTAMP);
		Scan scan = uniqueItem.makeScan(getSession().toUserSession(), eventType == GD_EVENT_ISSUE ? TRANSACTIONTYPE_GD_ISSUE : TRANSACTIONTYPE_GD_RETURN);
		// Overrides the timestamp makeScan gave, so the scan and LASTSCANDATE hold the same
		// moment.
		scan.setScanTimestamp(moment);
		if (workstation != null)
			scan.setScanStation(workstation.getCode());
		pdScan.create(scan);
		return uniqueItem;
	}
}
