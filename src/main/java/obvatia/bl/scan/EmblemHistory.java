/*
 * A persistent charge record for emblems put on garments. It names the emblem through a template
 * line or an emblem product, and the garment through product, size and a DTOUniqueItemForEmblem.
 * It links the wearer employment, distribution point and business unit, and keeps quantity,
 * charge, amount and status, none of them checked or derived here.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.sql.Date;

/**
 * Emblems put on garments (table EMBLEMHISTORY), to be charged to the customer (status 0 to
 * invoice, 1 invoiced): the emblem (template line or emblem product), its type (1 company, 2 name,
 * 3 other), the garment and the charge.
 */
public class EmblemHistory extends PersistentObject {

	/**
	 * Either this or emblemProduct names the emblem; nothing here checks that one of them is set.
	 */
	private EmblemTemplateLine emblemTemplateLine;
	private Product emblemProduct;
	/**
	 * The garment's product, which is not the same as emblemProduct, the emblem itself.
	 */
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * Holds the garment's size definition and finishing method as raw IDs next to the
	 * sizeDefinition reference; nothing here keeps the two size values in step.
	 */
	private DTOUniqueItemForEmblem dtoUniqueItemForEmblem;
	private WearerEmployment wearerEmployment;
	private DistributionPoint distributionPoint;
	private BusinessUnit businessUnit;
	/**
	 * A java.sql.Date that stays null until set.
	 */
	private Date issueDate;
	/**
	 * Reads 0 until set, which is none of the type codes 1 to 3 listed above.
	 */
	private int emblemType;
	private int quantity;
	/**
	 * Amount is not computed from quantity and emblemCharge here: after setQuantity(2) and
	 * setEmblemCharge(1.5), getAmount() still returns 0.0 until setAmount is called.
	 */
	private double emblemCharge;
	private double amount;
	/**
	 * The default 0 matches "to invoice" in the status codes above, so a new record reads as not
	 * yet invoiced.
	 */
	private int status;

	/**
	 * The explicit super() call behaves just as an implicit call to the superclass no-argument
	 * constructor would.
	 */
	public EmblemHistory() {
		super();
	}

	public EmblemHistory(long id) {
		super(id);
	}

	public EmblemTemplateLine getEmblemTemplateLine() {
		return emblemTemplateLine;
	}

	public void setEmblemTemplateLine(EmblemTemplateLine emblemTemplateLine) {
		this.emblemTemplateLine = emblemTemplateLine;
	}

	public Product getEmblemProduct() {
		return emblemProduct;
	}

	public void setEmblemProduct(Product emblemProduct) {
		this.emblemProduct = emblemProduct;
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

	public DTOUniqueItemForEmblem getDtoUniqueItemForEmblem() {
		return dtoUniqueItemForEmblem;
	}

	public void setDtoUniqueItemForEmblem(DTOUniqueItemForEmblem dtoUniqueItemForEmblem) {
		this.dtoUniqueItemForEmblem = dtoUniqueItemForEmblem;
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

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public int getEmblemType() {
		return emblemType;
	}

	public void setEmblemType(int emblemType) {
		this.emblemType = emblemType;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getEmblemCharge() {
		return emblemCharge;
	}

	public void setEmblemCharge(double emblemCharge) {
		this.emblemCharge = emblemCharge;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
