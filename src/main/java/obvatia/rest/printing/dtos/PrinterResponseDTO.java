/*
 * Holds the outcome of a print request as an ErrorCode paired with a free-text message. The
 * no-argument constructor and the setters allow it to be filled field by field.
 */
package obvatia.rest.printing.dtos;

import java.io.Serializable;

/**
 * Answer of a print request: OK with the URL (path) of the PDF in message, or an error code with
 * its reason.
 */
public class PrinterResponseDTO implements Serializable {

	public enum ErrorCode {
		OK,
		ERROR,
		INVALIDNOTENR,
		INVALID_ROUTE_CONTROL_ID,
		INVALID_CONTAINER_ID,
		INVALID_BUNDLE_STICKER_ID,
		INVALID_BUNDLE_STICKER_ERROR_CODE,
		INVALID_WORK_ORDER_ID,
		INVALID_MAT_SHIPMENT_LIST_ID,
		INVALID_CONSIGNMENT_NOTE_ID,
		INVALID_PRINT_QUEUE_ID,
		FAILEDREPORTSRV,
		FAILEDCLUSTER,
		NOLANGUAGE,
		INVALIDBUCODE,
		INVALIPNNR,
		INVALIDUNIQUEBUNDLEID
	}

	/**
	 * Both fields stay null after the no-argument constructor until they are set.
	 */
	private ErrorCode errorCode;
	private String message;

	public PrinterResponseDTO() {
	}

	public PrinterResponseDTO(ErrorCode errorCode, String message) {
		this.errorCode = errorCode;
		this.message = message;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(ErrorCode errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Prints both fields, showing "null" for any that is unset.
		return "PrinterResponseDTO [errorCode=" + errorCode + ", message=" + message + "]";
	}
}
