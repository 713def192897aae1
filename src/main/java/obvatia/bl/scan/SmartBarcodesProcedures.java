package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.garment.PDWearerEmployment;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.SmartBarcodeUtils;

import java.sql.Date;
import java.time.LocalDate;

/**
 * Base of the procedures that turn a scanned smart barcode (see SmartBarcodeUtils) into a unique
 * item of the wearer inventory line it names. The session is the one the bean was made in.
 */
public abstract class SmartBarcodesProcedures implements MethodObject {

	/**
	 * Taken once, when the procedure is made. Later calls use that session's language and business
	 * unit even if the current session changes.
	 */
	protected Session session = ServerSessionMgr.getCurrentSession();

	private PDUniqueItem pdUniqueItem;
	private PDWearerInventory pdWearerInventory;
	private PDWearerEmployment pdWearerEmployment;

	protected SmartBarcodesProcedures() throws ServerArchipelException {
	}

	/**
	 * Makes the unique item of the smart barcode (with its wearer inventory line chosen) and
	 * records it for the route control.
	 */
	public abstract void processNewSmartBarcodeForScan(RouteReturnsPO routeReturnsPO, long routeControlId) throws ServerArchipelException;

	private ABSResourceBundle getBundle() {
		return ABSResourceBundle.getBundle("WebClient_ReplaceSmartBarcode_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
	}

	/**
	 * A smart barcode is accepted only when it has the smart barcode layout and is no ID code of
	 * the business unit yet.
	 */
	protected void checkUniqueIdConfiguration(String idCode) throws ServerArchipelException {
		// The layout is checked first, so the existence query only runs for a well-formed smart
		// barcode.
		if (!SmartBarcodeUtils.isSmartBarcode(idCode))
			throw new ServerArchipelException(getBundle().getString("msgNoSmartBarcode") + " " + idCode);
		// Uniqueness is per business unit: the same ID code in another business unit passes.
		if (pdUniqueItem.existsIDCode(idCode, session.getCurrentBusinessUnit().getID()))
			throw new ServerArchipelException(getBundle().getString("msgIDCodeExists") + " " + idCode);
	}

	/**
	 * The ID of the customer whose number the smart barcode holds.
	 */
	protected long getCustomerForSmartBarcode(String idCode) throws ServerArchipelException {
		// Looks up CUSTOMER by CUSTOMERNUMBER and returns its CUSTOMER_ID.
		return HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(SmartBarcodeUtils.getCustomerNumber(idCode)));
	}

	/**
	 * The wearer inventory line the smart barcode names, with its wearer employment, becomes the
	 * one of the unique item; it must belong to a wearer of the customer. The route control and
	 * date are those of the returns being scanned.
	 */
	protected RouteReturnsPO selectWearerEmployment(RouteReturnsPO routeReturnsPO, long customerID, long routeControlId, Date routeDate)
			throws ServerArchipelException {
		WearerInventory wearerInventory = new WearerInventory(SmartBarcodeUtils.getWearerInventoryID(routeReturnsPO.getSmartBarcode()));
		// The line is loaded before its wearer employment is read, and the employment before its
		// wearer is read, since each comes from the one loaded before.
		pdWearerInventory.loadInfo(wearerInventory);
		WearerEmployment wearerEmployment = wearerInventory.getWearerEmployment();
		pdWearerEmployment.loadInfo(wearerEmployment);
		long wearerCustomerID = HelperService.getIDByCode("WEARER", "WEARER_ID", "CUSTOMER_ID", Long.valueOf(wearerEmployment.getWearer().getID()));
		// The check comes before the unique item is changed, so a barcode of another customer's
		// wearer leaves the item untouched.
		if (wearerCustomerID != customerID)
			throw new ServerArchipelException(getBundle().getString("msgWearerOfOtherCustomer") + " " + routeReturnsPO.getSmartBarcode());
		UniqueItemNonPool uniqueItemNonPool = routeReturnsPO.getUniqueItemNonPool();
		uniqueItemNonPool.setWearerInventory(wearerInventory);
		uniqueItemNonPool.setWearerEmployment(wearerEmployment);
		uniqueItemNonPool.setCustomer(new Customer(customerID));
		// The same object that was passed in, changed in place.
		return routeReturnsPO;
	}

	/**
	 * The unique item becomes a garment of its wearer inventory line: its product, size and
	 * finishing method, at the session's business unit, not a pool item.
	 */
	protected void fillUniqueItemNonPool(UniqueItemNonPool uniqueItemNonPool) {
		// The wearer inventory must be set first, as selectWearerEmployment does. With none set,
		// this line throws a NullPointerException.
		WearerInventory wearerInventory = uniqueItemNonPool.getWearerInventory();
		uniqueItemNonPool.setProduct(wearerInventory.getProduct());
		uniqueItemNonPool.setSizeDefinition(wearerInventory.getSizeDefinition());
		uniqueItemNonPool.setFinishingMethod(wearerInventory.getFinishingMethod());
		uniqueItemNonPool.setBusinessUnit(session.getCurrentBusinessUnit());
		uniqueItemNonPool.setPoolItem(0);
		uniqueItemNonPool.setIdCodeSequenceNumber(1);
	}

	/**
	 * The fixed information of a garment issued today.
	 */
	protected UniqueItemFixedInfo createUniqueItemFixedInfo(UniqueItemNonPool uniqueItemNonPool) {
		// Keyed by the unique item's ID. An item made with the no-argument constructor and not
		// stored yet gives -1 here.
		UniqueItemFixedInfo uniqueItemFixedInfo = new UniqueItemFixedInfo(uniqueItemNonPool.getID());
		uniqueItemFixedInfo.setFirstIssueDate(Date.valueOf(LocalDate.now()));
		uniqueItemFixedInfo.setLastIssueDate(Date.valueOf(LocalDate.now()));
		return uniqueItemFixedInfo;
	}
}
