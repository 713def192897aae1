/*
 * Carries one purchase order line as a mutable bean: the product and size by their own codes and
 * descriptions and by the supplier's codes, four quantity counters, a unit purchase price, a
 * unique-item flag and a free remark. Each getter returns its field as stored and each setter
 * overwrites it with no check, so nothing here keeps the ordered, confirmed, received and
 * cancelled quantities consistent with each other. Being Serializable, a line can be written out
 * with Java serialization together with anything that holds it.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * A line of a purchase order.
 */
public class PurchaseOrderLineDTO implements Serializable {

	/**
	 * Fixed at 1, so serialized lines keep loading only while the field layout stays compatible
	 * with what was written.
	 */
	private static final long serialVersionUID = 1L;

	private String productCode;
	private String productDescription;
	private String sizeCode;
	private String sizeDescription;
	private String supplierProductCode;
	private String supplierSizeCode;
	/**
	 * The quantities are primitive ints, so a line built without setting them reads 0 rather than
	 * null, and nothing stops negative values.
	 */
	private int quantityOrdered;
	private int quantityConfirmed;
	private int quantityReceived;
	private int quantityCancelled;
	/**
	 * A float, so a price such as 0.1 is held only approximately and sums over many lines can
	 * drift slightly.
	 */
	private float purchasePrice;
	private boolean uniqueItem;
	private String remark;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}

	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public String getSupplierSizeCode() {
		return supplierSizeCode;
	}

	public void setSupplierSizeCode(String supplierSizeCode) {
		this.supplierSizeCode = supplierSizeCode;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityConfirmed() {
		return quantityConfirmed;
	}

	public void setQuantityConfirmed(int quantityConfirmed) {
		this.quantityConfirmed = quantityConfirmed;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public float getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(float purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public boolean isUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(boolean uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
