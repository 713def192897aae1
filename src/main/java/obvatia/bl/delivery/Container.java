/*
 * A physical container: its two string identifiers, its ContainerType, tare and total weight,
 * owning customer or business unit, the business unit and distribution point it is at, its current
 * and previous stay, its active period and the content bundles in it. ContainerCharge and
 * ContainerRent point at it to bill a customer, and a PackingNoteContainer that has one is flagged
 * to create a container scan once stored. Fields are stored exactly as set, with no checks between
 * them.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import java.util.List;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;

public class Container extends PersistentObject {
	private String primaryID;
	private String secondaryID;
	private ContainerType containerType;
	/**
	 * tareWeight and totalWeight are set independently; nothing here derives either from the other
	 * or from ContainerType.defaultTareWeight.
	 */
	private double tareWeight;
	private double totalWeight;
	/**
	 * Two owner fields, a Customer and a BusinessUnit; no rule here keeps only one of them set.
	 */
	private Customer ownerCustomer;
	private BusinessUnit ownerBusinessUnit;
	private BusinessUnit businessUnit;
	private DistributionPoint distributionPoint;
	/**
	 * setStay does not move the old stay into prevStay, so a caller changing the stay must set
	 * prevStay itself first if it needs the old one.
	 */
	private Stay stay;
	private Stay prevStay;
	private Date dateActive;
	private Date dateInactive;
	private boolean usedByOtherBU;
	/**
	 * The list reference is stored and returned as is, not copied, and is null until set.
	 */
	private List<ContainerContentBundle> containerContentBundles;

	public Container() {
	}

	public Container(long id) {
		super(id);
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public double getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(double totalWeight) {
		this.totalWeight = totalWeight;
	}

	public Customer getOwnerCustomer() {
		return ownerCustomer;
	}

	public void setOwnerCustomer(Customer ownerCustomer) {
		this.ownerCustomer = ownerCustomer;
	}

	public BusinessUnit getOwnerBusinessUnit() {
		return ownerBusinessUnit;
	}

	public void setOwnerBusinessUnit(BusinessUnit ownerBusinessUnit) {
		this.ownerBusinessUnit = ownerBusinessUnit;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public boolean isUsedByOtherBU() {
		return usedByOtherBU;
	}

	public void setUsedByOtherBU(boolean usedByOtherBU) {
		this.usedByOtherBU = usedByOtherBU;
	}

	public List<ContainerContentBundle> getContainerContentBundles() {
		return containerContentBundles;
	}

	public void setContainerContentBundles(List<ContainerContentBundle> containerContentBundles) {
		this.containerContentBundles = containerContentBundles;
	}
}
