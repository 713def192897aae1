/*
 * Serves the calls of the linen assistant app; each call builds its own response DTO and sets an
 * error code on it. Login checks the app version, user, password and active flag in that order. It
 * then reuses refreshCustomerDataLA for the customer list and binds the device to the user. The
 * download methods map query rows from MobileWSSql into LA DTOs. The process methods each run in a
 * new transaction that is committed, write rows stamped with the current system user and time, and
 * log the device when device info is sent. Optional IDs of 0 or less are written as NULL through
 * idOrNull.
 */
package obvatia.bl.webservices.la;

import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.bl.webservices.LogAppPerMobileDeviceService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDWEBUser;
import obvatia.dal.customer.PDWEBUserCustomer;
import obvatia.dal.product.PDProduct;
import obvatia.dal.scan.PDMultiReadScanBatch;
import obvatia.dal.scan.PDMultiReadScanBatchContents;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.ga.GAWebUserDTO;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.dto.la.LADeliveryDTO;
import obvatia.dto.la.LADepartmentDTO;
import obvatia.dto.la.LAInternetOrderLineDTO;
import obvatia.dto.la.LAInternetOrderRequestDTO;
import obvatia.dto.la.LAInternetOrderResponseDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.la.LAProductListPerDPDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAReplenishmentDayDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.dto.la.LAUniqueItemDTO;
import obvatia.dto.la.LAWebUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.server.ServerVersionCheckMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSEncryptionFactory;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The server side of the linen assistant (the app of the customer's linen room staff, logged in as
 * a web user): it downloads the customer's products, departments, count lists, delivery days,
 * deliveries and unique items, and uploads counts (with orders), scans, occupancy levels and count
 * sequences.
 */
@Service
@Scope("prototype")
public class LinenAssistantMobileWS implements MethodObject {

	/**
	 * Result codes set on the responses. APP_VERSION_NOT_COMPATIBLE is returned only by the login.
	 */
	public static final String OK = "OK";
	public static final String APP_VERSION_NOT_COMPATIBLE = "998";
	public static final String UNKNOWN_WEBUSER = "WU001";
	public static final String INACTIVE_WEBUSER = "WU002";
	public static final String NO_CUSTOMERS = "WU004";
	public static final String WRONG_PASSWORD = "WU005";

	/** Origin of the delivery variations ordered by the customer (linen assistant, web portal). */
	private static final int ORIGIN_CUSTOMER_ORDER = 3;

	/** The deliveries of the last days the linen assistant shows. */
	private static final int DELIVERY_DAYS_BACK = 14;

	/**
	 * Subselect for the status ID with status type 'PN' and code '30'. It is pasted into
	 * SELECT_DELIVERIES so that only packing notes in that status are listed.
	 */
	private static final String PN_PROCESSED = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '30')";

	/**
	 * %s is filled with a product description subselect. That subselect takes the language ID as
	 * the first bind value, before the customer ID. Ordering by product code keeps each product's
	 * rows together, with the ID codes sorted.
	 */
	private static final String SELECT_UNIQUE_ITEMS = "select P.CODE, %s, UI.PRIMARYID, UI.LASTSCANDATE\n"
			+ "  from UNIQUEITEM UI join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID\n"
			+ " where UI.RELATEDCUSTOMER_ID = ?\n"
			+ " order by P.CODE, UI.PRIMARYID";

	/**
	 * NVL turns a missing size definition, finishing method or count sequence into 0. The ordering
	 * gives the counting order within each distribution point.
	 */
	private static final String SELECT_PLPD = "select PLPD.PRODUCTLISTPERDISTRIBPOINT_ID, DP.DISTRIBUTIONPOINT_ID, DP.DESCRIPTION, P.PRODUCT_ID, P.CODE,\n"
			+ "       NVL(PLPD.SIZEDEFINITION_ID, 0), SD.CODE, NVL(PLPD.FINISHINGMETHOD_ID, 0), NVL(PLPD.COUNTSEQUENCE, 0)\n"
			+ "  from PRODUCTLISTPERDISTRIBPOINT PLPD\n"
			+ "  join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = PLPD.DISTRIBUTIONPOINT_ID\n"
			+ "  join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"
			+ "  join PRODUCT P on P.PRODUCT_ID = PLPD.PRODUCT_ID\n"
			+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID\n"
			+ " where D.CUSTOMER_ID = ?\n"
			+ " order by DP.DISTRIBUTIONPOINT_ID, PLPD.COUNTSEQUENCE, P.CODE";

	/** The customer's delivery days of each department but those in DELIVERYDAY (the days it is not delivered). */
	private static final String SELECT_DELIVERY_DAYS = "select distinct D.DEPARTMENT_ID, CDD.DAY_ID from DEPARTMENT D\n"
			+ "  join CUSTOMERDELIVERYDAY CDD on CDD.CUSTOMER_ID = D.CUSTOMER_ID\n"
			+ " where D.CUSTOMER_ID = ?\n"
			+ "   and not exists (select 1 from DELIVERYDAY DD where DD.DEPARTMENT_ID = D.DEPARTMENT_ID and DD.DAY_ID = CDD.DAY_ID)\n"
			+ "   and (not exists (select 1 from WEBUSERDEPARTMENT WUD where WUD.WEBUSER_ID = ?)\n"
			+ "        or exists (select 1 from WEBUSERDEPARTMENT WUD where WUD.WEBUSER_ID = ? and WUD.DEPARTMENT_ID = D.DEPARTMENT_ID))\n"
			+ " order by D.DEPARTMENT_ID, CDD.DAY_ID";

	/**
	 * Lists only lines with a delivered amount above 0, newest delivery date first. The date bind
	 * value is the first day of the window and is included by the >= comparison.
	 */
	private static final String SELECT_DELIVERIES = "select PN.NOTENUMBER, PN.DELIVERYDATE, NVL(PN.DISTRIBUTIONPOINT_ID, 0), P.CODE, SD.CODE,\n"
			+ "       PNL.DELIVEREDAMOUNT\n"
			+ "  from PACKINGNOTE PN\n"
			+ "  join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
			+ "  join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID\n"
			+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n"
			+ " where PN.CUSTOMER_ID = ? and PN.DELIVERYDATE >= ? and PN.STATUS_ID = " + PN_PROCESSED + " and PNL.DELIVEREDAMOUNT > 0\n"
			+ " order by PN.DELIVERYDATE desc, PN.NOTENUMBER, P.CODE";

	/**
	 * Thirteen columns, all bound. ORDEREDQTY and DELIVERYVARIATIONS_ID link a count to the order
	 * row it produced, when it produced one.
	 */
	private static final String INSERT_COUNT = "insert into LASTOCKCOUNT (LASTOCKCOUNT_ID, WEBUSER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID,\n"
			+ "       SIZEDEFINITION_ID, FINISHINGMETHOD_ID, COUNTEDQTY, ORDEREDQTY, DELIVERYDATE, COUNTTIMESTAMP, DELIVERYVARIATIONS_ID,\n"
			+ "       SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/** The order of a count: a delivery variation of the distribution point, processed by its customer's business unit. */
	private static final String INSERT_ORDER = "insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID,\n"
			+ "       SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, AMOUNT, ORIGIN, UPDATERENTQTY, UNRELATEDLOAN, PROCESSED,\n"
			+ "       PROCESSBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "select ?, D.CUSTOMER_ID, DP.DISTRIBUTIONPOINT_ID, ?, ?, ?, ?, ?, ?, 'N', 'N', 'N', C.DEFAULTBUSINESSUNIT_ID, ?, ?\n"
			+ "  from DISTRIBUTIONPOINT DP\n"
			+ "  join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"
			+ "  join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID\n"
			+ " where DP.DISTRIBUTIONPOINT_ID = ?";

	/**
	 * Returns unprocessed delivery variations (a NULL PROCESSED counts as 'N') for one customer,
	 * distribution point and date, of any origin.
	 */
	private static final String SELECT_ORDER = "select DV.PRODUCT_ID, P.CODE, NVL(DV.SIZEDEFINITION_ID, 0), SD.CODE, NVL(DV.FINISHINGMETHOD_ID, 0),\n"
			+ "       DV.AMOUNT, NVL(DV.ORIGIN, 0)\n"
			+ "  from DELIVERYVARIATIONS DV\n"
			+ "  join PRODUCT P on P.PRODUCT_ID = DV.PRODUCT_ID\n"
			+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = DV.SIZEDEFINITION_ID\n"
			+ " where DV.CUSTOMER_ID = ? and DV.DISTRIBUTIONPOINT_ID = ? and DV.DELIVERYDATE = ? and NVL(DV.PROCESSED, 'N') = 'N'\n"
			+ " order by P.CODE, SD.CODE";

	private PDWEBUser pdWebUser;
	private PDWEBUserCustomer pdWebUserCustomer;
	private PDCustomer pdCustomer;
	private PDProduct pdProduct;
	private PDWorkstation pdWorkstation;
	private PDMultiReadScanBatch pdMultiReadScanBatch;
	private PDMultiReadScanBatchContents pdMultiReadScanBatchContents;
	private ServerVersionCheckMgr serverVersionCheckMgr;

	/**
	 * Logs the web user in on the device (the device is the user's from now on) and retrieves the
	 * customers the user works for.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId)
			throws ServerArchipelException {
		// The server version is set before any check, so every response carries it, including
		// responses to failed logins.
		LAResponseDTO response = new LAResponseDTO();
		response.setAbssoluteVersion(serverVersionCheckMgr.getServerVersion(false, false));
		// The version check comes first, so an incompatible app is turned away before its
		// credentials are looked at.
		if (!Version.isAndroidAppVersionCompatible(MobileAppCode.LA, appVersion)) {
			response.setErrorCode(APP_VERSION_NOT_COMPATIBLE);
			return response;
		}
		GAWebUserDTO webUser = pdWebUser.getWebUserGALogin(webUserUsername);
		if (webUser == null) {
			response.setErrorCode(UNKNOWN_WEBUSER);
			return response;
		}
		// The password is verified with the encryption scheme stored for this user, and the user
		// ID is passed to verify as well. The password is checked before the active flag, so
		// INACTIVE_WEBUSER is only reported after a correct password.
		if (!new ABSEncryptionFactory().getABSEncryption(webUser.getPasswordEncryption()).verify(password, webUser.getPassword(),
				webUser.getWebUserID())) {
			response.setErrorCode(WRONG_PASSWORD);
			return response;
		}
		if (!webUser.isActive()) {
			response.setErrorCode(INACTIVE_WEBUSER);
			return response;
		}
		// Uses the same method the app calls to refresh its customers. A non-OK code from it, such
		// as NO_CUSTOMERS, becomes this response's code.
		LAResponseDTO customers = refreshCustomerDataLA(webUser.getWebUserID());
		if (!OK.equals(customers.getErrorCode())) {
			response.setErrorCode(customers.getErrorCode());
			return response;
		}
		customers.getWebUser().setName(webUser.getName());
		customers.getWebUser().setReadOnly(webUser.isReadOnly());
		response.setWebUser(customers.getWebUser());
		// Only reached after every check has passed, so a failed login leaves the stored phone ID
		// as it was.
		pdWebUser.updatePhoneId(webUser.getWebUserID(), deviceId, true, true);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The customers the web user works for.
	 */
	public LAResponseDTO refreshCustomerDataLA(long webUserID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		// The user DTO is put on the response even when NO_CUSTOMERS is returned. It holds only
		// the ID here; the login fills in the name and the read-only flag.
		LAWebUserDTO webUser = new LAWebUserDTO();
		webUser.setWebUserID(webUserID);
		response.setWebUser(webUser);
		List<GACustomerDTO> customers = pdWebUserCustomer.getWebUserCustomersForGA(webUserID);
		if (customers.isEmpty()) {
			response.setErrorCode(NO_CUSTOMERS);
			return response;
		}
		for (GACustomerDTO gaCustomer : customers) {
			// loadGACustomer runs on each customer before its ID, number and name are copied into
			// the LA DTO.
			pdCustomer.loadGACustomer(gaCustomer);
			LACustomerDTO customer = new LACustomerDTO();
			customer.setCustomerID(gaCustomer.getCustomerID());
			customer.setCustomerNumber(gaCustomer.getCustomerNumber());
			customer.setCustomerName(gaCustomer.getCustomerName());
			webUser.getCustomers().add(customer);
		}
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The unique items at the customer per product; for the stock rotation also the oldest last
	 * scan of each product's items.
	 */
	public LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation)
			throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		// Both maps are keyed by product code and keep insertion order, which is the query's
		// product code order.
		Map<String, LAUniqueItemDTO> perProduct = new LinkedHashMap<>();
		Map<String, StringBuilder> idCodes = new LinkedHashMap<>();
		String sqlStatement = String.format(SELECT_UNIQUE_ITEMS, PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT"));
		// Each row holds the product code, product description, ID code and last scan time.
		for (Object[] row : MobileWSSql.query(sqlStatement, rs -> new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4) },
				Long.valueOf(getWebUserLanguageID(webUserID)), Long.valueOf(customerID))) {
			String productCode = (String) row[0];
			LAUniqueItemDTO uniqueItems = perProduct.get(productCode);
			if (uniqueItems == null) {
				uniqueItems = new LAUniqueItemDTO();
				uniqueItems.setProductCode(productCode);
				uniqueItems.setProductDescription((String) row[1]);
				perProduct.put(productCode, uniqueItems);
				idCodes.put(productCode, new StringBuilder());
			}
			StringBuilder codes = idCodes.get(productCode);
			// ID codes are joined with commas, and each row counts one item. For example, rows A1
			// and A2 of one product give "A1,A2" and a quantity of 2.
			codes.append(codes.length() > 0 ? "," : "").append((String) row[2]);
			uniqueItems.setQuantity(uniqueItems.getQuantity() + 1);
			Timestamp lastScan = (Timestamp) row[3];
			// Applies only with downloadStockRotation; items with no last scan are skipped. An
			// oldest date of 0 means none is set yet, so the first scanned item sets it and later
			// items can only lower it.
			if (downloadStockRotation && lastScan != null) {
				long lastScanDate = ABSDateUtils.fromLocalDateToLong(lastScan.toLocalDateTime().toLocalDate());
				if (uniqueItems.getOldestLastScanDate() == 0 || lastScanDate < uniqueItems.getOldestLastScanDate()) {
					uniqueItems.setOldestLastScanDate(lastScanDate);
				}
			}
		}
		// The joined codes are attached only after all rows are read, when each product's list is
		// complete.
		for (Map.Entry<String, LAUniqueItemDTO> entry : perProduct.entrySet()) {
			entry.getValue().setUniqueItems(idCodes.get(entry.getKey()).toString());
			response.getUniqueItems().add(entry.getValue());
		}
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The products on the customer's product list today, in the web user's language.
	 */
	public LAResponseDTO downloadCustomerProductDataLA(long webUserID, long customerID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		// getProductDataForGA chooses the products and the language. Only the ID, code and
		// description are passed on to the app.
		for (GAProductDTO gaProduct : pdProduct.getProductDataForGA(webUserID, customerID)) {
			LAProductDTO product = new LAProductDTO();
			product.setProductID(gaProduct.getProductID());
			product.setProductCode(gaProduct.getProductCode());
			product.setProductDescription(gaProduct.getProductDescription());
			response.getProducts().add(product);
		}
		response.setErrorCode(OK);
		return response;
	}

	public LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		// A NULL occupancy is sent as 0.
		response.setDepartments(MobileWSSql.query("select DEPARTMENT_ID, DEPARTMENTNUMBER, DESCRIPTION, NVL(OCCUPANCY, 0) from DEPARTMENT"
				+ " where CUSTOMER_ID = ? order by DEPARTMENTNUMBER", rs -> {
					LADepartmentDTO department = new LADepartmentDTO();
					department.setDepartmentID(rs.getLong(1));
					department.setDepartmentNumber(rs.getLong(2));
					department.setDescription(rs.getString(3));
					department.setOccupancy(rs.getInt(4));
					return department;
				}, Long.valueOf(customerID)));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * What is counted at each distribution point of the customer, in count sequence.
	 */
	public LAResponseDTO downloadCustomerPLPDDataLA(long customerID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		response.setProductListPerDistributionPoints(MobileWSSql.query(SELECT_PLPD, rs -> {
			// A running index reads the columns in SELECT_PLPD order. The last read does not
			// advance it.
			int index = 1;
			LAProductListPerDPDTO plpd = new LAProductListPerDPDTO();
			plpd.setProductListPerDistributionPointID(rs.getLong(index++));
			plpd.setDistributionPointID(rs.getLong(index++));
			plpd.setDistributionPointDescription(rs.getString(index++));
			plpd.setProductID(rs.getLong(index++));
			plpd.setProductCode(rs.getString(index++));
			plpd.setSizeDefinitionID(rs.getLong(index++));
			plpd.setSizeCode(rs.getString(index++));
			plpd.setFinishingMethodID(rs.getLong(index++));
			plpd.setCountSequence(rs.getInt(index));
			return plpd;
		}, Long.valueOf(customerID)));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The delivery days of the customer's departments (those of the web user, when the user has
	 * departments).
	 */
	public LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		// The web user ID is bound twice. A user with no WEBUSERDEPARTMENT rows gets every
		// department of the customer, and any other user gets only the departments linked to them.
		response.setReplenishmentSchedule(MobileWSSql.query(SELECT_DELIVERY_DAYS, rs -> {
			LAReplenishmentDayDTO day = new LAReplenishmentDayDTO();
			day.setDepartmentID(rs.getLong(1));
			day.setDayID(rs.getInt(2));
			return day;
		}, Long.valueOf(customerID), Long.valueOf(webUserID), Long.valueOf(webUserID)));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The counts are recorded; with confirmOrder the quantities to order become delivery
	 * variations of the distribution points for the delivery dates.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public LAResponseDTO processCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO> countTransactions, long webUser,
			boolean confirmOrder) throws ServerArchipelException {
		// One time value serves the whole upload, as the row TIMESTAMP and as the count time for
		// counts that carry none.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
		for (LACountTransactionDTO count : countTransactions) {
			// A delivery date of 0 or less is stored as NULL, and no order can be made for that
			// count.
			Date deliveryDate = count.getDeliveryDate() > 0 ? Date.valueOf(ABSDateUtils.fromLongToLocalDate(count.getDeliveryDate())) : null;
			Long deliveryVariationID = null;
			// An order row is made only when confirmOrder is set, the order quantity is nonzero
			// and there is a delivery date. For example, an order quantity of 5 with a date
			// inserts a variation of 5 with origin ORIGIN_CUSTOMER_ORDER, and its new ID is kept
			// for the count row.
			if (confirmOrder && count.getOrderQty() != 0 && deliveryDate != null) {
				deliveryVariationID = Long.valueOf(MobileWSSql.nextID("DELIVERYVARIATIONS"));
				// Customer, department and processing business unit are taken from the
				// distribution point in SQL, not from the app.
				MobileWSSql.update(INSERT_ORDER, deliveryVariationID, Long.valueOf(count.getProductID()), idOrNull(count.getSizeDefinitionID()),
						idOrNull(count.getFinishingMethodID()), deliveryDate, Integer.valueOf(count.getOrderQty()), Integer.valueOf(ORIGIN_CUSTOMER_ORDER),
						sysUserID, now, Long.valueOf(count.getDistributionPointID()));
			}
			// A count row is written for every transaction. Without confirmOrder its order
			// quantity is 0, and a web user of 0 is stored as NULL.
			MobileWSSql.update(INSERT_COUNT, Long.valueOf(MobileWSSql.nextID("LASTOCKCOUNT")), idOrNull(webUser), Long.valueOf(count.getDistributionPointID()),
					Long.valueOf(count.getProductID()), idOrNull(count.getSizeDefinitionID()), idOrNull(count.getFinishingMethodID()),
					Integer.valueOf(count.getCountedQty()), Integer.valueOf(confirmOrder ? count.getOrderQty() : 0), deliveryDate,
					count.getCountTimestamp() > 0 ? new Timestamp(count.getCountTimestamp()) : now, deliveryVariationID, sysUserID, now);
		}
		// Runs after all rows are written. It does nothing when no device info was sent.
		logDevice(mobileDeviceInfo);
		return ok();
	}

	/**
	 * The ID codes scanned at the customers (comma separated ones apart) go, per customer, into a
	 * multi-read scan batch at the workstation, which is processed as an on-site inventory and
	 * removed again.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public LAResponseDTO processScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions,
			String defaultWorkstationLA) throws ServerArchipelException {
		// Groups scans per customer in first-seen order, so each customer gets one batch.
		Map<Long, List<MultiReadScanBatchContents>> perCustomer = new LinkedHashMap<>();
		for (LAScanTransactionDTO scan : scanTransactions) {
			// A scan can carry several comma-separated codes. Blank pieces are skipped and the
			// rest are trimmed; for example, "A1, ,A2" gives A1 and A2.
			for (String idCode : scan.getIdCode().split(",")) {
				if (idCode.isBlank()) {
					continue;
				}
				MultiReadScanBatchContents contents = new MultiReadScanBatchContents();
				// Every content goes into sub-batch 1 and keeps the time of its own scan.
				contents.setSubBatchNumber(1);
				contents.setIDCode(idCode.trim());
				contents.setTimestamp(new Timestamp(scan.getScanTimestamp()));
				contents.setSystemUserID(getCurrentSystemUser().getID());
				perCustomer.computeIfAbsent(Long.valueOf(scan.getCustomerID()), id -> new ArrayList<>()).add(contents);
			}
		}
		// One workstation, found by defaultWorkstationLA, is shared by all batches of this call.
		Workstation workstation = pdWorkstation.getWorkstation(defaultWorkstationLA, false);
		for (List<MultiReadScanBatchContents> contentsList : perCustomer.values()) {
			MultiReadScanBatch batch = new MultiReadScanBatch();
			batch.setBusinessUnit(getCurrentBusinessUnit());
			batch.setWorkstation(workstation);
			batch.setSystemUserID(getCurrentSystemUser().getID());
			batch.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
			long batchID = pdMultiReadScanBatch.create(batch);
			for (MultiReadScanBatchContents contents : contentsList) {
				contents.setMultiReadScanBatch(batch);
				// The duplicate check is per batch, so a code scanned twice for the same customer
				// is stored only once.
				if (!pdMultiReadScanBatchContents.alreadyExistsScanBatchContent(batchID, contents.getIDCode())) {
					pdMultiReadScanBatchContents.create(contents);
				}
			}
			// Processing is given the batch ID, so it must run before remove deletes the batch.
			pdMultiReadScanBatch.callMultiReadScanProcessingForOnSiteInventory(batchID);
			pdMultiReadScanBatch.remove(batchID);
		}
		logDevice(mobileDeviceInfo);
		return ok();
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public LAResponseDTO processOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAOccupancyLevelsTransactionDTO> olTransactions)
			throws ServerArchipelException {
		for (LAOccupancyLevelsTransactionDTO occupancy : olTransactions) {
			// Each transaction overwrites the department's occupancy, so a department sent twice
			// keeps the last value.
			MobileWSSql.update("update DEPARTMENT set OCCUPANCY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where DEPARTMENT_ID = ?",
					Integer.valueOf(occupancy.getOccupancy()), Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()),
					Long.valueOf(occupancy.getDepartmentID()));
		}
		logDevice(mobileDeviceInfo);
		return ok();
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public LAResponseDTO processProductSeqChangeTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAProductSeqChangesTransactionDTO> pscTransactions)
			throws ServerArchipelException {
		for (LAProductSeqChangesTransactionDTO change : pscTransactions) {
			// Each transaction overwrites one list row's count sequence; a row sent twice keeps
			// the last value.
			MobileWSSql.update("update PRODUCTLISTPERDISTRIBPOINT set COUNTSEQUENCE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCTLISTPERDISTRIBPOINT_ID = ?",
					Integer.valueOf(change.getCountSequence()), Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()),
					Long.valueOf(change.getProductListPerDistributionPointID()));
		}
		logDevice(mobileDeviceInfo);
		return ok();
	}

	/**
	 * What is ordered for the distribution point for the delivery date and not processed yet.
	 */
	public LAInternetOrderResponseDTO customerRetrieveInternetOrderDataLA(LAInternetOrderRequestDTO request) throws ServerArchipelException {
		LAInternetOrderResponseDTO response = new LAInternetOrderResponseDTO();
		// Columns are read in SELECT_ORDER order. A size definition or finishing method of 0 means
		// the variation has none.
		response.setLines(MobileWSSql.query(SELECT_ORDER, rs -> {
			int index = 1;
			LAInternetOrderLineDTO line = new LAInternetOrderLineDTO();
			line.setProductID(rs.getLong(index++));
			line.setProductCode(rs.getString(index++));
			line.setSizeDefinitionID(rs.getLong(index++));
			line.setSizeCode(rs.getString(index++));
			line.setFinishingMethodID(rs.getLong(index++));
			line.setQuantity(rs.getInt(index++));
			line.setOrigin(rs.getInt(index));
			return line;
		}, Long.valueOf(request.getCustomerID()), Long.valueOf(request.getDistributionPointID()),
				Date.valueOf(ABSDateUtils.fromLongToLocalDate(request.getDeliveryDate()))));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * What the customer got delivered (processed packing notes) in the last weeks.
	 */
	public LAResponseDTO downloadDeliveryDataLA(long customerID) throws ServerArchipelException {
		LAResponseDTO response = new LAResponseDTO();
		// The window starts DELIVERY_DAYS_BACK days before today's date, and the query includes
		// that day.
		response.setDeliveries(MobileWSSql.query(SELECT_DELIVERIES, rs -> {
			int index = 1;
			LADeliveryDTO delivery = new LADeliveryDTO();
			delivery.setNoteNumber(rs.getLong(index++));
			delivery.setDeliveryDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(index++).toLocalDate()));
			delivery.setDistributionPointID(rs.getLong(index++));
			delivery.setProductCode(rs.getString(index++));
			delivery.setSizeCode(rs.getString(index++));
			delivery.setDeliveredQty(rs.getInt(index));
			return delivery;
		}, Long.valueOf(customerID), Date.valueOf(LocalDate.now().minusDays(DELIVERY_DAYS_BACK))));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * Uses the web user's own language. When that is missing, it falls back to the session
	 * language, and then to 0 when there is no session language.
	 */
	private long getWebUserLanguageID(long webUserID) throws ServerArchipelException {
		long languageID = MobileWSSql.queryLong("select LANGUAGE_ID from WEBUSER where WEBUSER_ID = ?", Long.valueOf(webUserID));
		return languageID > 0 ? languageID : (getCurrentLanguage() != null ? getCurrentLanguage().getID() : 0);
	}

	/**
	 * Device info is optional; without it nothing is logged.
	 */
	private void logDevice(DTOMobileDeviceInfo mobileDeviceInfo) throws ServerArchipelException {
		if (mobileDeviceInfo != null) {
			getBean(LogAppPerMobileDeviceService.class).createOrUpdateRecordForAppPerMobileDevice(mobileDeviceInfo);
		}
	}

	/**
	 * Plain OK response shared by the process methods.
	 */
	private static LAResponseDTO ok() {
		LAResponseDTO response = new LAResponseDTO();
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * Maps 0 or a negative ID to null so the column is written as NULL. For example, a size
	 * definition of 0 is stored as NULL, and 12 is stored as 12.
	 */
	private static Long idOrNull(long id) {
		return id > 0 ? Long.valueOf(id) : null;
	}
}
