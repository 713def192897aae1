package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * A packing note handed to a bulk action (cancel, ...) by its ID.
 */
public class DTOPackingNote implements Serializable {
	private static final long serialVersionUID = 1L;

	private long packingNoteID;

	/**
	 * The ID is fixed at construction. There is no setter.
	 */
	public DTOPackingNote(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}
}
