package obvatia.bl.printing;

import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.printing.dtos.PrinterResponseDTO;
import obvatia.spring.IABSInjectable;

/**
 * A document the local print server asks for as PDF: the request is validated (null when it is
 * valid), then the report is made and its URL returned.
 */
public interface IPrintingBasics<T> extends IABSInjectable {

	PrinterResponseDTO validateDTO(T dto);

	PrinterResponseDTO getPDF(T dto);

	/**
	 * The error response for a failure: a ServerArchipelException whose message names a
	 * PrintingStatusCode gives that code with the exception's text, anything else ERROR.
	 */
	default PrinterResponseDTO calculateResponse(Exception ex) {
		// The message must equal an ErrorCode name exactly. Otherwise the answer is ERROR,
		// carrying the message, which for these exceptions is the status code name.
		if (ex instanceof ServerArchipelException) {
			ServerArchipelException sae = (ServerArchipelException) ex;
			for (PrinterResponseDTO.ErrorCode code : PrinterResponseDTO.ErrorCode.values()) {
				if (code.name().equals(sae.getMessage())) {
					return new PrinterResponseDTO(code, sae.getOriginalMessage());
				}
			}
		}
		return new PrinterResponseDTO(PrinterResponseDTO.ErrorCode.ERROR, ex.getMessage());
	}
}
