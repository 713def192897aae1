/*
 * Declares the mat shipment list operations a web front end calls: session login and
 * configuration, the lookup of business units and stockrooms, the sending side's work on a list
 * (create, edit, scan carry units onto it, complete, delete) and the receiving side's work (read,
 * receive carry units, close). Each operation takes a request DTO, returns a response DTO and may
 * throw ServerArchipelException. MatShipmentListService has a public method with the same
 * signature for each of the sixteen declared here.
 */
package obvatia.bl.webservices.msl;

import obvatia.dto.msl.reponse.AddShipmentListMatResponseDTO;
import obvatia.dto.msl.reponse.MSLBasicResponseDTO;
import obvatia.dto.msl.reponse.MSLBusinessUnitsAndStockroomsReponseDTO;
import obvatia.dto.msl.reponse.MSLConfigurationResponseDTO;
import obvatia.dto.msl.reponse.MSLLoginResponseDTO;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListReceiveDataResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO;
import obvatia.dto.msl.reponse.ReceiveMatCarryUnitsResponseDTO;
import obvatia.dto.msl.reponse.ReceiveOneByOneScanMatCarryUnitResponseDTO;
import obvatia.dto.msl.reponse.SaveMatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.ScanMatCarryUnitResponseDTO;
import obvatia.dto.msl.reponse.ShipmentListMatResponseDTO;
import obvatia.dto.msl.request.AddShipmentListMatRequestDTO;
import obvatia.dto.msl.request.CloseShipmentListDTO;
import obvatia.dto.msl.request.CompleteShipmentListRequestDTO;
import obvatia.dto.msl.request.DeleteMatShipmentListRequestDTO;
import obvatia.dto.msl.request.MSLConfigurationRequestDTO;
import obvatia.dto.msl.request.MSLLoginRequestDTO;
import obvatia.dto.msl.request.MSLMatForCarryUnitContentRequestDTO;
import obvatia.dto.msl.request.MSLPrintingInfoRequestDTO;
import obvatia.dto.msl.request.MatShipmentListReceiveDataRequestDTO;
import obvatia.dto.msl.request.MatShipmentListRequestDTO;
import obvatia.dto.msl.request.ReceiveMatCarryUnitsRequestDTO;
import obvatia.dto.msl.request.ReceiveOneByOneScanMatCarryUnitRequestDTO;
import obvatia.dto.msl.request.SaveMatShipmentListRequestDTO;
import obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.msl.request.ShipmentListMatRequestDTO;
import obvatia.exceptions.ServerArchipelException;

/**
 * The mat shipment lists as a manager offers them (see MatShipmentListService).
 */
public interface IMatShippmentListMgr {

	/**
	 * In MatShipmentListService, login and saveConfiguration hand request and response to the web
	 * app session service directly, without the callInSession wrapper the list operations use.
	 */
	MSLLoginResponseDTO login(MSLLoginRequestDTO mslLoginRequestDTO) throws ServerArchipelException;

	MSLConfigurationResponseDTO saveConfiguration(MSLConfigurationRequestDTO configurationRequestDTO) throws ServerArchipelException;

	AddShipmentListMatResponseDTO addMatShipmentList(AddShipmentListMatRequestDTO addShipmentListMatDTO) throws ServerArchipelException;

	MatShipmentListResponseDTO getMatShipmentList(MatShipmentListRequestDTO mslRequestDTO) throws ServerArchipelException;

	/**
	 * Takes no request; the answer pairs each business unit's code with its description and each
	 * stockroom's code with its name.
	 */
	MSLBusinessUnitsAndStockroomsReponseDTO loadBusinessUnitsAndStockrooms() throws ServerArchipelException;

	/**
	 * Works as a toggle: a carry unit already on the list comes off it, otherwise it goes on when
	 * it is ready for shipment at the caller's business unit.
	 */
	ScanMatCarryUnitResponseDTO scanMatCarryUnit(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException;

	MslMatCarryUnitContentsResponseDTO loadMatCarryUnitContents(MSLMatForCarryUnitContentRequestDTO mslRequestDTO) throws ServerArchipelException;

	ShipmentListMatResponseDTO getMatShipmentListByID(ShipmentListMatRequestDTO request) throws ServerArchipelException;

	SaveMatShipmentListResponseDTO saveMatShipmentList(SaveMatShipmentListRequestDTO request) throws ServerArchipelException;

	/**
	 * Receives every carry unit of the list not yet received, while receiveScanMatCarryUnit
	 * receives one scanned unit; both answer with the received and total counts.
	 */
	ReceiveMatCarryUnitsResponseDTO receiveAllMatCarryUnits(ReceiveMatCarryUnitsRequestDTO request) throws ServerArchipelException;

	MSLBasicResponseDTO completeMatShipmentList(CompleteShipmentListRequestDTO request) throws ServerArchipelException;

	MSLBasicResponseDTO deleteMatShipmentList(DeleteMatShipmentListRequestDTO request) throws ServerArchipelException;

	ReceiveOneByOneScanMatCarryUnitResponseDTO receiveScanMatCarryUnit(ReceiveOneByOneScanMatCarryUnitRequestDTO request) throws ServerArchipelException;

	MatShipmentListReceiveDataResponseDTO getMatShipmentListReceiveData(MatShipmentListReceiveDataRequestDTO request) throws ServerArchipelException;

	MSLPrintingInfoResponseDTO getPrintingInfo(MSLPrintingInfoRequestDTO request) throws ServerArchipelException;

	/**
	 * Only the receiving business unit can close, and only a completed list.
	 */
	MSLBasicResponseDTO closeShipmentList(CloseShipmentListDTO request) throws ServerArchipelException;
}
