/*
 * Serves client delivery notes for the inherited getPDF. The note number is checked as a long,
 * then the packing note, the plant and the language are looked up. Next, one report parameter row
 * is built per copy, and the report engine is set up with the language, the reprint flag and a
 * customer-language filter. Everything goes to getReportURL, which stores the rows under a run ID
 * and returns the URL. Each lookup failure is thrown as a ServerArchipelException whose message is
 * a PrintingStatusCode name, and calculateResponse turns it into the response.
 */
package obvatia.bl.printing;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSClientDeliveryNoteDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The client delivery note (report DeliveryNote) by note number: one copy, or one per container
 * of the note when the plant prints a delivery note per container (PRINTDELNOTEPERCONTAINER).
 */
@Service
public class ClientDeliveryNotePrinting extends AbstractLPSPrinting<LPSClientDeliveryNoteDTO> {

	private PDPlant pdPlant;

	private PDPackingNoteContainer pdPackingNoteContainer;

	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	@Override
	public PrinterResponseDTO validateDTO(LPSClientDeliveryNoteDTO dto) {
		return validateNoteNumber(dto.getNoteNr());
	}

	@Override
	protected String getPDFURL(LPSClientDeliveryNoteDTO dto) throws ServerArchipelException {
		// Runs first, so an unknown note number fails with INVALIPNNR before any plant lookup. The
		// ID is used only to count the containers.
		long packingNoteID = getPackingNoteID(dto.getNoteNr());
		Plant plant = pdPlant.getPlantForBusinessUnitCode(dto.getBuCode(), false);
		// An unknown business unit stops here with INVALIDBUCODE, before the language lookup.
		if (plant == null) {
			throw new ServerArchipelException(PrintingStatusCode.INVALIDBUCODE.name(), "Invalid Business Unit code: " + dto.getBuCode());
		}
		Language language = getLanguage(dto.getBuCode());
		// Stays 1 when PRINTDELNOTEPERCONTAINER is off, so exactly one row is built.
		int noOfContainers = 1;
		if (systemSettingsAndModulesMgr.getBooleanSettingValue(plant, "PRINTDELNOTEPERCONTAINER")) {
			noOfContainers = pdPackingNoteContainer.getNumberOfContainersPerDeliveryNoteWithDefault_1(packingNoteID);
		}
		boolean hasPointOfSaleModule = systemSettingsAndModulesMgr.hasModuleForPlant(plant.getCode(), ABSModules.POINTOFSALE);
		List<ReportParam> parameters = new ArrayList<>();
		// k is the copy index, starting at 1. For example, with 3 containers the rows carry 1, 2
		// and 3 next to the same note number and language code.
		for (int k = 1; k <= noOfContainers; k++) {
			// parseLong cannot fail here, because validateDTO already parsed the same string
			// before getPDF reached this method.
			ReportParam rp = new ReportParam(Long.parseLong(dto.getNoteNr()), k, language.getCode());
			// Each row carries "Y" or "N" for the point-of-sale module of the plant found above.
			rp.setStringValue1(hasPointOfSaleModule ? "Y" : "N");
			rp.setNumber1Value(0L);
			parameters.add(rp);
		}
		ReportEngineNew ren = new ReportEngineNew("DeliveryNote.rpt");
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		ren.setParameter("{?REPRINT}", String.valueOf(dto.isReprint()));
		// Passed as the string "false" on every call.
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(false));
		// The workstation code decides which report server cluster makes the PDF.
		return getReportURL(ren, parameters, dto.getWsCode());
	}
}
