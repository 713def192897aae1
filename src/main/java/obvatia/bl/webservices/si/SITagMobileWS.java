/*
 * Serves a mobile tag-reading app through two calls that each return a DTO whose error code is OK
 * or the code of the first check that failed. Login checks the app version, the user name, the
 * password, the active flag and the linked customers, and only then passes the device ID to
 * updatePhoneId. The item lookup first counts WEBUSER rows with that user ID and PHONEID equal to
 * the device ID, so it succeeds only after a login on the same device. It then reads one item by
 * its primary ID, with product, size, customer and wash data.
 */
package obvatia.bl.webservices.si;

import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDWEBUser;
import obvatia.dal.customer.PDWEBUserCustomer;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.server.ServerVersionCheckMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSEncryptionFactory;

import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The server side of the serial item tag app: a web user of a customer reads the tag of one of the
 * customer's items and sees what it is.
 */
@Service
@Scope("prototype")
public class SITagMobileWS implements MethodObject {

	/**
	 * Codes returned to the app in the response's error code; each method stops at the first check
	 * that fails.
	 */
	public static final String OK = "OK";
	public static final String APP_VERSION_NOT_COMPATIBLE = "998";
	public static final String UNKNOWN_WEBUSER = "WU001";
	public static final String INACTIVE_WEBUSER = "WU002";
	public static final String NO_CUSTOMERS = "WU004";
	public static final String WRONG_PASSWORD = "WU005";
	public static final String ITEM_NOT_FOUND = "SI001";
	public static final String ITEM_OF_OTHER_CUSTOMER = "SI002";

	/**
	 * Binds in this order: the language ID, the web user ID, then the ID code. The last column
	 * counts the user's links to the item's customer; with no related customer the equality fails
	 * and the count is 0. The outer joins keep items that have no size or customer, and NVL turns
	 * missing washes into 0.
	 */
	private static final String SELECT_ITEM = "select P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
			+ ", SD.CODE, C.CUSTOMERNUMBER, C.NAME, NVL(UI.WASHESTOTAL, 0), UI.LASTSCANDATE,\n"
			+ "       (select count(1) from WEBUSERCUSTOMER WUC where WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID)\n"
			+ "  from UNIQUEITEM UI\n"
			+ "  join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID\n"
			+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\n"
			+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID\n"
			+ " where UI.PRIMARYID = ?";

	private PDWEBUser pdWebUser;
	private PDWEBUserCustomer pdWebUserCustomer;
	private PDCustomer pdCustomer;
	private ServerVersionCheckMgr serverVersionCheckMgr;

	/**
	 * Logs the web user in on the device (the device is the user's from now on).
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID)
			throws ServerArchipelException {
		SIWebUserDTO response = new SIWebUserDTO();
		// Set before any check, so error responses carry the server version too.
		response.setAbssoluteVersion(serverVersionCheckMgr.getServerVersion(false, false));
		if (!Version.isAndroidAppVersionCompatible(MobileAppCode.SI, appVersion)) {
			response.setErrorCode(APP_VERSION_NOT_COMPATIBLE);
			return response;
		}
		GAWebUserDTO webUser = pdWebUser.getWebUserGALogin(webUserLoginName);
		if (webUser == null) {
			response.setErrorCode(UNKNOWN_WEBUSER);
			return response;
		}
		// The password is checked before the active flag, so an inactive user gets
		// INACTIVE_WEBUSER only with the right password.
		if (!new ABSEncryptionFactory().getABSEncryption(webUser.getPasswordEncryption()).verify(webUserPassword, webUser.getPassword(),
				webUser.getWebUserID())) {
			response.setErrorCode(WRONG_PASSWORD);
			return response;
		}
		if (!webUser.isActive()) {
			response.setErrorCode(INACTIVE_WEBUSER);
			return response;
		}
		// The customer list is set on the response before the empty check, so a NO_CUSTOMERS
		// response carries the empty list.
		response.setCustomers(pdWebUserCustomer.getWebUserCustomersForGA(webUser.getWebUserID()));
		if (response.getCustomers().isEmpty()) {
			response.setErrorCode(NO_CUSTOMERS);
			return response;
		}
		for (GACustomerDTO customer : response.getCustomers()) {
			pdCustomer.loadGACustomer(customer);
		}
		// The device is bound only after every check has passed.
		pdWebUser.updatePhoneId(webUser.getWebUserID(), deviceUID, true, true);
		response.setWebUserID(webUser.getWebUserID());
		response.setName(webUser.getName());
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The item with the ID code, when it belongs to a customer the web user works for and the web
	 * user is logged in on the device.
	 */
	public SIClientItemDTO retrieveClientItem(long webUserID, String idCode, String versionNumber, String deviceUID) throws ServerArchipelException {
		SIClientItemDTO response = new SIClientItemDTO();
		// Echoed back even when the lookup fails, so the app can match the reply to its scan.
		response.setIdCode(idCode);
		if (!Version.isAndroidAppVersionCompatible(MobileAppCode.SI, versionNumber)) {
			response.setErrorCode(APP_VERSION_NOT_COMPATIBLE);
			return response;
		}
		// The web user must be logged in on this device.
		if (MobileWSSql.queryLong("select count(1) from WEBUSER where WEBUSER_ID = ? and PHONEID = ?", Long.valueOf(webUserID), deviceUID) == 0) {
			response.setErrorCode(UNKNOWN_WEBUSER);
			return response;
		}
		Object[] item = MobileWSSql.queryOne(SELECT_ITEM, rs -> new Object[] { rs.getString(1), rs.getString(2), rs.getString(3),
				Long.valueOf(rs.getLong(4)), rs.getString(5), Integer.valueOf(rs.getInt(6)), rs.getTimestamp(7), Long.valueOf(rs.getLong(8)) },
				Long.valueOf(getCurrentLanguage() != null ? getCurrentLanguage().getID() : 0), Long.valueOf(webUserID), idCode);
		if (item == null) {
			response.setErrorCode(ITEM_NOT_FOUND);
			return response;
		}
		// A count of 0 covers both an item of a customer the user is not linked to and an item
		// with no customer.
		if (((Long) item[7]).longValue() == 0) {
			response.setErrorCode(ITEM_OF_OTHER_CUSTOMER);
			return response;
		}
		response.setProductCode((String) item[0]);
		response.setProductDescription((String) item[1]);
		response.setSizeCode((String) item[2]);
		response.setCustomerNumber(((Long) item[3]).longValue());
		response.setCustomerName((String) item[4]);
		response.setWashesTotal(((Integer) item[5]).intValue());
		Timestamp lastScan = (Timestamp) item[6];
		// Only the date part is sent; the time of day is dropped. An item never scanned gets 0.
		response.setLastScanDate(lastScan != null ? ABSDateUtils.fromLocalDateToLong(lastScan.toLocalDateTime().toLocalDate()) : 0);
		response.setErrorCode(OK);
		return response;
	}
}
