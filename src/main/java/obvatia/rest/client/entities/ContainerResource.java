/*
 * Describes a container for the business Container type: primary and secondary IDs, ownership and
 * business-unit IDs, active dates, type, weights, customer, stay and its content bundles. Every
 * field is a plain property with no checks, so a caller that sets related values keeps them
 * consistent.
 */
package obvatia.rest.client.entities;

import obvatia.bl.delivery.Container;

import java.util.List;

public class ContainerResource extends PersistentResource<Container> {

    private String primaryID;

    private String secondaryID;

    /**
     * Defaults to false when never set.
     */
    private boolean usedByOtherBU;

    /**
     * The owner IDs are stored beside the nested customer resource and businessUnitID; setting one
     * updates none of the others.
     */
    private long ownerCustomerID;

    private long ownerBusinessUnitID;

    private long businessUnitID;

    /**
     * Both dates are raw longs, and no ordering between dateActive and dateInactive is enforced.
     */
    private long dateActive;

    private long dateInactive;

    /**
     * A nested resource that stays null until set; PackingNoteContainerResource keeps its own
     * containerType field as well.
     */
    private ContainerTypeResource containerType;

    /**
     * tareWeight and totalWeight are independent doubles; totalWeight is not computed from the
     * tare or from the content bundles.
     */
    private double tareWeight;

    private CustomerResource customer;

    private long distributionPointID;

    /**
     * Null until set, like the other nested resources.
     */
    private StayResource stay;

    private double totalWeight;

    /**
     * Getter and setter pass this list by reference, so edits through either side affect this
     * object.
     */
    private List<ContainerContentBundleResource> containerContentBundles;

    public String getPrimaryID(){
        return this.primaryID;
    }

    public void setPrimaryID(String primaryID){
        this.primaryID = primaryID;
    }

    public String getSecondaryID(){
        return this.secondaryID;
    }

    public void setSecondaryID(String secondaryID){
        this.secondaryID = secondaryID;
    }

    public boolean isUsedByOtherBU(){
        return this.usedByOtherBU;
    }

    public void setUsedByOtherBU(boolean usedByOtherBU){
        this.usedByOtherBU = usedByOtherBU;
    }

    public long getOwnerCustomerID(){
        return this.ownerCustomerID;
    }

    public void setOwnerCustomerID(long ownerCustomerID){
        this.ownerCustomerID = ownerCustomerID;
    }

    public long getOwnerBusinessUnitID(){
        return this.ownerBusinessUnitID;
    }

    public void setOwnerBusinessUnitID(long ownerBusinessUnitID){
        this.ownerBusinessUnitID = ownerBusinessUnitID;
    }

    public long getBusinessUnitID(){
        return this.businessUnitID;
    }

    public void setBusinessUnitID(long businessUnitID){
        this.businessUnitID = businessUnitID;
    }

    public long getDateActive() {
        return this.dateActive;
    }

    public void setDateActive(long dateActive){
        this.dateActive = dateActive;
    }

    public long getDateInactive(){
        return this.dateInactive;
    }

    public void setDateInactive(long dateInactive) {
        this.dateInactive = dateInactive;
    }

    public ContainerTypeResource getContainerType(){
        return this.containerType;
    }

    public void setContainerType(ContainerTypeResource containerType) {
        this.containerType = containerType;
    }

    public double getTareWeight(){
        return this.tareWeight;
    }

    public void setTareWeight(double tareWeight){
        this.tareWeight = tareWeight;
    }

    public CustomerResource getCustomer(){
        return this.customer;
    }

    public void setCustomer(CustomerResource customer) {
        this.customer = customer;
    }

    public long getDistributionPointID() {
        return this.distributionPointID;
    }

    public void setDistributionPointID(long distributionPointID){
        this.distributionPointID = distributionPointID;
    }

    public StayResource getStay() {
        return this.stay;
    }

    public void setStay(StayResource stay){
        this.stay = stay;
    }

    public double getTotalWeight(){
        return this.totalWeight;
    }

    public void setTotalWeight(double totalWeight){
        this.totalWeight = totalWeight;
    }

    public List<ContainerContentBundleResource> getContainerContentBundles() {
        return this.containerContentBundles;
    }

    public void setContainerContentBundles(List<ContainerContentBundleResource> containerContentBundles) {
        this.containerContentBundles = containerContentBundles;
    }

}
