/*
 * Persistent row for one label print charged to a customer. It records the wearer employment and
 * business unit it belongs to, the label layout, quantity, price, amount and charging status. It
 * holds data only.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Timestamp;

/**
 * A label printed for a customer (table PRINTQUEUE), charged on the invoice (status 0 to
 * invoice, 1 not charged by layout, 2 invoiced): the label layout, the quantity printed, its
 * price and amount.
 */
public class PrintQueue extends PersistentObject {

	private LabelLayout labelLayout;
	private WearerEmployment wearerEmployment;
	private BusinessUnit businessUnit;
	/**
	 * Set by the caller; no timestamp is filled in at construction.
	 */
	private Timestamp creationDate;
	/**
	 * 0 until set, with no range check.
	 */
	private int quantity;
	private double price;
	/**
	 * Stored, not computed: setting quantity or price leaves amount unchanged, and nothing here
	 * checks that amount matches quantity times price.
	 */
	private double amount;
	/**
	 * A bare int. The codes listed in the class comment are not checked here, so any value is
	 * accepted.
	 */
	private int status;
	/**
	 * Stored beside status; this class does not relate the two.
	 */
	private boolean customerOwned;

	public PrintQueue() {
		super();
	}

	public PrintQueue(long id) {
		super(id);
	}

	public LabelLayout getLabelLayout() {
		return labelLayout;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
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

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}
}
