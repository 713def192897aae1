/*
 * Builds the URL of a correction-ticket report for a packing note. The note number becomes the
 * single report parameter, which is stored to get a run ID. The language comes from the packing
 * note, or else from the plant of the business unit. The workstation's report server cluster is
 * resolved next, and all of these are set on a report engine whose URL the shared printing engine
 * manager fills in under its lock. Failed lookups are rethrown as ServerArchipelException carrying
 * a printing status code name.
 */
package obvatia.bl.printing.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.ReportParamCreator;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.printing.PrintingStatusCode;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSCorrectionNoteDTO;
import obvatia.spring.IABSInjectable;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class CorrectionNotePrintingProcessing implements MethodObject, IABSInjectable {
	protected final Logger logger = LogManager.getLogger();

	//Injected Beans
	private PDPackingNote pdPackingNote;
	private PDPlant pdPlant;
	private PDWorkstation pdWorkstation;

	/**
	 * Composes the URL for the correction note report and returns the URL as a String
	 *
	 * @param lpsCorrectionNoteDTO - all the data needed to be retrieved from the database in order to generate the URL
	 * @return correction note report URL as String
	 * @throws ServerArchipelException - if something fails
	 */
	public String getPDFURLForCorrectionNote(LPSCorrectionNoteDTO lpsCorrectionNoteDTO) throws ServerArchipelException {
		List<ReportParam> reportParams = getReportParameters(lpsCorrectionNoteDTO);
		String correctionNoteURL = getReportURL(lpsCorrectionNoteDTO, reportParams);

		return correctionNoteURL;
	}

	/**
	 * @param dto          - the correction note request
	 * @param reportParams - the report parameters to store for this report run
	 * @return String - with URL to the generated correction note
	 * @throws ServerArchipelException - if the report server cluster or the report URL cannot be obtained
	 */
	private String getReportURL(LPSCorrectionNoteDTO dto, List<ReportParam> reportParams) throws ServerArchipelException {
		// The language is resolved before anything is stored, so an unknown business unit or
		// packing note fails the call before report parameters are created.
		Language lang = getLanguage(dto);

		// The report receives the run ID of the stored parameters as PARAM_REPORT_RUN_ID, not the
		// note number itself.
		long runID = getBean(ReportParamCreator.class).createReportParams(reportParams);

		ReportEngineNew ren = new ReportEngineNew("CorrectionTicket.rpt");

		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(runID));
		ren.setParameter("{?REPRINT}", String.valueOf(dto.isReprint()));
		// This is true only when getLanguage kept the customer's language, because its plant
		// fallback forces translateDescription to false.
		ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(lang.isTranslateDescription()));

		ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(lang.getCode()));

		Workstation workstation = getWorkstation(dto.getWsCode());
		// The manager is a shared singleton whose workstation and cluster are set and then read by
		// setReportURL, so all three calls run under its lock; otherwise another thread could
		// switch the workstation in between.
		synchronized (PrintingEngineManager.getInstance()) {
		PrintingEngineManager.getInstance().setWorkstationCode(workstation);
		PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());

		try {
			PrintingEngineManager.getInstance().setReportURL(2, ren);
		} catch (Exception ex) {
			// Any failure is logged and rethrown as FAILEDREPORTSRV; only the original message is
			// carried over, not the exception as cause.
			logger.info("An exception occurred while trying to get the URL for correction ticket: {}", ex.getMessage(), ex);
			throw new ServerArchipelException(PrintingStatusCode.FAILEDREPORTSRV.name(),
			                                  "Failed to get the url. Reason: " + ex.getMessage());
		}
		}

		// The URL is read from this call's own engine instance after setReportURL has run on it.
		return ren.getReportURL();
	}

	private static List<ReportParam> getReportParameters(LPSCorrectionNoteDTO dto) {
		List<ReportParam> reportParams = new ArrayList<>();
		// Long.parseLong throws an unchecked NumberFormatException for a null or non-numeric note
		// number, so that input leaves without a printing status code.
		ReportParam rp = new ReportParam(Long.parseLong(dto.getNoteNr()));
		reportParams.add(rp);
		return reportParams;
	}

	//retrieve other needed fields from DB and complete the workstation object
	private Workstation getWorkstation(String workstationCode) throws ServerArchipelException {
		// Only the code and the report server cluster are set on this workstation.
		Workstation workstation = new Workstation();
		workstation.setCode(workstationCode);

		try {
			workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(workstation.getCode()));
		} catch (ServerArchipelException ex) {
			logger.info("An exception occurred while trying to get the report server cluster for workstation code {}: {}",
			            workstation.getCode(), ex.getMessage(), ex);
			// The lookup failure is logged with its cause and rethrown as FAILEDCLUSTER naming the
			// workstation code.
			throw new ServerArchipelException(PrintingStatusCode.FAILEDCLUSTER.name(),
			                                  "Failed to get the report server cluster for workstation code: "
					                                  + workstation.getCode());
		}

		return workstation;
	}

	private Language getLanguage(LPSCorrectionNoteDTO dto) throws ServerArchipelException {
		// The plant is looked up even when the customer's language is used later, so an invalid
		// business unit code fails the call in every case.
		long plantID = getPlantID(dto.getBuCode());
		long packingNoteID = getPackingNoteID(dto.getNoteNr());

		Language language = pdPackingNote.getLanguageFromPackingNoteID(packingNoteID);  //customersLanguage

		// If the packing note has no language, or its language is not flagged for translation, the
		// plant's language is used instead.
		if (language == null || !language.isTranslateDescription()) {
			language = pdPlant.getLanguageFromPlantID(plantID);
			// The false flag marks the language as plant-derived, and getReportURL passes that
			// flag to the report as its language filter switch.
			language.setTranslateDescription(false);
		}

		return language;
	}

	private static long getPackingNoteID(String noteNr) throws ServerArchipelException {
		long packingNoteID = -1;
		try {
			packingNoteID =
					HelperService.getIDByCode("PACKINGNOTE", "NOTENUMBER", "PACKINGNOTE_ID", Long.valueOf(noteNr));
		} catch (ServerArchipelException ex) {
			// The lookup failure is wrapped as INVALIPNNR with the original exception chained; the
			// initial -1 is only kept when no exception occurs.
			throw new ServerArchipelException(PrintingStatusCode.INVALIPNNR.name(),
			                                  "Packing note was not found in database: " + noteNr,
			                                  ex);
		}

		return packingNoteID;
	}

	private static long getPlantID(String buCode) throws ServerArchipelException {
		long plantID = -1;
		try {
			plantID = HelperService.getIDByCode("BUSINESSUNIT", "CODE","PLANT_ID", buCode);
		} catch (ServerArchipelException ex) {
			// An unknown business unit code is reported as INVALIDBUCODE, with the lookup
			// exception chained as cause.
			throw new ServerArchipelException(PrintingStatusCode.INVALIDBUCODE.name(),
			                                  "Invalid Business Unit code: " + buCode,
			                                  ex);
		}

		return plantID;
	}
}
