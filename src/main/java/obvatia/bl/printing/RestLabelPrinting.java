package obvatia.bl.printing;

import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.printing.PDLabelPrintJob;
import obvatia.dto.DTOActive;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.printing.dtos.LabelPrintJobDTO;
import obvatia.rest.printing.dtos.LabelPrinterResponseDTO;
import obvatia.rest.printing.dtos.PrinterResponseDTO;
import obvatia.spring.IABSInjectable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

/**
 * Label print jobs for the local print server: it fetches a queued job (content, label printer,
 * file name), prints it itself and then reports whether it printed.
 */
@Service
public class RestLabelPrinting implements IABSInjectable {

	private final Logger logger = LogManager.getLogger(getClass());

	private PDLabelPrintJob pdLabelPrintJob;

	/**
	 * A queue ID of 0 or less skips the lookup. Like a job that is not found for the system user,
	 * it gives INVALID_PRINT_QUEUE_ID.
	 */
	public LabelPrinterResponseDTO getlabelPrintJob(LabelPrintJobDTO labelPrintDTO) {
		LabelPrinterResponseDTO response = null;
		if (labelPrintDTO.getPrintQueueID() > 0) {
			try {
				response = pdLabelPrintJob.loadLabelPrintJob(labelPrintDTO.getPrintQueueID(), labelPrintDTO.getSysUser());
			} catch (ServerArchipelException ex) {
				// A load failure answers ERROR with the exception's message and no job data.
				logger.info("Loading label print job {} failed: {}", labelPrintDTO.getPrintQueueID(), ex.getMessage(), ex);
				response = new LabelPrinterResponseDTO();
				response.setErrorCode(PrinterResponseDTO.ErrorCode.ERROR);
				response.setMessage(ex.getMessage());
				return response;
			}
		}
		if (response == null) {
			response = new LabelPrinterResponseDTO();
			response.setErrorCode(PrinterResponseDTO.ErrorCode.INVALID_PRINT_QUEUE_ID);
			response.setMessage("No label print job " + labelPrintDTO.getPrintQueueID() + " for system user " + labelPrintDTO.getSysUser());
			return response;
		}
		// A loaded job is always answered OK, whatever error code it carried.
		response.setErrorCode(PrinterResponseDTO.ErrorCode.OK);
		return response;
	}

	/**
	 * Marks the job printed (active) or not printed, in a transaction of its own that commits, since
	 * the print server's call does not commit.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public PrinterResponseDTO actionsAfterPrintLabels(DTOActive printOK) {
		try {
			// The ID check comes first, so updatePrinted is never called for IDs of 0 or less.
			// Zero updated rows means there is no such job.
			if (printOK.getId() <= 0 || pdLabelPrintJob.updatePrinted(printOK.getId(), printOK.isActive()) == 0) {
				return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.INVALID_PRINT_QUEUE_ID, "No label print job " + printOK.getId());
			}
		} catch (ServerArchipelException ex) {
			logger.info("Updating label print job {} failed: {}", printOK.getId(), ex.getMessage(), ex);
			return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.ERROR, ex.getMessage());
		}
		return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.OK, null);
	}
}
