/*
 * Plain holder for one rental quantity adjustment; each field is read and written by its own
 * accessor, and nothing in the class checks the values or links them to each other.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

/**
 * A change of the rented quantity of a product list entry of a distribution point from a date,
 * with its reason.
 */
public class RentalQuantityAdjustment extends PersistentObject {

	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private ReasonCode reasonCode;
	/**
	 * A java.sql.Date, the JDBC type for SQL DATE values; it stays null until set.
	 */
	private Date adjustmentDate;
	/**
	 * Stored as given with no range check, so zero and negative quantities are accepted.
	 */
	private int quantity;
	private String remark;

	/**
	 * Leaves every field at its default (null references, quantity 0); the superclass no-arg
	 * constructor runs implicitly.
	 */
	public RentalQuantityAdjustment() {
	}

	public RentalQuantityAdjustment(long id) {
		super(id);
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public Date getAdjustmentDate() {
		return adjustmentDate;
	}

	public void setAdjustmentDate(Date adjustmentDate) {
		this.adjustmentDate = adjustmentDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
