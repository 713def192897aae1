/*
 * Serves consignment notes for the inherited getPDF. validateDTO rejects IDs of 0 or less.
 * getPDFURL then looks up the language and stores a single report parameter row holding the
 * consignment note ID. It hands the ConsignmentNote report to getReportURL, which returns the URL
 * of the PDF.
 */
package obvatia.bl.printing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSConsignmentNoteDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The consignment note (report ConsignmentNote).
 */
@Service
public class ConsignmentNotePrinting extends AbstractLPSPrinting<LPSConsignmentNoteDTO> {

	@Override
	public PrinterResponseDTO validateDTO(LPSConsignmentNoteDTO dto) {
		// For example, ID 0 gives INVALID_CONSIGNMENT_NOTE_ID with "Consignment Note ID should be
		// greater than 0. Actual value: 0".
		return validateID(dto.getConsignmentNoteID(), PrinterResponseDTO.ErrorCode.INVALID_CONSIGNMENT_NOTE_ID, "Consignment Note");
	}

	@Override
	protected String getPDFURL(LPSConsignmentNoteDTO dto) throws ServerArchipelException {
		// Throws NOLANGUAGE when the business unit has no language, before any parameter row is
		// stored.
		Language language = getLanguage(dto.getBuCode());
		List<ReportParam> parameters = new ArrayList<>();
		parameters.add(new ReportParam(dto.getConsignmentNoteID()));
		ReportEngineNew ren = new ReportEngineNew("ConsignmentNote.rpt");
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		// The reprint flag reaches the report as the string "true" or "false".
		ren.setParameter("{?REPRINT}", String.valueOf(dto.isReprint()));
		return getReportURL(ren, parameters, dto.getWsCode());
	}
}
