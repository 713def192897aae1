/*
 * Serves the calls of the packing assistant handheld app. Each public method takes the device
 * info, which only the login uses, and a DTO, and usually answers by setting OK or a PA code as
 * the error code of the returned DTO; pool item scans instead throw WebServicesException with an
 * ERR_UI code or PACKINGNOTE_NOT_FOUND. State is shared through the current server session:
 * validatePackingDeptWSCodes stores the workstation and plant department there, and
 * getDeliveryDays, getNextPackingNoteAutomatically, loadPackingNote and lock read them back, so
 * their answers depend on that call having been made. Most reads and writes are direct SQL through
 * MobileWSSql with the statements held here; getPackingNoteInfo loads a note through
 * loadPackingNote and then marks it in process at the workstation. The prototype scope gives each
 * bean lookup a new instance.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.MobileSessionService;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PADeliveryDaysDTO;
import obvatia.dto.pa.PAFullyShortUniqueItemDTO;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.pa.PAPackingDepartmentListDTO;
import obvatia.dto.pa.PAPackingNScanRequestDTO;
import obvatia.dto.pa.PAPackingNScanResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PAPackingNoteLineDTO;
import obvatia.dto.pa.PAProcessPNDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.dto.pa.PAUpdatePNLDeliveredQtyDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The server side of the packing assistant (the handheld app the packers pack packing notes with),
 * in the session of its login: the packer picks a packing department and workstation, gets packing
 * notes by scan, by route or automatically, counts the lines (or scans bundles and pool items on
 * them), tracks the containers and completes or parks the note.
 */
@Service
@Scope("prototype")
public class PackingAssistantMobileWS implements MethodObject {

	/**
	 * OK or one of the PA codes goes into the returned DTO's error code, which the app checks
	 * after each call.
	 */
	public static final String OK = "OK";
	public static final String PLANTDEPARTMENT_NOT_FOUND = "PA001";
	public static final String WORKSTATION_NOT_VALID = "PA002";
	public static final String PACKINGNOTE_NOT_FOUND = "PA003";
	public static final String PACKINGNOTE_IN_PROCESS = "PA004";
	public static final String PACKINGNOTE_CLOSED = "PA005";
	public static final String NO_PACKINGNOTE_LEFT = "PA006";
	public static final String CONTAINER_NOT_FOUND = "PA007";

	/** Pool item scans: unknown item, item of another product or size, item already on the note. */
	public static final String ERR_UI_UNKNOWN = "ERR_UI_001";
	public static final String ERR_UI_OTHER_PRODUCT = "ERR_UI_002";
	public static final String ERR_UI_SCANNED = "ERR_UI_003";

	/** The scan station the pool items scanned out by the packing assistant are recorded with. */
	private static final String SCANSTATION = "PA";

	/**
	 * Selects the IDs of the packing note statuses with codes 30 and 40. SELECT_PACKINGNOTE turns
	 * it into the open flag, and NEXT_PACKINGNOTE and DELIVERY_DAYS leave notes with these
	 * statuses out.
	 */
	private static final String PN_NOT_OPEN = "(select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE in ('30', '40'))";

	/**
	 * loadPackingNote appends the where clause and maps the columns by position: column 9 is the
	 * in-process workstation, NVL'd to 0 when free, and column 10 is 'Y' for an open note. The
	 * outer joins still return a note without a customer or route; getLong turns the missing
	 * numbers into 0.
	 */
	private static final String SELECT_PACKINGNOTE = "select PN.PACKINGNOTE_ID, PN.NOTENUMBER, C.CUSTOMERNUMBER, C.NAME, PN.DELIVERYDATE, R.ROUTENUMBER,\n"
			+ "       PN.STOPNUMBER, PN.PARKEDBYEMPLOYEE_ID, NVL(PN.INPROCESSATWORKSTATION_ID, 0),\n"
			+ "       case when PN.STATUS_ID in " + PN_NOT_OPEN + " then 'N' else 'Y' end\n"
			+ "  from PACKINGNOTE PN\n"
			+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
			+ "  left outer join ROUTECONTROL RC on RC.ROUTECONTROL_ID = PN.ROUTECONTROL_ID\n"
			+ "  left outer join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID\n";

	/**
	 * The description subselect takes the first parameter (the language ID) and the note ID is the
	 * second, the order loadPackingNote passes them in. Lines come in packing sequence, then
	 * product code, with the line ID as the final tie-breaker.
	 */
	private static final String SELECT_LINES = "select PNL.PACKINGNOTELINE_ID, P.CODE, "
			+ PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT") + ", SD.CODE,\n"
			+ "       PNL.TOBEDELIVEREDAMOUNT, PNL.DELIVEREDAMOUNT, PNL.NODELIVERYAMOUNT, PNL.BUNDLEQTY\n"
			+ "  from PACKINGNOTELINE PNL\n"
			+ "  join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID\n"
			+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n"
			+ " where PNL.PACKINGNOTE_ID = ?\n"
			+ " order by PNL.PACKINGSEQUENCE, P.CODE, PNL.PACKINGNOTELINE_ID";

	/**
	 * Parameters are route control, workstation and employee. Notes in process at another
	 * workstation or parked by another employee drop out; the highest stop number comes first,
	 * then the lowest note number.
	 */
	private static final String NEXT_PACKINGNOTE = "select PN.PACKINGNOTE_ID from PACKINGNOTE PN\n"
			+ " where PN.ROUTECONTROL_ID = ? and PN.STATUS_ID not in " + PN_NOT_OPEN + "\n"
			+ "   and (PN.INPROCESSATWORKSTATION_ID is null or PN.INPROCESSATWORKSTATION_ID = ?)\n"
			+ "   and (PN.PARKEDBYEMPLOYEE_ID is null or PN.PARKEDBYEMPLOYEE_ID = ?)\n"
			+ " order by PN.STOPNUMBER desc, PN.NOTENUMBER";

	/**
	 * Parameters are plant, today, and the plant department twice. The "? <= 0" test makes the
	 * department optional: with department 0 the delivery days of every department of the plant
	 * come back, with department 12 only those of department 12.
	 */
	private static final String DELIVERY_DAYS = "select distinct PN.DELIVERYDATE from PACKINGNOTE PN\n"
			+ "  join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = PN.PROCESSBUSINESSUNIT_ID\n"
			+ " where BU.PLANT_ID = ? and PN.DELIVERYDATE >= ? and PN.STATUS_ID not in " + PN_NOT_OPEN + "\n"
			+ "   and (? <= 0 or PN.PLANTDEPARTMENT_ID = ?)\n"
			+ " order by PN.DELIVERYDATE";

	/**
	 * For each route control of the date and plant, the first count is its notes whose status code
	 * is not 40 and fills numberOfNotes; the second is its notes with status code 30 and fills
	 * numberOfNotesPacked.
	 */
	private static final String ROUTE_CONTROLS = "select RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, RC.DRIVINGDATE,\n"
			+ "       (select count(1) from PACKINGNOTE PN where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\n"
			+ "           and PN.STATUS_ID <> (select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '40')),\n"
			+ "       (select count(1) from PACKINGNOTE PN where PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\n"
			+ "           and PN.STATUS_ID = (select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE = '30'))\n"
			+ "  from ROUTECONTROL RC\n"
			+ "  join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID\n"
			+ " where RC.DRIVINGDATE = ? and RC.PLANT_ID = ?\n"
			+ " order by R.ROUTENUMBER";

	/**
	 * Insert-select: the sequence number is the note's highest plus one, so the first container
	 * gets 1, and the type and tare weight are copied from the container. The not exists clause
	 * makes a repeat scan of the same container on the same note insert nothing.
	 */
	private static final String LINK_CONTAINER = "insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, SEQUENCENUMBER,\n"
			+ "       CONTAINERTYPE_ID, CONTAINER_ID, TAREWEIGHT, LOADED, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "select ?, ?, (select NVL(max(PNC.SEQUENCENUMBER), 0) + 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = ?),\n"
			+ "       CO.CONTAINERTYPE_ID, CO.CONTAINER_ID, CO.TAREWEIGHT, 'N', ?, ? from CONTAINER CO\n"
			+ " where CO.CONTAINER_ID = ?\n"
			+ "   and not exists (select 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = ? and PNC.CONTAINER_ID = ?)";

	/**
	 * Looked up by primary ID; processPoolItem reads ID, product, size and finishing method into
	 * item[0] to item[3].
	 */
	private static final String SELECT_POOL_ITEM = "select UI.UNIQUEITEM_ID, UI.PRODUCT_ID, UI.SIZEDEFINITION_ID, UI.FINISHINGMETHOD_ID\n"
			+ "  from UNIQUEITEM UI where UI.PRIMARYID = ?";

	/**
	 * processPoolItem reads these nine columns into line[0] to line[8]: product, size, delivered
	 * amount, note number, customer, distribution point, delivery point, plant department and
	 * finishing method.
	 */
	private static final String SELECT_LINE_FOR_POOL_ITEM = "select PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.DELIVEREDAMOUNT, PN.NOTENUMBER,\n"
			+ "       PN.CUSTOMER_ID, PN.DISTRIBUTIONPOINT_ID, PN.DELIVERYPOINT_ID, PN.PLANTDEPARTMENT_ID, PNL.FINISHINGMETHOD_ID\n"
			+ "  from PACKINGNOTELINE PNL join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n"
			+ " where PNL.PACKINGNOTELINE_ID = ?";

	/**
	 * FROMSTOCK and CHARGEWASHING are fixed to 'N'; the fifteen placeholders are filled by
	 * processPoolItem in column order.
	 */
	private static final String INSERT_DELIVERYSCAN = "insert into DELIVERYSCAN (DELIVERYSCAN_ID, BUSINESSUNIT_ID, SCANTIMESTAMP, UNIQUEITEM_ID,\n"
			+ "       CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, FROMSTOCK,\n"
			+ "       PLANTDEPARTMENT_ID, CHARGEWASHING, SCANSTATION, BATCHNUMBER, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'N', ?, 'N', ?, ?, ?, ?)";

	private PDPackingNote pdPackingNote;
	private PDPackingNoteContainer pdPackingNoteContainer;
	private PDContainer pdContainer;
	private PDWorkstation pdWorkstation;
	private MobileSessionService mobileSessionService;
	private DeliveryService deliveryService;

	/**
	 * Opens (or takes over) the packing assistant's session of the device for the user the call
	 * comes from, and tells the app its user, business unit and plant.
	 */
	public PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo) throws ServerArchipelException {
		SysUserProfile sysUserProfile = getCurrentSystemUser();
		// The app code is set on the device info before the session login, so the session is
		// opened for the packing assistant app.
		mobileDeviceInfo.setAppCode(MobileAppCode.PA.getCode());
		Session session = mobileSessionService.login(mobileDeviceInfo, sysUserProfile);
		PALoginResponseDTO response = new PALoginResponseDTO();
		response.setSessionUUID(session.getSessionUUID());
		PASystemUserDTO systemUser = new PASystemUserDTO();
		systemUser.setSystemUserID(sysUserProfile.getID());
		systemUser.setUserName(sysUserProfile.getName());
		systemUser.setFullName(sysUserProfile.getFullName());
		// 0 when the user has no employee; the app passes this back as the employee for
		// getNextPackingNoteAutomatically.
		systemUser.setEmployeeID(sysUserProfile.getEmployee() != null ? sysUserProfile.getEmployee().getID() : 0);
		response.setSystemUser(systemUser);
		// Business unit and plant codes stay unset when the session has no current business unit.
		if (session.getCurrentBusinessUnit() != null) {
			response.setBusinessUnitCode(session.getCurrentBusinessUnit().getCode());
			response.setPlantCode(session.getCurrentBusinessUnit().getPlant() != null ? session.getCurrentBusinessUnit().getPlant().getCode() : null);
		}
		response.setErrorCode(OK);
		return response;
	}

	public PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNScanRequestDTO request) throws ServerArchipelException {
		PAPackingNScanResponseDTO response = new PAPackingNScanResponseDTO();
		// -1 forces the lookup by note number; unlike getPackingNoteInfo, the note is not marked
		// in process here.
		PAPackingNoteDTO packingNote = loadPackingNote(-1, request.getNoteNumber());
		response.setPackingNote(packingNote);
		response.setErrorCode(packingNote.getErrorCode());
		return response;
	}

	/**
	 * Checks the packing department (plant department of the session's plant) and the workstation
	 * of it the packer works at; the session works at them from now on.
	 */
	public PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingDepartmentListDTO request)
			throws ServerArchipelException {
		// A negative result is taken as no match. The department must belong to the session's
		// plant and the workstation to that department.
		long plantDepartmentID = MobileWSSql.queryLong("select PLANTDEPARTMENT_ID from PLANTDEPARTMENT where CODE = ? and PLANT_ID = ?",
				request.getPackingDepartmentCode(), Long.valueOf(getCurrentPlant().getID()));
		if (plantDepartmentID < 0) {
			request.setErrorCode(PLANTDEPARTMENT_NOT_FOUND);
			return request;
		}
		long workstationID = MobileWSSql.queryLong("select WORKSTATION_ID from WORKSTATION where CODE = ? and PLANTDEPARTMENT_ID = ?",
				request.getWorkstationCode(), Long.valueOf(plantDepartmentID));
		if (workstationID < 0) {
			request.setErrorCode(WORKSTATION_NOT_VALID);
			return request;
		}
		// Stored on the session, where loadPackingNote, lock and getNextPackingNoteAutomatically
		// read the workstation and getDeliveryDays the department.
		Workstation workstation = new Workstation(workstationID);
		pdWorkstation.loadInfo(workstation);
		Session session = ServerSessionMgr.getCurrentSession();
		session.setWorkstation(workstation);
		session.setCurrentPlantDepartmentID(plantDepartmentID);
		request.setPlantDepartmentID(plantDepartmentID);
		request.setWorkstationID(workstationID);
		request.setErrorCode(OK);
		return request;
	}

	/**
	 * The scanned container goes with the packing note (once).
	 */
	public PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO request) throws ServerArchipelException {
		Container container = pdContainer.getContainerByIDCode(request.getContainerIDCode());
		if (container == null) {
			request.setErrorCode(CONTAINER_NOT_FOUND);
			return request;
		}
		Long packingNoteID = Long.valueOf(request.getPackingNoteID());
		Long containerID = Long.valueOf(container.getID());
		// The note ID is bound three times (new row, sequence subselect, not exists) and the
		// container ID twice, matching the placeholders of LINK_CONTAINER.
		MobileWSSql.update(LINK_CONTAINER, Long.valueOf(MobileWSSql.nextID("PACKINGNOTECONTAINER")), packingNoteID, packingNoteID,
				Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()), containerID, packingNoteID, containerID);
		// Counted after the insert, so the number includes the container just scanned.
		request.setNumberOfContainers(pdPackingNoteContainer.getNumberOfContainersPerDeliveryNoteWithDefault_1(request.getPackingNoteID()));
		request.setErrorCode(OK);
		return request;
	}

	/**
	 * The packing note (by ID, else by number) with its lines; it is being packed at the session's
	 * workstation from now on.
	 */
	public PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO request) throws ServerArchipelException {
		// Only an OK note is marked in process, so a closed note or one being packed at another
		// workstation is never taken over.
		PAPackingNoteDTO packingNote = loadPackingNote(request.getPackingNoteID() > 0 ? request.getPackingNoteID() : -1, request.getNoteNumber());
		if (OK.equals(packingNote.getErrorCode())) {
			lock(packingNote);
		}
		return packingNote;
	}

	public PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo, PAUpdatePNLDeliveredQtyDTO request)
			throws ServerArchipelException {
		// A negative quantity is stored as 0 (-3 becomes 0). No updated row means the line ID is
		// unknown, reported as PACKINGNOTE_NOT_FOUND.
		int rows = MobileWSSql.update("update PACKINGNOTELINE set DELIVEREDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?",
				Integer.valueOf(Math.max(0, request.getDeliveredQty())), Long.valueOf(getCurrentSystemUser().getID()),
				Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(request.getPackingNoteLineID()));
		request.setErrorCode(rows > 0 ? OK : PACKINGNOTE_NOT_FOUND);
		return request;
	}

	/**
	 * A unique bundle (an ID code in a bundle range of the note's business unit) is checked and
	 * booked by PAUniqueBundleScan; any other code is a pool item scanned out on the line.
	 */
	public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo,
			PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) throws Exception {
		// A new PAUniqueBundleScan comes from the bean lookup each call and is initialised with
		// the request before its range check decides between bundle and pool item.
		PAUniqueBundleScan uniqueBundleScan = getBean(PAUniqueBundleScan.class);
		uniqueBundleScan.initComponents(uniqueItemPool);
		PAUniqueItemPoolValidationAndProcessingDTO response;
		if (uniqueBundleScan.isBundleInValidRange()) {
			response = uniqueBundleScan.validateUniqueBundle();
		} else {
			response = processPoolItem(uniqueItemPool);
		}
		// A null error code from either path becomes OK; an exception thrown by processPoolItem
		// passes through without reaching this.
		if (response.getErrorCode() == null) {
			response.setErrorCode(OK);
		}
		return response;
	}

	/**
	 * The pool item goes out on the line: one more delivered, and its delivery scan (scan station
	 * PA, the note number as batch) records it for the note's customer.
	 */
	private PAUniqueItemPoolValidationAndProcessingDTO processPoolItem(PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool)
			throws ServerArchipelException {
		long[] item = MobileWSSql.queryOne(SELECT_POOL_ITEM, rs -> new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4) },
				uniqueItemPool.getUniqueItemIdCode());
		if (item == null) {
			throw new WebServicesException(ERR_UI_UNKNOWN);
		}
		long[] line = MobileWSSql.queryOne(SELECT_LINE_FOR_POOL_ITEM, rs -> new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3),
				rs.getLong(4), rs.getLong(5), rs.getLong(6), rs.getLong(7), rs.getLong(8), rs.getLong(9) },
				Long.valueOf(uniqueItemPool.getPackingNoteLineID()));
		if (line == null) {
			throw new WebServicesException(PACKINGNOTE_NOT_FOUND);
		}
		// Product and size must both match the line's; the finishing method is not compared. An
		// item of product 40 size 3 on a line for product 40 size 4 gives ERR_UI_OTHER_PRODUCT.
		if (item[1] != line[0] || item[2] != line[1]) {
			throw new WebServicesException(ERR_UI_OTHER_PRODUCT);
		}
		// The note number is the batch number, so the duplicate check is per item, note and scan
		// station: the same item can still be scanned out on another note.
		String batchNumber = String.valueOf(line[3]);
		if (MobileWSSql.queryLong("select count(1) from DELIVERYSCAN where UNIQUEITEM_ID = ? and BATCHNUMBER = ? and SCANSTATION = ?",
				Long.valueOf(item[0]), batchNumber, SCANSTATION) > 0) {
			throw new WebServicesException(ERR_UI_SCANNED);
		}
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
		// The item's finishing method is used when positive, else the line's; idOrNull turns the
		// zeros getLong gives for null columns back into nulls.
		MobileWSSql.update(INSERT_DELIVERYSCAN, Long.valueOf(MobileWSSql.nextID("DELIVERYSCAN")), Long.valueOf(getCurrentBusinessUnit().getID()),
				now, Long.valueOf(item[0]), idOrNull(line[4]), idOrNull(line[5]), idOrNull(line[6]), Long.valueOf(item[1]), Long.valueOf(item[2]),
				idOrNull(item[3] > 0 ? item[3] : line[8]), idOrNull(line[7]), SCANSTATION, batchNumber, sysUserID, now);
		MobileWSSql.update("update UNIQUEITEM set LASTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", now, sysUserID, now,
				Long.valueOf(item[0]));
		// NVL lets a line with no delivered amount yet count from 0.
		MobileWSSql.update("update PACKINGNOTELINE set DELIVEREDAMOUNT = NVL(DELIVEREDAMOUNT, 0) + 1, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PACKINGNOTELINE_ID = ?", sysUserID, now, Long.valueOf(uniqueItemPool.getPackingNoteLineID()));
		PAUniqueItemPoolValidationAndProcessingDTO response = new PAUniqueItemPoolValidationAndProcessingDTO();
		response.setPackingNoteLineID(uniqueItemPool.getPackingNoteLineID());
		// Computed from the amount read before the update: a line that had 4 delivered answers 5.
		response.setDeliveredQty((int) line[2] + 1);
		return response;
	}

	/**
	 * The packer parks the note (the employee of the request, else the session user's): it is no
	 * longer being packed at the workstation and only that employee gets it automatically.
	 */
	public PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn) throws ServerArchipelException {
		// Falls back to the session user's employee when the request has none; with neither, 0 is
		// kept and stored as null.
		long employeeID = pn.getParkedByEmployeeID();
		if (employeeID <= 0 && getCurrentSystemUser().getEmployee() != null) {
			employeeID = getCurrentSystemUser().getEmployee().getID();
		}
		// Clearing the in-process workstation releases the note for other workstations, while the
		// parked-by employee keeps it out of other packers' automatic selection.
		int rows = MobileWSSql.update("update PACKINGNOTE set PARKEDBYEMPLOYEE_ID = ?, INPROCESSATWORKSTATION_ID = null, SYSTEMUSER_ID = ?,"
				+ " TIMESTAMP = ? where PACKINGNOTE_ID = ?", idOrNull(employeeID), Long.valueOf(getCurrentSystemUser().getID()),
				Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(pn.getPackingNoteID()));
		pn.setParkedByEmployeeID(employeeID);
		pn.setErrorCode(rows > 0 ? OK : PACKINGNOTE_NOT_FOUND);
		return pn;
	}

	public PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO request)
			throws ServerArchipelException {
		PANumberOfContainersDTO response = new PANumberOfContainersDTO();
		response.setNumberOfContainers(pdPackingNoteContainer.getNumberOfContainersPerDeliveryNoteWithDefault_1(request.getPackingNoteID()));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The note is packed: it is processed with the delivered quantities its lines have.
	 */
	public PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO request) throws ServerArchipelException {
		// Reuses loadPackingNote's checks, so a note that is unknown, closed or being packed at
		// another workstation is refused with that code before any processing.
		PAPackingNoteDTO packingNote = loadPackingNote(request.getPackingNoteID(), 0);
		if (!OK.equals(packingNote.getErrorCode())) {
			request.setErrorCode(packingNote.getErrorCode());
			return request;
		}
		PackingNote note = new PackingNote(request.getPackingNoteID());
		pdPackingNote.loadInfo(note);
		deliveryService.processDeliveryNote(null, note, getCurrentPlant(), false, false);
		request.setNoteNumber(packingNote.getNoteNumber());
		request.setErrorCode(OK);
		return request;
	}

	public PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO request) throws ServerArchipelException {
		// 0 when no department was chosen, which DELIVERY_DAYS treats as every department of the
		// plant.
		Long plantDepartmentID = Long.valueOf(ServerSessionMgr.getCurrentSession().getCurrentPlantDepartmentID());
		request.setDeliveryDays(MobileWSSql.query(DELIVERY_DAYS, rs -> Long.valueOf(ABSDateUtils.fromLocalDateToLong(rs.getDate(1).toLocalDate())),
				Long.valueOf(getCurrentPlant().getID()), Date.valueOf(LocalDate.now()), plantDepartmentID, plantDepartmentID));
		request.setErrorCode(OK);
		return request;
	}

	public PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO request) throws ServerArchipelException {
		// A delivery date of 0 or less means today.
		LocalDate deliveryDate = request.getDeliveryDate() > 0 ? ABSDateUtils.fromLongToLocalDate(request.getDeliveryDate()) : LocalDate.now();
		request.setRouteControls(MobileWSSql.query(ROUTE_CONTROLS, rs -> {
			PARouteControlDTO routeControl = new PARouteControlDTO();
			routeControl.setRouteControlID(rs.getLong(1));
			routeControl.setRouteNumber(rs.getInt(2));
			routeControl.setRouteDescription(rs.getString(3));
			routeControl.setDrivingDate(ABSDateUtils.fromLocalDateToLong(rs.getDate(4).toLocalDate()));
			routeControl.setNumberOfNotes(rs.getInt(5));
			routeControl.setNumberOfNotesPacked(rs.getInt(6));
			return routeControl;
		}, Date.valueOf(deliveryDate), Long.valueOf(getCurrentPlant().getID())));
		request.setErrorCode(OK);
		return request;
	}

	/**
	 * The next note of the route control to pack (last stop first): not packed, not being packed
	 * elsewhere and not parked by another packer (getPackingNoteInfo then takes it).
	 */
	public PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlDTO selectedRouteControl,
			PASystemUserDTO systemUser) throws ServerArchipelException {
		// The workstation comes from the session and the employee from the given user, 0 when none
		// is given; only the first ID, the highest stop, is loaded.
		List<Long> ids = MobileWSSql.query(NEXT_PACKINGNOTE, rs -> Long.valueOf(rs.getLong(1)), Long.valueOf(selectedRouteControl.getRouteControlID()),
				Long.valueOf(ServerSessionMgr.getCurrentSession().getWorkstationID()), Long.valueOf(systemUser != null ? systemUser.getEmployeeID() : 0));
		if (ids.isEmpty()) {
			PAPackingNoteDTO response = new PAPackingNoteDTO();
			response.setErrorCode(NO_PACKINGNOTE_LEFT);
			return response;
		}
		return loadPackingNote(ids.get(0).longValue(), 0);
	}

	/**
	 * What is not delivered of the line yet is short: it is not delivered with this note.
	 */
	public PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo, PAFullyShortUniqueItemDTO request)
			throws ServerArchipelException {
		// greatest(..., 0) keeps the short quantity from going negative: 10 to deliver with 7
		// delivered gives 3, with 12 delivered gives 0. A negative result therefore only comes
		// when the line is not found.
		long shortQty = MobileWSSql.queryLong("select greatest(NVL(TOBEDELIVEREDAMOUNT, 0) - NVL(DELIVEREDAMOUNT, 0), 0) from PACKINGNOTELINE"
				+ " where PACKINGNOTELINE_ID = ?", Long.valueOf(request.getPackingNoteLineID()));
		if (shortQty < 0) {
			request.setErrorCode(PACKINGNOTE_NOT_FOUND);
			return request;
		}
		// NODELIVERYAMOUNT is overwritten with the short quantity, not added to.
		MobileWSSql.update("update PACKINGNOTELINE set NODELIVERYAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?",
				Long.valueOf(shortQty), Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()),
				Long.valueOf(request.getPackingNoteLineID()));
		request.setShortQty((int) shortQty);
		request.setErrorCode(OK);
		return request;
	}

	/**
	 * The note (by ID when positive, else by number) with its lines and containers; the error code
	 * tells when it does not exist, is packed or cancelled, or is being packed at another
	 * workstation.
	 */
	private PAPackingNoteDTO loadPackingNote(long packingNoteID, long noteNumber) throws ServerArchipelException {
		// The same packingNoteID > 0 test picks both the where clause and the bound value. The row
		// carries the DTO plus the in-process workstation and open flag, which the DTO has no
		// fields for.
		Object[] row = MobileWSSql.queryOne(SELECT_PACKINGNOTE + (packingNoteID > 0 ? " where PN.PACKINGNOTE_ID = ?" : " where PN.NOTENUMBER = ?"), rs -> {
			PAPackingNoteDTO pn = new PAPackingNoteDTO();
			pn.setPackingNoteID(rs.getLong(1));
			pn.setNoteNumber(rs.getLong(2));
			pn.setCustomerNumber(rs.getLong(3));
			pn.setCustomerName(rs.getString(4));
			pn.setDeliveryDate(rs.getDate(5) != null ? ABSDateUtils.fromLocalDateToLong(rs.getDate(5).toLocalDate()) : 0);
			pn.setRouteNumber(rs.getInt(6));
			pn.setStopNumber(rs.getInt(7));
			pn.setParkedByEmployeeID(rs.getLong(8));
			return new Object[] { pn, Long.valueOf(rs.getLong(9)), rs.getString(10) };
		}, Long.valueOf(packingNoteID > 0 ? packingNoteID : noteNumber));
		PAPackingNoteDTO packingNote = row != null ? (PAPackingNoteDTO) row[0] : new PAPackingNoteDTO();
		if (row == null) {
			packingNote.setErrorCode(PACKINGNOTE_NOT_FOUND);
			return packingNote;
		}
		long inProcessAt = ((Long) row[1]).longValue();
		// The open flag is checked before the workstation, so a closed note reports
		// PACKINGNOTE_CLOSED even while in process elsewhere.
		if (!"Y".equals(row[2])) {
			packingNote.setErrorCode(PACKINGNOTE_CLOSED);
			return packingNote;
		}
		// 0 means free. A note in process at workstation 12 loads for a session at workstation 12
		// but gives PACKINGNOTE_IN_PROCESS at workstation 15, or when the session has no
		// workstation.
		if (inProcessAt > 0 && inProcessAt != ServerSessionMgr.getCurrentSession().getWorkstationID()) {
			packingNote.setErrorCode(PACKINGNOTE_IN_PROCESS);
			return packingNote;
		}
		// Lines and containers are only loaded for a note that passed every check.
		packingNote.setLines(MobileWSSql.query(SELECT_LINES, rs -> {
			PAPackingNoteLineDTO line = new PAPackingNoteLineDTO();
			line.setPackingNoteLineID(rs.getLong(1));
			line.setProductCode(rs.getString(2));
			line.setProductDescription(rs.getString(3));
			line.setSizeCode(rs.getString(4));
			line.setToBeDeliveredQty(rs.getInt(5));
			line.setDeliveredQty(rs.getInt(6));
			line.setNoDeliveryQty(rs.getInt(7));
			line.setBundleQty(rs.getInt(8));
			return line;
		}, Long.valueOf(getCurrentLanguageID()), Long.valueOf(packingNote.getPackingNoteID())));
		packingNote.setNumberOfContainers(pdPackingNoteContainer.getNumberOfContainersPerDeliveryNoteWithDefault_1(packingNote.getPackingNoteID()));
		packingNote.setErrorCode(OK);
		return packingNote;
	}

	/**
	 * The note is being packed at the session's workstation (when the packer has chosen one).
	 */
	private void lock(PAPackingNoteDTO packingNote) throws ServerArchipelException {
		// Without a chosen workstation the note is returned but not marked in process.
		long workstationID = ServerSessionMgr.getCurrentSession().getWorkstationID();
		if (workstationID > 0) {
			pdPackingNote.updateInProcessAtWorkstation(packingNote.getPackingNoteID(), workstationID, true);
		}
	}

	private long getCurrentLanguageID() {
		// 0 when the context has no current language; it is the description subselect's language
		// parameter.
		return getCurrentLanguage() != null ? getCurrentLanguage().getID() : 0;
	}

	/**
	 * Zero or negative IDs become null, so nullable reference columns get null instead of 0.
	 */
	private static Long idOrNull(long id) {
		return id > 0 ? Long.valueOf(id) : null;
	}
}
