/*
 * Records one container slot on a packing note: sequence number, the container and its type, and
 * weighing data made up of category, gross and tare weights, decimals, sequence string and
 * timestamp. All fields are independent and unchecked.
 */
package obvatia.rest.client.entities;

import obvatia.bl.delivery.PackingNoteContainer;

public class PackingNoteContainerResource extends PersistentResource<PackingNoteContainer> {

    /**
     * A short, so it holds at most 32767, and callers with an int must cast.
     */
    private short sequenceNumber;

    private ContainerResource container;

    /**
     * Kept separately from container.getContainerType(), so the two may differ; nothing here syncs
     * them.
     */
    private ContainerTypeResource containerType;

    private long weighingCategoryID;

    /**
     * No net value is stored; any difference has to be computed by the caller, e.g. a gross of
     * 25.5 and a tare of 3.0 gives 22.5.
     */
    private double grossWeight;

    private double tareWeight;

    /**
     * Stored beside the doubles, but this class rounds nothing; whoever formats the weights
     * applies it.
     */
    private int weightDecimals;

    /**
     * A String rather than a number, so leading zeros or letters are kept as given.
     */
    private String weighingSequenceNr;

    /**
     * A raw long; any conversion to a date happens outside this class.
     */
    private long weighingTimestamp;

    public short getSequenceNumber() {
        return this.sequenceNumber;
    }

    public void setSequenceNumber(short sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public ContainerResource getContainer() {
        return this.container;
    }

    public void setContainer(ContainerResource container) {
        this.container = container;
    }

    public ContainerTypeResource getContainerType() {
        return this.containerType;
    }

    public void setContainerType(ContainerTypeResource containerType) {
        this.containerType = containerType;
    }

    public long getWeighingCategoryID() {
        return this.weighingCategoryID;
    }

    public void setWeighingCategoryID(long weighingCategoryID) {
        this.weighingCategoryID = weighingCategoryID;
    }

    public double getGrossWeight() {
        return this.grossWeight;
    }

    public void setGrossWeight(double grossWeight) {
        this.grossWeight = grossWeight;
    }

    public double getTareWeight() {
        return this.tareWeight;
    }

    public void setTareWeight(double tareWeight) {
        this.tareWeight = tareWeight;
    }

    public int getWeightDecimals() {
        return this.weightDecimals;
    }

    public void setWeightDecimals(int weightDecimals) {
        this.weightDecimals = weightDecimals;
    }

    public String getWeighingSequenceNr() {
        return this.weighingSequenceNr;
    }

    public void setWeighingSequenceNr(String weighingSequenceNr) {
        this.weighingSequenceNr = weighingSequenceNr;
    }

    public long getWeighingTimestamp() {
        return this.weighingTimestamp;
    }

    public void setWeighingTimestamp(long weighingTimestamp) {
        this.weighingTimestamp = weighingTimestamp;
    }

}
