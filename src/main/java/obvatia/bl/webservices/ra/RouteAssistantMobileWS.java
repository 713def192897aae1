/*
 * Serves the route assistant app's calls. Each public call that carries device details first runs
 * openSession, which checks the app version, the user and the device, then runs its database work
 * inside mobileSessionService.callInSession. Statements go through MobileWSSql with positional
 * binds. Lists of IDs become IN conditions built by
 * PersistenceDelegate.prepareConditionsForSqlInSplitted. The download and upload calls also fill a
 * list supplied by the caller with the route control IDs involved, so that after a failure the
 * caller can pass it to updateRouteControlsFlagForRAError.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.MobileUserSession;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.MobileSessionService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.PDRouteAssistantSyncRequest;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.billing.PDInvoiceLineExtraInfo;
import obvatia.dal.billing.PDStatementHeader;
import obvatia.dal.customer.PDSeason;
import obvatia.dal.delivery.PDStatus;
import obvatia.dal.mobile.PDMAATemplateHeader;
import obvatia.dal.product.PDProductSize;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.DTOFirebaseToken;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.ra.ContactDataSyncRequest;
import obvatia.dto.ra.ContactDataSyncResponse;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeResponse;
import obvatia.dto.ra.LoadMCUAsExtraUnitResponse;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RAContactDTO;
import obvatia.dto.ra.RADeliveryPointImageDTO;
import obvatia.dto.ra.RAPackingNoteDTO;
import obvatia.dto.ra.RAPackingNoteLineDTO;
import obvatia.dto.ra.RARouteControlDTO;
import obvatia.dto.ra.RAStopDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSMobileUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The server side of the route assistant (the drivers' app). Its calls come with the app version,
 * the operation, the driver's user name, the plant and the mobile device, and run in the device's
 * session. The route controls marked ready for transfer and driven by the device's driver are
 * downloaded (POCKETPCSTATUS 0), confirmed as on the device (1) and their data uploaded (2). The
 * app registers its Firebase token on its route controls; the sync requests made for them (for
 * changed contacts) are listed with their tokens for the push and marked sent, and are synced when
 * the app synchronizes its contacts.
 */
@Service
@Scope("prototype")
public class RouteAssistantMobileWS implements MethodObject {

	/**
	 * Success code set on every response. The other codes are not returned; they are thrown as the
	 * message of a WebServicesException.
	 */
	public static final String OK = "OK";
	public static final String APP_VERSION_NOT_COMPATIBLE = "998";
	public static final String UNKNOWN_TRANSACTION = "RA002";
	public static final String MATCARRYUNIT_NOT_FOUND = "RA003";
	public static final String MATCARRYUNIT_NOT_READY = "RA004";

	/** Transaction types of the upload (see TransactionDTO). */
	private static final int TRANSACTION_STOP_VISITED = 1;
	/**
	 * Matched against TransactionDTO.getTransactionType() in uploadRouteData. Any other value
	 * aborts the upload loop with UNKNOWN_TRANSACTION.
	 */
	private static final int TRANSACTION_DELIVERED = 2;
	private static final int TRANSACTION_INVOICE_LINE_TAX = 3;
	private static final int TRANSACTION_ROUTE_DRIVEN = 4;

	/** POCKETPCSTATUS of a route control: on the device, and its data uploaded. */
	private static final int ON_DEVICE = 1;
	/**
	 * Set by the route-driven transaction in uploadRouteData. ON_DEVICE is set by
	 * markRoutesAsExportedToPDA, which changes only rows still at 0.
	 */
	private static final int UPLOADED = 2;

	/** Mat carry unit statuses: ready for shipment, shipped. */
	private static final int MCU_READY_FOR_SHIPMENT = 1;
	/**
	 * loadMatCarryUnitAsExtraUnit accepts a unit only when its status is exactly
	 * MCU_READY_FOR_SHIPMENT. A null status is read as 0 and rejected.
	 */
	private static final int MCU_SHIPPED = 3;

	/** Contacts made on the route assistant; contact statuses new and closed. */
	private static final int CONTACT_ORIGIN_ROUTE_ASSISTANT = 4;
	private static final int CONTACT_NEW = 1;
	private static final int CONTACT_CLOSED = 6;

	/**
	 * Subquery text that is spliced into the SQL rather than bound. Packing notes whose STATUS_ID
	 * equals its result are left out of both the notes and the lines sent to the device.
	 */
	private static final String PN_CANCELLED = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '40')";

	/**
	 * Binds in order: the device ID from the session, the plant ID, and today's date, so only
	 * driving dates from today on are picked. NVL makes a null ready flag count as not ready and a
	 * null status count as 0. The order by date, then ID, is the order in which the IDs reach
	 * routeControlIDs.
	 */
	private static final String ROUTE_CONTROLS_TO_DOWNLOAD = "select RC.ROUTECONTROL_ID from ROUTECONTROL RC\n"
			+ "  join EMPLOYEE E on E.EMPLOYEE_ID = RC.DRIVER_ID\n"
			+ " where E.MOBILEDEVICE_ID = ? and RC.PLANT_ID = ? and RC.DRIVINGDATE >= ?\n"
			+ "   and NVL(RC.READYFORTRANSFER, 'N') = 'Y' and NVL(RC.POCKETPCSTATUS, 0) = 0\n"
			+ " order by RC.DRIVINGDATE, RC.ROUTECONTROL_ID";

	/**
	 * Insert-select from DUAL guarded by NOT EXISTS, so the row is created with zeroed counters
	 * only when it is missing and a repeated call inserts nothing. The route control ID is bound
	 * twice, first and fourth.
	 */
	private static final String RCEI_CREATE = "insert into ROUTECONTROLEXTRAINFO\n"
			+ "  (ROUTECONTROL_ID, TRUCKLOADSTATUS, NRCONTAINERSMOVEIN, NRCONTAINERSMOVEOUT, NRCONTLEFTBEHINDBELOWMAX,\n"
			+ "   NRCONTLEFTBEHINDEXCEEDINGMAX, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "select ?, 0, 0, 0, 0, 0, ?, ? from DUAL where not exists (select 1 from ROUTECONTROLEXTRAINFO where ROUTECONTROL_ID = ?)";

	/**
	 * CONTACT_ID and CALLNUMBER both receive the same new ID. SHOWONROUTELIST is fixed to 'Y', so
	 * contacts made here are returned by synchronizeContactData's own query until they are closed.
	 */
	private static final String INSERT_CONTACT = "insert into CONTACT (CONTACT_ID, CALLNUMBER, TITLE, ORIGIN, PRIORITY, STATUS, BUSINESSUNIT_ID,\n"
			+ "       CUSTOMER_LINK_ID, CONTACTCATEGORY_ID, STOP_ID, NEWDATE, CREATEDBYUSERNAME, CONTACTNOTES, SHOWONROUTELIST, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "values (?, ?, ?, ?, 1, ?, ?, ?, ?, ?, ?, ?, ?, 'Y', ?, ?)";

	/**
	 * The closed status is bound twice: as the new value and in STATUS <> ?, so closing an already
	 * closed contact changes nothing. A contact with no category, or one whose category lacks
	 * ALLOWCOMPLETEONRA 'Y', is not closed, and the zero row count is not checked.
	 */
	private static final String CLOSE_CONTACT = "update CONTACT set STATUS = ?, CLOSEDATE = ?, CLOSEDBYUSERNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?\n"
			+ " where CONTACT_ID = ? and STATUS <> ?\n"
			+ "   and exists (select 1 from CONTACTCATEGORY CC where CC.CONTACTCATEGORY_ID = CONTACT.CONTACTCATEGORY_ID and CC.ALLOWCOMPLETEONRA = 'Y')";

	private PDSysUserProfile pdSysUserProfile;
	private PDRouteAssistantSyncRequest pdRouteAssistantSyncRequest;
	private PDInvoiceLineExtraInfo pdInvoiceLineExtraInfo;
	private PDStatus pdStatus;
	private PDSeason pdSeason;
	private PDProductSize pdProductSize;
	private PDMAATemplateHeader pdMAATemplateHeader;
	private PDStatementHeader pdStatementHeader;
	/**
	 * Used twice per app call: login in openSession, then callInSession to run the work in that
	 * session.
	 */
	private MobileSessionService mobileSessionService;

	/**
	 * The pending sync requests (created, not sent, not synced) with the Firebase token of their
	 * route control.
	 */
	public List<DTOFirebaseToken> getTokensFromRouteControls() throws ServerArchipelException {
		// No session is opened here, unlike the calls that carry device details.
		return PDRouteAssistantSyncRequest.getTokensFromRouteControls();
	}

	/**
	 * Everything the device's driver needs for the route controls ready for transfer from today
	 * on. Their IDs go into routeControlIDs as soon as they are known, so a failure can be flagged
	 * on them.
	 */
	public MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode,
			List<Long> routeControlIDs) throws ServerArchipelException {
		// A failed version, user or device check throws before the lambda runs, so routeControlIDs
		// stays empty.
		Session session = openSession(appVersion, mobileUser, plantCode, mobileDeviceCode);
		return mobileSessionService.callInSession(session, () -> {
			MobileDeviceDataDTO data = new MobileDeviceDataDTO();
			// The device ID comes from the session, so only route controls whose driver's employee
			// record points to this device are selected.
			long mobileDeviceID = ((MobileUserSession) session).getMobileDevice().getID();
			List<Long> ids = MobileWSSql.query(ROUTE_CONTROLS_TO_DOWNLOAD, rs -> Long.valueOf(rs.getLong(1)), Long.valueOf(mobileDeviceID),
					Long.valueOf(getCurrentPlant().getID()), Date.valueOf(LocalDate.now()));
			// Added before any detail query runs, so an exception in a later query still leaves
			// every selected ID in the caller's list.
			routeControlIDs.addAll(ids);
			// With no route controls, only the OK code is set and none of the data lists are
			// filled.
			if (ids.isEmpty()) {
				data.setErrorCode(OK);
				return data;
			}
			// One values array binds every IN list below. The condition has ids.size()
			// placeholders on RC.ROUTECONTROL_ID, and replace swaps the alias for S. or PN. so the
			// same condition fits the stop and packing note tables. For example, IDs [11, 12] give
			// two placeholders, bound by 11 and 12 in each query.
			Object[] values = ids.toArray();
			String inRouteControls = PersistenceDelegate.prepareConditionsForSqlInSplitted("RC.ROUTECONTROL_ID", ids.size());
			data.setRouteControls(MobileWSSql.query("select RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, RC.DRIVINGDATE from ROUTECONTROL RC\n"
					+ "  join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID where " + inRouteControls + " order by RC.DRIVINGDATE, R.ROUTENUMBER", rs -> {
						RARouteControlDTO routeControl = new RARouteControlDTO();
						routeControl.setRouteControlID(rs.getLong(1));
						routeControl.setRouteNumber(rs.getInt(2));
						routeControl.setRouteDescription(rs.getString(3));
						// The driving date travels as a long; the week-number loop below converts
						// it back with the matching ABSDateUtils method.
						routeControl.setDrivingDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(4).toLocalDate()));
						return routeControl;
					}, values));
			// The left outer join keeps stops without a customer. NVL turns their customer and
			// delivery point into 0, which the customer set below skips.
			data.setStops(MobileWSSql.query("select S.STOP_ID, S.ROUTECONTROL_ID, S.STOPNUMBER, NVL(S.CUSTOMER_LINK_ID, 0), C.CUSTOMERNUMBER, C.NAME,\n"
					+ "       NVL(S.DELIVERYPOINT_ID, 0), S.ROUTELISTINSTRUCTIONS, NVL(S.STATUS, 0)\n"
					+ "  from STOP S left outer join CUSTOMER C on C.CUSTOMER_ID = S.CUSTOMER_LINK_ID\n"
					+ " where " + inRouteControls.replace("RC.", "S.") + " order by S.ROUTECONTROL_ID, S.STOPNUMBER", rs -> {
						// The index walks the nine selected columns in order; the last read does
						// not advance it.
						int index = 1;
						RAStopDTO stop = new RAStopDTO();
						stop.setStopID(rs.getLong(index++));
						stop.setRouteControlID(rs.getLong(index++));
						stop.setStopNumber(rs.getInt(index++));
						stop.setCustomerID(rs.getLong(index++));
						stop.setCustomerNumber(rs.getLong(index++));
						stop.setCustomerName(rs.getString(index++));
						stop.setDeliveryPointID(rs.getLong(index++));
						stop.setInstructions(rs.getString(index++));
						stop.setStatus(rs.getInt(index));
						return stop;
					}, values));
			data.setPackingNotes(MobileWSSql.query("select PN.PACKINGNOTE_ID, PN.NOTENUMBER, PN.ROUTECONTROL_ID, NVL(PN.STOP_ID, 0), NVL(PN.CUSTOMER_ID, 0)\n"
					+ "  from PACKINGNOTE PN where " + inRouteControls.replace("RC.", "PN.") + " and PN.STATUS_ID <> " + PN_CANCELLED
					+ " order by PN.NOTENUMBER", rs -> {
						RAPackingNoteDTO packingNote = new RAPackingNoteDTO();
						packingNote.setPackingNoteID(rs.getLong(1));
						packingNote.setNoteNumber(rs.getLong(2));
						packingNote.setRouteControlID(rs.getLong(3));
						packingNote.setStopID(rs.getLong(4));
						packingNote.setCustomerID(rs.getLong(5));
						return packingNote;
					}, values));
			// Lines are filtered through their packing note with the same route control and status
			// conditions as the notes query, so the device gets lines only for the notes it
			// receives.
			data.setPackingNoteLines(MobileWSSql.query("select PNL.PACKINGNOTELINE_ID, PNL.PACKINGNOTE_ID, P.PRODUCT_ID, P.CODE,\n"
					+ "       NVL(PNL.SIZEDEFINITION_ID, 0), NVL(PNL.DELIVEREDAMOUNT, 0)\n"
					+ "  from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n"
					+ "  join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID\n"
					+ " where " + inRouteControls.replace("RC.", "PN.") + " and PN.STATUS_ID <> " + PN_CANCELLED
					+ " order by PNL.PACKINGNOTE_ID, PNL.PACKINGSEQUENCE", rs -> {
						RAPackingNoteLineDTO line = new RAPackingNoteLineDTO();
						line.setPackingNoteLineID(rs.getLong(1));
						line.setPackingNoteID(rs.getLong(2));
						line.setProductID(rs.getLong(3));
						line.setProductCode(rs.getString(4));
						line.setSizeDefinitionID(rs.getLong(5));
						line.setDeliveredQty(rs.getInt(6));
						return line;
					}, values));
			// A LinkedHashSet drops customers met at more than one stop and keeps first-seen stop
			// order; ID 0 (no customer) is skipped.
			Set<Long> customerIDs = new LinkedHashSet<>();
			for (RAStopDTO stop : data.getStops()) {
				if (stop.getCustomerID() > 0) {
					customerIDs.add(Long.valueOf(stop.getCustomerID()));
				}
			}
			// One entry per distinct week: two route controls in the same week add one week
			// number.
			Set<Integer> weekNumbers = new LinkedHashSet<>();
			for (RARouteControlDTO routeControl : data.getRouteControls()) {
				weekNumbers.add(Integer.valueOf(ABSDateUtils.getWeekNumber(ABSDateUtils.fromLongToLocalDate(routeControl.getDrivingDate()))));
			}
			data.setStatuses(pdStatus.retrieveStatusListForRA(getCurrentPlant()));
			data.setSeasons(pdSeason.getActiveSeasonsforRA(new ArrayList<>(weekNumbers)));
			// Product sizes, templates and statements are fetched only when at least one stop has
			// a customer; otherwise those lists stay unset.
			if (!customerIDs.isEmpty()) {
				List<Long> customers = new ArrayList<>(customerIDs);
				data.setProductSizes(pdProductSize.getAllProductSizesForRA(customers, null, null));
				data.setTemplateHeaders(pdMAATemplateHeader.getAllMAATemplateHeadersForRA(customers));
				// The app version is passed as a number; a null or non-numeric version gives 0.
				data.setStatements(pdStatementHeader.getStatemens(customers, appVersionNumber(appVersion)));
			}
			data.setErrorCode(OK);
			return data;
		});
	}

	/**
	 * The transactions of the driven routes (see TransactionDTO) are taken over; the route
	 * controls they are of go into routeControlIDs first, so a failure can be flagged on them.
	 */
	public String uploadRouteData(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode,
			List<TransactionDTO> transactionList, List<Long> routeControlIDs) throws ServerArchipelException {
		// Collected before openSession, so the caller's list is filled even when the session check
		// fails. IDs of 0 or below are skipped and duplicates collapse in first-seen order.
		Set<Long> ids = new LinkedHashSet<>();
		for (TransactionDTO transaction : transactionList) {
			if (transaction.getRouteControlID() > 0) {
				ids.add(Long.valueOf(transaction.getRouteControlID()));
			}
		}
		routeControlIDs.addAll(ids);
		Session session = openSession(appVersion, mobileUser, plantCode, mobileDeviceCode);
		// Parsed once and reused by toTimestamp for every arrival and departure time.
		double version = appVersionNumber(appVersion);
		return mobileSessionService.callInSession(session, () -> {
			Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
			for (TransactionDTO transaction : transactionList) {
				// A fresh timestamp for each transaction, written to its row's TIMESTAMP.
				Timestamp now = Timestamp.valueOf(LocalDateTime.now());
				switch (transaction.getTransactionType()) {
				case TRANSACTION_STOP_VISITED:
					// Long2 is the arrival, Long3 the departure, Int1 the stop status. The stop
					// must also belong to the transaction's route control; otherwise no row
					// changes and no error is raised.
					MobileWSSql.update("update STOP set ARRIVALTIME = ?, DEPARTURETIME = ?, STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
							+ " where STOP_ID = ? and ROUTECONTROL_ID = ?", toTimestamp(transaction.getLong2(), version),
							toTimestamp(transaction.getLong3(), version), Integer.valueOf(transaction.getInt1()), sysUserID, now,
							Long.valueOf(transaction.getLong1()), Long.valueOf(transaction.getRouteControlID()));
					break;
				case TRANSACTION_DELIVERED:
					// Int1 replaces the delivered amount instead of being added to it.
					MobileWSSql.update("update PACKINGNOTELINE set DELIVEREDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?",
							Integer.valueOf(transaction.getInt1()), sysUserID, now, Long.valueOf(transaction.getLong1()));
					break;
				case TRANSACTION_INVOICE_LINE_TAX:
					pdInvoiceLineExtraInfo.updateInvoiceLineExtraInfoTotalTax(transaction.getLong1(), transaction);
					break;
				case TRANSACTION_ROUTE_DRIVEN:
					// Long1 is the end mileage. The return date is the server's current date, not
					// a time sent by the device.
					MobileWSSql.update("update ROUTECONTROL set ENDMILEAGE = ?, RETURNDATE = ?, POCKETPCSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
							+ " where ROUTECONTROL_ID = ?", Long.valueOf(transaction.getLong1()), Date.valueOf(LocalDate.now()), Integer.valueOf(UPLOADED),
							sysUserID, now, Long.valueOf(transaction.getRouteControlID()));
					break;
				default:
					// The loop stops here, so transactions after the unknown one are not
					// processed.
					throw new WebServicesException(UNKNOWN_TRANSACTION);
				}
			}
			return OK;
		});
	}

	/**
	 * The route controls get the error flag of a failed download (1) or upload (2).
	 */
	public void updateRouteControlsFlagForRAError(List<Long> routeControlIDs, int flagStatus) throws ServerArchipelException {
		// One timestamp and user ID are shared by all rows flagged in this call.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
		for (Long routeControlID : routeControlIDs) {
			// Update first; a row count of 0 means the route control has no error row yet, so one
			// is inserted. For example, ID 5 with no row gets a new row holding flagStatus.
			if (MobileWSSql.update("update RAROUTECONTROLERROR set FLAGSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?",
					Integer.valueOf(flagStatus), sysUserID, now, routeControlID) == 0) {
				MobileWSSql.update("insert into RAROUTECONTROLERROR (FLAGSTATUS, SYSTEMUSER_ID, TIMESTAMP, ROUTECONTROL_ID) values (?, ?, ?, ?)",
						Integer.valueOf(flagStatus), sysUserID, now, routeControlID);
			}
		}
	}

	/**
	 * The device confirms it has the route controls: they are not downloaded again.
	 */
	public String markRoutesAsExportedToPDA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode,
			List<RouteDownloadedDTO> routesList) throws ServerArchipelException {
		Session session = openSession(appVersion, mobileUser, plantCode, mobileDeviceCode);
		return mobileSessionService.callInSession(session, () -> {
			for (RouteDownloadedDTO route : routesList) {
				// The NVL(POCKETPCSTATUS, 0) = 0 guard only moves a route control from 0 to
				// ON_DEVICE, so a repeated confirmation never sets an uploaded route back.
				MobileWSSql.update("update ROUTECONTROL set POCKETPCSTATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?"
						+ " and NVL(POCKETPCSTATUS, 0) = 0", Integer.valueOf(ON_DEVICE), Long.valueOf(getCurrentSystemUser().getID()),
						Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(route.getRouteControlID()));
			}
			return OK;
		});
	}

	/**
	 * The contacts the driver made are created, those completed on the route closed (when their
	 * category allows completing on the route assistant), and the sync requests of the route
	 * controls are synced. Returns the open contacts to show for the customers of the route
	 * controls.
	 */
	public ContactDataSyncResponse synchronizeContactData(ContactDataSyncRequest request, String operationName, String appVersion)
			throws ServerArchipelException {
		Session session = openSession(appVersion, request.getMobileUser(), request.getPlantCode(), request.getMobileDeviceCode());
		return mobileSessionService.callInSession(session, () -> {
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
			String userName = getCurrentSystemUser().getName();
			for (RAContactDTO contact : request.getContacts()) {
				// An ID of 0 or below marks a contact made on the device; it gets a new ID from
				// nextID.
				if (contact.getContactID() <= 0) {
					Long contactID = Long.valueOf(MobileWSSql.nextID("CONTACT"));
					MobileWSSql.update(INSERT_CONTACT, contactID, contactID, contact.getTitle(), Integer.valueOf(CONTACT_ORIGIN_ROUTE_ASSISTANT),
							Integer.valueOf(CONTACT_NEW), Long.valueOf(getCurrentBusinessUnit().getID()),
							idOrNull(contact.getCustomerID()), idOrNull(contact.getContactCategoryID()), idOrNull(contact.getStopID()),
							contact.getNewTimestamp() > 0 ? new Timestamp(contact.getNewTimestamp()) : now, userName, contact.getNotes(), sysUserID, now);
					// A new contact that is already completed is closed right after insert through
					// the same CLOSE_CONTACT statement, so the category rule applies to it too.
					if (contact.isCompleted()) {
						MobileWSSql.update(CLOSE_CONTACT, Integer.valueOf(CONTACT_CLOSED), now, userName, sysUserID, now, contactID,
								Integer.valueOf(CONTACT_CLOSED));
					}
				} else if (contact.isCompleted()) {
					MobileWSSql.update(CLOSE_CONTACT, Integer.valueOf(CONTACT_CLOSED), now, userName, sysUserID, now, Long.valueOf(contact.getContactID()),
							Integer.valueOf(CONTACT_CLOSED));
				}
			}
			// Every route control in the request has its sync timestamp updated, whether or not
			// contacts were sent.
			for (Long routeControlID : request.getRouteControlIDs()) {
				pdRouteAssistantSyncRequest.updateSyncTimestamp(routeControlID.longValue());
			}
			ContactDataSyncResponse response = new ContactDataSyncResponse();
			// With no route controls, the IN list would have no placeholders, so the query is
			// skipped and no contacts are set.
			if (!request.getRouteControlIDs().isEmpty()) {
				response.setContacts(MobileWSSql.query("select C.CONTACT_ID, C.CUSTOMER_LINK_ID, NVL(C.STOP_ID, 0), NVL(C.CONTACTCATEGORY_ID, 0), C.TITLE,\n"
						+ "       C.CONTACTNOTES, C.NEWDATE\n"
						+ "  from CONTACT C\n"
						+ " where C.STATUS <> ? and C.SHOWONROUTELIST = 'Y'\n"
						+ "   and C.CUSTOMER_LINK_ID in (select S.CUSTOMER_LINK_ID from STOP S where "
						+ PersistenceDelegate.prepareConditionsForSqlInSplitted("S.ROUTECONTROL_ID", request.getRouteControlIDs().size()) + ")\n"
						+ " order by C.CUSTOMER_LINK_ID, C.CONTACT_ID", rs -> {
							RAContactDTO contact = new RAContactDTO();
							contact.setContactID(rs.getLong(1));
							contact.setCustomerID(rs.getLong(2));
							contact.setStopID(rs.getLong(3));
							contact.setContactCategoryID(rs.getLong(4));
							contact.setTitle(rs.getString(5));
							contact.setNotes(rs.getString(6));
							// A null NEWDATE is sent as 0.
							contact.setNewTimestamp(rs.getTimestamp(7) != null ? rs.getTimestamp(7).getTime() : 0);
							return contact;
						}, concat(Integer.valueOf(CONTACT_CLOSED), request.getRouteControlIDs())));
			}
			response.setErrorCode(OK);
			return response;
		});
	}

	/**
	 * The device's Firebase token is kept on its route controls, so the pushes for their sync
	 * requests reach it.
	 */
	public String sendFirebaseTokenFromRA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode,
			List<RouteDownloadedDTO> routesList, String token) throws ServerArchipelException {
		Session session = openSession(appVersion, mobileUser, plantCode, mobileDeviceCode);
		return mobileSessionService.callInSession(session, () -> {
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
			for (RouteDownloadedDTO route : routesList) {
				Long routeControlID = Long.valueOf(route.getRouteControlID());
				// Ensures the extra-info row exists, so the token update that follows always has a
				// row to change.
				MobileWSSql.update(RCEI_CREATE, routeControlID, sysUserID, now, routeControlID);
				MobileWSSql.update("update ROUTECONTROLEXTRAINFO set TOKEN = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where ROUTECONTROL_ID = ?", token,
						sysUserID, now, routeControlID);
			}
			return OK;
		});
	}

	/**
	 * The push of the sync request has been sent.
	 */
	public void updateSentTimeStamp(long routeAssistantSyncID) throws ServerArchipelException {
		pdRouteAssistantSyncRequest.updateSentTimeStamp(routeAssistantSyncID);
	}

	/**
	 * The driver takes a mat carry unit ready for shipment along as an extra unit: it is shipped,
	 * and the mats on it are returned.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnit(LoadMatCarryUnitAsExtraUnitRequest request) throws ServerArchipelException {
		// A null app version skips the compatibility check in openSession.
		Session session = openSession(null, request.getMobileUser(), request.getPlantCode(), request.getMobileDeviceCode());
		return mobileSessionService.callInSession(session, () -> {
			// The array holds the unit ID, then its status with null read as 0. A null result is
			// treated as not found.
			long[] matCarryUnit = MobileWSSql.queryOne("select MATCARRYUNIT_ID, NVL(STATUS, 0) from MATCARRYUNIT where IDCODE = ?",
					rs -> new long[] { rs.getLong(1), rs.getLong(2) }, request.getMatCarryUnitIDCode());
			if (matCarryUnit == null) {
				throw new WebServicesException(MATCARRYUNIT_NOT_FOUND);
			}
			if (matCarryUnit[1] != MCU_READY_FOR_SHIPMENT) {
				throw new WebServicesException(MATCARRYUNIT_NOT_READY);
			}
			MobileWSSql.update("update MATCARRYUNIT set STATUS = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATCARRYUNIT_ID = ?",
					Integer.valueOf(MCU_SHIPPED), Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()),
					Long.valueOf(matCarryUnit[0]));
			LoadMCUAsExtraUnitResponse response = new LoadMCUAsExtraUnitResponse();
			response.setMatCarryUnitIDCode(request.getMatCarryUnitIDCode());
			// Returns the primary IDs of the unique items on the unit, sorted, together with the
			// scanned code.
			response.setIdCodes(MobileWSSql.query("select UI.PRIMARYID from MATCARRYUNITCONTENT MCUC\n"
					+ "  join UNIQUEITEM UI on UI.UNIQUEITEM_ID = MCUC.UNIQUEITEM_ID where MCUC.MATCARRYUNIT_ID = ? order by UI.PRIMARYID",
					rs -> rs.getString(1), Long.valueOf(matCarryUnit[0])));
			response.setErrorCode(OK);
			return response;
		});
	}

	/**
	 * The pictures the driver took are stored (or removed), and the pictures of the delivery
	 * points asked for are returned.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public DeliveryPointImagesSynchronizeResponse synchronizeDeliveryPointImages(DeliveryPointImagesSynchronizeRequest request)
			throws ServerArchipelException {
		Session session = openSession(null, request.getMobileUser(), request.getPlantCode(), request.getMobileDeviceCode());
		return mobileSessionService.callInSession(session, () -> {
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
			for (RADeliveryPointImageDTO image : request.getImages()) {
				if (image.isDeleted()) {
					// A delete goes by image ID alone, regardless of the delivery point given.
					MobileWSSql.update("delete from DELIVERYPOINTIMAGE where DELIVERYPOINTIMAGE_ID = ?", Long.valueOf(image.getDeliveryPointImageID()));
				} else if (image.getDeliveryPointImageID() <= 0 && image.getImage() != null) {
					MobileWSSql.update("insert into DELIVERYPOINTIMAGE (DELIVERYPOINTIMAGE_ID, DELIVERYPOINT_ID, IMAGEDATA, REMARK, SYSTEMUSER_ID, TIMESTAMP)"
							+ " values (?, ?, ?, ?, ?, ?)", Long.valueOf(MobileWSSql.nextID("DELIVERYPOINTIMAGE")), Long.valueOf(image.getDeliveryPointID()),
							Base64.getDecoder().decode(image.getImage()), image.getRemark(), sysUserID, now);
				}
			}
			DeliveryPointImagesSynchronizeResponse response = new DeliveryPointImagesSynchronizeResponse();
			// With no delivery point IDs the query is skipped and no images are set.
			if (!request.getDeliveryPointIDs().isEmpty()) {
				response.setImages(MobileWSSql.query("select DELIVERYPOINTIMAGE_ID, DELIVERYPOINT_ID, IMAGEDATA, REMARK from DELIVERYPOINTIMAGE where "
						+ PersistenceDelegate.prepareConditionsForSqlInSplitted("DELIVERYPOINT_ID", request.getDeliveryPointIDs().size())
						+ " order by DELIVERYPOINT_ID, DELIVERYPOINTIMAGE_ID", rs -> {
							RADeliveryPointImageDTO image = new RADeliveryPointImageDTO();
							image.setDeliveryPointImageID(rs.getLong(1));
							image.setDeliveryPointID(rs.getLong(2));
							byte[] data = rs.getBytes(3);
							// Stored bytes go back as Base64 text; a null column gives a null
							// image.
							image.setImage(data != null ? Base64.getEncoder().encodeToString(data) : null);
							image.setRemark(rs.getString(4));
							return image;
						}, request.getDeliveryPointIDs().toArray()));
			}
			response.setErrorCode(OK);
			return response;
		});
	}

	/**
	 * The session of the device for the driver (by user name): the app version (when given), plant,
	 * mobile device and its driver are checked.
	 */
	private Session openSession(String appVersion, String mobileUser, String plantCode, String mobileDeviceCode) throws ServerArchipelException {
		// A null version skips the check, which the mat carry unit and image calls rely on.
		if (appVersion != null && !Version.isAndroidAppVersionCompatible(MobileAppCode.RA, appVersion)) {
			throw new WebServicesException(APP_VERSION_NOT_COMPATIBLE);
		}
		// A null user name, an unknown user name and an inactive profile all end in the same
		// ERR_WRONG_USER error.
		SysUserProfile sysUserProfile = mobileUser == null ? null : pdSysUserProfile.getSysUserProfileByUsername(mobileUser);
		if (sysUserProfile == null || !sysUserProfile.isActive()) {
			throw new WebServicesException(MobileSessionService.ERR_WRONG_USER);
		}
		DTOMobileDeviceInfo mobileDeviceInfo = new DTOMobileDeviceInfo();
		mobileDeviceInfo.setAppCode(MobileAppCode.RA.getCode());
		mobileDeviceInfo.setPlantCode(plantCode);
		mobileDeviceInfo.setMobileDeviceCode(mobileDeviceCode);
		// The plant and device codes are passed on unchecked here; login receives them together
		// with the RA app code.
		return mobileSessionService.login(mobileDeviceInfo, sysUserProfile);
	}

	/**
	 * The conversion depends on the app version. A null result is written as a null time column.
	 */
	private static Timestamp toTimestamp(long mobileDateTime, double appVersion) {
		LocalDateTime dateTime = ABSMobileUtils.fromLongToLocalDateTimeForMobile(Long.valueOf(mobileDateTime), MobileAppCode.RA, appVersion);
		return dateTime != null ? Timestamp.valueOf(dateTime) : null;
	}

	private static double appVersionNumber(String appVersion) {
		try {
			// For example, " 1.5 " gives 1.5, while "2.1.3" throws NumberFormatException and gives
			// 0.
			return appVersion == null ? 0 : Double.parseDouble(appVersion.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Builds the bind array with first in slot 0 and the list after it. For example, 6 and [7, 9]
	 * give {6, 7, 9}.
	 */
	private static Object[] concat(Object first, List<Long> rest) {
		Object[] values = new Object[rest.size() + 1];
		values[0] = first;
		for (int i = 0; i < rest.size(); i++) {
			values[i + 1] = rest.get(i);
		}
		return values;
	}

	/**
	 * Zero or negative IDs become null, so the foreign key columns stay empty instead of pointing
	 * at ID 0.
	 */
	private static Long idOrNull(long id) {
		return id > 0 ? Long.valueOf(id) : null;
	}
}
