package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;

/**
 * Special quantities of a packing note line (rewash, new items, customer owned garments needing
 * repair, rewash or ragging). The row is keyed by the packing note line, so its ID is the line's
 * ID.
 */
public class PackingNoteLineSpecial extends PersistentObject {
	/**
	 * Quantities beside the line's main amounts. Nothing here checks them against the delivered
	 * amount.
	 */
	private int qtyRewash;
	private int qtyNewItem;
	/**
	 * The COG quantities are separate counts for repair, rewash and ragging; they are not summed
	 * anywhere here.
	 */
	private int qtyRepairNeededCOG;
	private int qtyRewashNeededCOG;
	private int qtyRaggingNeededCOG;

	public PackingNoteLineSpecial() {
	}

	public PackingNoteLineSpecial(long id) {
		super(id);
	}

	/**
	 * There is no separate field: the row's own ID is the line's ID, so this is only meaningful
	 * once an ID is set, for example through new PackingNoteLineSpecial(lineID).
	 */
	public long getPackingNoteLineID() {
		return getID();
	}

	public int getQtyRewash() {
		return qtyRewash;
	}

	public void setQtyRewash(int qtyRewash) {
		this.qtyRewash = qtyRewash;
	}

	public int getQtyNewItem() {
		return qtyNewItem;
	}

	public void setQtyNewItem(int qtyNewItem) {
		this.qtyNewItem = qtyNewItem;
	}

	public int getQtyRepairNeededCOG() {
		return qtyRepairNeededCOG;
	}

	public void setQtyRepairNeededCOG(int qtyRepairNeededCOG) {
		this.qtyRepairNeededCOG = qtyRepairNeededCOG;
	}

	public int getQtyRewashNeededCOG() {
		return qtyRewashNeededCOG;
	}

	public void setQtyRewashNeededCOG(int qtyRewashNeededCOG) {
		this.qtyRewashNeededCOG = qtyRewashNeededCOG;
	}

	public int getQtyRaggingNeededCOG() {
		return qtyRaggingNeededCOG;
	}

	public void setQtyRaggingNeededCOG(int qtyRaggingNeededCOG) {
		this.qtyRaggingNeededCOG = qtyRaggingNeededCOG;
	}
}
