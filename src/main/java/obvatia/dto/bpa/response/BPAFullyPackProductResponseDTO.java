/*
 * Plain bean of an error code and a packed count; until they are set, errorCode is null and
 * packedQty is zero.
 */
package obvatia.dto.bpa.response;

/**
 * The quantity packed by a fully pack.
 */
public class BPAFullyPackProductResponseDTO {

	private String errorCode;
	private int packedQty;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public int getPackedQty() {
		return packedQty;
	}

	public void setPackedQty(int packedQty) {
		this.packedQty = packedQty;
	}
}
