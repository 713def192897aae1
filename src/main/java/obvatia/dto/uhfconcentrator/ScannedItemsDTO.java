/*
 * Carries a batch ID, a sub batch number and the ID codes read for them.
 */
package obvatia.dto.uhfconcentrator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The ID codes a concentrator read for a sub batch of a multi-read scan batch.
 */
public class ScannedItemsDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private long multiReadScanBatchID;
	/**
	 * An int that defaults to 0 when never set; no range is checked here.
	 */
	private int subBatchNumber;
	/**
	 * A List, so it keeps order and duplicates; it starts empty and getIdCodes returns that same
	 * list.
	 */
	private List<String> idCodes = new ArrayList<>();

	public long getMultiReadScanBatchID() {
		return multiReadScanBatchID;
	}

	public void setMultiReadScanBatchID(long multiReadScanBatchID) {
		this.multiReadScanBatchID = multiReadScanBatchID;
	}

	public int getSubBatchNumber() {
		return subBatchNumber;
	}

	public void setSubBatchNumber(int subBatchNumber) {
		this.subBatchNumber = subBatchNumber;
	}

	public List<String> getIdCodes() {
		return idCodes;
	}

	public void setIdCodes(List<String> idCodes) {
		this.idCodes = idCodes;
	}
}
