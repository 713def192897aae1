package obvatia.bl.printing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.ReportParamCreator;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDLanguage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSBasicDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A document of the local print server made by a report: the request is validated, the report's
 * run parameters are stored (ReportParamCreator) and the report engine gives the PDF's URL for the
 * workstation's report server cluster.
 */
public abstract class AbstractLPSPrinting<T extends LPSBasicDTO> implements IPrintingBasics<T>, MethodObject {

	protected final Logger logger = LogManager.getLogger(getClass());

	private PDLanguage pdLanguage;

	private PDWorkstation pdWorkstation;

	/**
	 * Stores the run parameters, makes the report and answers its URL.
	 */
	protected abstract String getPDFURL(T dto) throws ServerArchipelException;

	@Override
	public PrinterResponseDTO getPDF(T dto) {
		PrinterResponseDTO response = validateDTO(dto);
		if (response != null) {
			return response;
		}
		String pdfURL = null;
		try {
			pdfURL = getPDFURL(dto);
		} catch (ServerArchipelException ex) {
			return calculateResponse(ex);
		}
		return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.OK, pdfURL);
	}

	/**
	 * Stores the parameters under a new run ID (report parameter {?PARAM_REPORT_RUN_ID}) and asks
	 * the engine for the report's URL on the workstation's report server cluster.
	 */
	protected String getReportURL(ReportEngineNew ren, List<ReportParam> parameters, String workstationCode) throws ServerArchipelException {
		// The run parameters are stored under a new run ID before the URL is asked for, since the
		// report reads them by that ID.
		long reportRunID = getBean(ReportParamCreator.class).createReportParams(parameters);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

		Workstation workstation = new Workstation();
		workstation.setCode(workstationCode);
		try {
			workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(workstationCode));
		} catch (ServerArchipelException ex) {
			// Any failure of the cluster lookup is reported as FAILEDCLUSTER, with the workstation
			// code in the text.
			throw new ServerArchipelException(PrintingStatusCode.FAILEDCLUSTER.name(),
					"Failed to get the report server cluster for workstation code: " + workstationCode);
		}
		// The engine manager is one shared instance. Its workstation and cluster are set here and
		// then used by setReportURL, and the lock keeps another request from switching them in
		// between.
		synchronized (PrintingEngineManager.getInstance()) {
		PrintingEngineManager.getInstance().setWorkstationCode(workstation);
		PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());
		try {
			PrintingEngineManager.getInstance().setReportURL(2, ren);
		} catch (Exception ex) {
			// Every exception here, runtime ones included, becomes FAILEDREPORTSRV.
			logger.info("An exception occurred while trying to get the URL for {}: {}", ren.getReportFileName(), ex.getMessage(), ex);
			throw new ServerArchipelException(PrintingStatusCode.FAILEDREPORTSRV.name(), "Failed to get the url. Reason: " + ex.getMessage());
		}
		}
		// ren is local to this call, so its URL can be read after the lock is released.
		return ren.getReportURL();
	}

	/**
	 * The language of the plant of the business unit; NOLANGUAGE when it has none.
	 */
	protected Language getLanguage(String businessUnitCode) throws ServerArchipelException {
		Language language = pdLanguage.getLanguageForBusinessUnitCode(businessUnitCode);
		if (language == null) {
			throw new ServerArchipelException(PrintingStatusCode.NOLANGUAGE.name(), "Failed to get the language for Business Unit code: " + businessUnitCode);
		}
		return language;
	}

	/**
	 * The ID of the packing note with the note number; INVALIPNNR when there is none.
	 */
	protected long getPackingNoteID(String noteNr) throws ServerArchipelException {
		try {
			// For a non-numeric note number Long.valueOf throws NumberFormatException, which is
			// not caught here; callers check the number with validateNoteNumber first.
			return getIDByCode("PACKINGNOTE", "NOTENUMBER", "PACKINGNOTE_ID", Long.valueOf(noteNr));
		} catch (ServerArchipelException ex) {
			throw new ServerArchipelException(PrintingStatusCode.INVALIPNNR.name(), "Packing note was not found in database: " + noteNr, ex);
		}
	}

	/**
	 * INVALIDNOTENR when the note number is no number, else null.
	 */
	protected static PrinterResponseDTO validateNoteNumber(String noteNr) {
		try {
			// Long.parseLong accepts a sign, so "-12" passes; null, "" and " 12" are rejected.
			Long.parseLong(noteNr);
		} catch (NumberFormatException ex) {
			return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.INVALIDNOTENR, "Note number could not be converted to a long value: " + noteNr);
		}
		return null;
	}

	/**
	 * The error response when the ID is not greater than 0, else null.
	 */
	protected static PrinterResponseDTO validateID(long id, PrinterResponseDTO.ErrorCode errorCode, String name) {
		// Zero counts as invalid; for example: "Container ID should be greater than 0. Actual
		// value: 0".
		if (id <= 0L) {
			return new PrinterResponseDTO(errorCode, name + " ID should be greater than 0. Actual value: " + id);
		}
		return null;
	}
}
