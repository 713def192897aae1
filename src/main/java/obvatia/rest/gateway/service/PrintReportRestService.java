/*
 * Handles a REST request that prints a report, exports it to PDF or CSV, or does both, for each
 * parameter row stored under a report run ID. printReport validates the request, points the
 * PrintingEngineManager singleton at the report server named by ServerMgr, and derives the export
 * type from the operation code. For each stored ReportParam row it resolves a plant, builds a
 * PrintReportParamDTO and hands it to the handler for the named report. Each handler sets report
 * engine parameters, prints if asked, then connects to the report server and exports if asked.
 * Problems are raised as RestBadRequestException or RestPreconditionFailedException carrying a
 * code such as "PRR009", and success returns a response whose error code is "OK".
 */
package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.ReportParamCreator;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.Plant;
import obvatia.dal.applicationaccess.PDReportParam;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.newprintingengine.ReportInvoiceInfo;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PrintReportDTO;
import obvatia.rest.gateway.dtos.PrintReportParamDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSStringUtils;

import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.print.PrintService;

import org.springframework.stereotype.Service;

@Service
public class PrintReportRestService extends GenericService {

	/**
	 * Operation codes: validation accepts only 1 to 4. Codes 1 and 3 print, and codes 2, 3 and 4
	 * export.
	 */
	private static final int OPERATION_PRINT_REPORT = 1;
	private static final int OPERATION_CREATE_PDF_FILE = 2;
	private static final int OPERATION_PRINT_AND_CREATE_PDF_FILE = 3;
	private static final int OPERATION_EXPORT_TO_CSV = 4;

	/**
	 * Export type handed to the report server export call. It is left null when the operation only
	 * prints.
	 */
	private static final String EXPORT_TYPE_PDF = "PDF";
	private static final String EXPORT_TYPE_CSV = "CSV";
	
	private static final int SORT_ORDER_NOTE_NUMBER = 0;
	
	/**
	 * Data-access objects that load stored report parameters, packing notes, container counts and
	 * plants.
	 */
	private PDReportParam pdReportParam;

	private PDPackingNote pdPackingNote;
	
	private PDPackingNoteContainer pdPackingNoteContainer;

	private PDPlant pdPlant;
	
	/**
	 * Supplies the EMAILPDFPREFIX setting and the per-plant setting and module checks used by the
	 * delivery note handler.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	
	private ServerMgr serverMgr;
	
	/**
	 * Used here only to validate the language code.
	 */
	private RestServicesCommonMethods servicesUtils;
	
	
	public GatewayResponseDTO printReport(PrintReportDTO printReportDTO) throws Exception {		
		
		validatePrintReportValues(printReportDTO);
		
		// These three values are set on a process-wide singleton before any report is built, so
		// every print or export in this request uses this server host and these ports.
		PrintingEngineManager.getInstance().setReportServerName(serverMgr.getReportServerHost());
		PrintingEngineManager.getInstance().setReportServerRMIport(serverMgr.getReportServerRMIPort());
		PrintingEngineManager.getInstance().setReportServerPort(serverMgr.getReportServerHttpPort());

		// Maps the operation to an export type: 4 gives "CSV", 1 gives null because nothing is
		// exported, and 2 or 3 give "PDF".
		String exportType = null;
		if (printReportDTO.getOperation() == OPERATION_EXPORT_TO_CSV){
			exportType = EXPORT_TYPE_CSV;
		}else if (printReportDTO.getOperation() == OPERATION_PRINT_REPORT){
			exportType = null;
		}else{
			exportType = EXPORT_TYPE_PDF;
		}
		
		// Only these four report names are handled, and any other name fails with PRR008. The name
		// cannot be null here because validation has already rejected an empty name.
		switch(printReportDTO.getReportName()) {
			case "DeliveryNote.rpt":
			case "CorrectionTicket.rpt":
			case "ImportDelNoteErrorList.rpt":
			case "OrderForm.rpt":			
				// The rows were stored earlier under the run ID. A missing or empty list means
				// there is nothing to print, so the request fails with PRR009.
				List<ReportParam> inputParams = pdReportParam.loadReportParamsForPrintReportWebService(printReportDTO.getReportRunID());
				if(inputParams == null || inputParams.isEmpty()){
					throw new RestPreconditionFailedException("PRR009");
				}			
				// The language is checked only after the rows are loaded, so an unknown run ID is
				// reported ahead of a bad language code.
				servicesUtils.validateLanguage(printReportDTO.getLanguageCode());				
				// A printer name is optional at this point, but if one is given it must match an
				// installed print service, ignoring case. This holds even for export-only
				// operations.
				if(!ABSStringUtils.isEmpty(printReportDTO.getPrinterName())) {
					boolean foundPrinter = false;
					PrintService[] printers = PrinterJob.lookupPrintServices();
					for (PrintService service : printers) {
						if (service.getName().equalsIgnoreCase(printReportDTO.getPrinterName())) {
							foundPrinter = true;
						}
					}
					if(!foundPrinter){
						throw new RestPreconditionFailedException("PRR010");
					}
				}			
				// Example: operation 3 sets doPrint to true, and the second constructor argument,
				// operation != 1, is also true, so the report is printed and exported.
				boolean doPrint = (printReportDTO.getOperation() == OPERATION_PRINT_REPORT ||  
						printReportDTO.getOperation() == OPERATION_PRINT_AND_CREATE_PDF_FILE);
				// Rows are processed in order. An exception on any row ends the request, and the
				// rows already printed or exported stay done.
				for (ReportParam reportParam : inputParams) {
					String businessUnitCode = reportParam.getStringValue1(); // the businessUnitCode is stored here
					// A plant is resolved for every row, though only the delivery note and order
					// form handlers receive it.
					Plant plant = getPlantForSystemSettings(businessUnitCode);
					
					// A fresh DTO is built for each row so that per-row data such as the packing
					// note never carries over to the next row.
					PrintReportParamDTO printReportProcessOrderFormForOneNote = new PrintReportParamDTO(
							doPrint,
							(printReportDTO.getOperation() != OPERATION_PRINT_REPORT),
							exportType,
							printReportDTO.getPrinterName(),
							printReportDTO.getPdfExportPath(),
							printReportDTO.getLanguageCode());
	
					switch(printReportDTO.getReportName()) {
						case "DeliveryNote.rpt":
							PackingNote pn1 = pdPackingNote.getPackingNoteByNumber(reportParam.getNumberValue(), true);
							printReportProcessOrderFormForOneNote.setPlant(plant);
							printReportProcessOrderFormForOneNote.setPackingNote(pn1);							
							processDeliveryNoteForOneNote(printReportProcessOrderFormForOneNote);
							// continue moves on to the next stored row. The break after the loop
							// leaves the outer switch.
							continue;
						case "CorrectionTicket.rpt":
							PackingNote pn2 = pdPackingNote.getPackingNoteByNumber(reportParam.getNumberValue(), true);
							printReportProcessOrderFormForOneNote.setPackingNote(pn2);		
							processCorrectionTicketForOneNote(printReportProcessOrderFormForOneNote);							
							continue;
						case "ImportDelNoteErrorList.rpt":
							// For this report the row's number value holds the log process job ID,
							// and its string value holds the reference used in the export file
							// name.
							printReportProcessOrderFormForOneNote.setAbsLogProcessJobId(reportParam.getNumberValue());
							printReportProcessOrderFormForOneNote.setReference(reportParam.getStringValue());
							processImportDelNoteErrorList(printReportProcessOrderFormForOneNote);
							continue;
						case "OrderForm.rpt":
							// Unlike the other reports, a packing note that cannot be found fails
							// the request here with PRR011.
							PackingNote pn3 = getPackingNoteForOrderForm(reportParam);
							printReportProcessOrderFormForOneNote.setPlant(plant);
							printReportProcessOrderFormForOneNote.setPackingNote(pn3);
							processOrderFormForOneNote(printReportProcessOrderFormForOneNote);
							continue;	
						default :
							throw new RestPreconditionFailedException("ABS005");
		          	}
				}	
			break;
			default:
				throw new RestPreconditionFailedException("PRR008");				
		}

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");

		return response;
	}
		
	/**
	 * Looks the note up by the row's note number, then reloads it by ID with the extra data the
	 * order form handler reads, such as stop, route, department and distribution point.
	 */
	private PackingNote getPackingNoteForOrderForm(ReportParam reportParam) throws ServerArchipelException, RestPreconditionFailedException {
		PackingNote packingNote = pdPackingNote.getPackingNoteByNumber(reportParam.getNumberValue(), false);
		if(packingNote != null) {
			return pdPackingNote.loadInfoForOrderForm(packingNote.getID());
		}else {
			throw new RestPreconditionFailedException("PRR011");
		}		
	}

	/**
	 * Checks run in a fixed order: missing required fields (PRR001 to PRR004) are bad requests,
	 * then an out-of-range operation (PRR005), then a missing printer for operations 1 and 3
	 * (PRR006), then a missing export path for operations 2 and 3 (PRR007). Operation 4 (CSV)
	 * needs neither a printer nor a path. Example: operation 3 with a printer but no path fails
	 * with PRR007.
	 */
	private static void validatePrintReportValues(PrintReportDTO printReportDTO) throws RestBadRequestException, RestPreconditionFailedException{		
		if (printReportDTO.getReportRunID() == null) {
			throw new RestBadRequestException("PRR001");
		}
		if (ABSStringUtils.isEmpty(printReportDTO.getReportName())) {
			throw new RestBadRequestException("PRR002");
		}
		if (printReportDTO.getOperation() == null) {
			throw new RestBadRequestException("PRR003");
		}
		if (ABSStringUtils.isEmpty(printReportDTO.getLanguageCode())) {
			throw new RestBadRequestException("PRR004");
		}
		if (printReportDTO.getOperation() < OPERATION_PRINT_REPORT || printReportDTO.getOperation() > OPERATION_EXPORT_TO_CSV) {
			throw new RestPreconditionFailedException("PRR005");
		}
		if (ABSStringUtils.isEmpty(printReportDTO.getPrinterName())) {
			if(printReportDTO.getOperation() == OPERATION_PRINT_REPORT || printReportDTO.getOperation() == OPERATION_PRINT_AND_CREATE_PDF_FILE) {
				throw new RestPreconditionFailedException("PRR006");
			}
		}
		if (ABSStringUtils.isEmpty(printReportDTO.getPdfExportPath())) {
			if(printReportDTO.getOperation() == OPERATION_CREATE_PDF_FILE || printReportDTO.getOperation() == OPERATION_PRINT_AND_CREATE_PDF_FILE) {
				throw new RestPreconditionFailedException("PRR007");
			}
		}
	}
	
	/**
	 * Builds the error list report from the job ID and reference. Example: reference "R12" with
	 * export on gives the file name "R12_EF". Parameters are passed as strings, so a null
	 * reference becomes "null".
	 */
	private void processImportDelNoteErrorList(PrintReportParamDTO printReportParamDTO) throws Exception {
		String fileName = null;
		if (printReportParamDTO.isDoExport()) {
			fileName = printReportParamDTO.getReference() + "_EF";
		}
		ReportEngineNew ren = new ReportEngineNew("ImportDelNoteErrorList.rpt");		
		ren.setParameter("{?PARAM_ABSLOGPROCESSJOB_ID}", String.valueOf(printReportParamDTO.getAbsLogProcessJobId()));
		ren.setParameter("{?PARAM_REFERENCE}", String.valueOf(printReportParamDTO.getReference()));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(printReportParamDTO.getLanguageCode()));
		if (!ABSStringUtils.isEmpty(printReportParamDTO.getPrinterName())) {
			ren.setPrinterName(printReportParamDTO.getPrinterName());
		}		
		if (printReportParamDTO.isDoPrint()) {
			ren.setPrinterName(printReportParamDTO.getPrinterName());
			PrintingEngineManager.getInstance().print(ren);
		}
		if (printReportParamDTO.isDoExport()) {
			ren.setFileNameForExport(fileName);
			ren.setPdfExportPath(printReportParamDTO.getPdfExportPath());
			ren.setInvoiceInfo(new ReportInvoiceInfo(1L, 4, 1L, systemSettingsAndModulesMgr.getIntSettingValue("EMAILPDFPREFIX"), 0L));
			// Only the export path connects to the report server, and it does so after printing. A
			// print-only request never makes this call.
			PrintingEngineManager.getInstance().connectReportServer();
			PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, printReportParamDTO.getExportType(), null, 2);		
		}
	}
	
	/**
	 * Stores a single parameter row holding the note number. createReportParams returns a new run
	 * ID, which the report reads as PARAM_REPORT_RUN_ID. Reprint and the customer-language filter
	 * are both passed as "false".
	 */
	private void processCorrectionTicketForOneNote(PrintReportParamDTO printReportParamDTO) throws Exception {
		String fileName = null;
		if (printReportParamDTO.isDoExport()) {
			fileName = getExportFileName(printReportParamDTO.getPackingNote());
		}
		List<ReportParam> parameters = new ArrayList<ReportParam>();
		ReportParam rp = new ReportParam(printReportParamDTO.getPackingNote().getNoteNumber());
		parameters.add(rp);
		ReportEngineNew ren = new ReportEngineNew("CorrectionTicket.rpt");		
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(createReportParams(parameters)));
		ren.setParameter("{?REPRINT}", String.valueOf(false));
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(false));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(printReportParamDTO.getLanguageCode()));
		if (!ABSStringUtils.isEmpty(printReportParamDTO.getPrinterName())) {
			ren.setPrinterName(printReportParamDTO.getPrinterName());
        }
		if (printReportParamDTO.isDoPrint()) {
		    PrintingEngineManager.getInstance().print(ren);
		}
		if (printReportParamDTO.isDoExport()) {
			ren.setFileNameForExport(fileName);
			ren.setInvoiceInfo(new ReportInvoiceInfo(1L, 4, 1L, systemSettingsAndModulesMgr.getIntSettingValue("EMAILPDFPREFIX"), 0L));
			ren.setPdfExportPath(printReportParamDTO.getPdfExportPath());
			PrintingEngineManager.getInstance().connectReportServer();
			PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, printReportParamDTO.getExportType(), null, 2);		
		}

	}

	/**
	 * Builds one parameter row from the packing note: customer ID, delivery date, route stop,
	 * route and delivery point IDs, a route label, and the process business unit ID. Department,
	 * distribution point, language and plant details go in as separate report parameters.
	 */
	private void processOrderFormForOneNote(PrintReportParamDTO printReportParamDTO) throws Exception {
		ReportEngineNew ren = new ReportEngineNew("OrderForm.rpt");
		List<ReportParam> parameters = new ArrayList<ReportParam>();
		ReportParam rp = new ReportParam(printReportParamDTO.getPackingNote().getCustomer().getID());
		rp.setDateValue1(printReportParamDTO.getPackingNote().getDeliveryDate());
		// Stop-related IDs are set only when the note has a stop with a route stop. Otherwise
		// route and delivery point are set to 0, and number1 is left as the constructor set it.
		if(printReportParamDTO.getPackingNote().getStop() != null && printReportParamDTO.getPackingNote().getStop().getRouteStop() != null){
			rp.setNumber1Value(printReportParamDTO.getPackingNote().getStop().getRouteStop().getID());
			rp.setNumber2Value(printReportParamDTO.getPackingNote().getStop().getRouteStop().getRoute().getID());
			rp.setNumber4Value(printReportParamDTO.getPackingNote().getDeliveryPoint() != null ? printReportParamDTO.getPackingNote().getDeliveryPoint().getID() : 0L);
		}
		else{
			rp.setNumber2Value(0l);
			rp.setNumber4Value(0l);
		}
		if((printReportParamDTO.getPackingNote().getRoute() != null)){
			// The route label joins route number and description with a space, for example "12
			// North".
			rp.setStringValue2(printReportParamDTO.getPackingNote().getRoute().getRouteNumber() + " " + printReportParamDTO.getPackingNote().getRoute().getDescription());
		}
		else{
			rp.setStringValue2(null);
		}
		rp.setNumber5Value(printReportParamDTO.getPackingNote().getProcessBU().getID());
		parameters.add(rp);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(createReportParams(parameters)));
		// Minimum and maximum are set to the same department, and below to the same distribution
		// point, which narrows the report to this note's own values.
		ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(printReportParamDTO.getPackingNote().getDepartment().getNumber()));
		ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(printReportParamDTO.getPackingNote().getDepartment().getNumber()));
		ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(printReportParamDTO.getPackingNote().getDistributionPoint().getDistributionPointNumber()));
		ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(printReportParamDTO.getPackingNote().getDistributionPoint().getDistributionPointNumber()));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(printReportParamDTO.getLanguageCode()));
		ren.setParameter("{?PARAM_DISTRIBUTIONPOINT_ID}", String.valueOf(String.valueOf(printReportParamDTO.getPackingNote().getDistributionPoint().getID())));
		// Plant name, city and state are passed as they are, while zip code, street, phone and fax
		// are replaced by an empty string when null.
		ren.setParameter("{?PARAM_PLANT}", printReportParamDTO.getPlant().getName());
		ren.setParameter("{?PARAM_PLANT_CITY}", printReportParamDTO.getPlant().getAddress().getCity());
        ren.setParameter("{?PARAM_PLANT_ZIPCODE}", printReportParamDTO.getPlant().getAddress().getZipCode()!= null ? printReportParamDTO.getPlant().getAddress().getZipCode(): "");
		ren.setParameter("{?PARAM_PLANT_STATE}", printReportParamDTO.getPlant().getAddress().getState());
		ren.setParameter("{?PARAM_PLANT_ADDRESS}", (printReportParamDTO.getPlant().getAddress() != null) && (printReportParamDTO.getPlant().getAddress().getStreet() != null) ? printReportParamDTO.getPlant().getAddress().getStreet() : "");
		ren.setParameter("{?PARAM_PLANT_PHONE}", printReportParamDTO.getPlant().getPhoneNo() != null ? printReportParamDTO.getPlant().getPhoneNo() : "");
		ren.setParameter("{?PARAM_PLANT_FAX}", printReportParamDTO.getPlant().getFaxNo() != null ? printReportParamDTO.getPlant().getFaxNo() : "");
		ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
		String fileName = null;
		if (printReportParamDTO.isDoExport()) {
			// Adds "_OF" to the shared delivery note file name, for example "DN_123_OF".
			fileName = getExportFileName(printReportParamDTO.getPackingNote()) + "_OF";
		}
		if (!ABSStringUtils.isEmpty(printReportParamDTO.getPrinterName())) {
	        ren.setPrinterName(printReportParamDTO.getPrinterName());
		}
		if (printReportParamDTO.isDoPrint()) {
	        PrintingEngineManager.getInstance().print(ren);
		}
		if (printReportParamDTO.isDoExport()) {
	        ren.setFileNameForExport(fileName);
	        ren.setPdfExportPath(printReportParamDTO.getPdfExportPath());
	        ren.setInvoiceInfo(new ReportInvoiceInfo(1L, 4, 1L, systemSettingsAndModulesMgr.getIntSettingValue("EMAILPDFPREFIX"), 0L));
	        PrintingEngineManager.getInstance().connectReportServer();
	        PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, printReportParamDTO.getExportType(), null, 2);
		}
	}

	/**
	 * When the plant setting PRINTDELNOTEPERCONTAINER is on, one parameter row is created per
	 * container. Example: 3 containers give rows k = 1, 2 and 3 under one run ID, rendered by a
	 * single report engine. Each row carries "Y" or "N" for whether the plant has the
	 * point-of-sale module.
	 */
	private void processDeliveryNoteForOneNote(PrintReportParamDTO printReportParamDTO) throws Exception {
		boolean printOneContainerPerDelNote = systemSettingsAndModulesMgr.getBooleanSettingValue(printReportParamDTO.getPlant(), "PRINTDELNOTEPERCONTAINER");
        boolean hasPointOfSaleModule = systemSettingsAndModulesMgr.hasModuleForPlant(printReportParamDTO.getPlant().getCode(),ABSModules.POINTOFSALE);
        String fileName = null;
		if (printReportParamDTO.isDoExport()) {
			fileName = getExportFileName(printReportParamDTO.getPackingNote());
		}		
		List<ReportParam> parameters = new ArrayList<ReportParam>();
		int noOfContainers = 1;
		if (printOneContainerPerDelNote) {
			noOfContainers = pdPackingNoteContainer.getNumberOfContainersPerDeliveryNoteWithDefault_1(printReportParamDTO.getPackingNote().getID());
		}
		// A count below 1 adds no rows, and the report still runs with an empty parameter list.
		if (noOfContainers >= 1) {
			for (int k = 1; k <= noOfContainers; k++) {
				ReportParam rp = new ReportParam(printReportParamDTO.getPackingNote().getNoteNumber(), k, printReportParamDTO.getLanguageCode());
				rp.setStringValue1(hasPointOfSaleModule ? "Y" : "N");
				rp.setNumber1Value(0L);
				parameters.add(rp);
			}
		}
		ReportEngineNew ren = new ReportEngineNew("DeliveryNote.rpt");
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(createReportParams(parameters)));
		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(printReportParamDTO.getLanguageCode()));
		ren.setParameter("{?REPRINT}", String.valueOf(false));
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(false));
		if (!ABSStringUtils.isEmpty(printReportParamDTO.getPrinterName())) {
			ren.setPrinterName(printReportParamDTO.getPrinterName());
        }
		if (printReportParamDTO.isDoPrint()) {
	    	PrintingEngineManager.getInstance().print(ren);
		}
		if (printReportParamDTO.isDoExport()) {
	        ren.setFileNameForExport(fileName);
	        ren.setPdfExportPath(printReportParamDTO.getPdfExportPath());
	        ren.setInvoiceInfo(new ReportInvoiceInfo(1L, 7, 1L, systemSettingsAndModulesMgr.getIntSettingValue("EMAILPDFPREFIX"), 0L));
	        PrintingEngineManager.getInstance().connectReportServer();
	        PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, printReportParamDTO.getExportType(), null, 2);
		}
	}
	
	
	/**
	 * Prefers "<reference>_DN_<note number>" when the reference is non-empty and the result passes
	 * the Windows file name check. Otherwise it falls back to "DN_<note number>". Example:
	 * reference "A/B" with note 123 gives "DN_123" because "/" is rejected.
	 */
	private static String getExportFileName(PackingNote packingNote) {
		String refNr = packingNote.getReferenceNumber();
		String refFileName = null;
		if (!ABSStringUtils.isEmpty(refNr)) {
			refFileName = refNr + "_DN_" + packingNote.getNoteNumber();
		}
		String fileName = null;
		if (!ABSStringUtils.isEmpty(refFileName) && fileNameIsOk(refFileName)) {
			fileName = refFileName;
		} else {
			fileName = "DN_" + packingNote.getNoteNumber();
		}
		return fileName;
	}

	private static boolean fileNameIsOk(String name) {
		return isValidFileName(name);
	}

	/**
	 * Uses COMMENTS mode, so unescaped whitespace and text after # in the pattern are ignored.
	 * This is why the space in the last character class is escaped. Example: "CON.txt" fails,
	 * "ABC_DN_123" matches, and an empty string fails because the final class needs one character.
	 */
	private static boolean isValidFileName(String text) {
		Pattern pattern = Pattern.compile("# Match a valid Windows filename (unspecified file system).          \n"
				+ "^                                # Anchor to start of string.        \n"
				+ "(?!                              # Assert filename is not: CON, PRN, \n"
				+ "  (?:                            # AUX, NUL, COM1, COM2, COM3, COM4, \n"
				+ "    CON|PRN|AUX|NUL|             # COM5, COM6, COM7, COM8, COM9,     \n"
				+ "    COM[1-9]|LPT[1-9]            # LPT1, LPT2, LPT3, LPT4, LPT5,     \n"
				+ "  )                              # LPT6, LPT7, LPT8, and LPT9...     \n"
				+ "  (?:\\.[^.]*)?                  # followed by optional extension    \n"
				+ "  $                              # and end of string                 \n"
				+ ")                                # End negative lookahead assertion. \n"
				+ "[^<>:\"/\\\\|?*\\x00-\\x1F]*     # Zero or more valid filename chars.\n"
				+ "[^<>:\"/\\\\|?*\\x00-\\x1F\\ .]  # Last char is not a space or dot.  \n"
				+ "$                                # Anchor to end of string.            ", Pattern.CASE_INSENSITIVE
						| Pattern.UNICODE_CASE | Pattern.COMMENTS);
		Matcher matcher = pattern.matcher(text);
		return matcher.matches();
	}


	/**
	 * An empty business unit code, or one that matches no plant, falls back to the first plant.
	 */
	private Plant getPlantForSystemSettings(String businessUnitCode) throws ServerArchipelException {
		if(ABSStringUtils.isEmpty(businessUnitCode)){
			return pdPlant.getFirstPlant(true);
		}
		Plant p = pdPlant.getPlantForBusinessUnitCode(businessUnitCode, true);
		if(p == null){
			p = pdPlant.getFirstPlant(true);
		}
		return p;
	}

	/**
	 * Stores the rows through the ReportParamCreator bean and returns the run ID that the report
	 * engines receive as PARAM_REPORT_RUN_ID.
	 */
	private static long createReportParams(List<ReportParam> parameters)
			throws ServerArchipelException {
		return Main.getBean(ReportParamCreator.class).createReportParams(parameters);
	}

}
