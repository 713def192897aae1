/*
 * Holds two counts of unlinked items, containers and notes. With no constructor both start at 0,
 * and the setters accept any int, including negatives.
 */
package obvatia.rest.client.dtos.truckload;

import java.io.Serializable;

public class UnlinkedContainersAndNotesInfo implements Serializable {

    private int numberOfUnlinkedContainers;

    private int numberOfUnlinkedNotes;

    public int getNumberOfUnlinkedContainers() {
        return this.numberOfUnlinkedContainers;
    }

    public void setNumberOfUnlinkedContainers(int numberOfUnlinkedContainers) {
        this.numberOfUnlinkedContainers = numberOfUnlinkedContainers;
    }

    public int getNumberOfUnlinkedNotes() {
        return this.numberOfUnlinkedNotes;
    }

    public void setNumberOfUnlinkedNotes(int numberOfUnlinkedNotes) {
        this.numberOfUnlinkedNotes = numberOfUnlinkedNotes;
    }

}
