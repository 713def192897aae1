/*
 * Checks a bill-of-lading print request and returns either an error response or the URL of the
 * rendered PDF. getPDF first runs validateDTO, which returns null when the request is acceptable.
 * It then asks BillOfLadingPrintingProcessing for the report URL. A ServerArchipelException from
 * that step becomes a response through calculateResponse from IPrintingBasics.
 */
package obvatia.bl.printing.delivery;

import obvatia.bl.printing.IPrintingBasics;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.printing.dtos.LPSBillOfLadingDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import org.springframework.stereotype.Service;

@Service
public class BillOfLadingPrinting implements IPrintingBasics<LPSBillOfLadingDTO> {

    private BillOfLadingPrintingProcessing billOfLadingPrintingProcessing;

    @Override
    public PrinterResponseDTO validateDTO(LPSBillOfLadingDTO billOfLading) {
        long routeControlID = billOfLading.getRouteControlID();
        // Zero is rejected as well as negatives: a route control ID of 0 yields
        // INVALID_ROUTE_CONTROL_ID with the text "Actual value: 0".
        if (routeControlID <= 0L) {
            return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.INVALID_ROUTE_CONTROL_ID, "Route Control ID should be greater than 0. Actual value: " + routeControlID);
        }
        // Null means "no validation error", which is the signal getPDF checks before going on.
        return null;

    }

    @Override
    public PrinterResponseDTO getPDF(LPSBillOfLadingDTO dto) {
        PrinterResponseDTO response = validateDTO(dto);
        if (response != null) {
            return response;
        }
        String pdfURL = null;
        try{
            pdfURL = billOfLadingPrintingProcessing.getPDFForBillOfLading(dto);
        } catch (ServerArchipelException ex){
            return calculateResponse(ex);
        }
        // Reached only when the processing call returned without throwing, so OK is never paired
        // with a failure message.
        return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.OK, pdfURL);
    }
}
