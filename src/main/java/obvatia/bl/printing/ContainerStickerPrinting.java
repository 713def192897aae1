/*
 * Serves container stickers for the inherited getPDF. validateDTO rejects container IDs of 0 or
 * less. getPDFURL looks up the language, stores one report parameter row holding the container ID,
 * and sets the language code and reprint flag on the ContainerSticker report. getReportURL then
 * returns the URL for the workstation's cluster.
 */
package obvatia.bl.printing;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSContainerStickerDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The sticker of a container (report ContainerSticker).
 */
@Service
public class ContainerStickerPrinting extends AbstractLPSPrinting<LPSContainerStickerDTO> {

	@Override
	public PrinterResponseDTO validateDTO(LPSContainerStickerDTO dto) {
		// For example, ID -5 gives INVALID_CONTAINER_ID with "Container ID should be greater than
		// 0. Actual value: -5".
		return validateID(dto.getContainerID(), PrinterResponseDTO.ErrorCode.INVALID_CONTAINER_ID, "Container");
	}

	@Override
	protected String getPDFURL(LPSContainerStickerDTO dto) throws ServerArchipelException {
		// A missing language ends the request with NOLANGUAGE before the parameter row is stored.
		Language language = getLanguage(dto.getBuCode());
		List<ReportParam> parameters = new ArrayList<>();
		parameters.add(new ReportParam(dto.getContainerID()));
		ReportEngineNew ren = new ReportEngineNew("ContainerSticker.rpt");
		ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());
		ren.setParameter("{?REPRINT}", String.valueOf(dto.isReprint()));
		return getReportURL(ren, parameters, dto.getWsCode());
	}
}
