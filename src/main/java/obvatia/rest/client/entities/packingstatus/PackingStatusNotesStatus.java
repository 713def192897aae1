/*
 * Three note states (to pack, parked and packed), each carrying a fixed integer status from 1 to
 * 3.
 */
package obvatia.rest.client.entities.packingstatus;

public enum PackingStatusNotesStatus {

    NOTES_TO_PACK(1),
    NOTES_PARKED(2),
    NOTES_PACKED(3);

    private int status;

    PackingStatusNotesStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
