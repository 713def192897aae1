/*
 * Checks a correction-note print request and returns either an error response or the PDF URL.
 * validateDTO requires the note number to parse as a long. getPDF returns the first validation
 * error, or otherwise asks CorrectionNotePrintingProcessing for the URL. A ServerArchipelException
 * from that call is converted by calculateResponse.
 */
package obvatia.bl.printing.delivery;

import obvatia.bl.printing.IPrintingBasics;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.printing.dtos.LPSCorrectionNoteDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import org.springframework.stereotype.Service;

@Service
public class CorrectionNotePrinting implements IPrintingBasics<LPSCorrectionNoteDTO> {

    private CorrectionNotePrintingProcessing correctionNotePrintingProcessing;

    @Override
    public PrinterResponseDTO validateDTO(LPSCorrectionNoteDTO correctionNoteDTO) {
        try {
            // The parsed value is discarded, because only parseability is checked. "-5" passes,
            // while "12a", " 42" or null throw NumberFormatException.
            Long.parseLong(correctionNoteDTO.getNoteNr());
        } catch (NumberFormatException ex) {
            // The raw note number is echoed in the message, so null appears as "null".
            return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.INVALIDNOTENR, "Note number could not be converted to a long value: " + correctionNoteDTO.getNoteNr());
        }
        return null;
    }

    @Override
    public PrinterResponseDTO getPDF(LPSCorrectionNoteDTO dto) {
        PrinterResponseDTO response = validateDTO(dto);
        if (response != null) {
            return response;
        }
        String pdfURL = null;
        try{
             pdfURL = correctionNotePrintingProcessing.getPDFURLForCorrectionNote(dto);
        } catch (ServerArchipelException ex){
            return calculateResponse(ex);
        }
        // OK is built only after the processing call returned a URL without throwing.
        return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.OK, pdfURL);
    }
}
