/*
 * Serves the three calls of the exchange cart assistant app: login, cart scan and count
 * processing. Login checks the app version, then the user, and opens a session. A scan finds the
 * cart by primary or secondary id, then lists the products counted at its distribution point.
 * processCounts runs the same scan to find that point, then inserts one soil-count delivery
 * variation per nonzero count. Expected failures come back as error codes in the response DTO
 * instead of exceptions.
 */
package obvatia.bl.webservices.eca;

import obvatia.bl.MethodObject;
import obvatia.bl.Version;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.MobileSessionService;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.eca.ECACountDTO;
import obvatia.dto.eca.ECAProductDTO;
import obvatia.dto.eca.request.ECALoginRequestDTO;
import obvatia.dto.eca.request.ECAProcessCountsRequestDTO;
import obvatia.dto.eca.request.ECAScanContainerRequestDTO;
import obvatia.dto.eca.response.ECALoginResponseDTO;
import obvatia.dto.eca.response.ECAProcessCountsResponseDTO;
import obvatia.dto.eca.response.ECAScanContainerResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSMobileUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The server side of the exchange cart assistant: the driver exchanges a customer's cart
 * (container) and counts what was used from it, which is delivered again (a soil count of the
 * cart's distribution point).
 */
@Service
@Scope("prototype")
public class ExchangeCartAssistantMobileWS implements MethodObject {

	/**
	 * Each response carries one of these codes; OK is set only after every check of that call
	 * passed.
	 */
	public static final String OK = "OK";
	public static final String APP_VERSION_NOT_COMPATIBLE = "998";
	public static final String CONTAINER_NOT_FOUND = "ECA001";
	public static final String NO_DISTRIBUTIONPOINT = "ECA002";

	/** Origin of the delivery variations of soil counts. */
	private static final int ORIGIN_SOIL_COUNT = 1;

	/**
	 * The left joins still return a row for a cart with no type or distribution point, and NVL
	 * turns a missing point into 0, which scanContainer reports as NO_DISTRIBUTIONPOINT.
	 */
	private static final String SELECT_CONTAINER = "select CO.PRIMARYID, CT.CODE, NVL(CO.DISTRIBUTIONPOINT_ID, 0), DP.DESCRIPTION, C.NAME\n"
			+ "  from CONTAINER CO\n"
			+ "  left outer join CONTAINERTYPE CT on CT.CONTAINERTYPE_ID = CO.CONTAINERTYPE_ID\n"
			+ "  left outer join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = CO.DISTRIBUTIONPOINT_ID\n"
			+ "  left outer join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"
			+ "  left outer join CUSTOMER C on C.CUSTOMER_ID = D.CUSTOMER_ID\n"
			+ " where CO.PRIMARYID = ? or CO.SECONDARYID = ?";

	/**
	 * NVL gives 0 for a missing size or finishing method, which idOrNull later turns back into
	 * null; rows come in count sequence, then product code.
	 */
	private static final String SELECT_PRODUCTS = "select P.PRODUCT_ID, P.CODE, NVL(PLPD.SIZEDEFINITION_ID, 0), SD.CODE, NVL(PLPD.FINISHINGMETHOD_ID, 0)\n"
			+ "  from PRODUCTLISTPERDISTRIBPOINT PLPD\n"
			+ "  join PRODUCT P on P.PRODUCT_ID = PLPD.PRODUCT_ID\n"
			+ "  left outer join SIZEDEFINITION SD on SD.SIZEDEFINITION_ID = PLPD.SIZEDEFINITION_ID\n"
			+ " where PLPD.DISTRIBUTIONPOINT_ID = ?\n"
			+ " order by PLPD.COUNTSEQUENCE, P.CODE";

	/**
	 * The customer is taken from the point's department, so nothing is inserted when the point has
	 * no department. The parameters are, in order: id, product, size, finishing, date, amount,
	 * origin, business unit, user, timestamp, and last the distribution point.
	 */
	private static final String INSERT_SOIL_COUNT = "insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID,\n"
			+ "       SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVERYDATE, AMOUNT, ORIGIN, UPDATERENTQTY, UNRELATEDLOAN, PROCESSED,\n"
			+ "       PROCESSBUSINESSUNIT_ID, SYSTEMUSER_ID, TIMESTAMP)\n"
			+ "select ?, D.CUSTOMER_ID, DP.DISTRIBUTIONPOINT_ID, ?, ?, ?, ?, ?, ?, 'N', 'N', 'N', ?, ?, ?\n"
			+ "  from DISTRIBUTIONPOINT DP join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID\n"
			+ " where DP.DISTRIBUTIONPOINT_ID = ?";

	private MobileSessionService mobileSessionService;

	/**
	 * Logs the user in on the device (session of app ECA in the business unit of the device info's
	 * code). A wrong user or password throws ERR_LOGIN_001, an unknown business unit
	 * ERR_LOGIN_002, no licensed user left ERR_LOGIN_015.
	 */
	public ECALoginResponseDTO loginECAUserAndRetrieveData(ECALoginRequestDTO request) throws ServerArchipelException {
		ECALoginResponseDTO response = new ECALoginResponseDTO();
		// The version is checked before the credentials, so an outdated app gets 998 without
		// logging in.
		if (!Version.isAndroidAppVersionCompatible(MobileAppCode.ECA, request.getAppVersion())) {
			response.setErrorCode(APP_VERSION_NOT_COMPATIBLE);
			return response;
		}
		SysUserProfile sysUserProfile = mobileSessionService.checkUser(request.getUserName(), request.getPassword());
		// The app code is set on the device info before login, so the session is opened for ECA.
		request.getMobileDeviceInfo().setAppCode(MobileAppCode.ECA.getCode());
		Session session = mobileSessionService.login(request.getMobileDeviceInfo(), sysUserProfile);
		response.setSessionUUID(session.getSessionUUID());
		response.setSystemUserID(sysUserProfile.getID());
		response.setFullName(sysUserProfile.getFullName());
		// The session may have no current business unit, and then the code is sent as null.
		response.setBusinessUnitCode(session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getCode() : null);
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * The cart, the distribution point it serves and the products counted there.
	 */
	public ECAScanContainerResponseDTO scanContainer(ECAScanContainerRequestDTO request) throws ServerArchipelException {
		ECAScanContainerResponseDTO response = new ECAScanContainerResponseDTO();
		// The scanned code is echoed at once so error responses still carry it; on success it is
		// replaced by the cart's primary id.
		response.setContainerIDCode(request.getContainerIDCode());
		Object[] container = MobileWSSql.queryOne(SELECT_CONTAINER, rs -> new Object[] { rs.getString(1), rs.getString(2), Long.valueOf(rs.getLong(3)),
				rs.getString(4), rs.getString(5) }, request.getContainerIDCode(), request.getContainerIDCode());
		if (container == null) {
			response.setErrorCode(CONTAINER_NOT_FOUND);
			return response;
		}
		// Index 2 always holds a Long because NVL never lets that column be null.
		long distributionPointID = ((Long) container[2]).longValue();
		response.setContainerIDCode((String) container[0]);
		// The type is set before the point check, so a NO_DISTRIBUTIONPOINT response still
		// identifies the cart.
		response.setContainerType((String) container[1]);
		if (distributionPointID <= 0) {
			response.setErrorCode(NO_DISTRIBUTIONPOINT);
			return response;
		}
		response.setDistributionPointID(distributionPointID);
		response.setDistributionPointDescription((String) container[3]);
		response.setCustomerName((String) container[4]);
		response.setProducts(MobileWSSql.query(SELECT_PRODUCTS, rs -> {
			ECAProductDTO product = new ECAProductDTO();
			product.setProductID(rs.getLong(1));
			product.setProductCode(rs.getString(2));
			product.setSizeDefinitionID(rs.getLong(3));
			product.setSizeCode(rs.getString(4));
			product.setFinishingMethodID(rs.getLong(5));
			return product;
		}, Long.valueOf(distributionPointID)));
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * What was used from the cart is delivered again on the delivery date: a soil count of the
	 * cart's distribution point, processed by the session's business unit.
	 */
	public ECAProcessCountsResponseDTO processCounts(ECAProcessCountsRequestDTO request) throws ServerArchipelException {
		ECAProcessCountsResponseDTO response = new ECAProcessCountsResponseDTO();
		ECAScanContainerRequestDTO scanRequest = new ECAScanContainerRequestDTO();
		scanRequest.setContainerIDCode(request.getContainerIDCode());
		// The scan checks the cart and finds its distribution point; its error code, such as
		// ECA001, is passed on unchanged.
		ECAScanContainerResponseDTO container = scanContainer(scanRequest);
		if (!OK.equals(container.getErrorCode())) {
			response.setErrorCode(container.getErrorCode());
			return response;
		}
		// The app version is parsed to a number, which the date conversion receives along with the
		// app code.
		Date deliveryDate = ABSMobileUtils.fromLongToDateForMobile(request.getDeliveryDate(), MobileAppCode.ECA, appVersion(request.getAppVersion()));
		// One timestamp is shared by every row of this call.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		for (ECACountDTO count : request.getCounts()) {
			// Only a quantity of exactly 0 is skipped; negative quantities are inserted.
			if (count.getQuantity() == 0) {
				continue;
			}
			// Each row takes a fresh id from the DELIVERYVARIATIONS sequence, and a size or
			// finishing id of 0 is written as null.
			MobileWSSql.update(INSERT_SOIL_COUNT, Long.valueOf(MobileWSSql.nextID("DELIVERYVARIATIONS")), Long.valueOf(count.getProductID()),
					idOrNull(count.getSizeDefinitionID()), idOrNull(count.getFinishingMethodID()), deliveryDate, Integer.valueOf(count.getQuantity()),
					Integer.valueOf(ORIGIN_SOIL_COUNT), Long.valueOf(getCurrentBusinessUnit().getID()), Long.valueOf(getCurrentSystemUser().getID()), now,
					Long.valueOf(container.getDistributionPointID()));
			// One is added per update call, whether or not the select found a row to insert.
			response.setNumberOfCountsProcessed(response.getNumberOfCountsProcessed() + 1);
		}
		response.setErrorCode(OK);
		return response;
	}

	/**
	 * A null or unparsable version gives 0; for example " 2.5 " gives 2.5 and "1.2.3" gives 0.
	 */
	private static double appVersion(String appVersion) {
		try {
			return appVersion == null ? 0 : Double.parseDouble(appVersion.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Ids of 0 or less become null, so 0 gives null and 7 gives 7.
	 */
	private static Long idOrNull(long id) {
		return id > 0 ? Long.valueOf(id) : null;
	}
}
