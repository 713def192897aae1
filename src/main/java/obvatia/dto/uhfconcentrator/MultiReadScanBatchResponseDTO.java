package obvatia.dto.uhfconcentrator;

import obvatia.dto.rest.RestBasicResponseDTO;

/**
 * The ID of the multi-read scan batch created, -1 when none was.
 */
public class MultiReadScanBatchResponseDTO extends RestBasicResponseDTO {

	/**
	 * -1 when no batch was created; check before using this as an ID. It has no setter.
	 */
	private long multiReadScanBatchID;

	public MultiReadScanBatchResponseDTO(long multiReadScanBatchID) {
		this.multiReadScanBatchID = multiReadScanBatchID;
	}

	public long getMultiReadScanBatchID() {
		return multiReadScanBatchID;
	}
}
