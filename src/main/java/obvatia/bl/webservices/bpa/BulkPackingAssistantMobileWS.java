/*
 * Runs the bulk and step packing calls of the app against the database through MobileWSSql and
 * answers each call with a response DTO whose error code is OK or one of the codes below. Packing
 * state is kept in three places. The amounts on PACKINGNOTELINE (to be delivered, delivered,
 * short) show what is left to pack. BPAMATSCAN rows tie each packed mat to its line.
 * MATSTOCKLOCATIONCONTENT holds the mats waiting in a location. packMat, shortProduct,
 * fullyPackProduct, returnQtyProduct and undoMatScan change the line amounts. completePacking
 * refuses to work until nothing is left to pack over both put-up types. scanRouteControlContainer
 * only links notes that already have something delivered. Plant, user and language come from the
 * current session.
 */
package obvatia.bl.webservices.bpa;

import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.MobileSessionService;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLinePerDelScheme;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.bpa.BPABulkPackingLineDTO;
import obvatia.dto.bpa.BPAReturnItemDTO;
import obvatia.dto.bpa.BPARouteControlDTO;
import obvatia.dto.bpa.request.BPAAddReplacementMatRequestDTO;
import obvatia.dto.bpa.request.BPABulkPackingRequestDTO;
import obvatia.dto.bpa.request.BPACompletePackingRequestDTO;
import obvatia.dto.bpa.request.BPADeliveryDayRequestDTO;
import obvatia.dto.bpa.request.BPAFullyPackProductRequestDTO;
import obvatia.dto.bpa.request.BPAProcessScanMatForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAReturnItemsRequestDTO;
import obvatia.dto.bpa.request.BPAReturnQtyProductRequestDTO;
import obvatia.dto.bpa.request.BPARouteControlContainerRequestDTO;
import obvatia.dto.bpa.request.BPARouteControlRequestDTO;
import obvatia.dto.bpa.request.BPAScanCustomerLogoMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanHiveLocationRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatRequestDTO;
import obvatia.dto.bpa.request.BPAScanMatsForPack2RequestDTO;
import obvatia.dto.bpa.request.BPAShortPack2RequestDTO;
import obvatia.dto.bpa.request.BPAShortageRequestDTO;
import obvatia.dto.bpa.request.BPAStoreMatRequestDTO;
import obvatia.dto.bpa.request.BPASystemUserRequestDTO;
import obvatia.dto.bpa.request.BPAUndoMatScanRequestDTO;
import obvatia.dto.bpa.response.BPAAddReplacementMatResponseDTO;
import obvatia.dto.bpa.response.BPABulkPackingLineReponseDTO;
import obvatia.dto.bpa.response.BPACompletePackingResponseDTO;
import obvatia.dto.bpa.response.BPADeliveryDaysResponseDTO;
import obvatia.dto.bpa.response.BPAFullyPackProductResponseDTO;
import obvatia.dto.bpa.response.BPAProcessScanMatForPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAReturnItemsResponseDTO;
import obvatia.dto.bpa.response.BPAReturnQtyProductResponseDTO;
import obvatia.dto.bpa.response.BPARouteControlContainerResponseDTO;
import obvatia.dto.bpa.response.BPARouteControlsResponseDTO;
import obvatia.dto.bpa.response.BPAScanCustomerLogoMatResponseDTO;
import obvatia.dto.bpa.response.BPAScanHiveLocationResponsetDTO;
import obvatia.dto.bpa.response.BPAScanMatResponseDTO;
import obvatia.dto.bpa.response.BPAScanMatsForPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAShortPack2ResponseDTO;
import obvatia.dto.bpa.response.BPAShortageResponseDTO;
import obvatia.dto.bpa.response.BPAStoreMatResponseDTO;
import obvatia.dto.bpa.response.BPASystemUserResponseDTO;
import obvatia.dto.bpa.response.BPAUndoMatScanResponseDTO;
import obvatia.exceptions.ServerArchipelException;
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
 * The server side of the bulk packing assistant (the handheld app the mats are packed with), in
 * the session of its login. The mats of a route control are the packing note lines of put-up
 * type 4 (bulk packing), those of put-up type 5 are packed step by step (pack 2). Mats are unique
 * items; logo mats (products kept in an active stock location) belong to a customer and wait in a
 * stock location (hive) between deliveries. Each mat packed is recorded on its line (BPAMATSCAN),
 * so it can be taken out or replaced again.
 */
@Service
@Scope("prototype")
public class BulkPackingAssistantMobileWS implements MethodObject {

	public static final String OK = "OK";
	/**
	 * Returned by login before the user is checked when the app version check fails; every other
	 * call answers OK or one of the BPA codes.
	 */
	public static final String APP_VERSION_NOT_COMPATIBLE = "998";
	public static final String MAT_NOT_FOUND = "BPA001";
	public static final String MAT_PACKED = "BPA002";
	public static final String NOTHING_TO_PACK = "BPA003";
	public static final String NOT_A_LOGO_MAT = "BPA004";
	public static final String CUSTOMER_NOT_FOUND = "BPA005";
	public static final String CONTAINER_NOT_FOUND = "BPA006";
	public static final String NOTHING_PACKED = "BPA007";
	public static final String LOCATION_NOT_FOUND = "BPA008";
	public static final String MAT_NOT_IN_LOCATION = "BPA009";
	public static final String LOCATION_OF_OTHER_CUSTOMER = "BPA010";
	public static final String PACKING_NOT_COMPLETE = "BPA011";
	public static final String MAT_NOT_PACKED = "BPA012";
	public static final String OTHER_PRODUCT = "BPA013";

	/** Put-up types of the packing note lines packed with the app: bulk packing and step packing. */
	private static final int PUTUP_BULK = 4;
	private static final int PUTUP_STEP = 5;

	/**
	 * A packing note counts as open unless its status is one of the PN statuses with code 30 or
	 * 40. The listing, packing, scan lookup, container and completion queries all apply this
	 * filter, so lines of other notes are never offered, packed on or summed, and a mat scanned
	 * onto such a note counts as not packed.
	 */
	private static final String PN_OPEN = "PN.STATUS_ID not in (select S.STATUS_ID from STATUS S where S.STATUSTYPE = 'PN' and S.CODE in ('30', '40'))";
	/**
	 * What is still to pack on a line, with nulls read as 0. For example, 10 to deliver, 6
	 * delivered and 1 short leaves 3. The value is negative on an over-delivered line, which is
	 * why completePacking clamps it with greatest(..., 0).
	 */
	private static final String REMAINING = "(NVL(PNL.TOBEDELIVEREDAMOUNT, 0) - NVL(PNL.DELIVEREDAMOUNT, 0) - NVL(PNL.NODELIVERYAMOUNT, 0))";
	/**
	 * Shared FROM part for the queries over the lines of a route control; LINES_OF_ROUTE_WHERE
	 * adds the filter.
	 */
	private static final String LINES_OF_ROUTE = "  from PACKINGNOTELINE PNL\n"
			+ "  join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n";
	/**
	 * Binds the route control first and the put-up type second, so any condition appended after it
	 * must bind its parameters after these two. A null put-up type reads as 0 and never matches 4
	 * or 5.
	 */
	private static final String LINES_OF_ROUTE_WHERE = " where PN.ROUTECONTROL_ID = ? and NVL(PNL.PUTUPTYPE, 0) = ? and " + PN_OPEN + "\n";

	/**
	 * Gives each driving date from the given date onward on which the plant has an open line of
	 * the put-up type with something left; the parameters are plant, date and put-up type.
	 */
	private static final String DELIVERY_DAYS = "select distinct RC.DRIVINGDATE from ROUTECONTROL RC\n"
			+ "  join PACKINGNOTE PN on PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\n"
			+ "  join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
			+ " where RC.PLANT_ID = ? and RC.DRIVINGDATE >= ? and NVL(PNL.PUTUPTYPE, 0) = ? and " + PN_OPEN + "\n"
			+ "   and " + REMAINING + " > 0\n"
			+ " order by RC.DRIVINGDATE";

	/**
	 * Gives one row per route control of the plant on that date, with totals over all its open
	 * lines of the put-up type. There is no remaining-quantity filter, so a fully packed route
	 * control is still listed, with its delivered and short totals.
	 */
	private static final String ROUTE_CONTROLS = "select RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION, sum(NVL(PNL.TOBEDELIVEREDAMOUNT, 0)),\n"
			+ "       sum(NVL(PNL.DELIVEREDAMOUNT, 0)), sum(NVL(PNL.NODELIVERYAMOUNT, 0))\n"
			+ "  from ROUTECONTROL RC\n"
			+ "  join ROUTE R on R.ROUTE_ID = RC.ROUTE_ID\n"
			+ "  join PACKINGNOTE PN on PN.ROUTECONTROL_ID = RC.ROUTECONTROL_ID\n"
			+ "  join PACKINGNOTELINE PNL on PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID\n"
			+ " where RC.PLANT_ID = ? and RC.DRIVINGDATE = ? and NVL(PNL.PUTUPTYPE, 0) = ? and " + PN_OPEN + "\n"
			+ " group by RC.ROUTECONTROL_ID, R.ROUTENUMBER, R.DESCRIPTION\n"
			+ " order by R.ROUTENUMBER";

	/** Per product and size (and customer, for logo mats) what is to pack on the route control. */
	private static final String PACKING_LINES = "select P.PRODUCT_ID, P.CODE, " + PersistenceDelegate.getCFsDescriptionSubSelect("P.PRODUCT_ID", "PRODUCT")
			+ ", NVL(SD.SIZEDEFINITION_ID, 0), SD.CODE, %s,\n"
			+ "       sum(NVL(PNL.TOBEDELIVEREDAMOUNT, 0)), sum(NVL(PNL.DELIVEREDAMOUNT, 0)), sum(NVL(PNL.NODELIVERYAMOUNT, 0))\n"
			+ LINES_OF_ROUTE
			+ "  join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID\n"
			+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PNL.SIZEDEFINITION_ID\n"
			+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
			+ LINES_OF_ROUTE_WHERE
			+ "   and NVL(P.STOREACTIVESTOCKLOCATION, 'N') = ?\n"
			+ " group by P.PRODUCT_ID, P.CODE, SD.SIZEDEFINITION_ID, SD.CODE%s\n"
			+ " order by %sP.CODE, SD.CODE";

	/**
	 * Reads a mat by its primary ID. A missing size or customer reads as 0, customer ownership as
	 * 'N', and the size code and customer name as null through the outer joins. readMat reads the
	 * columns in this order.
	 */
	private static final String SELECT_MAT = "select UI.UNIQUEITEM_ID, UI.PRODUCT_ID, NVL(UI.SIZEDEFINITION_ID, 0), NVL(UI.CUSTOMEROWNED, 'N'),\n"
			+ "       NVL(UI.RELATEDCUSTOMER_ID, 0), P.CODE, SD.CODE, C.NAME\n"
			+ "  from UNIQUEITEM UI\n"
			+ "  join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID\n"
			+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\n"
			+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = UI.RELATEDCUSTOMER_ID\n"
			+ " where UI.PRIMARYID = ?";

	/** The open packing note line the mat is packed on (on the route control, when one is given). */
	private static final String MAT_PACKED_ON = "select MS.BPAMATSCAN_ID, MS.PACKINGNOTELINE_ID, PN.NOTENUMBER from BPAMATSCAN MS\n"
			+ "  join PACKINGNOTELINE PNL on PNL.PACKINGNOTELINE_ID = MS.PACKINGNOTELINE_ID\n"
			+ "  join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID\n"
			+ " where MS.UNIQUEITEM_ID = ? and " + PN_OPEN + " and (? <= 0 or MS.ROUTECONTROL_ID = ?)";

	/** The lines of the route control a mat of the product (of the customer, for logo mats) can go on, last stop first. */
	private static final String LINES_FOR_MAT = "select PNL.PACKINGNOTELINE_ID, PN.NOTENUMBER, PN.STOPNUMBER, C.NAME, " + REMAINING + "\n"
			+ LINES_OF_ROUTE
			+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = PN.CUSTOMER_ID\n"
			+ LINES_OF_ROUTE_WHERE
			+ "   and PNL.PRODUCT_ID = ? and NVL(PNL.SIZEDEFINITION_ID, 0) = ? and " + REMAINING + " > 0\n"
			+ "   and (? <= 0 or PN.CUSTOMER_ID = ?)\n"
			+ " order by PN.STOPNUMBER desc, PN.NOTENUMBER, PNL.PACKINGNOTELINE_ID";

	/** The lines of the route control with the product, last stop first. */
	private static final String LINES_OF_PRODUCT = "select PNL.PACKINGNOTELINE_ID, NVL(PNL.TOBEDELIVEREDAMOUNT, 0), NVL(PNL.DELIVEREDAMOUNT, 0),\n"
			+ "       NVL(PNL.NODELIVERYAMOUNT, 0), (select count(1) from BPAMATSCAN MS where MS.PACKINGNOTELINE_ID = PNL.PACKINGNOTELINE_ID)\n"
			+ LINES_OF_ROUTE
			+ LINES_OF_ROUTE_WHERE
			+ "   and PNL.PRODUCT_ID = ? and NVL(PNL.SIZEDEFINITION_ID, 0) = ?\n"
			+ " order by PN.STOPNUMBER desc, PN.NOTENUMBER, PNL.PACKINGNOTELINE_ID";

	/**
	 * Only active locations are found, so an inactive code gives LOCATION_NOT_FOUND. A location
	 * with no customer reads as customer 0 with a null name.
	 */
	private static final String SELECT_LOCATION = "select MSL.MATSTOCKLOCATION_ID, NVL(MSL.CUSTOMER_ID, 0), C.NAME from MATSTOCKLOCATION MSL\n"
			+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = MSL.CUSTOMER_ID\n"
			+ " where MSL.CODE = ? and NVL(MSL.ACTIVE, 'N') = 'Y'";

	/**
	 * This insert-select writes a row only when the container exists and is not yet linked to the
	 * note, so scanning the same container twice adds nothing. The sequence number is the note's
	 * highest plus 1, so the first container is 1. The binding order is: new ID, note, note (for
	 * the sequence), user, time, container, note, container.
	 */
	private static final String LINK_CONTAINER = "insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, SEQUENCENUMBER,\n"
			+ "       CONTAINERTYPE_ID, CONTAINER_ID, TAREWEIGHT, LOADED, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "select ?, ?, (select NVL(max(PNC.SEQUENCENUMBER), 0) + 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = ?),\n"
			+ "       CO.CONTAINERTYPE_ID, CO.CONTAINER_ID, CO.TAREWEIGHT, 'N', ?, ? from CONTAINER CO\n"
			+ " where CO.CONTAINER_ID = ?\n"
			+ "   and not exists (select 1 from PACKINGNOTECONTAINER PNC where PNC.PACKINGNOTE_ID = ? and PNC.CONTAINER_ID = ?)";

	private PDContainer pdContainer;
	private PDPackingNote pdPackingNote;
	private PDPackingNoteLinePerDelScheme pdPackingNoteLinePerDelScheme;
	private MobileSessionService mobileSessionService;
	private DeliveryService deliveryService;

	/**
	 * A mat as read by its ID code: ID, product, size, customer (of a logo mat, else 0), codes.
	 */
	private static final class Mat {
		long id;
		long productID;
		long sizeDefinitionID;
		boolean customerOwned;
		/**
		 * Holds RELATEDCUSTOMER_ID, or 0, even when the mat is not customer-owned. packMat,
		 * storeMat and scanCustomerLogoMat therefore check customerOwned before they use it.
		 */
		long customerID;
		String productCode;
		String sizeCode;
		String customerName;
	}

	/**
	 * Logs the user in on the device (session of app BPA, in the business unit of the device
	 * info's code when it has one). A wrong user or password throws ERR_LOGIN_001, no licensed user
	 * left ERR_LOGIN_015.
	 */
	public BPASystemUserResponseDTO login(BPASystemUserRequestDTO request) throws ServerArchipelException {
		BPASystemUserResponseDTO response = new BPASystemUserResponseDTO();
		// The version check comes before the user check, so an outdated app gets 998 even with a
		// wrong password.
		if (!Version.isAndroidAppVersionCompatible(MobileAppCode.BPA, request.getAppVersion())) {
			response.setErrorCode(APP_VERSION_NOT_COMPATIBLE);
			return response;
		}
		SysUserProfile sysUserProfile = mobileSessionService.checkUser(request.getUserName(), request.getPassword());
		// The app code is set to BPA before the session login. MobileSessionService.login checks
		// the business unit for BPA only when the device info names one, and it finds an existing
		// session by the app.
		request.getMobileDeviceInfo().setAppCode(MobileAppCode.BPA.getCode());
		Session session = mobileSessionService.login(request.getMobileDeviceInfo(), sysUserProfile);
		response.setSessionUUID(session.getSessionUUID());
		response.setSystemUserID(sysUserProfile.getID());
		response.setFullName(sysUserProfile.getFullName());
		// Null when the session has no business unit, as when the device info named none.
		response.setBusinessUnitCode(session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getCode() : null);
		response.setErrorCode(OK);
		return response;
	}

	public BPADeliveryDaysResponseDTO getDeliveryDaysForBPA(BPADeliveryDayRequestDTO request) throws ServerArchipelException {
		return getDeliveryDays(request, PUTUP_BULK);
	}

	public BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking(BPADeliveryDayRequestDTO request) throws ServerArchipelException {
		return getDeliveryDays(request, PUTUP_STEP);
	}

	private BPADeliveryDaysResponseDTO getDeliveryDays(BPADeliveryDayRequestDTO request, int putUpType) throws ServerArchipelException {
		BPADeliveryDaysResponseDTO response = new BPADeliveryDaysResponseDTO();
		// A from-date of 0 or less means today.
		LocalDate fromDate = request.getFromDate() > 0 ? ABSDateUtils.fromLongToLocalDate(request.getFromDate()) : LocalDate.now();
		// Each driving date is turned back into the app's long date form, in ascending order.
		response.setDeliveryDays(MobileWSSql.query(DELIVERY_DAYS, rs -> Long.valueOf(ABSDateUtils.fromLocalDateToLong(rs.getDate(1).toLocalDate())),
				Long.valueOf(getCurrentPlant().getID()), Date.valueOf(fromDate), Integer.valueOf(putUpType)));
		response.setErrorCode(OK);
		return response;
	}

	public BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO request) throws ServerArchipelException {
		return getRouteControls(request, PUTUP_BULK);
	}

	public BPARouteControlsResponseDTO getRouteControlsForStepPacking(BPARouteControlRequestDTO request) throws ServerArchipelException {
		return getRouteControls(request, PUTUP_STEP);
	}

	private BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO request, int putUpType) throws ServerArchipelException {
		BPARouteControlsResponseDTO response = new BPARouteControlsResponseDTO();
		// A delivery date of 0 or less means today. The short quantity shown is the sum of
		// NODELIVERYAMOUNT.
		LocalDate deliveryDate = request.getDeliveryDate() > 0 ? ABSDateUtils.fromLongToLocalDate(request.getDeliveryDate()) : LocalDate.now();
		response.setRouteControls(MobileWSSql.query(ROUTE_CONTROLS, rs -> {
			BPARouteControlDTO routeControl = new BPARouteControlDTO();
			routeControl.setRouteControlID(rs.getLong(1));
			routeControl.setRouteNumber(rs.getInt(2));
			routeControl.setRouteDescription(rs.getString(3));
			routeControl.setToBeDeliveredQty(rs.getInt(4));
			routeControl.setDeliveredQty(rs.getInt(5));
			routeControl.setShortQty(rs.getInt(6));
			return routeControl;
		}, Long.valueOf(getCurrentPlant().getID()), Date.valueOf(deliveryDate), Integer.valueOf(putUpType)));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The mats to pack for the route control per product and size, logo mats left out.
	 */
	public BPABulkPackingLineReponseDTO getBulkPackingLines(BPABulkPackingRequestDTO request) throws ServerArchipelException {
		return getPackingLines(request.getRouteControlID(), PUTUP_BULK, false);
	}

	/**
	 * The logo mats to pack for the route control per customer, product and size.
	 */
	public BPABulkPackingLineReponseDTO getBulkPackingLogoMats(BPABulkPackingRequestDTO request) throws ServerArchipelException {
		return getPackingLines(request.getRouteControlID(), PUTUP_BULK, true);
	}

	public BPABulkPackingLineReponseDTO getBulkPackingLinesForBPA2(BPABulkPackingRequestDTO request) throws ServerArchipelException {
		return getPackingLines(request.getRouteControlID(), PUTUP_STEP, false);
	}

	private BPABulkPackingLineReponseDTO getPackingLines(long routeControlID, int putUpType, boolean logoMats) throws ServerArchipelException {
		BPABulkPackingLineReponseDTO response = new BPABulkPackingLineReponseDTO();
		// Fills the three %s of PACKING_LINES: the customer columns, the extra group-by and the
		// order-by prefix. Without logo mats they become "0, null", "" and "", so rows are per
		// product and size with customer 0 and a null name. With logo mats, rows are split by
		// customer and sorted by customer name first.
		String sqlStatement = String.format(PACKING_LINES, logoMats ? "NVL(C.CUSTOMER_ID, 0), C.NAME" : "0, null",
				logoMats ? ", C.CUSTOMER_ID, C.NAME" : "", logoMats ? "C.NAME, " : "");
		// The columns are read in select order, so index goes 1 to 10; changing PACKING_LINES
		// needs the same change here.
		response.setLines(MobileWSSql.query(sqlStatement, rs -> {
			int index = 1;
			BPABulkPackingLineDTO line = new BPABulkPackingLineDTO();
			line.setProductID(rs.getLong(index++));
			line.setProductCode(rs.getString(index++));
			line.setProductDescription(rs.getString(index++));
			line.setSizeDefinitionID(rs.getLong(index++));
			line.setSizeCode(rs.getString(index++));
			line.setCustomerID(rs.getLong(index++));
			line.setCustomerName(rs.getString(index++));
			line.setToBeDeliveredQty(rs.getInt(index++));
			line.setDeliveredQty(rs.getInt(index++));
			line.setShortQty(rs.getInt(index));
			return line;
		}, Long.valueOf(getCurrentLanguageID()), Long.valueOf(routeControlID), Integer.valueOf(putUpType), logoMats ? "Y" : "N"));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The scanned mat is packed for the route control, on the first line (last stop first) that
	 * still needs its product; a logo mat only for its customer.
	 */
	public BPAScanMatResponseDTO scanMat(BPAScanMatRequestDTO request) throws ServerArchipelException {
		return packMat(request.getRouteControlID(), request.getIdCode(), PUTUP_BULK, true);
	}

	/**
	 * The scanned logo mat is packed for its customer on the route control and leaves its stock
	 * location.
	 */
	public BPAScanCustomerLogoMatResponseDTO scanCustomerLogoMat(BPAScanCustomerLogoMatRequestDTO request) throws ServerArchipelException {
		BPAScanCustomerLogoMatResponseDTO response = new BPAScanCustomerLogoMatResponseDTO();
		response.setIdCode(request.getIdCode());
		Mat mat = readMat(request.getIdCode());
		if (mat == null) {
			response.setErrorCode(MAT_NOT_FOUND);
			return response;
		}
		// A logo mat must be customer-owned and have a related customer; otherwise nothing is
		// packed.
		if (!mat.customerOwned || mat.customerID <= 0) {
			response.setErrorCode(NOT_A_LOGO_MAT);
			return response;
		}
		response.setCustomerName(mat.customerName);
		response.setProductCode(mat.productCode);
		// The location code is read before packMat, because packMat takes the mat out of its
		// location when it books it.
		response.setStockLocationCode(MobileWSSql.queryOne("select MSL.CODE from MATSTOCKLOCATIONCONTENT MSLC\n"
				+ "  join MATSTOCKLOCATION MSL on MSL.MATSTOCKLOCATION_ID = MSLC.MATSTOCKLOCATION_ID where MSLC.UNIQUEITEM_ID = ?",
				rs -> rs.getString(1), Long.valueOf(mat.id)));
		// packMat reads the mat again and picks a line of the mat's own customer only. Its error
		// code (for example MAT_PACKED or NOTHING_TO_PACK) is passed on as it is.
		BPAScanMatResponseDTO packed = packMat(request.getRouteControlID(), request.getIdCode(), PUTUP_BULK, true);
		response.setPackingNoteNumber(packed.getPackingNoteNumber());
		response.setErrorCode(packed.getErrorCode());
		return response;
	}

	/**
	 * Where each mat scanned at once would go in the step packing; nothing is packed.
	 */
	public BPAScanMatsForPack2ResponseDTO scanMatsForPack2(BPAScanMatsForPack2RequestDTO request) throws ServerArchipelException {
		BPAScanMatsForPack2ResponseDTO response = new BPAScanMatsForPack2ResponseDTO();
		response.setErrorCode(OK);
		for (String idCode : request.getIdCodes()) {
			// Nothing is booked, so each mat is judged against the same line amounts. Two mats for
			// a line with 1 left both get that line, and a code listed twice is not reported as
			// packed.
			BPAScanMatResponseDTO scan = packMat(request.getRouteControlID(), idCode, PUTUP_STEP, false);
			response.getScans().add(scan);
			if (!OK.equals(scan.getErrorCode())) {
				// The response is OK only if every scan is; otherwise it carries the code of the
				// last failed scan.
				response.setErrorCode(scan.getErrorCode());
			}
		}
		return response;
	}

	/**
	 * The mats scanned at once are packed in the step packing, each on its own line.
	 */
	public BPAProcessScanMatForPack2ResponseDTO processScanMatForPack2(BPAProcessScanMatForPack2RequestDTO request) throws ServerArchipelException {
		BPAProcessScanMatForPack2ResponseDTO response = new BPAProcessScanMatForPack2ResponseDTO();
		response.setErrorCode(OK);
		for (String idCode : request.getIdCodes()) {
			// Each mat is booked before the next is looked at, so the next one sees the raised
			// delivered amount, and a code listed twice gets MAT_PACKED the second time. A failure
			// does not stop the loop and leaves the earlier bookings in place.
			BPAScanMatResponseDTO scan = packMat(request.getRouteControlID(), idCode, PUTUP_STEP, true);
			response.getScans().add(scan);
			if (OK.equals(scan.getErrorCode())) {
				// Counts only the mats booked; the error code is that of the last failed mat.
				response.setNumberOfMatsPacked(response.getNumberOfMatsPacked() + 1);
			} else {
				response.setErrorCode(scan.getErrorCode());
			}
		}
		return response;
	}

	/**
	 * The container goes with the packing notes of the route control that have mats packed.
	 */
	public BPARouteControlContainerResponseDTO scanRouteControlContainer(BPARouteControlContainerRequestDTO request) throws ServerArchipelException {
		BPARouteControlContainerResponseDTO response = new BPARouteControlContainerResponseDTO();
		Container container = pdContainer.getContainerByIDCode(request.getContainerIDCode());
		if (container == null) {
			response.setErrorCode(CONTAINER_NOT_FOUND);
			return response;
		}
		// Finds the open notes of the route control that have a bulk or step line with something
		// delivered. The binding order is route control, then 4 and 5.
		List<Long> packingNoteIDs = MobileWSSql.query("select distinct PN.PACKINGNOTE_ID\n" + LINES_OF_ROUTE
				+ " where PN.ROUTECONTROL_ID = ? and NVL(PNL.PUTUPTYPE, 0) in (?, ?) and " + PN_OPEN + " and NVL(PNL.DELIVEREDAMOUNT, 0) > 0",
				rs -> Long.valueOf(rs.getLong(1)), Long.valueOf(request.getRouteControlID()), Integer.valueOf(PUTUP_BULK), Integer.valueOf(PUTUP_STEP));
		if (packingNoteIDs.isEmpty()) {
			response.setErrorCode(NOTHING_PACKED);
			return response;
		}
		Long containerID = Long.valueOf(container.getID());
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		// The count reported is of all notes found, including those already linked to this
		// container, for which LINK_CONTAINER inserts nothing.
		for (Long packingNoteID : packingNoteIDs) {
			MobileWSSql.update(LINK_CONTAINER, Long.valueOf(MobileWSSql.nextID("PACKINGNOTECONTAINER")), packingNoteID, packingNoteID,
					Long.valueOf(getCurrentSystemUser().getID()), now, containerID, packingNoteID, containerID);
		}
		response.setNumberOfPackingNotes(packingNoteIDs.size());
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The mats in the (active) stock location and the customer whose mats it holds.
	 */
	public BPAScanHiveLocationResponsetDTO scanActiveStockLocation(BPAScanHiveLocationRequestDTO request) throws ServerArchipelException {
		BPAScanHiveLocationResponsetDTO response = new BPAScanHiveLocationResponsetDTO();
		response.setLocationCode(request.getLocationCode());
		// An inactive or unknown code gives LOCATION_NOT_FOUND.
		Object[] location = readLocation(request.getLocationCode());
		if (location == null) {
			response.setErrorCode(LOCATION_NOT_FOUND);
			return response;
		}
		fillLocation(response, location);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The mat is taken out of its stock location; an empty location is free for any customer again.
	 */
	public BPAScanHiveLocationResponsetDTO unlinkMatFromStockLocation(BPAScanHiveLocationRequestDTO request) throws ServerArchipelException {
		BPAScanHiveLocationResponsetDTO response = new BPAScanHiveLocationResponsetDTO();
		Mat mat = readMat(request.getIdCode());
		if (mat == null) {
			response.setErrorCode(MAT_NOT_FOUND);
			return response;
		}
		String locationCode = MobileWSSql.queryOne("select MSL.CODE from MATSTOCKLOCATIONCONTENT MSLC\n"
				+ "  join MATSTOCKLOCATION MSL on MSL.MATSTOCKLOCATION_ID = MSLC.MATSTOCKLOCATION_ID where MSLC.UNIQUEITEM_ID = ?",
				rs -> rs.getString(1), Long.valueOf(mat.id));
		if (locationCode == null) {
			response.setErrorCode(MAT_NOT_IN_LOCATION);
			return response;
		}
		// After this the location holds no customer if it is now empty.
		takeOutOfLocation(mat.id);
		response.setLocationCode(locationCode);
		// Read again to report the mats left and the customer; after the last mat the customer
		// name is null. If the location is inactive, only its code is returned.
		Object[] location = readLocation(locationCode);
		if (location != null) {
			fillLocation(response, location);
		}
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The product (and size) cannot be packed in this quantity: it is short on the lines of the
	 * route control, last stop first.
	 */
	public BPAShortageResponseDTO shortProduct(BPAShortageRequestDTO request) throws ServerArchipelException {
		BPAShortageResponseDTO response = new BPAShortageResponseDTO();
		response.setShortQty(shortProduct(request.getRouteControlID(), request.getProductID(), request.getSizeDefinitionID(),
				request.getShortQty(), PUTUP_BULK));
		response.setErrorCode(OK);
		return response;
	}

	public BPAShortPack2ResponseDTO shortProductForPack2(BPAShortPack2RequestDTO request) throws ServerArchipelException {
		BPAShortPack2ResponseDTO response = new BPAShortPack2ResponseDTO();
		response.setShortQty(shortProduct(request.getRouteControlID(), request.getProductID(), request.getSizeDefinitionID(),
				request.getShortQty(), PUTUP_STEP));
		response.setErrorCode(OK);
		return response;
	}

	private int shortProduct(long routeControlID, long productID, long sizeDefinitionID, int shortQty, int putUpType) throws ServerArchipelException {
		// Walks the lines last stop first and puts on each at most what is left to pack there. For
		// example, a short of 5 over lines with 3 and 4 left gives 3 and 2, and 5 is returned.
		// With only 4 left in all, 4 is returned. A negative short counts as 0.
		int left = Math.max(0, shortQty);
		for (long[] line : getLinesOfProduct(routeControlID, productID, sizeDefinitionID, putUpType)) {
			int part = (int) Math.min(left, Math.max(0, line[1] - line[2] - line[3]));
			if (part > 0) {
				updateLine("NODELIVERYAMOUNT = NVL(NODELIVERYAMOUNT, 0) + ?", line[0], part);
				left -= part;
			}
		}
		return Math.max(0, shortQty) - left;
	}

	/**
	 * The mat goes into the stock location, which from then on holds the mats of the mat's
	 * customer (until it is empty).
	 */
	public BPAStoreMatResponseDTO storeMat(BPAStoreMatRequestDTO request) throws ServerArchipelException {
		BPAStoreMatResponseDTO response = new BPAStoreMatResponseDTO();
		response.setLocationCode(request.getLocationCode());
		Object[] location = readLocation(request.getLocationCode());
		if (location == null) {
			response.setErrorCode(LOCATION_NOT_FOUND);
			return response;
		}
		Mat mat = readMat(request.getIdCode());
		if (mat == null) {
			response.setErrorCode(MAT_NOT_FOUND);
			return response;
		}
		long locationID = ((Long) location[0]).longValue();
		long locationCustomerID = ((Long) location[1]).longValue();
		// A mat that is not customer-owned counts as having no customer, even if it has a related
		// customer.
		long matCustomerID = mat.customerOwned ? mat.customerID : 0;
		// Refused only when the location belongs to another customer and still holds mats. An
		// empty location, even one with a customer left on it, takes any mat.
		if (locationCustomerID > 0 && locationCustomerID != matCustomerID
				&& MobileWSSql.queryLong("select count(1) from MATSTOCKLOCATIONCONTENT where MATSTOCKLOCATION_ID = ?", Long.valueOf(locationID)) > 0) {
			response.setErrorCode(LOCATION_OF_OTHER_CUSTOMER);
			return response;
		}
		// The mat leaves any location first, so it is never in two at once. Moving it into the
		// same location removes and re-adds it.
		takeOutOfLocation(mat.id);
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
		MobileWSSql.update("insert into MATSTOCKLOCATIONCONTENT (UNIQUEITEM_ID, MATSTOCKLOCATION_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				Long.valueOf(mat.id), Long.valueOf(locationID), sysUserID, now);
		// The location takes the mat's customer, or none (null) for a mat not owned by a customer.
		MobileWSSql.update("update MATSTOCKLOCATION set CUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATSTOCKLOCATION_ID = ?",
				matCustomerID > 0 ? Long.valueOf(matCustomerID) : null, sysUserID, now, Long.valueOf(locationID));
		response.setNumberOfMats((int) MobileWSSql.queryLong("select count(1) from MATSTOCKLOCATIONCONTENT where MATSTOCKLOCATION_ID = ?",
				Long.valueOf(locationID)));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The products (and sizes) in the stock location with the number of their mats.
	 */
	public BPAReturnItemsResponseDTO getProductsForStockRoomLocation(BPAReturnItemsRequestDTO request) throws ServerArchipelException {
		BPAReturnItemsResponseDTO response = new BPAReturnItemsResponseDTO();
		// Only the existence check needs an active location; the item query itself matches by code
		// only. Mats are counted per product and size.
		if (readLocation(request.getLocationCode()) == null) {
			response.setErrorCode(LOCATION_NOT_FOUND);
			return response;
		}
		response.setItems(MobileWSSql.query("select P.CODE, SD.CODE, count(1) from MATSTOCKLOCATIONCONTENT MSLC\n"
				+ "  join MATSTOCKLOCATION MSL on MSL.MATSTOCKLOCATION_ID = MSLC.MATSTOCKLOCATION_ID\n"
				+ "  join UNIQUEITEM UI on UI.UNIQUEITEM_ID = MSLC.UNIQUEITEM_ID\n"
				+ "  join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID\n"
				+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = UI.SIZEDEFINITION_ID\n"
				+ " where MSL.CODE = ?\n"
				+ " group by P.CODE, SD.CODE order by P.CODE, SD.CODE", rs -> {
					BPAReturnItemDTO item = new BPAReturnItemDTO();
					item.setProductCode(rs.getString(1));
					item.setSizeCode(rs.getString(2));
					item.setQuantity(rs.getInt(3));
					return item;
				}, request.getLocationCode()));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The scanned mat is recorded as a logo mat of the customer (by number).
	 */
	public BPAScanCustomerLogoMatResponseDTO updateCustomerLogoMatRecords(BPAScanCustomerLogoMatRequestDTO request) throws ServerArchipelException {
		BPAScanCustomerLogoMatResponseDTO response = new BPAScanCustomerLogoMatResponseDTO();
		response.setIdCode(request.getIdCode());
		Mat mat = readMat(request.getIdCode());
		if (mat == null) {
			response.setErrorCode(MAT_NOT_FOUND);
			return response;
		}
		// The customer is found by customer number, not ID.
		Object[] customer = MobileWSSql.queryOne("select CUSTOMER_ID, NAME from CUSTOMER where CUSTOMERNUMBER = ?",
				rs -> new Object[] { Long.valueOf(rs.getLong(1)), rs.getString(2) }, Long.valueOf(request.getCustomerNumber()));
		if (customer == null) {
			response.setErrorCode(CUSTOMER_NOT_FOUND);
			return response;
		}
		// From now on packMat puts this mat only on lines of this customer's notes, and
		// scanCustomerLogoMat accepts it.
		MobileWSSql.update("update UNIQUEITEM set RELATEDCUSTOMER_ID = ?, CUSTOMEROWNED = 'Y', SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?",
				customer[0], Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(mat.id));
		response.setCustomerName((String) customer[1]);
		response.setProductCode(mat.productCode);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * All that is still to pack of the product (and size) on the route control is packed
	 * (counted, not scanned).
	 */
	public BPAFullyPackProductResponseDTO fullyPackProduct(BPAFullyPackProductRequestDTO request) throws ServerArchipelException {
		BPAFullyPackProductResponseDTO response = new BPAFullyPackProductResponseDTO();
		int packed = 0;
		for (long[] line : getLinesOfProduct(request.getRouteControlID(), request.getProductID(), request.getSizeDefinitionID(), PUTUP_BULK)) {
			// Each bulk line is raised by what is left on it; a line with 10 to deliver, 6
			// delivered and 1 short gets 3 more. No BPAMATSCAN rows are written, so undoMatScan
			// cannot take these back; returnQtyProduct can, because it only returns delivered
			// quantity without a mat scan.
			int part = (int) Math.max(0, line[1] - line[2] - line[3]);
			if (part > 0) {
				updateLine("DELIVEREDAMOUNT = NVL(DELIVEREDAMOUNT, 0) + ?", line[0], part);
				packed += part;
			}
		}
		response.setPackedQty(packed);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * When nothing is left to pack on the route control, its packing notes that hold only mats
	 * are processed, with their delivered quantities spread over the delivery schemes of their
	 * lines.
	 */
	public BPACompletePackingResponseDTO completePacking(BPACompletePackingRequestDTO request) throws ServerArchipelException {
		BPACompletePackingResponseDTO response = new BPACompletePackingResponseDTO();
		Long routeControlID = Long.valueOf(request.getRouteControlID());
		// Sums what is left over the bulk and step lines, clamping each line at 0, so an
		// over-delivered line does not offset another. For example, lines with 2 left and -1 left
		// give 2, not 1.
		long remaining = MobileWSSql.queryLong("select NVL(sum(greatest(" + REMAINING + ", 0)), 0)\n" + LINES_OF_ROUTE
				+ " where PN.ROUTECONTROL_ID = ? and NVL(PNL.PUTUPTYPE, 0) in (?, ?) and " + PN_OPEN, routeControlID,
				Integer.valueOf(PUTUP_BULK), Integer.valueOf(PUTUP_STEP));
		if (remaining > 0) {
			response.setRemainingQty((int) remaining);
			response.setErrorCode(PACKING_NOT_COMPLETE);
			return response;
		}
		// Takes the open notes of the route control that have at least one bulk or step line and
		// no line of any other put-up type. A null put-up type reads as 0, so a note with such a
		// line is left out. The put-up types are bound twice, in the order 4, 5, 4, 5.
		List<Long> packingNoteIDs = MobileWSSql.query("select PN.PACKINGNOTE_ID from PACKINGNOTE PN where PN.ROUTECONTROL_ID = ? and " + PN_OPEN + "\n"
				+ "   and exists (select 1 from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and NVL(PNL.PUTUPTYPE, 0) in (?, ?))\n"
				+ "   and not exists (select 1 from PACKINGNOTELINE PNL where PNL.PACKINGNOTE_ID = PN.PACKINGNOTE_ID and NVL(PNL.PUTUPTYPE, 0) not in (?, ?))\n"
				+ " order by PN.NOTENUMBER", rs -> Long.valueOf(rs.getLong(1)), routeControlID, Integer.valueOf(PUTUP_BULK), Integer.valueOf(PUTUP_STEP),
				Integer.valueOf(PUTUP_BULK), Integer.valueOf(PUTUP_STEP));
		for (Long packingNoteID : packingNoteIDs) {
			// The delivered quantities are spread over the delivery schemes before the note is
			// loaded and processed, so the processing sees the split amounts.
			spreadOverDeliverySchemes(packingNoteID.longValue());
			PackingNote packingNote = new PackingNote(packingNoteID.longValue());
			pdPackingNote.loadInfo(packingNote);
			deliveryService.processDeliveryNote(null, packingNote, getCurrentPlant(), false, false);
		}
		response.setNumberOfPackingNotesProcessed(packingNoteIDs.size());
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * Each line's delivered quantity goes to its delivery schemes by start date, each getting up
	 * to what it was to deliver and the last one the rest.
	 */
	private void spreadOverDeliverySchemes(long packingNoteID) throws ServerArchipelException {
		List<long[]> schemes = MobileWSSql.query("select PNLDS.PACKINGNOTELINE_ID, PNLDS.DELIVERYSCHEME_ID, NVL(PNLDS.TOBEDELIVEREDQTY, 0),\n"
				+ "       NVL(PNL.DELIVEREDAMOUNT, 0)\n"
				+ "  from PACKINGNOTELINEPERDELSCHEME PNLDS join PACKINGNOTELINE PNL on PNL.PACKINGNOTELINE_ID = PNLDS.PACKINGNOTELINE_ID\n"
				+ " where PNL.PACKINGNOTE_ID = ?\n"
				+ " order by PNLDS.PACKINGNOTELINE_ID, PNLDS.STARTDATE, PNLDS.DELIVERYSCHEME_ID",
				rs -> new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4) }, Long.valueOf(packingNoteID));
		long left = 0;
		for (int i = 0; i < schemes.size(); i++) {
			long[] scheme = schemes.get(i);
			// A new line starts when the line ID changes; the rows are sorted by line, so all
			// schemes of one line are next to each other.
			if (i == 0 || schemes.get(i - 1)[0] != scheme[0]) {
				left = scheme[3];
			}
			// The last scheme of a line takes whatever is left, even beyond its own quantity, and
			// 0 if nothing is. For example, 7 delivered over schemes of 5 and 4 gives 5 and 2; 12
			// delivered gives 5 and 7. Lines without schemes are not touched.
			boolean last = i == schemes.size() - 1 || schemes.get(i + 1)[0] != scheme[0];
			long quantity = last ? left : Math.min(left, scheme[2]);
			left -= quantity;
			pdPackingNoteLinePerDelScheme.updatePackingNoteLinePerDeliverySchemeForBPADelivery(scheme[0], scheme[1], (int) quantity);
		}
	}

	/**
	 * A quantity of the product packed on the route control is not packed after all (the scanned
	 * mats stay: they are taken out one by one), first stop first.
	 */
	public BPAReturnQtyProductResponseDTO returnQtyProduct(BPAReturnQtyProductRequestDTO request) throws ServerArchipelException {
		BPAReturnQtyProductResponseDTO response = new BPAReturnQtyProductResponseDTO();
		List<long[]> lines = getLinesOfProduct(request.getRouteControlID(), request.getProductID(), request.getSizeDefinitionID(), PUTUP_BULK);
		int left = Math.max(0, request.getReturnQty());
		// The list is last stop first, so walking it backward starts at the first stop. Only
		// delivered quantity without a mat scan is returned, so the counts stay in line with the
		// BPAMATSCAN rows. For example, returning 4 over lines with 5 delivered and 3 scanned,
		// then 2 delivered and 0 scanned, takes 2 and 2.
		for (int i = lines.size() - 1; i >= 0 && left > 0; i--) {
			long[] line = lines.get(i);
			int part = (int) Math.min(left, Math.max(0, line[2] - line[4]));
			if (part > 0) {
				updateLine("DELIVEREDAMOUNT = NVL(DELIVEREDAMOUNT, 0) - ?", line[0], part);
				left -= part;
			}
		}
		response.setReturnedQty(Math.max(0, request.getReturnQty()) - left);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * A packed mat is replaced by another one of the same product and size, on the same line.
	 */
	public BPAAddReplacementMatResponseDTO addReplacementMat(BPAAddReplacementMatRequestDTO request) throws ServerArchipelException {
		BPAAddReplacementMatResponseDTO response = new BPAAddReplacementMatResponseDTO();
		Mat oldMat = readMat(request.getOldIDCode());
		Mat newMat = readMat(request.getNewIDCode());
		if (oldMat == null || newMat == null) {
			response.setErrorCode(MAT_NOT_FOUND);
			return response;
		}
		// The old mat must be packed on an open note of this route control; a route control of 0
		// or less matches any.
		long[] packedOn = getPackedOn(oldMat.id, request.getRouteControlID());
		if (packedOn == null) {
			response.setErrorCode(MAT_NOT_PACKED);
			return response;
		}
		// The new mat must not be packed on any open note.
		if (getPackedOn(newMat.id, 0) != null) {
			response.setErrorCode(MAT_PACKED);
			return response;
		}
		// Only product and size are compared, not the customer.
		if (oldMat.productID != newMat.productID || oldMat.sizeDefinitionID != newMat.sizeDefinitionID) {
			response.setErrorCode(OTHER_PRODUCT);
			return response;
		}
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		// The scan row moves to the new mat, so the line's delivered amount stays as it is: it is
		// still one mat. The old mat goes back to no location.
		MobileWSSql.update("update BPAMATSCAN set UNIQUEITEM_ID = ?, SCANTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where BPAMATSCAN_ID = ?",
				Long.valueOf(newMat.id), now, Long.valueOf(getCurrentSystemUser().getID()), now, Long.valueOf(packedOn[0]));
		takeOutOfLocation(newMat.id);
		response.setPackingNoteNumber(packedOn[2]);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The packed mat is taken out again: its line has one less delivered.
	 */
	public BPAUndoMatScanResponseDTO undoMatScan(BPAUndoMatScanRequestDTO request) throws ServerArchipelException {
		BPAUndoMatScanResponseDTO response = new BPAUndoMatScanResponseDTO();
		Mat mat = readMat(request.getIdCode());
		if (mat == null) {
			response.setErrorCode(MAT_NOT_FOUND);
			return response;
		}
		long[] packedOn = getPackedOn(mat.id, request.getRouteControlID());
		if (packedOn == null) {
			response.setErrorCode(MAT_NOT_PACKED);
			return response;
		}
		// The scan is removed before the delivered amount is lowered; that amount is lowered by 1
		// but never below 0. The mat does not go back to any location.
		MobileWSSql.update("delete from BPAMATSCAN where BPAMATSCAN_ID = ?", Long.valueOf(packedOn[0]));
		updateLine("DELIVEREDAMOUNT = greatest(NVL(DELIVEREDAMOUNT, 0) - ?, 0)", packedOn[1], 1);
		response.setPackingNoteNumber(packedOn[2]);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * Where the mat goes on the route control; with book it is packed there (and leaves its stock
	 * location).
	 */
	private BPAScanMatResponseDTO packMat(long routeControlID, String idCode, int putUpType, boolean book) throws ServerArchipelException {
		BPAScanMatResponseDTO response = new BPAScanMatResponseDTO();
		response.setIdCode(idCode);
		Mat mat = readMat(idCode);
		if (mat == null) {
			response.setErrorCode(MAT_NOT_FOUND);
			return response;
		}
		response.setProductCode(mat.productCode);
		response.setSizeCode(mat.sizeCode);
		// A mat packed on any open note is refused before any line is looked for.
		if (getPackedOn(mat.id, 0) != null) {
			response.setErrorCode(MAT_PACKED);
			return response;
		}
		// A customer of 0 makes the "? <= 0" test of LINES_FOR_MAT true, so a mat not owned by a
		// customer can go on any customer's line. A logo mat can go only on lines of its own
		// customer.
		long customerID = mat.customerOwned ? mat.customerID : 0;
		// queryOne takes the first row: the last stop that still needs this product and size. The
		// binding order is route control, put-up type, product, size, then the customer twice.
		Object[] line = MobileWSSql.queryOne(LINES_FOR_MAT, rs -> new Object[] { Long.valueOf(rs.getLong(1)), Long.valueOf(rs.getLong(2)),
				Integer.valueOf(rs.getInt(3)), rs.getString(4) }, Long.valueOf(routeControlID), Integer.valueOf(putUpType),
				Long.valueOf(mat.productID), Long.valueOf(mat.sizeDefinitionID), Long.valueOf(customerID), Long.valueOf(customerID));
		if (line == null) {
			response.setErrorCode(NOTHING_TO_PACK);
			return response;
		}
		long packingNoteLineID = ((Long) line[0]).longValue();
		// When booking, the scan row, the raised delivered amount, the last scan date and the exit
		// from the location are written together. getPackedOn finds the mat through the scan row
		// from then on.
		if (book) {
			Timestamp now = Timestamp.valueOf(LocalDateTime.now());
			Long sysUserID = Long.valueOf(getCurrentSystemUser().getID());
			MobileWSSql.update("insert into BPAMATSCAN (BPAMATSCAN_ID, UNIQUEITEM_ID, PACKINGNOTELINE_ID, ROUTECONTROL_ID, SCANTIMESTAMP, SYSTEMUSER_ID,"
					+ " TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)", Long.valueOf(MobileWSSql.nextID("BPAMATSCAN")), Long.valueOf(mat.id),
					Long.valueOf(packingNoteLineID), Long.valueOf(routeControlID), now, sysUserID, now);
			updateLine("DELIVEREDAMOUNT = NVL(DELIVEREDAMOUNT, 0) + ?", packingNoteLineID, 1);
			MobileWSSql.update("update UNIQUEITEM set LASTSCANDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_ID = ?", now, sysUserID, now,
					Long.valueOf(mat.id));
			takeOutOfLocation(mat.id);
		}
		response.setPackingNoteNumber(((Long) line[1]).longValue());
		response.setStopNumber(((Integer) line[2]).intValue());
		response.setCustomerName((String) line[3]);
		int remaining = 0;
		// The count covers every line of the product and size on the route control, of all
		// customers, with each line clamped at 0. It is taken after booking: lines with 2 and 0
		// left give 1 once this mat is booked, and 2 when nothing is booked.
		for (long[] productLine : getLinesOfProduct(routeControlID, mat.productID, mat.sizeDefinitionID, putUpType)) {
			remaining += (int) Math.max(0, productLine[1] - productLine[2] - productLine[3]);
		}
		response.setRemainingQty(remaining);
		response.setErrorCode(OK);
		return response;
	}

	private Mat readMat(String idCode) throws ServerArchipelException {
		// A null code gives null without a query; callers treat null as MAT_NOT_FOUND.
		if (idCode == null) {
			return null;
		}
		return MobileWSSql.queryOne(SELECT_MAT, rs -> {
			Mat mat = new Mat();
			mat.id = rs.getLong(1);
			mat.productID = rs.getLong(2);
			mat.sizeDefinitionID = rs.getLong(3);
			mat.customerOwned = "Y".equals(rs.getString(4));
			mat.customerID = rs.getLong(5);
			mat.productCode = rs.getString(6);
			mat.sizeCode = rs.getString(7);
			mat.customerName = rs.getString(8);
			return mat;
		}, idCode);
	}

	/**
	 * The mat scan (ID, line, note number) of the mat on an open packing note (of the route control
	 * when one is given); null when it is not packed.
	 */
	private long[] getPackedOn(long uniqueItemID, long routeControlID) throws ServerArchipelException {
		// The route control is bound twice for the test "? <= 0 or MS.ROUTECONTROL_ID = ?"; 0
		// searches every route control.
		return MobileWSSql.queryOne(MAT_PACKED_ON, rs -> new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3) }, Long.valueOf(uniqueItemID),
				Long.valueOf(routeControlID), Long.valueOf(routeControlID));
	}

	/**
	 * ID, to be delivered, delivered, short and mats scanned of the lines of the product on the
	 * route control, last stop first.
	 */
	private List<long[]> getLinesOfProduct(long routeControlID, long productID, long sizeDefinitionID, int putUpType) throws ServerArchipelException {
		// The array holds, in order, the line ID, to be delivered, delivered, short and the number
		// of mat scans. Lines with nothing left are included, so callers clamp.
		return MobileWSSql.query(LINES_OF_PRODUCT, rs -> new long[] { rs.getLong(1), rs.getLong(2), rs.getLong(3), rs.getLong(4), rs.getLong(5) },
				Long.valueOf(routeControlID), Integer.valueOf(putUpType), Long.valueOf(productID), Long.valueOf(sizeDefinitionID));
	}

	/**
	 * The assignment must hold exactly one "?", bound to the quantity before the user, the time
	 * and the line ID.
	 */
	private void updateLine(String assignment, long packingNoteLineID, int quantity) throws ServerArchipelException {
		MobileWSSql.update("update PACKINGNOTELINE set " + assignment + ", SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?",
				Integer.valueOf(quantity), Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()),
				Long.valueOf(packingNoteLineID));
	}

	/**
	 * ID, customer ID and customer name of the active stock location; null when there is none.
	 */
	private Object[] readLocation(String locationCode) throws ServerArchipelException {
		return MobileWSSql.queryOne(SELECT_LOCATION, rs -> new Object[] { Long.valueOf(rs.getLong(1)), Long.valueOf(rs.getLong(2)), rs.getString(3) },
				locationCode);
	}

	/**
	 * The ID codes come sorted. location[0] is bound as it is, a Long.
	 */
	private void fillLocation(BPAScanHiveLocationResponsetDTO response, Object[] location) throws ServerArchipelException {
		response.setCustomerName((String) location[2]);
		response.setIdCodes(MobileWSSql.query("select UI.PRIMARYID from MATSTOCKLOCATIONCONTENT MSLC\n"
				+ "  join UNIQUEITEM UI on UI.UNIQUEITEM_ID = MSLC.UNIQUEITEM_ID where MSLC.MATSTOCKLOCATION_ID = ? order by UI.PRIMARYID",
				rs -> rs.getString(1), location[0]));
	}

	/**
	 * The mat leaves the stock location it is in; the location, when empty then, holds no
	 * customer's mats any more.
	 */
	private void takeOutOfLocation(long uniqueItemID) throws ServerArchipelException {
		// A negative result is taken to mean the mat is in no location.
		long locationID = MobileWSSql.queryLong("select MATSTOCKLOCATION_ID from MATSTOCKLOCATIONCONTENT where UNIQUEITEM_ID = ?",
				Long.valueOf(uniqueItemID));
		if (locationID < 0) {
			return;
		}
		MobileWSSql.update("delete from MATSTOCKLOCATIONCONTENT where UNIQUEITEM_ID = ?", Long.valueOf(uniqueItemID));
		// The customer is cleared only when the not-exists test finds the location empty after the
		// delete; the location ID is bound twice for that.
		MobileWSSql.update("update MATSTOCKLOCATION set CUSTOMER_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MATSTOCKLOCATION_ID = ?"
				+ " and not exists (select 1 from MATSTOCKLOCATIONCONTENT MSLC where MSLC.MATSTOCKLOCATION_ID = ?)",
				Long.valueOf(getCurrentSystemUser().getID()), Timestamp.valueOf(LocalDateTime.now()), Long.valueOf(locationID), Long.valueOf(locationID));
	}

	/**
	 * Gives 0 when the session has no language; this value is the first parameter bound in
	 * PACKING_LINES.
	 */
	private long getCurrentLanguageID() {
		return getCurrentLanguage() != null ? getCurrentLanguage().getID() : 0;
	}
}
