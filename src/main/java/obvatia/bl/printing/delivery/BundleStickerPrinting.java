/*
 * Checks a unique-bundle sticker print request and returns either an error response or the sticker
 * PDF URL. validateDTO requires a positive bundle ID. It also requires that any error code given
 * maps to a UniqueBundleReasonCode. getPDF then delegates to BundleStickerPrintingProcessing and
 * converts any exception through calculateResponse.
 */
package obvatia.bl.printing.delivery;

import obvatia.bl.printing.IPrintingBasics;
import obvatia.bl.scan.UniqueBundleReasonCode;
import obvatia.rest.printing.dtos.LPSBundleStickerDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;
import obvatia.util.ABSStringUtils;

import org.springframework.stereotype.Service;

@Service
public class BundleStickerPrinting implements IPrintingBasics<LPSBundleStickerDTO> {

    private BundleStickerPrintingProcessing bundleStickerPrintingProcessing;

    @Override
    public PrinterResponseDTO validateDTO(LPSBundleStickerDTO bundleStickerDTO) {
        long uniqueBundleID = bundleStickerDTO.getUniqueBundleId();
        // The ID check comes first. A request with ID 0 and a bad error code therefore reports
        // INVALID_BUNDLE_STICKER_ID, not the error-code problem.
        if (uniqueBundleID <= 0L) {
            return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.INVALID_BUNDLE_STICKER_ID, "Bundle Sticker ID should be greater than 0. Actual value: " + uniqueBundleID);
        }

        String errorCode = bundleStickerDTO.getErrorCode();
        // An empty error code is allowed and means a normal sticker. A non-empty code must be
        // known to UniqueBundleReasonCode, otherwise its invalid-value message is returned.
        if(!ABSStringUtils.isEmpty(errorCode) && UniqueBundleReasonCode.getUniqueBundleReasonCodeValueByErrorCode(errorCode) == null) {
            return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.INVALID_BUNDLE_STICKER_ERROR_CODE, UniqueBundleReasonCode.getMessageForInvalidValue(errorCode));
        }
        return null;
    }

    @Override
    public PrinterResponseDTO getPDF(LPSBundleStickerDTO dto) {
        PrinterResponseDTO response = validateDTO(dto);
        if (response != null) {
            return response;
        }
        String pdfURL = null;
        try{
            pdfURL = bundleStickerPrintingProcessing.getPDFURLForBundleSticker(dto);
        } catch (Exception ex){
            return calculateResponse(ex);
        }
        return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.OK, pdfURL);
    }
}
