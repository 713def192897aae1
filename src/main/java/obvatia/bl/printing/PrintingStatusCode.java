package obvatia.bl.printing;

/**
 * Why a print request of the local print server failed. The name travels as the message of the
 * ServerArchipelException and becomes the error code of the response.
 */
public enum PrintingStatusCode {
	/**
	 * Each name also has to exist in PrinterResponseDTO.ErrorCode to reach the response; otherwise
	 * the response is ERROR.
	 */
	FAILEDREPORTSRV,
	FAILEDCLUSTER,
	NOLANGUAGE,
	INVALIDBUCODE,
	INVALIPNNR,
	INVALIDUNIQUEBUNDLEID
}
