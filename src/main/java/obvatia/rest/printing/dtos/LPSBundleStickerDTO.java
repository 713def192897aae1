package obvatia.rest.printing.dtos;

/**
 * Print request for the sticker of a unique bundle; with an error code it is an error sticker.
 */
public class LPSBundleStickerDTO extends LPSBasicDTO {
	/**
	 * A primitive, so it is 0 when unset. It is separate from the inherited id.
	 */
	private long uniqueBundleId;
	/**
	 * Null unless the caller sets it.
	 */
	private String errorCode;

	public long getUniqueBundleId() {
		return uniqueBundleId;
	}

	public void setUniqueBundleId(long uniqueBundleId) {
		this.uniqueBundleId = uniqueBundleId;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
