/*
 * A ContainersPerStop that adds only a reference to one PackingNote, null until set.
 */
package obvatia.bl.delivery;

public class ContainersPerPNStop extends ContainersPerStop {
	private PackingNote packingNote;

	public ContainersPerPNStop() {
	}

	public ContainersPerPNStop(long id) {
		super(id);
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}
}
