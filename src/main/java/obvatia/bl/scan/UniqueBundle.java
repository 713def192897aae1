/*
 * Holds one unique bundle as a persistent object: where, when and by whom it was made, what it
 * holds (product, size, finishing method, contents type, a quantity next to a maximum), whom it is
 * for, its status and stay, and its outscan date and delivery note number. It has no logic of its
 * own. Every member is a plain getter or setter, so nothing here ties quantity to maxQuantity or
 * keeps any field non-null.
 */
package obvatia.bl.scan;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartmentMachine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class UniqueBundle extends PersistentObject {
	private BusinessUnit businessUnit;
	private Date creationDate;
	private Customer customer;
	private DistributionPoint distributionPoint;
	private Status status;
	private Stay stay;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * Free text; this class checks it against no list of allowed values.
	 */
	private String contentsType;
	/**
	 * The bundle's primary ID as a string; ValidatedBundle keeps a field of the same name.
	 */
	private String primaryID;
	/**
	 * Primitive, so a bundle whose quantity was never set reads 0, not null.
	 */
	private int quantity;
	/**
	 * Also primitive and unset means 0; nothing here stops quantity from going above it, so 12 of
	 * a maximum of 10 is stored as given.
	 */
	private int maxQuantity;
	/**
	 * A java.sql.Date, held as a day, while other classes of this package use Timestamp where a
	 * time of day is kept.
	 */
	private Date outscanDate;
	/**
	 * A primitive long, so a bundle without a delivery note number reads 0, since it cannot hold
	 * null.
	 */
	private long deliveryNoteNumber;
	/**
	 * Primitive, so false until it is set.
	 */
	private boolean customerOwned;
	/**
	 * The bundle's creator and the machine operator are two separate user profiles and may be
	 * different users.
	 */
	private SysUserProfile bundleCreationUser;
	private PlantDepartmentMachine plantDepartmentMachine;
	private SysUserProfile machineOperator;
	/**
	 * Primitive, false until set.
	 */
	private boolean newItem;
	/**
	 * Kept as a short rather than a boolean, so it can hold more than two values; this class gives
	 * none of them a meaning.
	 */
	private short bundleValidated;

	public UniqueBundle() {
	}

	/**
	 * Wraps a known ID, as the other persistent objects of this package do.
	 */
	public UniqueBundle(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public String getContentsType() {
		return contentsType;
	}

	public void setContentsType(String contentsType) {
		this.contentsType = contentsType;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getMaxQuantity() {
		return maxQuantity;
	}

	public void setMaxQuantity(int maxQuantity) {
		this.maxQuantity = maxQuantity;
	}

	public Date getOutscanDate() {
		return outscanDate;
	}

	public void setOutscanDate(Date outscanDate) {
		this.outscanDate = outscanDate;
	}

	public long getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public void setDeliveryNoteNumber(long deliveryNoteNumber) {
		this.deliveryNoteNumber = deliveryNoteNumber;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public SysUserProfile getBundleCreationUser() {
		return bundleCreationUser;
	}

	public void setBundleCreationUser(SysUserProfile bundleCreationUser) {
		this.bundleCreationUser = bundleCreationUser;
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

	public boolean isNewItem() {
		return newItem;
	}

	public void setNewItem(boolean newItem) {
		this.newItem = newItem;
	}

	public short getBundleValidated() {
		return bundleValidated;
	}

	public void setBundleValidated(short bundleValidated) {
		this.bundleValidated = bundleValidated;
	}
}
