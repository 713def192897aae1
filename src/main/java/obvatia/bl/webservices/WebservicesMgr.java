/*
 * Routes calls from the mobile assistant apps to the matching mobile web-service bean, fetched
 * with Main.getBean on every call, and wraps each call in the settings given by @AbsTransactional.
 * Route-assistant download and upload run through runThroughProxy in a transaction of their own;
 * on failure they flag the route controls that the callee put into a shared list, then rethrow.
 * Most linen, garment, tag, item-dispense, packing, truck-load and exchange-cart methods turn
 * exceptions into an error code on a response DTO instead of throwing. The bulk-packing methods
 * and several truck-load methods let exceptions propagate. createAndLoadWebServiceSession builds a
 * session from a workstation code by loading its plant, business unit and workstation in that
 * order.
 */
package obvatia.bl.webservices;

import obvatia.bl.GenericManager;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.ProcessRequestHelper;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservices.bpa.BulkPackingAssistantMobileWS;
import obvatia.bl.webservices.eca.ExchangeCartAssistantMobileWS;
import obvatia.bl.webservices.ga.GarmentAssistantMobileWS;
import obvatia.bl.webservices.id.ItemDispenseMobileWS;
import obvatia.bl.webservices.la.LinenAssistantMobileWS;
import obvatia.bl.webservices.pa.PackingAssistantMobileWS;
import obvatia.bl.webservices.ra.RouteAssistantMobileWS;
import obvatia.bl.webservices.si.SITagMobileWS;
import obvatia.bl.webservices.tla.TruckLoadAssistantMobileWS;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDWEBUser;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDPlant;
import obvatia.dto.DTOFirebaseToken;
import obvatia.dto.DTOMobileDeviceInfo;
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
import obvatia.dto.eca.request.ECALoginRequestDTO;
import obvatia.dto.eca.request.ECAProcessCountsRequestDTO;
import obvatia.dto.eca.request.ECAScanContainerRequestDTO;
import obvatia.dto.eca.response.ECALoginResponseDTO;
import obvatia.dto.eca.response.ECAProcessCountsResponseDTO;
import obvatia.dto.eca.response.ECAScanContainerResponseDTO;
import obvatia.dto.ga.GAResponseDTO;
import obvatia.dto.ga.request.GAScanRequestDTO;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseWebUserDTO;
import obvatia.dto.la.LACountTransactionDTO;
import obvatia.dto.la.LAInternetOrderRequestDTO;
import obvatia.dto.la.LAInternetOrderResponseDTO;
import obvatia.dto.la.LAOccupancyLevelsTransactionDTO;
import obvatia.dto.la.LAProductSeqChangesTransactionDTO;
import obvatia.dto.la.LAResponseDTO;
import obvatia.dto.la.LAScanTransactionDTO;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PADeliveryDaysDTO;
import obvatia.dto.pa.PAFullyShortUniqueItemDTO;
import obvatia.dto.pa.PALoginResponseDTO;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.pa.PAPackingDepartmentListDTO;
import obvatia.dto.pa.PAPackingNScanRequestDTO;
import obvatia.dto.pa.PAPackingNScanResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PAProcessPNDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PARouteControlListDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.dto.pa.PAUpdatePNLDeliveredQtyDTO;
import obvatia.dto.ra.ContactDataSyncRequest;
import obvatia.dto.ra.ContactDataSyncResponse;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeResponse;
import obvatia.dto.ra.LoadMCUAsExtraUnitResponse;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
import obvatia.dto.ra.RouteDownloadedDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.dto.si.SIClientItemDTO;
import obvatia.dto.si.SIWebUserDTO;
import obvatia.dto.tla.request.TLAFinishTruckLoadingRequestDTO;
import obvatia.dto.tla.request.TLAIdentifyRouteRequestDTO;
import obvatia.dto.tla.request.TLALoginRequestDTO;
import obvatia.dto.tla.request.TLAMarkReadyForTransferRequestDTO;
import obvatia.dto.tla.request.TLAMergeContainersRequestDTO;
import obvatia.dto.tla.request.TLAProcessScanRequestDTO;
import obvatia.dto.tla.request.TLARouteInfoRequestDTO;
import obvatia.dto.tla.request.TLAScanIDRequestDTO;
import obvatia.dto.tla.request.TLAStopDetailsRequestDTO;
import obvatia.dto.tla.request.TLATruckIdentificationRequestDTO;
import obvatia.dto.tla.request.TLATruckLoadingInfoRequestDTO;
import obvatia.dto.tla.request.TLAUnprocessIDCodeForTruckLoadingRequestDTO;
import obvatia.dto.tla.request.TLAValidateFinishTruckLoadingRequestDTO;
import obvatia.dto.tla.response.TLAFinishTruckLoadingResponseDTO;
import obvatia.dto.tla.response.TLAIdentifyRouteResponseDTO;
import obvatia.dto.tla.response.TLALoginResponseDTO;
import obvatia.dto.tla.response.TLAMarkReadyForTransferResponseDTO;
import obvatia.dto.tla.response.TLAMergeContainersResponseDTO;
import obvatia.dto.tla.response.TLAProcessScanResponseDTO;
import obvatia.dto.tla.response.TLARouteInfoResponseDTO;
import obvatia.dto.tla.response.TLAScanIDResponseDTO;
import obvatia.dto.tla.response.TLAStopDetailsResponseDTO;
import obvatia.dto.tla.response.TLATruckIdentificationResponseDTO;
import obvatia.dto.tla.response.TLATruckLoadingInfoResponseDTO;
import obvatia.dto.tla.response.TLAUnprocessIDCodeForTruckLoadingResponseDTO;
import obvatia.dto.tla.response.TLAValidateFinishTruckLoadingResponseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager class delegating to the mobile web services.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class WebservicesMgr extends GenericManager implements IWebservicesMgr {

	/**
	 * Supplies the dummy session in createAndLoadWebServiceSession, which is the only member in
	 * this class that reads this field.
	 */
	private ServerSessionMgr serverSessionMgr;

	@Override
	public List<DTOFirebaseToken> getTokensFromRouteControls() throws ServerArchipelException {
		// Plain delegation with no catch, so a ServerArchipelException from the route-assistant
		// bean reaches the caller unchanged.
		return Main.getBean(RouteAssistantMobileWS.class).getTokensFromRouteControls();
	}

	/**
	 * Creates a dummy session for the web service to execute. */
	@AbsTransactional(propagation = AbsPropagation.REQUIRED)
	public Session createAndLoadWebServiceSession (Session session, String wsCode) throws ServerArchipelException {

		//**** Load the plant linked to the current workstation
		long plantID = HelperService.getIDByCode("WORKSTATION", "CODE", "PLANT_ID", wsCode);
		// Each lookup reads one column of the WORKSTATION row whose CODE equals wsCode. The plant
		// is loaded first because both the business unit and the dummy session below need it.
		PDPlant pdPlant = Main.getBean(PDPlant.class);
		// The Plant is created with only its ID and then filled in place by pdPlant.load. That
		// same object is then shared with the business unit and the session.
		Plant plant = new Plant(plantID);
		pdPlant.load(plant);

		//**** Load the business unit linked to the current workstation
		long businessID = HelperService.getIDByCode("WORKSTATION", "CODE", "BUSINESSUNIT_ID", wsCode);
		PDBusinessUnit pdBusinessUnit = Main.getBean(PDBusinessUnit.class);
		BusinessUnit businessUnit = new BusinessUnit(businessID);
		pdBusinessUnit.load(businessUnit);
		// Links the business unit to the very Plant instance the session is built on, so both
		// refer to one object rather than two loaded copies.
		businessUnit.setPlant(plant);

		//**** Create the new webservice session
		Session webserviceSession = serverSessionMgr.createDummySession(plant);
		webserviceSession.setBusinessUnit(businessUnit);

		//**** Linked workstation
		long wsID = HelperService.getIDByCode("WORKSTATION", "CODE", "WORKSTATION_ID", wsCode);
		// Same lookup pattern, this time for the workstation's own ID. The loaded Workstation is
		// needed below for its plant department.
		PDWorkstation pdWorkstation = Main.getBean(PDWorkstation.class);
		Workstation ws = new Workstation(wsID);
		pdWorkstation.load(ws);
		webserviceSession.setWorkstation(ws);

		//**** Set the user who is currently logged in
		webserviceSession.setSysUserProfile(session.getSysUserProfile());
		//**** Set the department to which the workstation is linked
		webserviceSession.setCurrentPlantDepartmentID(ws.getPlantDepartment().getID());

		// The incoming session is only read for its user profile; everything else comes from
		// wsCode. ws.getPlantDepartment() is dereferenced just above, so a workstation loaded
		// without a plant department makes this method throw NullPointerException before
		// returning.
		return webserviceSession;
	}

	@AbsTransactional(propagation = AbsPropagation.REQUIRED)
	public boolean checkWorkstationConsistency(String wsCode) throws ServerArchipelException {
		// Joins the caller's transaction (REQUIRED). The check itself lives in PDBusinessUnit and
		// is keyed only by the workstation code.
		PDBusinessUnit pdBusinessUnit = Main.getBean(PDBusinessUnit.class);
		return pdBusinessUnit.checkWorkstationConsistency(wsCode);
	}

	@Override
	public MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, String mobileUser,
											   String plantCode, String mobileDeviceCode)
			throws ServerArchipelException {
		// Receives route-control IDs from the callee. It is created here, outside the new
		// transaction, so it is still in scope in the catch block after that call has failed.
		List<Long> routeControlIDs = new ArrayList<Long>();
		try {
			// Goes through runThroughProxy rather than calling this directly, so that
			// tryToDownloadAllData's own REQUIRES_NEW and doCommit settings take part in the call.
			return runThroughProxy(this).tryToDownloadAllData(appVersion, operationName, mobileUser, plantCode,
					mobileDeviceCode, routeControlIDs);
		} catch (ServerArchipelException ex) {
			// On failure the same list object is flagged with status 1; it holds whatever IDs the
			// callee added before throwing. uploadRouteData passes 2 on its path. An empty list is
			// still passed on.
			runThroughProxy(this).updateRouteControlsFlagForRAError(routeControlIDs, 1);
			// The original exception is rethrown after flagging, so the caller still sees the
			// failure. If the flag update itself throws, that exception replaces the original one.
			throw ex;
		}
	}

	/**
	 * Declared REQUIRES_NEW with doCommit, so the flag update is kept apart from the download or
	 * upload call that just failed.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateRouteControlsFlagForRAError(List<Long> routeControlIDs, int flagStatus) throws ServerArchipelException {
		RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
		ws4Mobile.updateRouteControlsFlagForRAError(routeControlIDs, flagStatus);
	}

	/**
	 * Called from downloadAllData through runThroughProxy. routeControlIDs acts as an
	 * out-parameter that the bean may fill while it works.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW, throwToCaller = Exception.class)
	public MobileDeviceDataDTO tryToDownloadAllData(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<Long> routeControlIDs) throws ServerArchipelException {
		RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
		// Passes the caller's list object itself, so any additions the bean makes are visible to
		// downloadAllData even when this call throws.
		return ws4Mobile.downloadAllData(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode, routeControlIDs);
	}

	@Override
	public String uploadRouteData(String appVersion, String operationName, String mobileUser, String plantCode,
								  String mobileDeviceCode, List<TransactionDTO> transactionList) throws ServerArchipelException {
		// Same pattern as downloadAllData: the list lives outside the new transaction so that the
		// catch block can flag the IDs gathered during the upload.
		List<Long> routeControlIDs = new ArrayList<Long>();
		try {
			return runThroughProxy(this).tryToUploadRouteData(appVersion, operationName, mobileUser, plantCode,
					mobileDeviceCode, transactionList, routeControlIDs);
		} catch (ServerArchipelException ex) {
			// Status 2 is what the upload path passes, against 1 from downloadAllData. The
			// exception is again rethrown after the flag update.
			runThroughProxy(this).updateRouteControlsFlagForRAError(routeControlIDs, 2);
			throw ex;
		}
	}

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW, throwToCaller = Exception.class)
	public String tryToUploadRouteData(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<TransactionDTO> transactionList, List<Long> routeControlIDs) throws ServerArchipelException {
		RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
		// transactionList goes to the bean unchanged together with the shared ID list. The
		// settings are the same REQUIRES_NEW and doCommit as tryToDownloadAllData.
		return ws4Mobile.uploadRouteData(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode, transactionList, routeControlIDs);
	}

	@AbsTransactional(doCommit = true, throwToCaller = Exception.class)
	public String markRoutesAsExportedToPDA(String appVersion, String operationName, String mobileUser, String plantCode,
											String mobileDeviceCode, List<RouteDownloadedDTO> routesList) throws Exception {
		// Unlike download and upload, this runs with the default propagation, with doCommit and
		// with no error flagging. It declares Exception, so any failure goes straight to the
		// caller.
		RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
		return ws4Mobile.markRoutesAsExportedToPDA(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode, routesList);
	}

	@AbsTransactional(doCommit = true, throwToCaller = Exception.class)
	public ContactDataSyncResponse synchronizeContactData (ContactDataSyncRequest request, String operationName, String appVersion) throws Exception {
		// Argument order matters: operationName comes before appVersion in this signature, and
		// that order is kept in the call to the bean.
		RouteAssistantMobileWS ws4Mobile = Main.getBean(RouteAssistantMobileWS.class);
		return ws4Mobile.synchronizeContactData(request, operationName, appVersion);
	}

	@AbsTransactional(doCommit = true)
	public String sendFirebaseTokenFromRA(String appVersion, String operationName, String mobileUser, String plantCode, String mobileDeviceCode, List<RouteDownloadedDTO> routesList, String token) throws ServerArchipelException {
		// Straight delegation with commit. The token and the route list are passed on untouched,
		// and there is no catch.
		return Main.getBean(RouteAssistantMobileWS.class).sendFirebaseTokenFromRA(appVersion, operationName, mobileUser, plantCode, mobileDeviceCode, routesList, token);
	}

	@AbsTransactional(doCommit = true)
	public void updateSentTimeStamp(long routeAssistantSyncID) throws ServerArchipelException {
		// Commits the timestamp update for the given sync record ID. There is no error handling,
		// so failures propagate.
		Main.getBean(RouteAssistantMobileWS.class).updateSentTimeStamp(routeAssistantSyncID);
	}

	@Override
	public LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnit(LoadMatCarryUnitAsExtraUnitRequest loadMatCarryUnitAsExtraUnitRequest) throws ServerArchipelException {
		// This pre-built response is returned if the bean throws. A WebServicesException
		// contributes its own error code and any other exception the fixed code -999; neither is
		// rethrown or logged.
		LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnitResponse = new LoadMCUAsExtraUnitResponse();
		try {
			// On success the bean's response object replaces the pre-built one entirely, so the
			// pre-built one is discarded.
			loadMatCarryUnitAsExtraUnitResponse = Main.getBean(RouteAssistantMobileWS.class).loadMatCarryUnitAsExtraUnit(loadMatCarryUnitAsExtraUnitRequest);
		} catch (WebServicesException webServEx) {
			loadMatCarryUnitAsExtraUnitResponse.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			loadMatCarryUnitAsExtraUnitResponse.setErrorCode("-999");
		}
		return loadMatCarryUnitAsExtraUnitResponse;
	}

	@Override
	public LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password,
													 String deviceId) {
		// Every Linen Assistant method below follows this shape. An empty response DTO comes back
		// with error code -999 when anything throws, WebServicesException included. The exception
		// is neither logged nor rethrown.
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// Credentials go to the bean as given. Apart from -999 on an exception, the outcome of
			// the login is whatever the bean puts in its response.
			response = ws4Mobile.loginWebUserAndRetrieveData(appVersion, webUserUsername, password
					, deviceId);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// appVersion and downloadStockRotation are both forwarded here, unlike
			// downloadCustomerProductDataLA, which drops its appVersion.
			response = ws4Mobile.downloadUIDataLA(appVersion, webUserID, customerID, downloadStockRotation);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO downloadCustomerProductDataLA(String appVersion, long webUserID, long customerID) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// appVersion is accepted but not passed to the bean; only the user and customer IDs
			// are.
			response = ws4Mobile.downloadCustomerProductDataLA(webUserID, customerID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO downloadCustomerDepartmentDataLA(long customerID) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			response = ws4Mobile.downloadCustomerDepartmentDataLA(customerID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO downloadCustomerPLPDDataLA(long customerID) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// Only customerID is needed. On an exception the caller gets an otherwise empty
			// LAResponseDTO carrying -999.
			response = ws4Mobile.downloadCustomerPLPDDataLA(customerID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// The parameters are customerID then webUserID, the reverse of
			// downloadCustomerProductDataLA, and the bean receives them in that same order.
			response = ws4Mobile.downloadReplSchedDataLA(customerID, webUserID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO refreshCustomerDataLA(long webUserID) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// Refresh is keyed only by the web user ID. Errors are handled as in the other LA
			// methods.
			response = ws4Mobile.refreshCustomerDataLA(webUserID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO uploadCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo,
													 List<LACountTransactionDTO> countTransactions, long webUser,
													 boolean confirmOrder)
	{
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// The upload is handed to the bean's processCountTransactions with confirmOrder
			// unchanged. The error response carries only -999, not which transaction failed.
			response = ws4Mobile.processCountTransactions(mobileDeviceInfo, countTransactions, webUser,
					confirmOrder);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO uploadScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo,
	  		List<LAScanTransactionDTO> scanTransactions, String defaultWorkstationLA) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// defaultWorkstationLA is passed through untouched to processScanTransactions along
			// with the device info.
			response = ws4Mobile.processScanTransactions(mobileDeviceInfo, scanTransactions, defaultWorkstationLA);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO uploadOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo,
															List<LAOccupancyLevelsTransactionDTO> olTransactions) {
			LAResponseDTO response = new LAResponseDTO();
			try {
				LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
				// Occupation-level uploads map to processOccupationLevelsTransactions, with the
				// same -999 handling.
				response = ws4Mobile.processOccupationLevelsTransactions(mobileDeviceInfo, olTransactions);

			} catch (Exception e) {
				response.setErrorCode("-999");
			}
			return response;
	}

	@Override
	public LAResponseDTO uploadProductSeqChangesTransactions(DTOMobileDeviceInfo mobileDeviceInfo,
			List<LAProductSeqChangesTransactionDTO> pscTransactions) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// The bean method is processProductSeqChangeTransactions. The whole list goes in one
			// call, so one exception turns the entire upload into a -999 response.
			response = ws4Mobile.processProductSeqChangeTransactions(mobileDeviceInfo, pscTransactions);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAInternetOrderResponseDTO customerRetrieveInternetOrderDataLA(LAInternetOrderRequestDTO request)
			throws ServerArchipelException {
		// Declares ServerArchipelException but catches every Exception inside, so no Exception
		// escapes this method. Errors reach the device as -999 on an LAInternetOrderResponseDTO.
		LAInternetOrderResponseDTO response = new LAInternetOrderResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			response = ws4Mobile.customerRetrieveInternetOrderDataLA(request);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public LAResponseDTO downloadDeliveryDataLA(long customerID) {
		LAResponseDTO response = new LAResponseDTO();
		try {
			LinenAssistantMobileWS ws4Mobile = Main.getBean(LinenAssistantMobileWS.class);
			// Delivery data is keyed by customer only, with the usual -999 handling.
			response = ws4Mobile.downloadDeliveryDataLA(customerID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public GAResponseDTO loginWebUserAndRetrieveDataGA(String appVersion, String webUserUsername, String password,
			String deviceId) {
		// The Garment Assistant methods repeat the LA shape with GAResponseDTO: any exception
		// becomes -999, without logging.
		GAResponseDTO response = new GAResponseDTO();
		try {
			GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
			response = ws4Mobile.loginWebUserAndRetrieveDataGA(appVersion, webUserUsername, password,
					deviceId);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public GAResponseDTO refreshCustomerDataGA(long webUserID) {
		GAResponseDTO response = new GAResponseDTO();
		try {
			GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
			response = ws4Mobile.refreshCustomerDataGA(webUserID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public GAResponseDTO downloadCustomerProductDataGA(String appVersion, long webUserID, long customerID) {
		GAResponseDTO response = new GAResponseDTO();
		try {
			GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
			// appVersion is not forwarded; the bean receives only webUserID and customerID.
			response = ws4Mobile.downloadCustomerProductDataGA(webUserID, customerID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public GAResponseDTO downloadUIDataGA(String appVersion, long webUserID, long customerID) {
		GAResponseDTO response = new GAResponseDTO();
		try {
			GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
			// As in downloadCustomerProductDataGA, appVersion stays here and only the two IDs
			// reach the bean.
			response = ws4Mobile.downloadUIDataGA(webUserID, customerID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public GAResponseDTO uploadScanTransactionsGA(GAScanRequestDTO request, String defaultWorkstationGA) {
		GAResponseDTO response = new GAResponseDTO();
		try {
			GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
			// The whole GAScanRequestDTO goes to processScanTransactions together with
			// defaultWorkstationGA.
			response = ws4Mobile.processScanTransactions(request, defaultWorkstationGA);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public GAResponseDTO downloadLockerDataGA(String appVersion, long webUserID, long customerID) {
		GAResponseDTO response = new GAResponseDTO();
		try {
			GarmentAssistantMobileWS ws4Mobile = Main.getBean(GarmentAssistantMobileWS.class);
			// Only customerID reaches the bean; appVersion and webUserID are not used.
			response = ws4Mobile.downloadLockerDataGA(customerID);

		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID) {
		// The SI and item-dispense methods differ from the LA and GA ones in one way. After
		// setting -999 they also log the exception through
		// ExceptionHandlerServer.handleWithLogOnly, and they still return the response rather than
		// throwing.
		SIWebUserDTO responseDTO = new SIWebUserDTO();
		try {
			SITagMobileWS siTagMobile = Main.getBean(SITagMobileWS.class);
			responseDTO = siTagMobile.loginWebUserSI(appVersion, webUserLoginName, webUserPassword, deviceUID);

		} catch (Exception ex) {
			responseDTO.setErrorCode("-999");
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return responseDTO;
	}

	@Override
	public SIClientItemDTO retrieveClientItemSI(String idCode, long webUserID, String versionNumber, String deviceUID) {
		SIClientItemDTO responseDTO = new SIClientItemDTO();
		try {
			SITagMobileWS siTagMobile = Main.getBean(SITagMobileWS.class);
			// The bean takes webUserID before idCode, the reverse of this method's own parameter
			// order.
			responseDTO = siTagMobile.retrieveClientItem(webUserID, idCode, versionNumber, deviceUID);

		} catch (Exception ex) {
			responseDTO.setErrorCode("-999");
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		return responseDTO;
	}

	@Override
	public ItemDispenseWebUserDTO synchronizeDataItemDispense(
			ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO){
		ItemDispenseWebUserDTO response = new ItemDispenseWebUserDTO();
		try {
			ItemDispenseMobileWS itDispenseMobile = Main.getBean(ItemDispenseMobileWS.class);
			response = itDispenseMobile.synchronizeData(itemDispenseDownloadDTO);
		} catch (Exception e) {
			response.setErrorCode("-999");
			// The exception is logged with an empty message text. The caller sees only the -999
			// code on an otherwise empty DTO.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		return response;
	}

	@Override
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public WebServiceResponse processWebServiceRequest(WebServiceRequest webServiceRequest)
			throws ServerArchipelException {
		// The helper is bound to getSession() and the request. runWebService is called before
		// getWebServiceResponse is read. The method is marked SUPPORTS rather than relying on the
		// class-level setting.
		ProcessRequestHelper processRequestHelper = new ProcessRequestHelper(getSession(), webServiceRequest);
		processRequestHelper.runWebService();
		return processRequestHelper.getWebServiceResponse();
	}

	@Override
	public boolean checkCredentialsForAuthentication(String userName, String password)  {
		 // Delegates straight to PDWEBUser and returns its boolean. There is no exception handling
		 // and no checked exception is declared.
		 return Main.getBean(PDWEBUser.class).checkCredentialsForAuthentication(userName, password);
	 }

	@Override
	public PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo) {
		// The Packing Assistant methods return the bean's DTO directly on success. On failure a
		// new empty DTO gets the WebServicesException's own code, caught first, or -999 for any
		// other exception, with no logging.
		PALoginResponseDTO response = new PALoginResponseDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.loginPAUserAndRetrieveData(mobileDeviceInfo);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo,
			PAPackingNScanRequestDTO packingNScanRequestDTO) {
		PAPackingNScanResponseDTO response = new PAPackingNScanResponseDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.scanPackingNote(mobileDeviceInfo, packingNScanRequestDTO);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo,
			PAPackingDepartmentListDTO packingDepartmentListDTO) {
		PAPackingDepartmentListDTO response = new PAPackingDepartmentListDTO();
		try {
			PackingAssistantMobileWS packingAssistantMobile = Main.getBean(PackingAssistantMobileWS.class);
			return packingAssistantMobile.validatePackingDeptWSCodes(mobileDeviceInfo, packingDepartmentListDTO);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception ex) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo,
			PAContainerTrackingDTO paContainerTrackingRequest) {
		// Carries doCommit. The PA methods without it, such as getDeliveryDays and
		// getRouteControlList, rely on the class-level annotation alone.
		PAContainerTrackingDTO response = new PAContainerTrackingDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.scanContainerTracking(mobileDeviceInfo, paContainerTrackingRequest);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo,
			PAPackingNoteDTO packingNoteDTO) {
		PAPackingNoteDTO response = new PAPackingNoteDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			// The request and response share the PAPackingNoteDTO type, but on error a fresh
			// instance is returned, not the caller's.
			return ws4Mobile.getPackingNoteInfo(mobileDeviceInfo, packingNoteDTO);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo,
			PAUpdatePNLDeliveredQtyDTO updatePnlDeliveredQtyDTO){
		PAUpdatePNLDeliveredQtyDTO response = new PAUpdatePNLDeliveredQtyDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.updatePNLDeliveredQty(mobileDeviceInfo, updatePnlDeliveredQtyDTO);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo mobileDeviceInfo
			,PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool){
		PAUniqueItemPoolValidationAndProcessingDTO response = new PAUniqueItemPoolValidationAndProcessingDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.validateAndProcessUniqueItemPool(mobileDeviceInfo, uniqueItemPool);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn) {
		// Unlike its neighbours, this builds no response of its own. On failure the error code is
		// written into the caller's pn and that same object is returned, so the request DTO is
		// changed in place.
		try {
		PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
		return ws4Mobile.updatePackingNoteParkedBy(mobileDeviceInfo, pn);
		}catch (WebServicesException webServEx) {
			pn.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			pn.setErrorCode("-999");
		}
		return pn;
	}

	@Override
	public PANumberOfContainersDTO getNumberOfContainersForPackingNote(
			DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO paContainerTrackingRequest) {
		// Takes a PAContainerTrackingDTO as its request but answers with a
		// PANumberOfContainersDTO. It has no doCommit, unlike scanContainerTracking, which takes
		// the same request type.
		PANumberOfContainersDTO response = new PANumberOfContainersDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.getNumberOfContainersForPackingNote(mobileDeviceInfo, paContainerTrackingRequest);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo,
			PAProcessPNDTO paProcessPNDTO) {
		PAProcessPNDTO response = new PAProcessPNDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			// The doCommit setting applies to the bean's completion work; the error handling is
			// the same as in the other PA methods.
			return ws4Mobile.completePackingNote(mobileDeviceInfo, paProcessPNDTO);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo,
			PADeliveryDaysDTO paDeliveryDaysRequest) {
		PADeliveryDaysDTO response = new PADeliveryDaysDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.getDeliveryDays(mobileDeviceInfo, paDeliveryDaysRequest);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo,
			PARouteControlListDTO paRouteControlListRequest) {
		PARouteControlListDTO response = new PARouteControlListDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.getRouteControlList(mobileDeviceInfo, paRouteControlListRequest);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo,
			PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUser) {
		PAPackingNoteDTO response = new PAPackingNoteDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			// The route control and the system user are passed as two separate DTOs alongside the
			// device info. Errors are handled as in the other PA methods.
			return ws4Mobile.getNextPackingNoteAutomatically(mobileDeviceInfo, selectedRouteControl, systemUser);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo,
			PAFullyShortUniqueItemDTO paFullyShortUniqueItemDTO) throws ServerArchipelException {
		// Declares ServerArchipelException, but the catch blocks below absorb every Exception,
		// that one included.
		PAFullyShortUniqueItemDTO response = new PAFullyShortUniqueItemDTO();
		try {
			PackingAssistantMobileWS ws4Mobile = Main.getBean(PackingAssistantMobileWS.class);
			return ws4Mobile.fullyShortUniqueItem(mobileDeviceInfo, paFullyShortUniqueItemDTO);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public TLALoginResponseDTO loginTLAUserAndRetrieveData(TLALoginRequestDTO tlaLoginRequestDTO) {
		// The TLA login follows the PA pattern: a WebServicesException keeps its own code,
		// anything else gets -999.
		TLALoginResponseDTO response = new TLALoginResponseDTO();
		try {
			TruckLoadAssistantMobileWS ws4Mobile = Main.getBean(TruckLoadAssistantMobileWS.class);
			return ws4Mobile.loginTLAUserAndRetrieveData(tlaLoginRequestDTO);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public TLAIdentifyRouteResponseDTO scanIdentifyRoute(TLAIdentifyRouteRequestDTO tlaIdentifyRouteRequestDTO) {
		// Only a general Exception catch here, so a WebServicesException from the bean also
		// becomes -999 rather than keeping its own code.
		TLAIdentifyRouteResponseDTO response = new TLAIdentifyRouteResponseDTO();
		try {
			TruckLoadAssistantMobileWS ws4Mobile = Main.getBean(TruckLoadAssistantMobileWS.class);
			return ws4Mobile.scanIdentifyRoute(tlaIdentifyRouteRequestDTO);
		}catch ( Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public TLARouteInfoResponseDTO getRouteInfo(TLARouteInfoRequestDTO tlaRouteInfoRequestDTO) {
		TLARouteInfoResponseDTO response = new TLARouteInfoResponseDTO();
		try {
			TruckLoadAssistantMobileWS ws4Mobile = Main.getBean(TruckLoadAssistantMobileWS.class);
			// Assigns inside the try and returns after the catches rather than returning inside
			// the try. The result is the same: the bean's DTO on success.
			response = ws4Mobile.getRouteInfo(tlaRouteInfoRequestDTO);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public TLATruckLoadingInfoResponseDTO getTruckLoadingInfo(TLATruckLoadingInfoRequestDTO tlaTruckLoadingInfoRequestDTO) {
		TLATruckLoadingInfoResponseDTO response = new TLATruckLoadingInfoResponseDTO();
		try {
			TruckLoadAssistantMobileWS ws4Mobile = Main.getBean(TruckLoadAssistantMobileWS.class);
			// Same single-catch form as scanIdentifyRoute, without doCommit.
			response = ws4Mobile.getTruckLoadingInfo(tlaTruckLoadingInfoRequestDTO);
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	public TLAScanIDResponseDTO scanIDCodeForTruckLoading(TLAScanIDRequestDTO tlaScanIDRequestDTO) throws ServerArchipelException{
		// The TLA methods from here on catch nothing. ServerArchipelException and any runtime
		// exception from the bean go straight to the caller, which must handle them.
		return Main.getBean(TruckLoadAssistantMobileWS.class).scanIDCodeForTruckLoading(tlaScanIDRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public TLAProcessScanResponseDTO processIDCodeForTruckLoading(TLAProcessScanRequestDTO processScanRequestDTO) throws ServerArchipelException{
		// doCommit is set on the TLA calls for processing, merging, finishing, truck
		// identification, marking ready and validating. scanIDCodeForTruckLoading and
		// getStopDetails use the class-level setting.
		return Main.getBean(TruckLoadAssistantMobileWS.class).processIDCodeForTruckLoading(processScanRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public TLAMergeContainersResponseDTO mergeContainers(TLAMergeContainersRequestDTO mergeContainersRequestDTO) throws ServerArchipelException{
		return Main.getBean(TruckLoadAssistantMobileWS.class).mergeContainers(mergeContainersRequestDTO);
	}

	@Override
	public TLAStopDetailsResponseDTO getStopDetails(TLAStopDetailsRequestDTO tlaStopDetailsRequestDTO) throws ServerArchipelException{
		return Main.getBean(TruckLoadAssistantMobileWS.class).getStopDetails(tlaStopDetailsRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public TLAFinishTruckLoadingResponseDTO finishTruckLoading(TLAFinishTruckLoadingRequestDTO finishTruckLoadingRequestDTO) throws ServerArchipelException{
		return Main.getBean(TruckLoadAssistantMobileWS.class).finishTruckLoading(finishTruckLoadingRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public TLATruckIdentificationResponseDTO scanTruckIdentificationBarcode(TLATruckIdentificationRequestDTO tlaTruckIdentificationRequestDTO) throws ServerArchipelException{
		return Main.getBean(TruckLoadAssistantMobileWS.class).scanTruckIdentificationBarcode(tlaTruckIdentificationRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public TLAMarkReadyForTransferResponseDTO markReadyForTransfer(TLAMarkReadyForTransferRequestDTO tlaMarkReadyForTransferRequestDTO) throws ServerArchipelException{
		return Main.getBean(TruckLoadAssistantMobileWS.class).markReadyForTransfer(tlaMarkReadyForTransferRequestDTO);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public TLAValidateFinishTruckLoadingResponseDTO validateFinishTruckLoading(TLAValidateFinishTruckLoadingRequestDTO tlaValidateFinishTruckLoadingRequestDTO) throws ServerArchipelException{
		return Main.getBean(TruckLoadAssistantMobileWS.class).validateFinishTruckLoading(tlaValidateFinishTruckLoadingRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public TLAUnprocessIDCodeForTruckLoadingResponseDTO unprocessIDCodeForTruckLoading(TLAUnprocessIDCodeForTruckLoadingRequestDTO request) throws ServerArchipelException {
		// Plain delegation with commit and no exception handling, like the other TLA methods that
		// follow the login.
		return Main.getBean(TruckLoadAssistantMobileWS.class).unprocessIDCodeForTruckLoading(request);
	}

	@Override
	public BPASystemUserResponseDTO loginBPAUserAndRetrieveData(BPASystemUserRequestDTO bpaSystemUserRequestDTO)
			throws ServerArchipelException, WebServicesException {

		// The BPA methods are thin delegations with no try/catch, so ServerArchipelException and
		// WebServicesException reach the caller as thrown. The bean's method for this one is named
		// login.
		return Main.getBean(BulkPackingAssistantMobileWS.class).login(bpaSystemUserRequestDTO);
	}

	@Override
	public BPADeliveryDaysResponseDTO getDeliveryDays(BPADeliveryDayRequestDTO deliveryDayRequestDTO)
			throws ServerArchipelException, WebServicesException {

		// Maps to the bean's getDeliveryDaysForBPA. It overloads the PA getDeliveryDays by
		// parameter type, so which one runs is fixed at compile time by the argument's DTO class.
		return Main.getBean(BulkPackingAssistantMobileWS.class).getDeliveryDaysForBPA(deliveryDayRequestDTO);
	}

	@Override
	public BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking (BPADeliveryDayRequestDTO deliveryDayRequestDTO)
			throws ServerArchipelException, WebServicesException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).getDeliveryDaysForStepPacking(deliveryDayRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPARouteControlsResponseDTO getRouteControls(BPARouteControlRequestDTO routeControlRequestDTO)
			throws ServerArchipelException, WebServicesException {

		// From here on all the BPA calls carry doCommit. Login and the two delivery-day lookups
		// above rely on the class-level annotation.
		return Main.getBean(BulkPackingAssistantMobileWS.class).getRouteControls(routeControlRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPARouteControlsResponseDTO getRouteControlsForStepPacking (BPARouteControlRequestDTO routeControlRequestDTO)
			throws ServerArchipelException, WebServicesException {

		// Step-packing variant: it takes the same request DTO as getRouteControls but calls a
		// separate bean method.
		return Main.getBean(BulkPackingAssistantMobileWS.class).getRouteControlsForStepPacking(routeControlRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAScanMatResponseDTO scanMat(BPAScanMatRequestDTO scanMatRequestDTO)
			throws ServerArchipelException, WebServicesException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).scanMat(scanMatRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPABulkPackingLineReponseDTO getBulkPackingLines(BPABulkPackingRequestDTO bulkPackingRequestDTO)
			throws ServerArchipelException, WebServicesException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLines(bulkPackingRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPABulkPackingLineReponseDTO getBulkPackingLogoMats(BPABulkPackingRequestDTO bulkPackingRequestDTO)
			throws ServerArchipelException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLogoMats(bulkPackingRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPABulkPackingLineReponseDTO getBulkPackingLinesForBPA2(BPABulkPackingRequestDTO bulkPackingRequestDTO)
			throws ServerArchipelException {

		// Third bulk-packing-line lookup; it shares the request DTO with getBulkPackingLines and
		// getBulkPackingLogoMats but reaches a separate bean method.
		return Main.getBean(BulkPackingAssistantMobileWS.class).getBulkPackingLinesForBPA2(bulkPackingRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAScanCustomerLogoMatResponseDTO scanCustomerLogoMat(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO)
			throws ServerArchipelException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).scanCustomerLogoMat(bpaScanCustomerLogoMatRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAScanMatsForPack2ResponseDTO scanMatsForPack2(BPAScanMatsForPack2RequestDTO bpaScanMatsForPack2RequestDTO)
			throws ServerArchipelException, WebServicesException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).scanMatsForPack2(bpaScanMatsForPack2RequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPARouteControlContainerResponseDTO scanRouteControlContainer(BPARouteControlContainerRequestDTO bpaRouteControlContainerRequestDTO)
			throws ServerArchipelException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).scanRouteControlContainer(bpaRouteControlContainerRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAScanHiveLocationResponsetDTO scanActiveStockLocation(BPAScanHiveLocationRequestDTO bpaScanHiveLocationRequestDTO)
			throws ServerArchipelException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).scanActiveStockLocation(bpaScanHiveLocationRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAScanHiveLocationResponsetDTO unlinkMatFromStockLocation(BPAScanHiveLocationRequestDTO bpaScanHiveLocationRequestDTO)
			throws ServerArchipelException {

		// scanActiveStockLocation and unlinkMatFromStockLocation take and return the same
		// hive-location DTO types; only the bean method differs.
		return Main.getBean(BulkPackingAssistantMobileWS.class).unlinkMatFromStockLocation(bpaScanHiveLocationRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAShortageResponseDTO shortProduct(BPAShortageRequestDTO shortageRequestDTO) throws ServerArchipelException,
			WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).shortProduct(shortageRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAShortPack2ResponseDTO shortProductForPack2(BPAShortPack2RequestDTO shortageRequestDTO)
			throws ServerArchipelException {
		// The Pack2 shortage uses its own request and response types, unlike shortProduct.
		return Main.getBean(BulkPackingAssistantMobileWS.class).shortProductForPack2(shortageRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAStoreMatResponseDTO storeMat(BPAStoreMatRequestDTO storeMatRequestDTO)
			throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).storeMat(storeMatRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAReturnItemsResponseDTO getProductsForStockRoomLocation(BPAReturnItemsRequestDTO returnItemsRequestDTO)
			throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).getProductsForStockRoomLocation(returnItemsRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAScanCustomerLogoMatResponseDTO updateCustomerLogoMatRecords(BPAScanCustomerLogoMatRequestDTO bpaScanCustomerLogoMatRequestDTO)
			throws ServerArchipelException, WebServicesException{

		// Reuses the request and response DTO types of scanCustomerLogoMat, sending them to a
		// different bean method.
		return Main.getBean(BulkPackingAssistantMobileWS.class).updateCustomerLogoMatRecords(bpaScanCustomerLogoMatRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPAFullyPackProductResponseDTO fullyPackProduct(BPAFullyPackProductRequestDTO bpaFullyPackProductRequestDTO)
			throws ServerArchipelException, WebServicesException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).fullyPackProduct(bpaFullyPackProductRequestDTO);
	}

	@AbsTransactional(doCommit = true)
	public BPACompletePackingResponseDTO completePacking(BPACompletePackingRequestDTO bpaCompletePackingRequest)
			throws ServerArchipelException, WebServicesException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).completePacking(bpaCompletePackingRequest);
	}

	@AbsTransactional(doCommit = true)
	public BPAReturnQtyProductResponseDTO returnQtyProduct(BPAReturnQtyProductRequestDTO returnQtyProductRequestDTO)
			throws ServerArchipelException, WebServicesException {

		return Main.getBean(BulkPackingAssistantMobileWS.class).returnQtyProduct(returnQtyProductRequestDTO);
	}

	@Override
	public DeliveryPointImagesSynchronizeResponse synchronizeDeliveryPointImages(
			DeliveryPointImagesSynchronizeRequest deliveryPointImagesSynchronizeRequest)
			throws ServerArchipelException {
		// Route-assistant image sync placed among the BPA methods. It is a plain delegation with
		// only the class-level annotation, no commit flag and no catch.
		return Main.getBean(RouteAssistantMobileWS.class)
				.synchronizeDeliveryPointImages(deliveryPointImagesSynchronizeRequest);
	}

	@AbsTransactional(doCommit = true)
	public BPAAddReplacementMatResponseDTO addReplacementMat(BPAAddReplacementMatRequestDTO addMatReplacementRequest)
					throws ServerArchipelException, WebServicesException {
		return Main.getBean(BulkPackingAssistantMobileWS.class).addReplacementMat(addMatReplacementRequest);
	}

	@AbsTransactional(doCommit = true)
	public BPAUndoMatScanResponseDTO undoMatScan (BPAUndoMatScanRequestDTO undoMatScanRequest) throws ServerArchipelException,
																										WebServicesException{
		// Undoes a mat scan through the bean, with commit. Exceptions propagate as in the other
		// BPA methods.
		return Main.getBean(BulkPackingAssistantMobileWS.class).undoMatScan(undoMatScanRequest);
	}

	@AbsTransactional(doCommit = true)
	public BPAProcessScanMatForPack2ResponseDTO processScanMatForPack2 (BPAProcessScanMatForPack2RequestDTO bpaProcessScanMatForPack2RequestDTO) throws ServerArchipelException,
																																			  WebServicesException{
		// Pack2 scan processing with commit. Both declared exception types reach the caller
		// unchanged.
		return Main.getBean(BulkPackingAssistantMobileWS.class).processScanMatForPack2(bpaProcessScanMatForPack2RequestDTO);
	}

	@Override
	public ECALoginResponseDTO loginECAUserAndRetrieveData(ECALoginRequestDTO request) throws ServerArchipelException {
		// The ECA login mirrors the PA pattern, keeping a WebServicesException's own code.
		ECALoginResponseDTO response = new ECALoginResponseDTO();
		try {
			ExchangeCartAssistantMobileWS ws4Mobile = Main.getBean(ExchangeCartAssistantMobileWS.class);
			return ws4Mobile.loginECAUserAndRetrieveData(request);
		}catch (WebServicesException webServEx) {
			response.setErrorCode(webServEx.getErrorCode());
		} catch (Exception e) {
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ECAScanContainerResponseDTO scanContainer(ECAScanContainerRequestDTO request) throws ServerArchipelException {
		ECAScanContainerResponseDTO response = new ECAScanContainerResponseDTO();
		try {
			ExchangeCartAssistantMobileWS exchangeCartAssistantMobileWS = Main.getBean(ExchangeCartAssistantMobileWS.class);
			// scanContainer and processCounts catch only Exception. Any bean failure,
			// WebServicesException included, reaches the device as -999 on a fresh DTO, and the
			// declared ServerArchipelException never escapes the call.
			return exchangeCartAssistantMobileWS.scanContainer(request);
		}catch (Exception e){
			response.setErrorCode("-999");
		}
		return response;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ECAProcessCountsResponseDTO processCounts(ECAProcessCountsRequestDTO request) throws ServerArchipelException {
		ECAProcessCountsResponseDTO response = new ECAProcessCountsResponseDTO();
		try {
			ExchangeCartAssistantMobileWS exchangeCartAssistantMobileWS = Main.getBean(ExchangeCartAssistantMobileWS.class);
			// Committed like scanContainer, and the error handling is identical.
			return exchangeCartAssistantMobileWS.processCounts(request);
		}catch (Exception e){
			response.setErrorCode("-999");
		}
		return response;
	}

}
