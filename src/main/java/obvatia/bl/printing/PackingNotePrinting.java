/*
 * Serves packing notes for the inherited getPDF. validateDTO checks that the note number parses as
 * a long. getPDFURL then confirms that the packing note exists, looks up the language, stores one
 * report parameter row holding the note number itself, and hands the PackingNote report to
 * getReportURL for the URL.
 */
package obvatia.bl.printing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSPackingNoteDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The packing note (report PackingNote) of a delivery note, by note number.
 */
@Service
public class PackingNotePrinting extends AbstractLPSPrinting<LPSPackingNoteDTO> {

	@Override
	public PrinterResponseDTO validateDTO(LPSPackingNoteDTO dto) {
		return validateNoteNumber(dto.getNoteNr());
	}

	@Override
	protected String getPDFURL(LPSPackingNoteDTO dto) throws ServerArchipelException {
		// The returned ID is discarded. The call only makes an unknown note number fail with
		// INVALIPNNR.
		getPackingNoteID(dto.getNoteNr());
		Language language = getLanguage(dto.getBuCode());
		List<ReportParam> parameters = new ArrayList<>();
		// The row holds the note number, not the packing note ID. parseLong cannot fail after
		// validateDTO.
		parameters.add(new ReportParam(Long.parseLong(dto.getNoteNr())));
		ReportEngineNew ren = new ReportEngineNew("PackingNote.rpt");
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		ren.setParameter("{?REPRINT}", String.valueOf(dto.isReprint()));
		return getReportURL(ren, parameters, dto.getWsCode());
	}
}
