package obvatia.bl.webservices.rest;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.GDTransaction;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.dispenser.GarmentDispenserForMessageBroker;
import obvatia.bl.garment.dispenser.GarmentDispenserResponse;
import obvatia.bl.garment.dispenser.GarmentDispenserTransaction;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.garment.PDGDTransaction;
import obvatia.dal.garment.PDGarmentDispenser;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.dtos.WorkstationResponseDTO;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.IABSInjectable;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Service;

/**
 * What the message broker of the garment dispensers asks of the server: workstation details, the
 * dispensers of a plant, the transactions to pass to the dispensers (GD status 10 new, 20 exported,
 * 30 answered OK, 40 answered with an error), the dispensers' answers to them, and the dispensers'
 * own transactions (a garment issued to or returned by a wearer), which are processed here.
 */
@Service
public class GarmentDispenserApiProcessing implements IABSInjectable {

	/**
	 * The code of a successful answer. An answer from a dispenser also counts as success when its
	 * code equals this, ignoring case.
	 */
	public static final String OK = "OK";
	/** No unique item has the ID code of the dispenser's transaction. */
	public static final String ERR_UNKNOWN_IDCODE = "ERR_GD_001";
	/** The dispenser's transaction is of a type the server does not process. */
	public static final String ERR_UNKNOWN_TRANSACTIONTYPE = "ERR_GD_002";

	private PDWorkstation pdWorkstation;
	private PDGarmentDispenser pdGarmentDispenser;
	private PDGDTransaction pdGDTransaction;
	private AppServerCache appServerCache;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * The IDs of the workstation with the code, its business unit, plant and plant department.
	 */
	public WorkstationResponseDTO getWorkstationDetailsForRest(String wsCode) throws ServerArchipelException {
		// A null code gives the same error as an unknown one.
		Workstation workstation = wsCode != null ? pdWorkstation.getWorkstationForResource(wsCode) : null;
		if (workstation == null)
			throw new ServerArchipelException("Unknown workstation: " + wsCode);
		WorkstationResponseDTO ret = new WorkstationResponseDTO();
		ret.setWsCode(workstation.getCode());
		ret.setWsID(workstation.getID());
		// Relations that are missing leave their IDs unset in the response.
		if (workstation.getBusinessUnit() != null)
			ret.setBuID(workstation.getBusinessUnit().getID());
		if (workstation.getPlant() != null)
			ret.setPlantID(workstation.getPlant().getID());
		if (workstation.getPlantDepartment() != null)
			ret.setPlantDepID(workstation.getPlantDepartment().getID());
		return ret;
	}

	public List<GarmentDispenserForMessageBroker> getGarmentDispensers(String plantCode) throws ServerArchipelException {
		List<GarmentDispenserForMessageBroker> ret = new ArrayList<>();
		for (GarmentDispenser dispenser : pdGarmentDispenser.getGarmentDispensersForPlant(plantCode)) {
			GarmentDispenserForMessageBroker dto = new GarmentDispenserForMessageBroker();
			dto.setCode(dispenser.getCode());
			dto.setDescription(dispenser.getDescription());
			// The requested plant code is passed on as given, not read from the dispenser.
			dto.setPlantCode(plantCode);
			if (dispenser.getCustomer() != null)
				dto.setCustomerNumber(getCustomerNumber(dispenser.getCustomer().getID()));
			dto.setInterfaceType(dispenser.getInterfaceI());
			dto.setEnhanced(dispenser.isEnhanced());
			ret.add(dto);
		}
		return ret;
	}

	private static long getCustomerNumber(long customerID) throws ServerArchipelException {
		// Looks up the CUSTOMERNUMBER of the CUSTOMER row whose CUSTOMER_ID is the given ID.
		return HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "CUSTOMERNUMBER", Long.valueOf(customerID));
	}

	private long getStatusID(String code) throws ServerArchipelException {
		// Looked up in the GD status group with the server's default locale.
		return appServerCache.getStatusID("GD", code, Locale.getDefault());
	}

	/**
	 * The new transactions of the plant, oldest first; they are exported from now on.
	 */
	public List<GarmentDispenserTransaction> getGarmentDispenserTransactionsToExport(String plantCode) throws ServerArchipelException {
		// Status IDs are resolved once, before the loop.
		long exportedStatusID = getStatusID("20");
		// One timestamp for the whole batch, so every transaction exported in this call has the
		// same export time.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		List<GarmentDispenserTransaction> ret = new ArrayList<>();
		for (GDTransaction gd : pdGDTransaction.getTransactionsForPlant(plantCode, getStatusID("10"))) {
			GarmentDispenserTransaction transaction = new GarmentDispenserTransaction();
			transaction.setTransactionID(gd.getID());
			transaction.setTransactionType(gd.getGdTransactionType());
			transaction.setGarmentDispenserCode(gd.getGarmentDispenserCode());
			// Zero when the transaction has no customer.
			transaction.setCustomerNumber(gd.getCustomer() != null ? gd.getCustomer().getNumber() : 0);
			transaction.setWearerNumber(gd.getWearerNumber());
			transaction.setWearerName(gd.getWearerName());
			transaction.setAdminNr(gd.getAdminNr());
			transaction.setPrimaryID(gd.getPrimaryID());
			transaction.setSecondaryID(gd.getSecondaryID());
			transaction.setProductCode(gd.getProductCode());
			transaction.setSizeCode(gd.getSizeCode());
			transaction.setGradeCode(gd.getGradeCode());
			transaction.setLastIssueDate(gd.getLastIssueDate());
			transaction.setNumberOfWashings(gd.getNumberOfWashings());
			transaction.setCustomerOwned(gd.isCustomerOwned());
			transaction.setPersonalizedItem(gd.isPersonalizedItem());
			transaction.setDummyForPool(gd.isDummyForPool());
			transaction.setCreationDate(gd.getCreationDate());
			// Each transaction is marked exported as it is read, before the list is returned to
			// the caller.
			pdGDTransaction.updateStatus(gd.getID(), exportedStatusID, now, null, null);
			ret.add(transaction);
		}
		return ret;
	}

	/**
	 * The dispensers' answers to exported transactions: OK (or no code) marks the transaction
	 * answered OK, any other code answered with an error; the code and message are kept.
	 */
	public void processDispenserResponses(List<GarmentDispenserResponse> responses) throws ServerArchipelException {
		long okStatusID = getStatusID("30");
		long errorStatusID = getStatusID("40");
		for (GarmentDispenserResponse response : responses) {
			// A null code or "ok" gives status 30 with code OK stored; "ERR_X" gives status 40
			// with ERR_X and its message stored.
			boolean ok = response.getErrorCode() == null || OK.equalsIgnoreCase(response.getErrorCode());
			pdGDTransaction.updateStatus(response.getTransactionID(), ok ? okStatusID : errorStatusID, null,
					response.getErrorCode() != null ? response.getErrorCode() : OK, response.getErrorMessage());
		}
	}

	/**
	 * The dispensers' own transactions for the plant, each processed on its own: the unique item
	 * with the ID code (the secondary one when EXPORTSECONDARYIDCODE is set) is scanned as issued to
	 * (type 1) or returned by (type 2) its wearer. One answer per transaction.
	 */
	public List<GarmentDispenserResponse> processDispenserTransactions(List<GarmentDispenserTransaction> transactions, String plantCode)
			throws ServerArchipelException {
		List<GarmentDispenserResponse> ret = new ArrayList<>();
		// A null list is answered with an empty list.
		if (transactions == null)
			return ret;
		boolean bySecondaryID = false;
		// If the plant or its setting cannot be read, the error is only logged and primary ID
		// codes are used.
		try {
			bySecondaryID = systemSettingsAndModulesMgr.getBooleanSettingValue(new Plant(HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plantCode)),
					"EXPORTSECONDARYIDCODE");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// One ScanProcedures instance, initialized once, serves the whole batch.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		for (GarmentDispenserTransaction transaction : transactions) {
			GarmentDispenserResponse response = new GarmentDispenserResponse();
			response.setTransactionID(transaction.getTransactionID());
			String idCode = bySecondaryID ? transaction.getSecondaryID() : transaction.getPrimaryID();
			// The code actually used goes into the primary ID of the answer, even when it is the
			// secondary one.
			response.setPrimaryID(idCode);
			// Other types get an error answer without a scan, and the rest of the batch goes on.
			if (transaction.getTransactionType() != ScanProcedures.GD_EVENT_ISSUE && transaction.getTransactionType() != ScanProcedures.GD_EVENT_RETURN) {
				response.setErrorCode(ERR_UNKNOWN_TRANSACTIONTYPE);
				response.setErrorMessage("Unknown transaction type " + transaction.getTransactionType());
			} else {
				UniqueItem uniqueItem = scanProcedures.processGarmentDispenserEvent(transaction.getTransactionType(), idCode, bySecondaryID, null,
						transaction.getCreationDate());
				// Null means no unique item has that ID code.
				if (uniqueItem == null) {
					response.setErrorCode(ERR_UNKNOWN_IDCODE);
					response.setErrorMessage("Unknown ID code " + idCode);
				} else {
					response.setErrorCode(OK);
				}
			}
			ret.add(response);
		}
		return ret;
	}
}
