/*
 * Serves work orders for the inherited getPDF, using the plain LPSBasicDTO. validateDTO rejects
 * IDs of 0 or less. getPDFURL looks up the language, stores one report parameter row holding the
 * work order ID, and sets the language and reprint flag on the WorkOrder report. getReportURL
 * returns the URL.
 */
package obvatia.bl.printing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSBasicDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The work order (report WorkOrder), by its ID.
 */
@Service
public class WorkOrderPrinting extends AbstractLPSPrinting<LPSBasicDTO> {

	@Override
	public PrinterResponseDTO validateDTO(LPSBasicDTO dto) {
		// For example, ID 0 gives INVALID_WORK_ORDER_ID with "Work Order ID should be greater than
		// 0. Actual value: 0".
		return validateID(dto.getId(), PrinterResponseDTO.ErrorCode.INVALID_WORK_ORDER_ID, "Work Order");
	}

	@Override
	protected String getPDFURL(LPSBasicDTO dto) throws ServerArchipelException {
		Language language = getLanguage(dto.getBuCode());
		List<ReportParam> parameters = new ArrayList<>();
		parameters.add(new ReportParam(dto.getId()));
		ReportEngineNew ren = new ReportEngineNew("WorkOrder.rpt");
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		ren.setParameter("{?REPRINT}", String.valueOf(dto.isReprint()));
		return getReportURL(ren, parameters, dto.getWsCode());
	}
}
