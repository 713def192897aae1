/*
 * Holds one container of a packing note with its type, the physical container, the weighing
 * category and the weighing result (gross and tare weight, decimals, sequence number and time).
 * Like the other note entities, it is plain get/set state with no checks.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.WeighingCategory;

public class PackingNoteContainer extends PersistentObject {
	/**
	 * Links to the note by its numeric ID rather than by reference; PackingNote lists its
	 * containers in allPNContainers.
	 */
	private long packingNoteID;
	/**
	 * A short, so values from -32768 to 32767 fit.
	 */
	private short sequenceNumber;
	private ContainerType containerType;
	private Container container;
	private WeighingCategory weighingCategory;
	private double grossWeight;
	private double tareWeight;
	/**
	 * Kept next to the weights as a separate int; no rounding of grossWeight or tareWeight happens
	 * here.
	 */
	private int weightDecimals;
	private String weighingSequencenr;
	/**
	 * A java.sql.Timestamp, so it keeps nanoseconds beyond the millisecond precision of
	 * java.util.Date.
	 */
	private Timestamp weighingTimestamp;
	/**
	 * Only stored and returned by this class; nothing here creates a container scan.
	 */
	private boolean createContainerScanAfterStore;

	public PackingNoteContainer() {
	}

	public PackingNoteContainer(long id) {
		super(id);
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public int getWeightDecimals() {
		return weightDecimals;
	}

	public void setWeightDecimals(int weightDecimals) {
		this.weightDecimals = weightDecimals;
	}

	public String getWeighingSequencenr() {
		return weighingSequencenr;
	}

	public void setWeighingSequencenr(String weighingSequencenr) {
		this.weighingSequencenr = weighingSequencenr;
	}

	public Timestamp getWeighingTimestamp() {
		return weighingTimestamp;
	}

	public void setWeighingTimestamp(Timestamp weighingTimestamp) {
		this.weighingTimestamp = weighingTimestamp;
	}

	public boolean isCreateContainerScanAfterStore() {
		return createContainerScanAfterStore;
	}

	public void setCreateContainerScanAfterStore(boolean createContainerScanAfterStore) {
		this.createContainerScanAfterStore = createContainerScanAfterStore;
	}
}
