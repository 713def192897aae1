/*
 * Replaces an item's primary or secondary ID code, first generating one for the item's business
 * unit when asked. Around the database update it creates a web-service transaction just before and
 * just after, and one scan for each, linked to it. If the item is connected to a wearer who has a
 * garment dispenser, it may also write a pair of dispenser transactions holding the old and new
 * codes. The duplicate variant always changes the primary code. It then clears the item's
 * duplicate markers and recalculates the other items that still share the old code.
 */
package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.garment.PDGDTransaction;
import obvatia.dal.garment.PDGarmentDispenser;
import obvatia.dal.garment.PDStockTransferUniqueItem;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.scan.PDAutomaticFlag;
import obvatia.dal.scan.PDScan;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemFlag;
import obvatia.dal.webservice.PDWebServiceTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service
public class ChangeIDCodeProcess implements MethodObject {

	private PDWebServiceTransaction pdWebServiceTransaction;
	private PDGDTransaction pdGDTransaction;
	private PDUniqueItem pdUniqueItem;
	private PDStockTransferUniqueItem pdStockTransferUniqueItem;
	private PDGarmentDispenser pdGarmentDispenser;
	private PDWearerInventory pdWearerInventory;
	private PDUniqueItemFlag pdUniqueItemFlag;
	private PDAutomaticFlag pdAutomaticFlag;
	private PDScan pdScan;
	private AppServerCache appServerCache;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	private ScanService scanService;

	public String changeIDCode(UniqueItem uniqueItem, String newIDCode, boolean isPrimary, boolean isGenerate)
			throws ServerArchipelException {

		// The old code is read before anything changes, because the setters below overwrite it and
		// the stock-transfer update and the dispenser transactions still need it.
		String oldIDCode = "";
		if (isPrimary) {
			oldIDCode = uniqueItem.getPrimaryID();
		} else {
			oldIDCode = uniqueItem.getSecondaryID();
		}

		// The session's current business unit is the default. The item's own unit replaces it only
		// when that unit exists and has a code.
		String bucode = getCurrentBusinessUnit().getCode();
		long buID = getCurrentBusinessUnit().getID();

		if (uniqueItem.getBusinessUnit() != null && uniqueItem.getBusinessUnit().getCode() != null) {
			buID = uniqueItem.getBusinessUnit().getID();
			bucode = uniqueItem.getBusinessUnit().getCode();
		}

		// With isGenerate, the passed newIDCode is ignored and replaced by a single code (count 1)
		// generated for the chosen business unit.
		if (isGenerate) {
			newIDCode = scanService.generateIdCodeBU(1, buID, bucode);
		}

		// One web-service transaction is created before the database change and one after, so each
		// scan below can be linked to its transaction.
		long oldWebServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "D", -1L);

		pdUniqueItem.changeUniqueItemIDCode(uniqueItem.getID(), newIDCode, isPrimary);
		pdStockTransferUniqueItem.updatePrimaryIDForStockTransferUniqueItem(uniqueItem.getID(), oldIDCode, newIDCode);

		long newWebServiceTransactionID = pdUniqueItem.createWebServiceTransaction(uniqueItem, "A", -1L);

		Session currentSession = ServerSessionMgr.getCurrentSession();

		// This scan is made before the in-memory code is swapped, so it still carries the old
		// code.
		Scan scan = uniqueItem.makeScan(currentSession.toUserSession(), 90L);
		pdScan.create(scan);
		pdWebServiceTransaction.updateScanID(oldWebServiceTransactionID, scan.getID());

		// The in-memory swap has to happen between the two makeScan calls so that the second scan
		// carries the new code.
		if (isPrimary) {
			uniqueItem.setPrimaryID(newIDCode);
		} else {
			uniqueItem.setSecondaryID(newIDCode);
		}

		Scan newScan = uniqueItem.makeScan(currentSession.toUserSession(), 91L);
		// creating 2 scans with same timestamp is a problem...
		newScan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 1000));
		pdScan.create(newScan);
		pdWebServiceTransaction.updateScanID(newWebServiceTransactionID, newScan.getID());

		// The casts to UniqueItemNonPool in this branch and in createGDTransactionForChangedIDCode
		// assume that an item connected to a wearer with a dispenser is non-pool; any other type
		// would throw ClassCastException.
		if (pdUniqueItem.isUniqueItemConnectedToWearerWithGD(uniqueItem.getID())) {
			GarmentDispenser garmentDispenser = pdGarmentDispenser.getGarmentDispenserForCode(
					uniqueItem.getCustomer().getID(),
					((UniqueItemNonPool) uniqueItem).getWearerEmployment().getGarmentDispenser().getCode());
			int gdInterfaceType = garmentDispenser.getInterfaceI();

			// If the setting cannot be read, the error is only logged and exportSecondary stays
			// false.
			boolean exportSecondary = false;
			try {
				exportSecondary = systemSettingsAndModulesMgr.getBooleanSettingValue("EXPORTSECONDARYIDCODE");
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}

			// Example: with the setting true, a secondary change qualifies; with it false, a
			// primary change qualifies. Interface types 5 and 6 qualify for either kind of change.
			if ((exportSecondary && !isPrimary) || (!exportSecondary && isPrimary) || gdInterfaceType == 5
					|| gdInterfaceType == 6) {
				// If the status lookup fails, the error is only logged and the transactions are
				// created with a null status.
				Status statusNewGD = null;
				try {
					statusNewGD = new Status(appServerCache.getStatusID("GD", "10", currentSession.getLocale()));
				} catch (ServerArchipelException e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}

				// The flag on the loaded wearer is the fallback. A successful lookup replaces it,
				// and any value other than "Y", including null, counts as false.
				boolean wearerDummyForPool = ((UniqueItemNonPool) uniqueItem).getWearerEmployment()
						.getWearer().isDummyForPool();
				try {
					wearerDummyForPool = "Y".equals(HelperService.getObjectByCode("wearer", "DummyForPool", 1, new String[] { "wearer_id" },
							new Object[] { ((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getID() }));
				} catch (ServerArchipelException e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}

				createGDTransactionForChangedIDCode(uniqueItem, isPrimary, oldIDCode, statusNewGD,
						wearerDummyForPool);

			}
		}

		return newIDCode;
	}

	private void createGDTransactionForChangedIDCode(UniqueItem uniqueItem, boolean isPrimary, String oldIDCode,
			Status statusNewGD, boolean wearerDummyForPool) throws ServerArchipelException {
		GDTransaction gd = new GDTransaction();

		gd.setBusinessUnit(getCurrentBusinessUnit());
		gd.setCustomer(uniqueItem.getCustomer());
		gd.setGdTransactionType(22); // change id-code old
		gd.setCreationDate(Timestamp.valueOf(LocalDateTime.now()));
		gd.setStatus(statusNewGD);
		gd.setGarmentDispenserCode(
				((UniqueItemNonPool) uniqueItem).getWearerEmployment().getGarmentDispenser().getCode());
		gd.setWearerNumber(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getWearerNumber());
		// Example: a primary change A→B writes primary A with the current secondary in this first
		// row. A secondary change keeps the current primary and writes the old secondary.
		gd.setPrimaryID(isPrimary ? oldIDCode : uniqueItem.getPrimaryID());
		gd.setSecondaryID(isPrimary ? uniqueItem.getSecondaryID() : oldIDCode);
		gd.setLastIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
		gd.setProductCode(uniqueItem.getProduct().getCode());
		// The legacy size code is preferred when present; otherwise the size definition's own code
		// is used.
		gd.setSizeCode(uniqueItem.getSizeDefinition().getLegacySizeCode() != null
				? uniqueItem.getSizeDefinition().getLegacySizeCode()
				: uniqueItem.getSizeDefinition().getCode());
		gd.setGradeCode(uniqueItem.getUniqueItemFixedInfo().getQualityGrade() != null
				? uniqueItem.getUniqueItemFixedInfo().getQualityGrade().getCode()
				: null);
		gd.setNumberOfWashings(uniqueItem.getWashesTotal());
		gd.setCustomerOwned(uniqueItem.isCustomerOwned());

		// The wearer inventory is loaded here so that isPersonalizedGarment below reads stored
		// data; without an inventory the item is not personalized.
		if (((UniqueItemNonPool) uniqueItem).getWearerInventory() != null) {
			pdWearerInventory.loadInfo(((UniqueItemNonPool) uniqueItem).getWearerInventory());
		}

		gd.setPersonalizedItem(((UniqueItemNonPool) uniqueItem).getWearerInventory() != null
				&& ((UniqueItemNonPool) uniqueItem).getWearerInventory().isPersonalizedGarment());
		gd.setAdminNr(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getCustomerEmployeeNumber());
		gd.setWearerName(((UniqueItemNonPool) uniqueItem).getWearerEmployment().getWearer().getFullName());
		gd.setDummyForPool(wearerDummyForPool);
		gd.setCustomerOwned(uniqueItem.isCustomerOwned());
		pdGDTransaction.create(gd);

		// The same object is reused for the second row, so every other field carries over. Only
		// the type and both codes change, now taken from the item, which already holds the new
		// code.
		gd.setGdTransactionType(20);
		gd.setPrimaryID(uniqueItem.getPrimaryID());
		gd.setSecondaryID(uniqueItem.getSecondaryID());
		gd.setDummyForPool(wearerDummyForPool);
		gd.setCustomerOwned(uniqueItem.isCustomerOwned());
		pdGDTransaction.create(gd);
	}

	public String changeIDCodeForDuplicate(UniqueItem currentUniqueItem, String newIDCode, boolean isGenerate)
			throws ServerArchipelException {

		// The old primary code is captured before changeIDCode overwrites it, because the
		// remaining duplicates are found by that old code.
		String oldIdCode = currentUniqueItem.getPrimaryID();

		String newIdCode = changeIDCode(currentUniqueItem, newIDCode, true, isGenerate);

		removeDuplicateIdInfos(currentUniqueItem.getID());

		// This falls back to the session's business unit when the item has none, mirroring the
		// default used in changeIDCode.
		long businessUnitId = currentUniqueItem.getBusinessUnit() != null ? currentUniqueItem.getBusinessUnit().getID()
				: getCurrentBusinessUnit().getID();
		updateRemainingDuplicateIdInfos(oldIdCode, businessUnitId);

		return newIdCode;
	}

	private void removeDuplicateIdInfos(long uniqueItemId) throws ServerArchipelException {

		// reset sequence number
		pdUniqueItem.updateColumn("UNIQUEITEM", "IDCODESEQUENCENUMBER", uniqueItemId, 1);
		// reset temporary flag
		pdUniqueItem.updateColumn("UNIQUEITEMFIXEDINFO", "UNIQUEITEM_ID", uniqueItemId, "TEMPORARYID", "N", 1);

		// remove flag (43: duplicate id-code)
		pdUniqueItemFlag.removeUniqueItemFlagForFlag(uniqueItemId,
				pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(43L));
	}

	private void updateRemainingDuplicateIdInfos(String primaryId, long businessUnitId) throws ServerArchipelException {

		// recalculate sequence numbers for the other duplicates
		pdUniqueItem.recalculateSequenceNbForDuplicateId(primaryId, businessUnitId);

		// update flag on other duplicates if there still are duplicate garments with
		// this id. If not remove flag
		long flagIDForDuplicate = pdAutomaticFlag.getFlagIDForEventType(43);
		// The lookup at 211 resolves the flag ID for event type 43 before the other items carrying
		// the old code are handled.
		pdUniqueItemFlag.removeFlagDuplicate(primaryId, businessUnitId, flagIDForDuplicate);
	}

}
