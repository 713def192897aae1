package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

/**
 * An ID code read into a multi-read scan batch (in one of its sub batches); the timestamp is the
 * moment of the read.
 */
public class MultiReadScanBatchContents extends PersistentObject {
	private MultiReadScanBatch multiReadScanBatch;
	private int subBatchNumber;
	/**
	 * The field and its accessors are spelled IDCode in capitals, so the getter is getIDCode.
	 */
	private String IDCode;

	/**
	 * This is the only constructor, so there is no way to build one with an ID; the ID comes from
	 * the superclass default.
	 */
	public MultiReadScanBatchContents() {
	}

	public MultiReadScanBatch getMultiReadScanBatch() {
		return multiReadScanBatch;
	}

	public void setMultiReadScanBatch(MultiReadScanBatch multiReadScanBatch) {
		this.multiReadScanBatch = multiReadScanBatch;
	}

	public int getSubBatchNumber() {
		return subBatchNumber;
	}

	public void setSubBatchNumber(int subBatchNumber) {
		this.subBatchNumber = subBatchNumber;
	}

	public String getIDCode() {
		return IDCode;
	}

	public void setIDCode(String IDCode) {
		this.IDCode = IDCode;
	}
}
