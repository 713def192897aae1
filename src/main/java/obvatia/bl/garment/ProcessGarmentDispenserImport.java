/*
 * Runs the dispenser import as a scheduled process in two steps: validateSettings checks that the
 * folder setting is there, then execute reads the settings, loads the plant's active dispenser
 * links and hands each one to the importer bean for its interface. One ScanProcedures object and
 * one export flag are shared by all importers in a run, and a single fileFound flag decides
 * whether "no files" is logged at the end.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.scan.ScanProcedures;
import obvatia.dal.garment.PDCustomerGarmentDispenser;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that imports the files the garment dispensers of the plant's customers
 * leave in the import folder (system setting IMPDIRGARMENTDISPENSER, one folder per customer
 * number), with the importer of each customer's dispenser interface: 2 Kannegiesser, 3 Unimat,
 * 4 Unimat check-in. The dispensers name garments by their secondary ID code when
 * EXPORTSECONDARYIDCODE is set.
 */
@Service
public class ProcessGarmentDispenserImport implements IScheduledProcessProcessor, MethodObject {

	/**
	 * The same key is read by validateSettings and by execute, so both steps see the same folder.
	 */
	private static final String SETTING_IMPORT_FOLDER = "IMPDIRGARMENTDISPENSER";

	private PDCustomerGarmentDispenser pdCustomerGarmentDispenser;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Builds the bundle on each call with the current locale instead of caching it.
	 */
	private ABSResourceBundle getBundle() {
		return ABSResourceBundle.getBundle("GarmentDispenserImport_Res", getCurrentLocale());
	}

	/**
	 * The import folder must be set.
	 */
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		String folder = null;
		// A failing lookup is only logged and leaves folder null, so it is reported below as a
		// missing setting instead of being thrown.
		try {
			folder = systemSettingsAndModulesMgr.getStringSettingValue(plantProcess.getPlant(), SETTING_IMPORT_FOLDER);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// An empty value or one of only spaces counts as unset.
		if (folder == null || folder.trim().isEmpty()) {
			log.addMessageLinePlusNewLine(getBundle().getString("msgErrSystemSetting") + " " + SETTING_IMPORT_FOLDER);
			return false;
		}
		return true;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		ABSResourceBundle res = getBundle();
		log.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgProcessStart"), plantProcess.getPlant().getCode()));
		// Needs validateSettings to have passed first, because trim is called on the value
		// directly; trimming keeps stray spaces out of the folder path.
		String folder = systemSettingsAndModulesMgr.getStringSettingValue(plantProcess.getPlant(), SETTING_IMPORT_FOLDER).trim();
		boolean isExportSecondary = false;
		// If this setting cannot be read the error is only logged and the flag stays false.
		try {
			isExportSecondary = systemSettingsAndModulesMgr.getBooleanSettingValue(plantProcess.getPlant(), "EXPORTSECONDARYIDCODE");
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// Limits the dispensers to active ones ("Y") of this plant.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", 1, Long.valueOf(plantProcess.getPlant().getID()), SelectionCriteria.AND);
		sc.addCondition("active", 1, "Y", SelectionCriteria.AND);
		List<CustomerGarmentDispenser> customerGarmentDispensers = pdCustomerGarmentDispenser.getCollection(sc);
		// One ScanProcedures, initialized once with null, is shared by every importer call in the
		// loop below.
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		boolean fileFound = false;
		for (CustomerGarmentDispenser customerGarmentDispenser : customerGarmentDispensers) {
			// A new Customer that carries only its ID plus the customer number read from the
			// CUSTOMER table, which is all the log and the importer get.
			Customer customer = new Customer(customerGarmentDispenser.getCustomer().getID());
			customer.setNumber(HelperService.getIDByCode("CUSTOMER", "CUSTOMER_ID", "CUSTOMERNUMBER", Long.valueOf(customer.getID())));
			GDImporter importer;
			// Interfaces other than 2, 3 and 4, such as 5 or 6, are logged and skipped with
			// continue, so they never reach an importer.
			switch (customerGarmentDispenser.getInterfaceI()) {
			case 2:
				importer = Main.getBean(GDImporterInterfaceKannegiesser.class);
				break;
			case 3:
				// GDImporterInterfaceUnimat is a prototype bean, so each dispenser gets a new
				// instance with its own counters.
				importer = Main.getBean(GDImporterInterfaceUnimat.class);
				break;
			case 4:
				importer = Main.getBean(GDImporterInterfaceUnimatCheckin.class);
				break;
			default:
				log.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgNoImportForInterface"),
						String.valueOf(customerGarmentDispenser.getInterfaceI()), String.valueOf(customer.getNumber())));
				continue;
			}
			log.addMessageLinePlusNewLine(res.getString("msgCustomer") + " " + customer.getNumber());
			// The non-short-circuit |= runs every importer even after a file was found, and keeps
			// the flag true once any importer returns true.
			fileFound |= importer.importFiles(log, customer, folder, isExportSecondary, customerGarmentDispenser, scanProcedures, plantProcess);
		}
		// Logged only when no importer in the whole run found a file.
		if (!fileFound) {
			log.addMessageLinePlusNewLine(res.getString("msgNoFiles"));
		}
	}
}
