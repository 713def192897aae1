package obvatia.bl.garment;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Modification;

/**
 * A modification to make to the garments of a work order line, at the place of its group in the
 * product's list of modification groups.
 */
public class WorkOrderLineModification extends PersistentObject implements IPOChild {

	private WorkOrderLine workOrderLine;
	private Modification modification;
	/**
	 * The place in the product's list of modification groups, as the class comment describes.
	 */
	private int sequenceNumber;
	private char dbFlag = ' ';

	public WorkOrderLineModification() {
	}

	public WorkOrderLineModification(long id) {
		super(id);
	}

	/**
	 * For a modification not yet stored: it has no ID, its work order line must still be set, and
	 * dbFlag stays a space.
	 */
	public WorkOrderLineModification(Modification modification, int sequenceNumber) {
		this.modification = modification;
		this.sequenceNumber = sequenceNumber;
	}

	public WorkOrderLine getWorkOrderLine() {
		return workOrderLine;
	}

	public void setWorkOrderLine(WorkOrderLine workOrderLine) {
		this.workOrderLine = workOrderLine;
	}

	public Modification getModification() {
		return modification;
	}

	public void setModification(Modification modification) {
		this.modification = modification;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
