/*
 * Holds one packing line: a product with its size, an optional customer and three quantities. Each
 * is set and read through a plain accessor, and nothing checks how the values fit together.
 */
package obvatia.dto.bpa;

/**
 * A product (and size) to pack for a route control, for all its customers or, for logo mats, for
 * one customer.
 */
public class BPABulkPackingLineDTO {

	private long productID;
	private String productCode;
	private String productDescription;
	/**
	 * The size is kept as both an ID and a code; neither is derived from the other here.
	 */
	private long sizeDefinitionID;
	private String sizeCode;
	/**
	 * Stays 0, with a null name, when no customer is set, as for a line covering all customers.
	 */
	private long customerID;
	private String customerName;
	/**
	 * The three quantities are independent ints: nothing keeps shortQty equal to toBeDeliveredQty
	 * minus deliveredQty, so 10 to deliver and 7 delivered does not make short 3 unless the caller
	 * sets it.
	 */
	private int toBeDeliveredQty;
	private int deliveredQty;
	private int shortQty;

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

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

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getToBeDeliveredQty() {
		return toBeDeliveredQty;
	}

	public void setToBeDeliveredQty(int toBeDeliveredQty) {
		this.toBeDeliveredQty = toBeDeliveredQty;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public int getShortQty() {
		return shortQty;
	}

	public void setShortQty(int shortQty) {
		this.shortQty = shortQty;
	}
}
