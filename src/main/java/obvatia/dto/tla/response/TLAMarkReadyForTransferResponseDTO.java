package obvatia.dto.tla.response;


/**
 * Answer to a mark-ready-for-transfer request; the error code is "OK" on success.
 */
public class TLAMarkReadyForTransferResponseDTO {

	private String errorCode;

	/**
	 * Empty constructor; errorCode stays null until set.
	 */
	public TLAMarkReadyForTransferResponseDTO() {
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
