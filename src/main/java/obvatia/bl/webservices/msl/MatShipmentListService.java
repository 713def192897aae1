/*
 * Runs the mat shipment list workflow behind the web app on top of pdMatShipmentList, which holds
 * the lists and their links to carry units. Except for login, saveConfiguration and
 * loadBusinessUnitsAndStockrooms, each public method passes its request and a lambda to
 * webAppSessionService.callInSession and returns what that gives back. Sender-side calls load the
 * list through loadSentList, which throws unless the session's business unit sends it, then
 * require status OPEN. Receiver-side calls load it through loadList and check it with
 * getReceiveError. A list moves OPEN, then COMPLETED, then CLOSED, while its carry units move from
 * ready for shipment to on the list, shipped and received. Broken state rules come back as error
 * codes on the response; a missing destination, a foreign list or an unknown list ID throws.
 */
package obvatia.bl.webservices.msl;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.webservices.pal.MatCarryUnit;
import obvatia.bl.webservices.rest.WebAppSessionService;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.garment.PDStockRoom;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.webapps.PDMatCarryUnit;
import obvatia.dal.webapps.PDMatShipmentList;
import obvatia.dto.msl.reponse.AddShipmentListMatResponseDTO;
import obvatia.dto.msl.reponse.MSLBasicResponseDTO;
import obvatia.dto.msl.reponse.MSLBusinessUnitsAndStockroomsReponseDTO;
import obvatia.dto.msl.reponse.MSLConfigurationResponseDTO;
import obvatia.dto.msl.reponse.MSLLoginResponseDTO;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListDTO;
import obvatia.dto.msl.reponse.MatShipmentListReceiveDataResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO;
import obvatia.dto.msl.reponse.MslMatCarryUnitDTO;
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
import obvatia.dto.rest.RestCodeDescriptionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.time.LocalDate;

import org.springframework.stereotype.Service;

/**
 * Mat shipment lists: a business unit puts the mat carry units that are ready for shipment on an open
 * list, completes (ships) it, and the receiving business unit (or the one servicing the receiving
 * stockroom) receives the carry units, one by one or all at once, and closes the list. What the
 * list's state does not allow comes back as an error code on the answer (ERR_MSL_...).
 */
@Service
public class MatShipmentListService extends GenericService {

	/**
	 * Set on the response as its error code, never thrown; the client reads them to tell the user
	 * why nothing changed.
	 */
	public static final String ERR_UNKNOWN_CARRY_UNIT = "ERR_MSL_001";
	public static final String ERR_CARRY_UNIT_NOT_READY = "ERR_MSL_002";
	public static final String ERR_LIST_NOT_OPEN = "ERR_MSL_003";
	public static final String ERR_CARRY_UNIT_NOT_ON_LIST = "ERR_MSL_004";
	public static final String ERR_CARRY_UNIT_RECEIVED = "ERR_MSL_005";
	public static final String ERR_LIST_EMPTY = "ERR_MSL_006";
	/**
	 * This code and ERR_NOT_RECEIVER are returned only by getReceiveError, so only the receiving
	 * calls produce them.
	 */
	public static final String ERR_LIST_NOT_COMPLETED = "ERR_MSL_007";
	public static final String ERR_NOT_RECEIVER = "ERR_MSL_008";

	/**
	 * Returned to the client as the report file name, and matched case-insensitively against the
	 * workstation's form print configurations to find the printer.
	 */
	private static final String REPORT_MAT_SHIPMENT_LIST = "MatShipmentList.rpt";

	/**
	 * login and saveConfiguration are delegated to it, and every other operation runs its body
	 * through its callInSession.
	 */
	private WebAppSessionService webAppSessionService;
	private PDMatShipmentList pdMatShipmentList;
	private PDMatCarryUnit pdMatCarryUnit;
	private PDBusinessUnit pdBusinessUnit;
	private PDStockRoom pdStockRoom;
	private PDWorkstation pdWorkstation;

	public MSLLoginResponseDTO login(MSLLoginRequestDTO request) throws ServerArchipelException {
		MSLLoginResponseDTO response = new MSLLoginResponseDTO();
		webAppSessionService.login(request, response);
		return response;
	}

	public MSLConfigurationResponseDTO saveConfiguration(MSLConfigurationRequestDTO request) throws ServerArchipelException {
		MSLConfigurationResponseDTO response = new MSLConfigurationResponseDTO();
		webAppSessionService.saveConfiguration(request, response);
		return response;
	}

	/**
	 * Uses an empty SelectionCriteria for both collections; business units contribute their
	 * description and stockrooms their name as the DTO's description.
	 */
	public MSLBusinessUnitsAndStockroomsReponseDTO loadBusinessUnitsAndStockrooms() throws ServerArchipelException {
		MSLBusinessUnitsAndStockroomsReponseDTO response = new MSLBusinessUnitsAndStockroomsReponseDTO();
		for (BusinessUnit businessUnit : pdBusinessUnit.getCollection(new SelectionCriteria())) {
			response.getBusinessUnits().add(new RestCodeDescriptionDTO(businessUnit.getID(), businessUnit.getCode(), businessUnit.getDescription()));
		}
		for (StockRoom stockRoom : pdStockRoom.getCollection(new SelectionCriteria())) {
			response.getStockrooms().add(new RestCodeDescriptionDTO(stockRoom.getID(), stockRoom.getCode(), stockRoom.getName()));
		}
		return response;
	}

	public AddShipmentListMatResponseDTO addMatShipmentList(AddShipmentListMatRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MatShipmentList matShipmentList = new MatShipmentList();
			// The sending business unit comes from the request; every later sender-side call goes
			// through loadSentList, which requires it to equal the session's business unit.
			matShipmentList.setFromBusinessUnit(new BusinessUnit(request.getBusinessUnitID()));
			matShipmentList.setStatus(MatShipmentList.STATUS_OPEN);
			// Must come after setFromBusinessUnit, because setDetails compares the destination
			// with the sender and would fail on a null sender.
			setDetails(matShipmentList, request.getToBusinessUnitID(), request.getToStockRoomID(), request.getShipmentDate(), request.getRemark());
			pdMatShipmentList.create(matShipmentList);
			AddShipmentListMatResponseDTO response = new AddShipmentListMatResponseDTO();
			// ID and list number are read from the list object after create, so the client gets
			// them with the answer.
			response.setMatShipmentListID(matShipmentList.getID());
			response.setListNumber(matShipmentList.getListNumber());
			return response;
		});
	}

	public MatShipmentListResponseDTO getMatShipmentList(MatShipmentListRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MatShipmentListResponseDTO response = new MatShipmentListResponseDTO();
			// The filters are passed to the persistence layer as they come; no check on the
			// business unit or the dates happens here.
			response.setMatShipmentLists(pdMatShipmentList.getMatShipmentLists(request.getBusinessUnitID(), request.isIncoming(), request.getStatus(),
					request.getFromDate(), request.getToDate()));
			return response;
		});
	}

	public ShipmentListMatResponseDTO getMatShipmentListByID(ShipmentListMatRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ShipmentListMatResponseDTO response = new ShipmentListMatResponseDTO();
			// getMatShipmentListDTO throws when the list does not exist, so the carry units are
			// only fetched for an existing list.
			response.setMatShipmentList(getMatShipmentListDTO(request.getMatShipmentListID()));
			response.setCarryUnits(pdMatShipmentList.getCarryUnits(request.getMatShipmentListID()));
			return response;
		});
	}

	public SaveMatShipmentListResponseDTO saveMatShipmentList(SaveMatShipmentListRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			SaveMatShipmentListResponseDTO response = new SaveMatShipmentListResponseDTO();
			// Throws for a list another business unit sends; a list that is not open only yields
			// ERR_LIST_NOT_OPEN.
			MatShipmentList matShipmentList = loadSentList(request.getMatShipmentListID());
			if (matShipmentList.getStatus() != MatShipmentList.STATUS_OPEN) {
				response.setErrorCode(ERR_LIST_NOT_OPEN);
				return response;
			}
			// Runs the same destination checks as creation, so an edit can also throw for a
			// missing destination or sending to itself.
			setDetails(matShipmentList, request.getToBusinessUnitID(), request.getToStockRoomID(), request.getShipmentDate(), request.getRemark());
			pdMatShipmentList.store(matShipmentList);
			response.setMatShipmentListID(matShipmentList.getID());
			return response;
		});
	}

	/**
	 * A carry unit ready for shipment goes on the open list; one on the list comes off it and is
	 * ready for shipment again.
	 */
	public ScanMatCarryUnitResponseDTO scanMatCarryUnit(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ScanMatCarryUnitResponseDTO response = new ScanMatCarryUnitResponseDTO();
			MatShipmentList matShipmentList = loadSentList(request.getMatShipmentListID());
			if (matShipmentList.getStatus() != MatShipmentList.STATUS_OPEN) {
				response.setErrorCode(ERR_LIST_NOT_OPEN);
				return response;
			}
			// An empty ID code skips the lookup and ends in the same ERR_UNKNOWN_CARRY_UNIT as a
			// code that matches no carry unit.
			MatCarryUnit matCarryUnit = ABSStringUtils.isEmpty(request.getIdCode()) ? null : pdMatCarryUnit.getMatCarryUnitByIDCode(request.getIdCode());
			if (matCarryUnit == null) {
				response.setErrorCode(ERR_UNKNOWN_CARRY_UNIT);
				return response;
			}
			// Being on the list is checked first, so scanning a unit already on it always takes it
			// off, whatever its status. Otherwise the unit must be ready for shipment and belong
			// to the request's business unit: a ready unit of business unit 7 scanned with
			// business unit 7 is added and marked on the list, while the same scan from business
			// unit 8 gets ERR_CARRY_UNIT_NOT_READY.
			if (pdMatShipmentList.isOnList(matShipmentList.getID(), matCarryUnit.getID(), false)) {
				pdMatShipmentList.removeCarryUnit(matShipmentList.getID(), matCarryUnit.getID());
				matCarryUnit.setStatus(MatCarryUnit.STATUS_READY_FOR_SHIPMENT);
			} else if (matCarryUnit.getStatus() == MatCarryUnit.STATUS_READY_FOR_SHIPMENT && matCarryUnit.getBusinessUnit() != null
					&& matCarryUnit.getBusinessUnit().getID() == request.getBusinessUnitID()) {
				pdMatShipmentList.addCarryUnit(matShipmentList.getID(), matCarryUnit.getID());
				matCarryUnit.setStatus(MatCarryUnit.STATUS_ON_SHIPMENT_LIST);
				response.setAdded(true);
			} else {
				// Covers a unit with another status (for instance on another list or shipped), one
				// without a business unit and one of another business unit.
				response.setErrorCode(ERR_CARRY_UNIT_NOT_READY);
				return response;
			}
			// Each error path returns before this, so the carry unit's stored status only changes
			// together with its link to the list.
			pdMatCarryUnit.storeInfo(matCarryUnit);
			response.setMatCarryUnitID(matCarryUnit.getID());
			response.setIdCode(matCarryUnit.getIdCode());
			response.setNumberOfMats(matCarryUnit.getNumberOfMats());
			// Counted after the add or removal, so the number already includes this scan.
			response.setNumberOfCarryUnits(pdMatShipmentList.countCarryUnits(matShipmentList.getID()));
			return response;
		});
	}

	public MslMatCarryUnitContentsResponseDTO loadMatCarryUnitContents(MSLMatForCarryUnitContentRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MslMatCarryUnitContentsResponseDTO response = new MslMatCarryUnitContentsResponseDTO();
			// The requested carry unit ID is echoed so the client can match the mats to the unit
			// it asked about.
			response.setMatCarryUnitID(request.getMatCarryUnitID());
			response.setMats(pdMatCarryUnit.getMats(request.getMatCarryUnitID()));
			return response;
		});
	}

	/**
	 * The open list with carry units is shipped: completed, its carry units shipped.
	 */
	public MSLBasicResponseDTO completeMatShipmentList(CompleteShipmentListRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MSLBasicResponseDTO response = new MSLBasicResponseDTO();
			MatShipmentList matShipmentList = loadSentList(request.getMatShipmentListID());
			// Checked in order: not open gives ERR_LIST_NOT_OPEN; an open list with no carry units
			// gives ERR_LIST_EMPTY; an open list with, say, three units is completed and its three
			// units are marked shipped.
			if (matShipmentList.getStatus() != MatShipmentList.STATUS_OPEN) {
				response.setErrorCode(ERR_LIST_NOT_OPEN);
			} else if (pdMatShipmentList.countCarryUnits(matShipmentList.getID()) == 0) {
				response.setErrorCode(ERR_LIST_EMPTY);
			} else {
				matShipmentList.setStatus(MatShipmentList.STATUS_COMPLETED);
				// A shipment date already set on the list is kept; only a missing one becomes
				// today's date.
				if (matShipmentList.getShipmentDate() == null) {
					matShipmentList.setShipmentDate(Date.valueOf(LocalDate.now()));
				}
				// The list is stored as completed before its carry units are marked shipped.
				pdMatShipmentList.store(matShipmentList);
				pdMatShipmentList.setCarryUnitsStatus(matShipmentList.getID(), MatCarryUnit.STATUS_SHIPPED);
			}
			return response;
		});
	}

	/**
	 * Removes the open list; its carry units are ready for shipment again.
	 */
	public MSLBasicResponseDTO deleteMatShipmentList(DeleteMatShipmentListRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MSLBasicResponseDTO response = new MSLBasicResponseDTO();
			MatShipmentList matShipmentList = loadSentList(request.getMatShipmentListID());
			// Only an open list can be deleted, so shipped carry units never go back to ready for
			// shipment this way.
			if (matShipmentList.getStatus() != MatShipmentList.STATUS_OPEN) {
				response.setErrorCode(ERR_LIST_NOT_OPEN);
				return response;
			}
			// The carry units are reset by list ID first, then the links to them are removed and
			// the list itself last.
			pdMatShipmentList.setCarryUnitsStatus(matShipmentList.getID(), MatCarryUnit.STATUS_READY_FOR_SHIPMENT);
			pdMatShipmentList.removeAllCarryUnits(matShipmentList.getID());
			pdMatShipmentList.remove(matShipmentList.getID());
			return response;
		});
	}

	public ReceiveMatCarryUnitsResponseDTO receiveAllMatCarryUnits(ReceiveMatCarryUnitsRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ReceiveMatCarryUnitsResponseDTO response = new ReceiveMatCarryUnitsResponseDTO();
			// Loaded without the sender check: the receiving business unit is not the sender, and
			// getReceiveError checks its right to receive instead.
			MatShipmentList matShipmentList = loadList(request.getMatShipmentListID());
			String errorCode = getReceiveError(matShipmentList, request.getBusinessUnitID());
			if (errorCode != null) {
				response.setErrorCode(errorCode);
				return response;
			}
			// Units received earlier are skipped: with five units of which two were received one
			// by one, three receive calls follow and the answer reports five received out of five.
			for (MslMatCarryUnitDTO carryUnit : pdMatShipmentList.getCarryUnits(matShipmentList.getID())) {
				if (!carryUnit.isReceived()) {
					pdMatShipmentList.receive(matShipmentList.getID(), carryUnit.getMatCarryUnitID(), request.getBusinessUnitID(), MatCarryUnit.STATUS_RECEIVED);
				}
			}
			response.setNumberReceived(pdMatShipmentList.countReceived(matShipmentList.getID()));
			response.setNumberOfCarryUnits(pdMatShipmentList.countCarryUnits(matShipmentList.getID()));
			return response;
		});
	}

	public ReceiveOneByOneScanMatCarryUnitResponseDTO receiveScanMatCarryUnit(ReceiveOneByOneScanMatCarryUnitRequestDTO request)
			throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ReceiveOneByOneScanMatCarryUnitResponseDTO response = new ReceiveOneByOneScanMatCarryUnitResponseDTO();
			MatShipmentList matShipmentList = loadList(request.getMatShipmentListID());
			String errorCode = getReceiveError(matShipmentList, request.getBusinessUnitID());
			// The lookup runs even when the list check already failed; that error still wins in
			// the chain below.
			MatCarryUnit matCarryUnit = ABSStringUtils.isEmpty(request.getIdCode()) ? null : pdMatCarryUnit.getMatCarryUnitByIDCode(request.getIdCode());
			// Each branch runs only while no error is set, so receive is only tried for a known
			// unit on a receivable list. A false result from receive is taken as already received:
			// scanning the same unit twice gives ERR_CARRY_UNIT_RECEIVED the second time.
			if (errorCode == null && matCarryUnit == null) {
				errorCode = ERR_UNKNOWN_CARRY_UNIT;
			} else if (errorCode == null && !pdMatShipmentList.isOnList(matShipmentList.getID(), matCarryUnit.getID(), false)) {
				errorCode = ERR_CARRY_UNIT_NOT_ON_LIST;
			} else if (errorCode == null
					&& !pdMatShipmentList.receive(matShipmentList.getID(), matCarryUnit.getID(), request.getBusinessUnitID(), MatCarryUnit.STATUS_RECEIVED)) {
				errorCode = ERR_CARRY_UNIT_RECEIVED;
			}
			if (errorCode != null) {
				response.setErrorCode(errorCode);
				return response;
			}
			// matCarryUnit cannot be null here, since a null unit would have set an error code and
			// returned above.
			response.setMatCarryUnitID(matCarryUnit.getID());
			response.setIdCode(matCarryUnit.getIdCode());
			response.setNumberReceived(pdMatShipmentList.countReceived(matShipmentList.getID()));
			response.setNumberOfCarryUnits(pdMatShipmentList.countCarryUnits(matShipmentList.getID()));
			return response;
		});
	}

	public MatShipmentListReceiveDataResponseDTO getMatShipmentListReceiveData(MatShipmentListReceiveDataRequestDTO request)
			throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MatShipmentListReceiveDataResponseDTO response = new MatShipmentListReceiveDataResponseDTO();
			response.setMatShipmentList(getMatShipmentListDTO(request.getMatShipmentListID()));
			response.setCarryUnits(pdMatShipmentList.getCarryUnits(request.getMatShipmentListID()));
			return response;
		});
	}

	/**
	 * The local print server of the workstation and the printer its print configuration names for
	 * the mat shipment list.
	 */
	public MSLPrintingInfoResponseDTO getPrintingInfo(MSLPrintingInfoRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			// Without a workstation there is nothing to look printers up on, so this throws
			// instead of setting an error code.
			if (request.getWorkstationID() <= 0) {
				throw new ServerArchipelException("The mat shipment list app has no workstation.");
			}
			Workstation workstation = new Workstation(request.getWorkstationID());
			pdWorkstation.load(workstation);
			MSLPrintingInfoResponseDTO response = new MSLPrintingInfoResponseDTO();
			// The business unit code comes from the session, not from the request.
			response.setBusinessUnitCode(getSession().getCurrentBusinessUnit().getCode());
			response.setWorkstationCode(workstation.getCode());
			response.setReportFileName(REPORT_MAT_SHIPMENT_LIST);
			// Without a local print server the print server code, host name, port and protocol
			// stay unset on the response.
			LocalPrintServer localPrintServer = workstation.getLocalPrintServer();
			if (localPrintServer != null) {
				response.setLocalPrintServerCode(localPrintServer.getCode());
				response.setHostName(localPrintServer.getHostname());
				response.setPortNumber(localPrintServer.getWebsrvPort());
				response.setProtocol(localPrintServer.getProtocol());
			}
			if (workstation.getFormPrintConfigurations() != null) {
				// The loop does not stop at a match, so when several configurations name the
				// report the last one wins. Its printer is the local printer's name when there is
				// one, else the printer's name, else null.
				for (FormPrintConfiguration configuration : workstation.getFormPrintConfigurations()) {
					if (configuration.getPredefinedReportSettings() != null
							&& REPORT_MAT_SHIPMENT_LIST.equalsIgnoreCase(configuration.getPredefinedReportSettings().getRptFileName())) {
						response.setPrinterName(configuration.getLocalPrinter() != null ? configuration.getLocalPrinter().getPrinterName()
								: configuration.getPrinter() != null ? configuration.getPrinter().getName() : null);
						response.setNumberOfCopies(configuration.getNumberOfCopies());
					}
				}
			}
			return response;
		});
	}

	/**
	 * The receiving side closes the completed list.
	 */
	public MSLBasicResponseDTO closeShipmentList(CloseShipmentListDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MSLBasicResponseDTO response = new MSLBasicResponseDTO();
			// Closing uses the same receiver checks as receiving, and does not check how many
			// carry units were received.
			MatShipmentList matShipmentList = loadList(request.getMatShipmentListID());
			String errorCode = getReceiveError(matShipmentList, request.getBusinessUnitID());
			if (errorCode != null) {
				response.setErrorCode(errorCode);
				return response;
			}
			matShipmentList.setStatus(MatShipmentList.STATUS_CLOSED);
			pdMatShipmentList.store(matShipmentList);
			return response;
		});
	}

	/**
	 * Sets the destination (a business unit, a stockroom or both), shipment date and remark.
	 */
	private static void setDetails(MatShipmentList matShipmentList, long toBusinessUnitID, long toStockRoomID, Date shipmentDate, String remark)
			throws ServerArchipelException {
		// At least one destination is needed: business unit 0 and stockroom 0 throws.
		if (toBusinessUnitID <= 0 && toStockRoomID <= 0) {
			throw new ServerArchipelException("A mat shipment list needs a business unit or stockroom to go to.");
		}
		// Sending to itself is only refused without a stockroom: from business unit 5 to business
		// unit 5 with stockroom 0 throws, while business unit 5 with stockroom 9 is accepted.
		if (toStockRoomID <= 0 && toBusinessUnitID == matShipmentList.getFromBusinessUnit().getID()) {
			throw new ServerArchipelException("A mat shipment list cannot go to the business unit that sends it.");
		}
		// An ID of zero or less leaves that destination null, which getReceiveError relies on to
		// pick the business unit or the stockroom check.
		matShipmentList.setToBusinessUnit(toBusinessUnitID > 0 ? new BusinessUnit(toBusinessUnitID) : null);
		matShipmentList.setToStockRoom(toStockRoomID > 0 ? new StockRoom(toStockRoomID) : null);
		// A null shipment date is stored as given; completeMatShipmentList fills in today's date
		// then.
		matShipmentList.setShipmentDate(shipmentDate);
		matShipmentList.setRemark(remark);
	}

	/**
	 * Why the business unit cannot receive on the list (it is not completed, or not for the business
	 * unit or a stockroom it services), null when it can.
	 */
	private String getReceiveError(MatShipmentList matShipmentList, long businessUnitID) throws ServerArchipelException {
		if (matShipmentList.getStatus() != MatShipmentList.STATUS_COMPLETED) {
			return ERR_LIST_NOT_COMPLETED;
		}
		// A business unit destination takes precedence: the stockroom servicing check only runs
		// when the list has no business unit to go to.
		boolean receiver = matShipmentList.getToBusinessUnit() != null ? matShipmentList.getToBusinessUnit().getID() == businessUnitID
				: pdStockRoom.isBUServicingStockroom(matShipmentList.getToStockRoom().getID(), businessUnitID);
		return receiver ? null : ERR_NOT_RECEIVER;
	}

	private MatShipmentList loadList(long matShipmentListID) throws ServerArchipelException {
		MatShipmentList matShipmentList = new MatShipmentList(matShipmentListID);
		// loadInfo fills the list's fields, including its sender and destinations, from the ID set
		// in the constructor.
		pdMatShipmentList.loadInfo(matShipmentList);
		return matShipmentList;
	}

	/**
	 * The list, when the session's business unit sends it.
	 */
	private MatShipmentList loadSentList(long matShipmentListID) throws ServerArchipelException {
		MatShipmentList matShipmentList = loadList(matShipmentListID);
		// Compared by ID with the session's current business unit; the message names the list by
		// its number, not its ID.
		if (matShipmentList.getFromBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID()) {
			throw new ServerArchipelException("Mat shipment list " + matShipmentList.getListNumber() + " is sent by another business unit.");
		}
		return matShipmentList;
	}

	private MatShipmentListDTO getMatShipmentListDTO(long matShipmentListID) throws ServerArchipelException {
		// A null answer means no list with this ID, which becomes an exception rather than an
		// empty response.
		MatShipmentListDTO matShipmentList = pdMatShipmentList.getMatShipmentListDTO(matShipmentListID);
		if (matShipmentList == null) {
			throw new ServerArchipelException("Mat shipment list " + matShipmentListID + " does not exist.");
		}
		return matShipmentList;
	}
}
