/*
 * Session-checked endpoints for residential items: every call except login and saveConfiguration
 * runs its work as a lambda inside webAppSessionService.callInSession. Each endpoint that writes
 * to an item first calls checkResidentialItem, which resolves the item's residential customer or
 * throws before anything is written. Repairs travel as ResidentialRepair objects that
 * pdResidentialRepair loads, stores or creates, while flags are read in the session language and
 * changed through pdUniqueItemFlag. Repairs registered at the scan station only become chargeable
 * once updateRepairForRCM has priced and approved them, and an approved repair can no longer be
 * changed by createResidentialRepairs.
 */
package obvatia.bl.webservices.rere;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.ReportParamCreator;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.RepairType;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.webservices.rest.WebAppSessionService;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemFlag;
import obvatia.dal.webapps.PDResidentialRepair;
import obvatia.dto.rere.reponse.REREBasicResponseDTO;
import obvatia.dto.rere.reponse.REREConfigurationResponseDTO;
import obvatia.dto.rere.reponse.REREFlagDTO;
import obvatia.dto.rere.reponse.REREGetAllFlagsResponseDTO;
import obvatia.dto.rere.reponse.REREGetAllRepairTypesResponseDTO;
import obvatia.dto.rere.reponse.REREGetCustomersForRCMResponseDTO;
import obvatia.dto.rere.reponse.REREGetResidentialChargesMonitorRepairsResponseDTO;
import obvatia.dto.rere.reponse.RERELoginResponseDTO;
import obvatia.dto.rere.reponse.REREProcessResidentialScanResponseDTO;
import obvatia.dto.rere.reponse.REREResidentialRepairDTO;
import obvatia.dto.rere.reponse.REREScanIDResponseDTO;
import obvatia.dto.rere.request.REREBasicRequestDTO;
import obvatia.dto.rere.request.REREConfigurationRequestDTO;
import obvatia.dto.rere.request.RERECreateResidentialRepairsRequestDTO;
import obvatia.dto.rere.request.REREGetAllFlagsRequestDTO;
import obvatia.dto.rere.request.REREGetAllRepairTypesRequestDTO;
import obvatia.dto.rere.request.REREGetResidentialChargesMonitorRepairsRequestDTO;
import obvatia.dto.rere.request.RERELoginRequestDTO;
import obvatia.dto.rere.request.REREPrintResidentialItemLabelRequestDTO;
import obvatia.dto.rere.request.REREProcessResidentialScanRequestDTO;
import obvatia.dto.rere.request.REREScanIDRequestDTO;
import obvatia.dto.rere.request.REREUpdateFlagsRequestDTO;
import obvatia.dto.rere.request.REREUpdateRepairForRCMRequestDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.stereotype.Service;

/**
 * Repair registration of residential items (unique items of customers with residential settings):
 * the item is scanned, its flags shown and confirmed, its repairs registered and completed, and its
 * label printed. The residential charges monitor prices the completed repairs and approves them for
 * charging.
 */
@Service
public class RepairRegistrationService extends GenericService {

	/**
	 * Only scanResidentialID uses this code, and it is returned inside a normal response rather
	 * than thrown.
	 */
	public static final String ERR_UNKNOWN_RESIDENTIAL_ITEM = "ERR_RERE_001";

	/**
	 * The same name builds the report engine and is matched, ignoring case, against the
	 * workstation's form print configurations.
	 */
	private static final String REPORT_RESIDENTIAL_ITEM_LABEL = "ResidentialItemLabel.rpt";

	private WebAppSessionService webAppSessionService;
	private PDResidentialRepair pdResidentialRepair;
	private PDUniqueItem pdUniqueItem;
	private PDUniqueItemFlag pdUniqueItemFlag;
	private PDWorkstation pdWorkstation;

	/**
	 * Like saveConfiguration, this is not wrapped in callInSession; the session service fills the
	 * response object in place.
	 */
	public RERELoginResponseDTO login(RERELoginRequestDTO request) throws ServerArchipelException {
		RERELoginResponseDTO response = new RERELoginResponseDTO();
		webAppSessionService.login(request, response);
		return response;
	}

	public REREConfigurationResponseDTO saveConfiguration(REREConfigurationRequestDTO request) throws ServerArchipelException {
		REREConfigurationResponseDTO response = new REREConfigurationResponseDTO();
		webAppSessionService.saveConfiguration(request, response);
		return response;
	}

	public REREGetAllRepairTypesResponseDTO getAllRepairTypes(REREGetAllRepairTypesRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			REREGetAllRepairTypesResponseDTO response = new REREGetAllRepairTypesResponseDTO();
			// The request's usage value is passed straight through to select which repair types
			// are listed.
			response.setRepairTypes(pdResidentialRepair.getRepairTypes(request.getUsage()));
			return response;
		});
	}

	/**
	 * The flags linked to the item and those available for it.
	 */
	public REREGetAllFlagsResponseDTO getAllFlags(REREGetAllFlagsRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			REREGetAllFlagsResponseDTO response = new REREGetAllFlagsResponseDTO();
			// Here the last argument is false, whereas the scan and flag-update paths pass true
			// when they work on the flags currently linked to the item.
			response.setFlags(pdResidentialRepair.getFlags(request.getUniqueItemID(), getLanguageID(), false));
			return response;
		});
	}

	/**
	 * The scanned residential item with its flags and repairs; an unknown code or an item of a
	 * customer without residential settings answers ERR_RERE_001.
	 */
	public REREScanIDResponseDTO scanResidentialID(REREScanIDRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			// A null or empty code skips the lookup, so it ends in the same error response as a
			// code the lookup does not find.
			REREScanIDResponseDTO response = ABSStringUtils.isEmpty(request.getIdCode()) ? null
					: pdResidentialRepair.getResidentialItem(request.getIdCode(), request.getBusinessUnitID());
			if (response == null) {
				response = new REREScanIDResponseDTO();
				// The error response carries no item, flags or repairs.
				response.setErrorCode(ERR_UNKNOWN_RESIDENTIAL_ITEM);
				return response;
			}
			// Flags and repairs are read using the ID of the item that was found, not a value from
			// the request.
			response.setFlags(pdResidentialRepair.getFlags(response.getUniqueItemID(), getLanguageID(), true));
			response.setRepairs(pdResidentialRepair.getRepairs(response.getUniqueItemID()));
			return response;
		});
	}

	/**
	 * Records the scan of the item (its last scan date); the flags the operator confirmed come off it.
	 */
	public REREProcessResidentialScanResponseDTO processResidentialScan(REREProcessResidentialScanRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			// The item is checked before the scan date is written; the returned customer ID is not
			// needed here.
			checkResidentialItem(request.getUniqueItemID());
			pdUniqueItem.updateColumn("UNIQUEITEM", "LASTSCANDATE", request.getUniqueItemID(), Timestamp.valueOf(LocalDateTime.now()));
			// A null list means nothing was confirmed. Only flags still on the item are removed:
			// with confirmed IDs {5, 9} and only flag 5 linked, flag 5 comes off and 9 is skipped.
			if (request.getConfirmedFlagIDs() != null) {
				for (Long flagID : request.getConfirmedFlagIDs()) {
					if (pdUniqueItemFlag.existsFlagForUniqueItem(flagID, request.getUniqueItemID())) {
						pdUniqueItemFlag.removeUniqueItemFlagForFlag(request.getUniqueItemID(), flagID);
					}
				}
			}
			REREProcessResidentialScanResponseDTO response = new REREProcessResidentialScanResponseDTO();
			response.setUniqueItemID(request.getUniqueItemID());
			// The response shows the flags left after the removals, plus the count of repairs
			// still open.
			response.setFlags(pdResidentialRepair.getFlags(request.getUniqueItemID(), getLanguageID(), true));
			response.setOpenRepairs(pdResidentialRepair.countOpenRepairs(request.getUniqueItemID()));
			return response;
		});
	}

	/**
	 * Registers the new repairs of the item and changes those not approved yet; a repair completed
	 * without a date is completed today.
	 */
	public REREBasicResponseDTO createResidentialRepairs(RERECreateResidentialRepairsRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			// The customer ID returned by the check becomes the customer of every new repair.
			long customerID = checkResidentialItem(request.getUniqueItemID());
			List<ResidentialRepair> repairs = new ArrayList<>();
			if (request.getRepairs() != null) {
				// All repairs are checked before the first is written
				for (REREResidentialRepairDTO repairDTO : request.getRepairs()) {
					// Because writing waits for the second loop, a single repair with quantity 0
					// or no type rejects the whole request and nothing is stored.
					if (repairDTO.getRepairTypeID() <= 0 || repairDTO.getQuantity() <= 0) {
						throw new ServerArchipelException("A repair needs a repair type and a quantity.");
					}
					// A positive ID means an existing repair, which is loaded and checked; zero or
					// less means a new one.
					ResidentialRepair repair = new ResidentialRepair(repairDTO.getResidentialRepairID());
					if (repairDTO.getResidentialRepairID() > 0) {
						pdResidentialRepair.loadInfo(repair);
						// Changing a repair that belongs to another item, or one that is already
						// approved, rejects the whole request.
						if (repair.getUniqueItemID() != request.getUniqueItemID() || repair.isApproved()) {
							throw new ServerArchipelException("Repair " + repair.getID() + " cannot be changed for this item any more.");
						}
					} else {
						repair.setUniqueItemID(request.getUniqueItemID());
						repair.setCustomer(new Customer(customerID));
						// New repairs are charged by default; existing repairs keep the charge
						// flag they were loaded with.
						repair.setCharge(true);
					}
					repair.setRepairType(new RepairType(repairDTO.getRepairTypeID()));
					repair.setQuantity(repairDTO.getQuantity());
					repair.setCompleted(repairDTO.isCompleted());
					// A completed repair with no date gets today's date. An open repair with no
					// date keeps null. A date that is given is always kept, even on an open
					// repair.
					repair.setRepairDate(repairDTO.getRepairDate() == null && repairDTO.isCompleted() ? Date.valueOf(LocalDate.now()) : repairDTO.getRepairDate());
					// The remark is overwritten, with null if the request has none.
					repair.setRemark(repairDTO.getRemark());
					repairs.add(repair);
				}
			}
			for (ResidentialRepair repair : repairs) {
				// The ID decides the write: loaded repairs are stored, new ones are created.
				if (repair.getID() > 0) {
					pdResidentialRepair.store(repair);
				} else {
					pdResidentialRepair.create(repair);
				}
			}
			return new REREBasicResponseDTO();
		});
	}

	/**
	 * Prints the item's label (report ResidentialItemLabel, the item in its report parameters) on
	 * the printer asked for or configured for the workstation.
	 */
	public REREBasicResponseDTO printResidentialItemLabel(REREPrintResidentialItemLabelRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			checkResidentialItem(request.getUniqueItemID());
			// A printer named in the request wins; otherwise the workstation's configuration is
			// used, and if both are empty the call fails.
			String printerName = ABSStringUtils.isEmpty(request.getPrinterName()) ? getConfiguredPrinter(request.getWorkstationID())
					: request.getPrinterName();
			if (ABSStringUtils.isEmpty(printerName)) {
				throw new ServerArchipelException("No printer is configured for the residential item label at the workstation.");
			}
			List<ReportParam> parameters = new ArrayList<>();
			// The item ID is saved as a report parameter, and the run ID returned for it is what
			// the report receives.
			parameters.add(new ReportParam(request.getUniqueItemID()));
			long reportRunID = getBean(ReportParamCreator.class).createReportParams(parameters);
			ReportEngineNew ren = new ReportEngineNew(REPORT_RESIDENTIAL_ITEM_LABEL);
			ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
			// The language code is null when the session has no current language.
			ren.setParameter("{?PARAM_LANGUAGECODE}", getSession().getCurrentLanguage() != null ? getSession().getCurrentLanguage().getCode() : null);
			ren.setPrinterName(printerName);
			try {
				// The workstation code is set on the shared printing manager right before
				// printing; any failure is rethrown with its message.
				PrintingEngineManager.getInstance().setWorkstationCode(getSession().getWorkstation());
				PrintingEngineManager.getInstance().print(ren);
			} catch (Exception e) {
				throw new ServerArchipelException("Printing the residential item label failed: " + e.getMessage(), e);
			}
			return new REREBasicResponseDTO();
		});
	}

	/**
	 * The item gets exactly the flags given: missing ones start today, the others come off.
	 */
	public REREBasicResponseDTO updateResidentialItemFlags(REREUpdateFlagsRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			checkResidentialItem(request.getUniqueItemID());
			// Collecting the IDs in a set drops duplicates from the request.
			Set<Long> wanted = new HashSet<>();
			if (request.getFlagIDs() != null) {
				wanted.addAll(request.getFlagIDs());
			}
			for (REREFlagDTO flag : pdResidentialRepair.getFlags(request.getUniqueItemID(), getLanguageID(), true)) {
				// remove returns true for a current flag that is wanted, so afterwards the set
				// holds only the flags to add. For example, current {1, 2} and wanted {2, 3}: flag
				// 1 comes off, 2 stays, and 3 is created starting today.
				if (!wanted.remove(flag.getFlagID())) {
					pdUniqueItemFlag.removeUniqueItemFlagForFlag(request.getUniqueItemID(), flag.getFlagID());
				}
			}
			for (Long flagID : wanted) {
				UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flagID);
				uniqueItemFlag.setUniqueItemID(request.getUniqueItemID());
				uniqueItemFlag.setStartDate(Date.valueOf(LocalDate.now()));
				pdUniqueItemFlag.create(uniqueItemFlag);
			}
			return new REREBasicResponseDTO();
		});
	}

	public REREGetCustomersForRCMResponseDTO getResidentialChargesMonitorCustomers(REREBasicRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			REREGetCustomersForRCMResponseDTO response = new REREGetCustomersForRCMResponseDTO();
			// The customer list takes no filter from the request; the request only serves the
			// session check.
			response.setCustomers(pdResidentialRepair.getCustomersForChargesMonitor());
			return response;
		});
	}

	public REREGetResidentialChargesMonitorRepairsResponseDTO getResidentialChargesMonitorRepairs(
			REREGetResidentialChargesMonitorRepairsRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			REREGetResidentialChargesMonitorRepairsResponseDTO response = new REREGetResidentialChargesMonitorRepairsResponseDTO();
			// The customer, whether approved repairs are included, and the date range are all
			// passed through unchecked.
			response.setRepairs(pdResidentialRepair.getRepairsForChargesMonitor(request.getCustomerID(), request.isIncludeApproved(),
					request.getFromDate(), request.getToDate()));
			return response;
		});
	}

	/**
	 * Prices a completed repair, decides whether it is charged and approves it.
	 */
	public REREBasicResponseDTO updateRepairForRCM(REREUpdateRepairForRCMRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ResidentialRepair repair = new ResidentialRepair(request.getResidentialRepairID());
			// The repair is loaded by ID alone, with no residential-item check.
			pdResidentialRepair.loadInfo(repair);
			if (!repair.isCompleted()) {
				throw new ServerArchipelException("Repair " + repair.getID() + " is not completed.");
			}
			// Zero is accepted as a price; only negative prices are rejected.
			if (request.getPrice() < 0) {
				throw new ServerArchipelException("The price of a repair cannot be negative.");
			}
			repair.setPrice(request.getPrice());
			repair.setCharge(request.isCharge());
			// Setting approved blocks any further change through createResidentialRepairs.
			repair.setApproved(request.isApproved());
			repair.setRemark(request.getRemark());
			pdResidentialRepair.store(repair);
			return new REREBasicResponseDTO();
		});
	}

	/**
	 * The customer of the item; fails when the item is not residential.
	 */
	private long checkResidentialItem(long uniqueItemID) throws ServerArchipelException {
		long customerID = pdResidentialRepair.getResidentialCustomer(uniqueItemID);
		// A customer ID of zero or less is taken to mean the item has no residential customer.
		if (customerID <= 0) {
			throw new ServerArchipelException("Unique item " + uniqueItemID + " is not a residential item.");
		}
		return customerID;
	}

	private String getConfiguredPrinter(long workstationID) throws ServerArchipelException {
		// A workstation ID of zero or less yields no printer, so the print call fails unless the
		// request names one.
		if (workstationID <= 0) {
			return null;
		}
		Workstation workstation = new Workstation(workstationID);
		pdWorkstation.load(workstation);
		if (workstation.getFormPrintConfigurations() != null) {
			// The first configuration whose report file matches wins; its local printer is
			// preferred over its printer.
			for (FormPrintConfiguration configuration : workstation.getFormPrintConfigurations()) {
				if (configuration.getPredefinedReportSettings() != null
						&& REPORT_RESIDENTIAL_ITEM_LABEL.equalsIgnoreCase(configuration.getPredefinedReportSettings().getRptFileName())) {
					return configuration.getLocalPrinter() != null ? configuration.getLocalPrinter().getPrinterName()
							: configuration.getPrinter() != null ? configuration.getPrinter().getName() : null;
				}
			}
		}
		return null;
	}

	private long getLanguageID() {
		// Zero stands in when the session has no current language and is passed on as the language
		// ID.
		return getSession().getCurrentLanguage() != null ? getSession().getCurrentLanguage().getID() : 0;
	}
}
