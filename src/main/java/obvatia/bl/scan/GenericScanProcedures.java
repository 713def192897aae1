package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.garment.Flag;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.customer.PDDeliveryPoint;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.garment.PDWearer;
import obvatia.dal.garment.PDWearerEmployment;
import obvatia.dal.garment.PDWearerTempAssignment;
import obvatia.dal.scan.PDDeliveryLoad;
import obvatia.dal.scan.PDDeliveryLoadDetail;
import obvatia.dal.scan.PDDeliveryLoadDetailScan;
import obvatia.dal.scan.PDDeliveryScan;
import obvatia.dal.scan.PDScan;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemLoss;
import obvatia.dal.scan.PDUniqueItemNonPool;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the scan procedures: the delegates a scan reads and writes (unique items, wearers,
 * delivery loads, scans) and the automatic flags they set.
 */
public abstract class GenericScanProcedures extends GenericService {

	/**
	 * The delegates are protected fields for subclasses; nothing in this class assigns them.
	 */
	protected PDUniqueItem pdUniqueItem;
	protected PDUniqueItemNonPool pdUniqueItemNonPool;
	protected PDUniqueItemLoss pdUniqueItemLoss;
	protected PDScan pdScan;
	protected PDWearer pdWearer;
	protected PDWearerEmployment pdWearerEmployment;
	protected PDWearerTempAssignment pdWearerTempAssignment;
	protected PDDeliveryPoint pdDeliveryPoint;
	protected PDDeliveryLoad pdDeliveryLoad;
	protected PDDeliveryLoadDetail pdDeliveryLoadDetail;
	protected PDDeliveryLoadDetailScan pdDeliveryLoadDetailScan;
	protected PDDeliveryScan pdDeliveryScan;
	protected PDProductListPerCustomer pdProductListPerCustomer;
	/**
	 * Private, unlike the delegates, so subclasses reach automatic flags only through
	 * getAutomaticFlag.
	 */
	private AppServerCache appServerCache;

	/**
	 * The flag linked to the automatic flag with this number, or null when none is linked (or it
	 * cannot be read).
	 */
	protected Flag getAutomaticFlag(int automaticFlagNumber) {
		try {
			return appServerCache.getAutoFlag(automaticFlagNumber);
		} catch (ServerArchipelException e) {
			// A read failure is logged and turned into null. Callers cannot tell it apart from an
			// unlinked flag, so they must handle null either way.
			logger.error("Automatic flag " + automaticFlagNumber + " could not be read", e);
			return null;
		}
	}
}
