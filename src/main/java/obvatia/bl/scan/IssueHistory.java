/*
 * A persistent record of a garment issued to a wearer and its preparation charge. It ties the
 * unique item, product and size to the wearer employment, distribution point, processing business
 * unit and reason code, and carries assignment and in-circulation dates, quantity, charge, amount
 * and status as plain values that callers set.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.sql.Date;

/**
 * Garments issued to wearers (table ISSUEHISTORY), whose preparation is charged to the customer:
 * the issue status (0 to invoice, 1/2 not charged, 4 free, 5 invoiced ...), the reason of the
 * issue and the preparation charge.
 */
public class IssueHistory extends PersistentObject {

	/**
	 * A reference to the unique item; product and sizeDefinition are held separately and are not
	 * read from it here.
	 */
	private UniqueItem uniqueItem;
	private Product product;
	private SizeDefinition sizeDefinition;
	private WearerEmployment wearerEmployment;
	private DistributionPoint distributionPoint;
	/**
	 * Named processBusinessUnit, unlike the businessUnit field of EmblemHistory, so its accessors
	 * are getProcessBusinessUnit and setProcessBusinessUnit.
	 */
	private BusinessUnit processBusinessUnit;
	private ReasonCode reasonCode;
	/**
	 * Two separate java.sql.Date values, each null until set; no order between them is checked
	 * here.
	 */
	private Date assignDate;
	private Date inCircDate;
	/**
	 * Reads 0 until set; there is no range check.
	 */
	private int quantity;
	/**
	 * Amount is not derived from quantity and prepCharge: after setQuantity(1) and
	 * setPrepCharge(2.0), getAmount() still returns 0.0 until setAmount is called.
	 */
	private double prepCharge;
	private double amount;
	/**
	 * The default 0 equals "to invoice" in the status list above, so an unset record reads as
	 * waiting to be invoiced.
	 */
	private int issueStatus;

	public IssueHistory() {
		super();
	}

	public IssueHistory(long id) {
		super(id);
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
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

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getAssignDate() {
		return assignDate;
	}

	public void setAssignDate(Date assignDate) {
		this.assignDate = assignDate;
	}

	public Date getInCircDate() {
		return inCircDate;
	}

	public void setInCircDate(Date inCircDate) {
		this.inCircDate = inCircDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrepCharge() {
		return prepCharge;
	}

	public void setPrepCharge(double prepCharge) {
		this.prepCharge = prepCharge;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getIssueStatus() {
		return issueStatus;
	}

	public void setIssueStatus(int issueStatus) {
		this.issueStatus = issueStatus;
	}
}
