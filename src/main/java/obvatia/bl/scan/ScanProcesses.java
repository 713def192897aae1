package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Scan processing of the handheld apps.
 */
@Service
@Scope("prototype")
public class ScanProcesses implements MethodObject {

	/** Bundle status "scanned out" (type BN) and the stay at the customer (stay type 4). */
	private static final String BUNDLE_STATUS_OUT = "20";
	private static final int BUNDLE_STAY_CUSTOMER = 20;

	private PDUniqueBundle pdUniqueBundle;
	private AppServerCache appServerCache;

	/**
	 * Scans the bundle out on the packing note line for the customer: the line keeps the delivered
	 * amount it has (the bundle's quantity is on it already) and one more scanned bundle, the
	 * bundle leaves for the customer with the note's number, and its items are no longer in it.
	 * A bundle scanned out already, or whose note line does not exist any more, is refused with a
	 * ScanException. With validateOnly nothing is written.
	 */
	public void processOutScanBundleOnDeliveryNote(UniqueBundle uniqueBundle, long customerID, PackingNoteLine pnl, boolean validateOnly)
			throws ServerArchipelException {
		long noteNumber = MobileWSSql.queryLong("select PN.NOTENUMBER from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID"
				+ " where PNL.PACKINGNOTELINE_ID = ?", Long.valueOf(pnl.getID()));
		// A negative result is taken to mean the line does not exist.
		if (noteNumber < 0) {
			throw new ScanException("The packing note line " + pnl.getID() + " does not exist.");
		}
		// The bundle counts as scanned out when it has an out-scan date or a delivery note number
		// above 0; NVL reads a missing number as 0.
		long outscanned = MobileWSSql.queryLong("select count(1) from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?"
				+ " and (OUTSCANDATE is not null or NVL(DELIVERYNOTENUMBER, 0) > 0)", Long.valueOf(uniqueBundle.getID()));
		if (outscanned > 0) {
			throw new ScanException("The bundle " + uniqueBundle.getPrimaryID() + " is scanned out already.");
		}
		// Both checks run before this point, so validateOnly still refuses invalid bundles but
		// writes nothing.
		if (validateOnly) {
			return;
		}
		Locale locale = getCurrentLocale();
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
		// DELIVEREDAMOUNT is set to the line's value in memory, not increased, so the bundle's
		// quantity must already be in it. SCANNEDBUNDLES is counted up in SQL, with null taken as
		// 0: null becomes 1, 3 becomes 4.
		MobileWSSql.update("update PACKINGNOTELINE set DELIVEREDAMOUNT = ?, SCANNEDBUNDLES = NVL(SCANNEDBUNDLES, 0) + 1, SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = ? where PACKINGNOTELINE_ID = ?", Integer.valueOf(pnl.getDeliveredAmount()), sysUserID, now, Long.valueOf(pnl.getID()));
		MobileWSSql.update("update UNIQUEBUNDLE set OUTSCANDATE = ?, DELIVERYNOTENUMBER = ?, CUSTOMER_LINK_ID = ?, STATUS_ID = ?, STAY_ID = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEBUNDLE_ID = ?", Date.valueOf(LocalDate.now()), Long.valueOf(noteNumber),
				Long.valueOf(customerID), Long.valueOf(appServerCache.getStatusID("BN", BUNDLE_STATUS_OUT, locale)),
				Long.valueOf(appServerCache.getStayID(4, BUNDLE_STAY_CUSTOMER, locale)), sysUserID, now, Long.valueOf(uniqueBundle.getID()));
		// Runs after the bundle row is updated, to take the items out of the bundle.
		pdUniqueBundle.updateAllUniqueItems(uniqueBundle.getID());
	}
}
