/*
 * Carries one out-of-circulation record as plain state: the product, size, wearer employment and
 * distribution point it concerns, the business units it is for and processed at, the rag reason
 * and reason code, the date and quantity, and the money fields for charging it. Apart from
 * accessors, its one behaviour is makeCopy, which duplicates the object field by field so a caller
 * can derive a second record from the first without changing the first.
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
 * Garments taken out of circulation (table OUTOFCIRCULATIONHISTORY): their residual value and the
 * share of it charged to the customer (status 0 to invoice, 1 invoiced, 2 not charged ...).
 */
public class OutOfCirculationHistory extends PersistentObject implements Cloneable {

	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Starts at -1 rather than Java's default 0, so a record whose finishing method ID was never
	 * set reads -1.
	 */
	private long dummyFinishingMethodID = -1;
	private WearerEmployment wearerEmployment;
	private DistributionPoint distributionPoint;
	private BusinessUnit forBusinessUnit;
	private BusinessUnit processBusinessUnit;
	/**
	 * Both a rag reason and a reason code are stored on the record, and RagReason carries a reason
	 * code of its own; nothing here keeps the two in step.
	 */
	private RagReason ragReason;
	private ReasonCode reasonCode;
	private Date outOfCircDate;
	private int quantity;
	/**
	 * The three doubles are stored independently, and this class computes none of them from the
	 * others, so changing the percentage does not recalculate amount.
	 */
	private double residualValue;
	private double toBeChargePercentage;
	private double amount;
	private int chargeType;
	private long invoiceLineSubtypeID;
	private int status;
	private boolean minimumAmountCharged;

	/**
	 * Leaves the fields at their Java defaults except dummyFinishingMethodID, which keeps its -1
	 * initializer.
	 */
	public OutOfCirculationHistory() {
		super();
	}

	public OutOfCirculationHistory(long id) {
		super(id);
	}

	/**
	 * A field-by-field copy of the history.
	 */
	public OutOfCirculationHistory makeCopy() {
		// Object.clone makes a shallow copy: primitives such as quantity, amount and status are
		// duplicated, while product, wearer employment and the other references are shared, so a
		// change made to a shared object shows through both copies.
		try {
			return (OutOfCirculationHistory) super.clone();
		} catch (CloneNotSupportedException e) {
			// The checked CloneNotSupportedException is rethrown unchecked so callers of makeCopy
			// need no try block; the class implements Cloneable.
			throw new IllegalStateException(e);
		}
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

	public long getDummyFinishingMethodID() {
		return dummyFinishingMethodID;
	}

	public void setDummyFinishingMethodID(long dummyFinishingMethodID) {
		this.dummyFinishingMethodID = dummyFinishingMethodID;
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

	public BusinessUnit getForBusinessUnit() {
		return forBusinessUnit;
	}

	public void setForBusinessUnit(BusinessUnit forBusinessUnit) {
		this.forBusinessUnit = forBusinessUnit;
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public RagReason getRagReason() {
		return ragReason;
	}

	public void setRagReason(RagReason ragReason) {
		this.ragReason = ragReason;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getOutOfCircDate() {
		return outOfCircDate;
	}

	public void setOutOfCircDate(Date outOfCircDate) {
		this.outOfCircDate = outOfCircDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getResidualValue() {
		return residualValue;
	}

	public void setResidualValue(double residualValue) {
		this.residualValue = residualValue;
	}

	public double getToBeChargePercentage() {
		return toBeChargePercentage;
	}

	public void setToBeChargePercentage(double toBeChargePercentage) {
		this.toBeChargePercentage = toBeChargePercentage;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getChargeType() {
		return chargeType;
	}

	public void setChargeType(int chargeType) {
		this.chargeType = chargeType;
	}

	public long getInvoiceLineSubtypeID() {
		return invoiceLineSubtypeID;
	}

	public void setInvoiceLineSubtypeID(long invoiceLineSubtypeID) {
		this.invoiceLineSubtypeID = invoiceLineSubtypeID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isMinimumAmountCharged() {
		return minimumAmountCharged;
	}

	public void setMinimumAmountCharged(boolean minimumAmountCharged) {
		this.minimumAmountCharged = minimumAmountCharged;
	}
}
