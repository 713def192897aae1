/*
 * Prices an emblem for one product and size. The list, price, priority, type and start date come
 * from GenericPrice, and this class adds who created and who ratified the price and when. All
 * values pass through plain accessors with no checks.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import java.sql.Date;
import java.sql.Timestamp;

public class GeneralEmblemPrice extends GenericPrice {

	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * The ratification start is a day (java.sql.Date), while both timestamps also keep the time.
	 * All three are null until set.
	 */
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	/**
	 * User IDs are longs, so they are 0 until set rather than null.
	 */
	private long ratificationUserID;
	private Timestamp creationTimestamp;
	private long creationUserID;
	/**
	 * False unless set; this class only stores the flag and never works it out from the dates.
	 */
	private boolean lastActiveDefinedPrice;

	public GeneralEmblemPrice() {
		super();
	}

	public GeneralEmblemPrice(long id) {
		super(id);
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

	public Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	public void setRatificationStartDate(Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate;
	}

	public Timestamp getRatificationTimestamp() {
		return ratificationTimestamp;
	}

	public void setRatificationTimestamp(Timestamp ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public boolean isLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}
}
