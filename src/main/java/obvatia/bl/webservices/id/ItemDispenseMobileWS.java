/*
 * Handles one synchronization call from the item dispense app, inside a new transaction that is
 * committed. synchronizeData finds the web user by login name, checks the credentials and loads
 * the user's customers, and it stops with an error code at the first check that fails. Each
 * dispensed ID code is then matched against the unique items of those customers. A match adds a
 * delivery scan row and moves the item's last scan date; a code that does not match is returned as
 * rejected. The device UID is stored for the user at the end, and OK is set only when all of these
 * steps have run.
 */
package obvatia.bl.webservices.id;

import obvatia.bl.MethodObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDWEBUser;
import obvatia.dal.customer.PDWEBUserCustomer;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseTransactionDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The server side of the item dispense app, with which a customer's staff (a web user) hands out
 * the customer's items: each synchronization takes over the items dispensed since the last one
 * and returns the web user's customers.
 */
@Service
@Scope("prototype")
public class ItemDispenseMobileWS implements MethodObject {

	/**
	 * Result codes for the response; every return path of synchronizeData sets exactly one of
	 * them.
	 */
	public static final String OK = "OK";
	public static final String UNKNOWN_WEBUSER = "WU001";
	public static final String INACTIVE_WEBUSER = "WU002";
	public static final String NO_CUSTOMERS = "WU004";
	public static final String WRONG_PASSWORD = "WU005";

	/** The scan station the dispensed items are recorded with. */
	private static final String SCANSTATION = "ID";

	/**
	 * Finds an item by its ID code only when its related customer is linked to the web user. Size
	 * definition and finishing method can be NULL, which getLong reads as 0.
	 */
	private static final String SELECT_ITEM = "select UI.UNIQUEITEM_ID, UI.RELATEDCUSTOMER_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID\n"
			+ "  from UNIQUEITEM UI\n"
			+ " where UI.PRIMARYID = ?\n"
			+ "   and exists (select 1 from WEBUSERCUSTOMER WUC where WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID)";

	/**
	 * FROMSTOCK and CHARGEWASHING are fixed at 'N'. The eleven placeholders are bound in column
	 * order: new ID, business unit, scan time, the five item IDs, scan station, system user, row
	 * time.
	 */
	private static final String INSERT_DELIVERYSCAN = "insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_ID,\n"
			+ "       CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, FROMSTOCK, CHARGEWASHING, SCANSTATION, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "values (?, ?, ?, ?, ?, ?, ?, ?, 'N', 'N', ?, ?, ?)";

	private PDWEBUser pdWebUser;
	private PDWEBUserCustomer pdWebUserCustomer;
	private PDCustomer pdCustomer;

	/**
	 * Checks the web user, records each item dispensed (a delivery scan at the customer, scan
	 * station ID) when it is an item of one of the user's customers, and returns the user with the
	 * customers.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public ItemDispenseWebUserDTO synchronizeData(ItemDispenseSyncronizeRequestDTO request) throws ServerArchipelException {
		ItemDispenseWebUserDTO response = new ItemDispenseWebUserDTO();
		GAWebUserDTO webUser = pdWebUser.getWebUserGALogin(request.getUserName());
		if (webUser == null) {
			response.setErrorCode(UNKNOWN_WEBUSER);
			return response;
		}
		// When this check fails, the code chosen depends on the user's active flag: WRONG_PASSWORD
		// for an active user, INACTIVE_WEBUSER otherwise.
		if (!pdWebUser.checkCredentialsForAuthentication(request.getUserName(), request.getPassword())) {
			response.setErrorCode(webUser.isActive() ? WRONG_PASSWORD : INACTIVE_WEBUSER);
			return response;
		}
		response.setCustomers(pdWebUserCustomer.getWebUserCustomersForGA(webUser.getWebUserID()));
		// With no customers, no dispense is recorded and the device UID is left unchanged.
		if (response.getCustomers().isEmpty()) {
			response.setErrorCode(NO_CUSTOMERS);
			return response;
		}
		for (GACustomerDTO customer : response.getCustomers()) {
			pdCustomer.loadGACustomer(customer);
		}
		// One time value serves as the row TIMESTAMP for every write in this call, and as the scan
		// time of dispenses that carry none.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
		for (ItemDispenseTransactionDTO dispense : request.getDispenses()) {
			// item holds the unique item, customer, product, size definition and finishing method
			// IDs in SELECT_ITEM column order. A null result is handled as a rejected code.
			Long[] item = MobileWSSql.queryOne(SELECT_ITEM, rs -> new Long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3), idOrNull(rs.getLong(4)),
					idOrNull(rs.getLong(5)) }, dispense.getIdCode(), Long.valueOf(webUser.getWebUserID()));
			if (item == null) {
				response.getRejectedIdCodes().add(dispense.getIdCode());
				continue;
			}
			// A dispense timestamp of 0 or less falls back to now. For example, a dispense sent
			// with 0 is recorded at the server time of this call.
			Timestamp dispensed = dispense.getDispenseTimestamp() > 0 ? new Timestamp(dispense.getDispenseTimestamp()) : now;
			MobileWSSql.update(INSERT_DELIVERYSCAN, Long.valueOf(MobileWSSql.nextID("DELIVERYSCAN")), Long.valueOf(getCurrentBusinessUnit().getID()),
					dispensed, item[0], item[1], item[2], item[3], item[4], SCANSTATION, sysUserID, now);
			// The last scan date is set to the dispense time even when the stored date is later.
			MobileWSSql.update("update UNIQUEITEM set LASTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", dispensed, sysUserID,
					now, item[0]);
			response.setNumberOfDispensesProcessed(response.getNumberOfDispensesProcessed() + 1);
		}
		// Runs after the loop, so rejected codes do not keep the device UID from being stored.
		pdWebUser.updatePhoneId(webUser.getWebUserID(), request.getDeviceUID(), true, false);
		response.setWebUserID(webUser.getWebUserID());
		response.setName(webUser.getName());
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * Maps 0 or a negative ID to null, so NULL columns that getLong read as 0 are written back as
	 * NULL. For example, 7 gives 7 and 0 gives null.
	 */
	private static Long idOrNull(long id) {
		return id > 0 ? Long.valueOf(id) : null;
	}
}
