/*
 * Holds one replenishment adjustment as plain state: the business unit, the distribution point,
 * product and size it applies to through link objects, the finishing method, a related customer
 * and a customer-owned flag, an optional bundle ID code, a quantity and an origin code, and who
 * created it and when. No field is derived from another and nothing is validated here. Every value
 * comes from its setter or stays at the Java default.
 */
package obvatia.bl.scan;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class ProdReplenishAdjustment extends PersistentObject {
	private BusinessUnit businessUnit;
	private DistributionPointLink distributionPointLink;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	private FinishingMethod finishingMethod;
	private Customer relatedCustomer;
	private boolean customerOwned;
	/**
	 * The bundle is referenced only by its primary ID string, not by a UniqueBundle object, so no
	 * lookup happens here.
	 */
	private String bundlePrimaryID;
	/**
	 * quantity and origin are plain ints with no range check; origin is a bare code whose meaning
	 * this class does not define.
	 */
	private int quantity;
	private int origin;
	/**
	 * Creator and creation time are ordinary settable fields; nothing here fills them
	 * automatically.
	 */
	private SysUserProfile creationUser;
	private Timestamp creationTimestamp;

	/**
	 * Every reference starts null, quantity and origin start at 0 and customerOwned starts false.
	 */
	public ProdReplenishAdjustment() {
	}

	public ProdReplenishAdjustment(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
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

	public String getBundlePrimaryID() {
		return bundlePrimaryID;
	}

	public void setBundlePrimaryID(String bundlePrimaryID) {
		this.bundlePrimaryID = bundlePrimaryID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public SysUserProfile getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(SysUserProfile creationUser) {
		this.creationUser = creationUser;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
}
