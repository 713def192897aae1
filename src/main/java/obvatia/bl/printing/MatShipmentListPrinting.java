/*
 * Serves mat shipment lists for the inherited getPDF. validateDTO rejects list IDs of 0 or less.
 * getPDFURL looks up the business unit's language, builds a single report parameter row holding
 * the list ID, and sets the language and reprint flag on the MatShipmentList report. getReportURL
 * returns the URL for the workstation.
 */
package obvatia.bl.printing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSMatShipmentListDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The mat shipment list (report MatShipmentList).
 */
@Service
public class MatShipmentListPrinting extends AbstractLPSPrinting<LPSMatShipmentListDTO> {

	@Override
	public PrinterResponseDTO validateDTO(LPSMatShipmentListDTO dto) {
		// For example, ID 0 gives INVALID_MAT_SHIPMENT_LIST_ID with "Mat Shipment List ID should
		// be greater than 0. Actual value: 0".
		return validateID(dto.getMatShipmentListID(), PrinterResponseDTO.ErrorCode.INVALID_MAT_SHIPMENT_LIST_ID, "Mat Shipment List");
	}

	@Override
	protected String getPDFURL(LPSMatShipmentListDTO dto) throws ServerArchipelException {
		// Throws NOLANGUAGE when the business unit has no language, so no run parameters are
		// stored.
		Language language = getLanguage(dto.getBuCode());
		List<ReportParam> parameters = new ArrayList<>();
		parameters.add(new ReportParam(dto.getMatShipmentListID()));
		ReportEngineNew ren = new ReportEngineNew("MatShipmentList.rpt");
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		ren.setParameter("{?REPRINT}", String.valueOf(dto.isReprint()));
		return getReportURL(ren, parameters, dto.getWsCode());
	}
}
