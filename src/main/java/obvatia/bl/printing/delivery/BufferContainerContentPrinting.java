/*
 * Checks a buffer-container-content print request and returns either an error response or the URL
 * of the rendered PDF. getPDF runs validateDTO first and stops at the first non-null response.
 * Otherwise it delegates to BufferContainerContentPrintingProcessing. A ServerArchipelException
 * from that call is converted by calculateResponse, while success yields an OK response with the
 * URL.
 */
package obvatia.bl.printing.delivery;

import obvatia.bl.printing.IPrintingBasics;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.printing.dtos.LPSBufferContainerContentDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import org.springframework.stereotype.Service;

@Service
public class BufferContainerContentPrinting implements IPrintingBasics<LPSBufferContainerContentDTO> {

    private BufferContainerContentPrintingProcessing bufferContainerContentPrintingProcessing;

    @Override
    public PrinterResponseDTO validateDTO(LPSBufferContainerContentDTO bufferContainerContentDTO) {
        long containerID = bufferContainerContentDTO.getContainerID();
        // The container ID must be strictly positive. For example, -3 returns INVALID_CONTAINER_ID
        // with "Actual value: -3".
        if (containerID <= 0L) {
            return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.INVALID_CONTAINER_ID, "Container ID should be greater than 0. Actual value: " + containerID);
        }
        return null;
    }

    @Override
    public PrinterResponseDTO getPDF(LPSBufferContainerContentDTO dto) {
        PrinterResponseDTO response = validateDTO(dto);
        if (response != null) {
            return response;
        }
        String pdfURL = null;
        try{
            // Only ServerArchipelException is caught here. Any other exception leaves this method.
            pdfURL = bufferContainerContentPrintingProcessing.getPDFForBufferContainerContent(dto);
        } catch (ServerArchipelException ex){
            return calculateResponse(ex);
        }
        return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.OK, pdfURL);

    }
}
