/*
 * Declares every call the server offers the handheld apps, one method per call, grouped by the
 * prefixes of their DTOs (LA, GA, SI, ItemDispense, PA, TLA, BPA, RA, ECA). Each call takes either
 * loose values (app version, user or customer IDs, device codes) or a request DTO, and it answers
 * a typed response DTO; processWebServiceRequest is the generic entry and answers a
 * WebServiceResponse instead. No state is declared here. The LA and GA downloads take the web user
 * and customer IDs as plain numbers on every call, so the client supplies them each time. Methods
 * without a throws clause cannot throw checked exceptions.
 */
package obvatia.bl.webservices;

import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.dto.DTOFirebaseToken;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.bpa.request.BPADeliveryDayRequestDTO;
import obvatia.dto.bpa.request.BPASystemUserRequestDTO;
import obvatia.dto.bpa.response.BPADeliveryDaysResponseDTO;
import obvatia.dto.bpa.response.BPASystemUserResponseDTO;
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
import obvatia.dto.ra.DeliveryPointImagesSynchronizeRequest;
import obvatia.dto.ra.DeliveryPointImagesSynchronizeResponse;
import obvatia.dto.ra.LoadMCUAsExtraUnitResponse;
import obvatia.dto.ra.LoadMatCarryUnitAsExtraUnitRequest;
import obvatia.dto.ra.MobileDeviceDataDTO;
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
import obvatia.dto.tla.response.TLAValidateFinishTruckLoadingResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.List;

/**
 * What the Android assistants (linen, garment, packing, bulk packing, truck load, route and
 * exchange cart assistants, serial item tags and item dispense) call on the server; WebservicesMgr
 * implements it.
 */
public interface IWebservicesMgr {

	/**
	 * Takes no argument at all, so the result depends only on the route controls on the server and
	 * not on any caller data; it is one of the calls that may throw ServerArchipelException.
	 */
	List<DTOFirebaseToken> getTokensFromRouteControls() throws ServerArchipelException;

	/**
	 * Identifies the caller by five loose strings (app version, operation name, mobile user, plant
	 * code, device code) rather than a DTOMobileDeviceInfo; uploadRouteData takes the same five
	 * plus the transactions and answers only a String.
	 */
	MobileDeviceDataDTO downloadAllData(String appVersion, String operationName, String mobileUser, String plantCode, String
				mobileDeviceCode) throws ServerArchipelException;

	String uploadRouteData(String appVersion, String operationName, String mobileUser, String plantCode, String
				mobileDeviceCode, List<TransactionDTO> transactionList) throws ServerArchipelException;

	LoadMCUAsExtraUnitResponse loadMatCarryUnitAsExtraUnit(LoadMatCarryUnitAsExtraUnitRequest
				loadMatCarryUnitAsExtraUnitRequest) throws ServerArchipelException;

	/**
	 * Login by user name and password with the device ID; like most LA calls it declares no
	 * checked exception, so a refused login cannot surface as ServerArchipelException.
	 */
	LAResponseDTO loginWebUserAndRetrieveData(String appVersion, String webUserUsername, String password, String deviceId);

	/**
	 * Only this LA download has the downloadStockRotation flag. The department, PLPD and delivery
	 * downloads need only the customer ID, and the replenishment schedule download needs only the
	 * customer and web user IDs, with no app version.
	 */
	LAResponseDTO downloadUIDataLA(String appVersion, long webUserID, long customerID, boolean downloadStockRotation);

	LAResponseDTO downloadCustomerProductDataLA(String appVersion, long webUserID, long customerID);

	LAResponseDTO downloadCustomerDepartmentDataLA(long customerID);

	LAResponseDTO downloadCustomerPLPDDataLA(long customerID);

	LAResponseDTO downloadReplSchedDataLA(long customerID, long webUserID);

	LAResponseDTO refreshCustomerDataLA(long webUserID);

	/**
	 * Each upload takes the device info as a DTOMobileDeviceInfo plus one list of transactions.
	 * Only the count upload also takes the web user and a confirmOrder flag, and only the scan
	 * upload takes a default workstation code.
	 */
	LAResponseDTO uploadCountTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LACountTransactionDTO>
				countTransactions, long webUser, boolean confirmOrder);

	LAResponseDTO uploadScanTransactions(DTOMobileDeviceInfo mobileDeviceInfo, List<LAScanTransactionDTO> scanTransactions,
				String defaultWorkstationLA);

	LAResponseDTO uploadOccupationLevelsTransactions(DTOMobileDeviceInfo mobileDeviceInfo,
				List<LAOccupancyLevelsTransactionDTO> olTransactions);

	LAResponseDTO uploadProductSeqChangesTransactions(DTOMobileDeviceInfo mobileDeviceInfo,
				List<LAProductSeqChangesTransactionDTO> pscTransactions);

	/**
	 * The one LA call that takes a request DTO and the one that declares ServerArchipelException.
	 */
	LAInternetOrderResponseDTO customerRetrieveInternetOrderDataLA(LAInternetOrderRequestDTO request) throws
				ServerArchipelException;

	LAResponseDTO downloadDeliveryDataLA(long customerID);

	/**
	 * The GA calls follow the LA ones (login, refresh, product and UI downloads), but the scan
	 * upload takes a GAScanRequestDTO together with the default workstation code.
	 */
	GAResponseDTO loginWebUserAndRetrieveDataGA(String appVersion, String webUserUsername, String password, String
				deviceId);

	GAResponseDTO refreshCustomerDataGA(long webUserID);

	GAResponseDTO downloadCustomerProductDataGA(String appVersion, long webUserID, long customerID);

	GAResponseDTO downloadUIDataGA(String appVersion, long webUserID, long customerID);

	GAResponseDTO uploadScanTransactionsGA(GAScanRequestDTO request, String defaultWorkstationGA);

	GAResponseDTO downloadLockerDataGA(String appVersion, long webUserID, long customerID);

	/**
	 * The SI calls identify the device by deviceUID. retrieveClientItemSI looks an item up by its
	 * ID code and also gets the web user ID and a version number; neither call declares a checked
	 * exception.
	 */
	SIWebUserDTO loginWebUserSI(String appVersion, String webUserLoginName, String webUserPassword, String deviceUID);

	SIClientItemDTO retrieveClientItemSI(String idCode, long webUserID, String versionNumber, String deviceUID);

	ItemDispenseWebUserDTO synchronizeDataItemDispense(ItemDispenseSyncronizeRequestDTO itemDispenseDownloadDTO);

	/**
	 * The only call answered by a WebServiceResponse rather than a typed DTO; the function, the
	 * result data and the error code travel as strings in that response.
	 */
	WebServiceResponse processWebServiceRequest(WebServiceRequest webServiceRequest) throws ServerArchipelException;

	/**
	 * Answers only yes or no: no user is returned and no exception is declared, so a caller cannot
	 * tell why a check failed.
	 */
	boolean checkCredentialsForAuthentication(String userName, String password);

	/**
	 * Every PA call takes the device info first. Several take and return the same DTO class
	 * (PAPackingNoteDTO, PAUpdatePNLDeliveredQtyDTO, PAContainerTrackingDTO, PADeliveryDaysDTO,
	 * PARouteControlListDTO, PAProcessPNDTO), so one object shape serves as both request and
	 * answer.
	 */
	PALoginResponseDTO loginPAUserAndRetrieveData(DTOMobileDeviceInfo mobileDeviceInfo);

	PAPackingNScanResponseDTO scanPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNScanRequestDTO
				packingNScanRequestDTO);

	PAPackingDepartmentListDTO validatePackingDeptWSCodes(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingDepartmentListDTO
				packingDepartmentListDTO);

	PAContainerTrackingDTO scanContainerTracking(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO
				paContainerTrackingRequest);

	PAPackingNoteDTO getPackingNoteInfo(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO packingNoteDTO);

	PAUpdatePNLDeliveredQtyDTO updatePNLDeliveredQty(DTOMobileDeviceInfo mobileDeviceInfo, PAUpdatePNLDeliveredQtyDTO
				updatePnlDeliveredQtyDTO);

	PAUniqueItemPoolValidationAndProcessingDTO validateAndProcessUniqueItemPool(DTOMobileDeviceInfo
				mobileDeviceInfo,PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool);

	PAPackingNoteDTO updatePackingNoteParkedBy(DTOMobileDeviceInfo mobileDeviceInfo, PAPackingNoteDTO pn);

	PANumberOfContainersDTO getNumberOfContainersForPackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAContainerTrackingDTO
				paContainerTrackingRequest);

	PAProcessPNDTO completePackingNote(DTOMobileDeviceInfo mobileDeviceInfo, PAProcessPNDTO paProcessPNDTO);

	PADeliveryDaysDTO getDeliveryDays(DTOMobileDeviceInfo mobileDeviceInfo, PADeliveryDaysDTO paDeliveryDaysRequest);

	PARouteControlListDTO getRouteControlList(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlListDTO
				paRouteControlListRequest);

	/**
	 * Takes the selected route control and the system user as DTOs, not as IDs.
	 */
	PAPackingNoteDTO getNextPackingNoteAutomatically(DTOMobileDeviceInfo mobileDeviceInfo, PARouteControlDTO
				selectedRouteControl, PASystemUserDTO systemUser);

	/**
	 * The only PA call that declares ServerArchipelException.
	 */
	PAFullyShortUniqueItemDTO fullyShortUniqueItem(DTOMobileDeviceInfo mobileDeviceInfo, PAFullyShortUniqueItemDTO
				paFullyShortUniqueItemDTO) throws ServerArchipelException;

	/**
	 * The TLA calls pair a request DTO with a response DTO. The first four declare no checked
	 * exception; from scanIDCodeForTruckLoading onward every one declares ServerArchipelException.
	 */
	TLALoginResponseDTO loginTLAUserAndRetrieveData(TLALoginRequestDTO tlaLoginRequestDTO);

	TLAIdentifyRouteResponseDTO scanIdentifyRoute(TLAIdentifyRouteRequestDTO tlaIdentifyRouteRequestDTO);

	TLARouteInfoResponseDTO getRouteInfo(TLARouteInfoRequestDTO tlaRouteInfoRequestDTO);

	TLATruckLoadingInfoResponseDTO getTruckLoadingInfo(TLATruckLoadingInfoRequestDTO tlaTruckLoadingInfoRequestDTO);

	TLAScanIDResponseDTO scanIDCodeForTruckLoading(TLAScanIDRequestDTO tlaScanIDRequestDTO) throws ServerArchipelException;

	TLAProcessScanResponseDTO processIDCodeForTruckLoading(TLAProcessScanRequestDTO processScanRequestDTO) throws
				ServerArchipelException;

	TLAMergeContainersResponseDTO mergeContainers(TLAMergeContainersRequestDTO mergeContainersRequestDTO) throws
				ServerArchipelException;

	TLAStopDetailsResponseDTO getStopDetails(TLAStopDetailsRequestDTO tlaStopDetailsRequestDTO) throws
				ServerArchipelException;

	TLAFinishTruckLoadingResponseDTO finishTruckLoading(TLAFinishTruckLoadingRequestDTO finishTruckLoadingRequestDTO) throws
				ServerArchipelException;

	TLATruckIdentificationResponseDTO scanTruckIdentificationBarcode(TLATruckIdentificationRequestDTO
				tlaTruckIdentificationRequestDTO) throws ServerArchipelException;

	TLAMarkReadyForTransferResponseDTO markReadyForTransfer(TLAMarkReadyForTransferRequestDTO
				tlaMarkReadyForTransferRequestDTO) throws ServerArchipelException;

	TLAValidateFinishTruckLoadingResponseDTO validateFinishTruckLoading(TLAValidateFinishTruckLoadingRequestDTO
				tlaValidateFinishTruckLoadingRequestDTO) throws ServerArchipelException;

	/**
	 * The BPA calls declare both ServerArchipelException and WebServicesException. This
	 * getDeliveryDays overloads the PA one by its parameter type, so a call with a
	 * BPADeliveryDayRequestDTO resolves here. BulkPackingAssistantMobileWS has many more BPA
	 * operations than the three declared in this interface.
	 */
	BPASystemUserResponseDTO loginBPAUserAndRetrieveData(BPASystemUserRequestDTO bpaSystemUserRequestDTO) throws
				ServerArchipelException, WebServicesException;

	BPADeliveryDaysResponseDTO getDeliveryDays(BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws
				ServerArchipelException, WebServicesException;

	BPADeliveryDaysResponseDTO getDeliveryDaysForStepPacking (BPADeliveryDayRequestDTO deliveryDayRequestDTO) throws
				ServerArchipelException, WebServicesException;

	DeliveryPointImagesSynchronizeResponse synchronizeDeliveryPointImages(DeliveryPointImagesSynchronizeRequest
				deliveryPointImagesSynchronizeRequest) throws ServerArchipelException;

	/**
	 * The ECA calls each take a request DTO, answer a response DTO and declare
	 * ServerArchipelException.
	 */
	ECALoginResponseDTO loginECAUserAndRetrieveData(ECALoginRequestDTO request) throws ServerArchipelException;

	ECAScanContainerResponseDTO scanContainer(ECAScanContainerRequestDTO request) throws ServerArchipelException;

	ECAProcessCountsResponseDTO processCounts(ECAProcessCountsRequestDTO request) throws ServerArchipelException;
}
