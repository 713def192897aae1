/*
 * Holds one validated rejection of a bundle as a persistent object. It records where the bundle
 * was rejected and by which machine and operator, what it held, how many pieces were rejected out
 * of the original quantity, its status at rejection, and who created the record and when. Product,
 * size and distribution point are kept as links by ID, while business unit, customer and finishing
 * method are full objects. Every member is a plain getter or setter.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartmentMachine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

import java.sql.Timestamp;

/**
 * The rejected part of a unique bundle, taken out of circulation when the rejection is validated.
 */
public class ValidatedBundle extends PersistentObject {
	private BusinessUnit businessUnit;
	/**
	 * A string like UniqueBundle's primaryID; this class does not check that the two match.
	 */
	private String primaryID;
	/**
	 * A link object that holds only the distribution point's ID, while UniqueBundle holds a full
	 * DistributionPoint.
	 */
	private DistributionPointLink distributionPointLink;
	/**
	 * A full Customer object, named related customer here.
	 */
	private Customer relatedCustomer;
	/**
	 * Primitive, so false until it is set.
	 */
	private boolean customerOwned;
	/**
	 * Product and size are links by ID, as UniqueItem.makeScan also gives them to a scan.
	 */
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	private FinishingMethod finishingMethod;
	/**
	 * Nothing here keeps this at or below originalBundleQty; a bundle of 10 with 3 rejected is
	 * stored as 3 and 10.
	 */
	private int qtyRejected;
	private int originalBundleQty;
	private Status originalRejectionStatus;
	/**
	 * The machine and its operator are kept apart from creationUser, so the user who rejected on
	 * the machine and the one who created the record can differ.
	 */
	private PlantDepartmentMachine plantDepartmentMachine;
	private SysUserProfile machineOperator;
	/**
	 * A Timestamp that holds a time of day, unlike the day-only creationDate of UniqueBundle.
	 */
	private Timestamp creationTimestamp;
	private SysUserProfile creationUser;

	public ValidatedBundle() {
	}

	public ValidatedBundle(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public Customer getRelatedCustomer() {
		return relatedCustomer;
	}

	public void setRelatedCustomer(Customer relatedCustomer) {
		this.relatedCustomer = relatedCustomer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getQtyRejected() {
		return qtyRejected;
	}

	public void setQtyRejected(int qtyRejected) {
		this.qtyRejected = qtyRejected;
	}

	public int getOriginalBundleQty() {
		return originalBundleQty;
	}

	public void setOriginalBundleQty(int originalBundleQty) {
		this.originalBundleQty = originalBundleQty;
	}

	public Status getOriginalRejectionStatus() {
		return originalRejectionStatus;
	}

	public void setOriginalRejectionStatus(Status originalRejectionStatus) {
		this.originalRejectionStatus = originalRejectionStatus;
	}

	public PlantDepartmentMachine getPlantDepartmentMachine() {
		return plantDepartmentMachine;
	}

	public void setPlantDepartmentMachine(PlantDepartmentMachine plantDepartmentMachine) {
		this.plantDepartmentMachine = plantDepartmentMachine;
	}

	public SysUserProfile getMachineOperator() {
		return machineOperator;
	}

	public void setMachineOperator(SysUserProfile machineOperator) {
		this.machineOperator = machineOperator;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public SysUserProfile getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(SysUserProfile creationUser) {
		this.creationUser = creationUser;
	}
}
