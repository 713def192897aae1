/*
 * Carries one packing note line as plain mutable state: every field is read and written directly
 * through its getter and setter, with no checks and no derived values, so the object holds exactly
 * what its filler put in.
 */
package obvatia.dto.pa;

/**
 * A line of a packing note as the packing assistant shows it.
 */
public class PAPackingNoteLineDTO {

	/**
	 * An unset long stays 0, so an ID of 0 here cannot be told apart from one that was never
	 * filled in.
	 */
	private long packingNoteLineID;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	/**
	 * The quantities are independent ints, and nothing in this class ties the delivered or
	 * no-delivery counts to the quantity to be delivered.
	 */
	private int toBeDeliveredQty;
	private int deliveredQty;
	private int noDeliveryQty;
	private int bundleQty;

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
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

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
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

	public int getNoDeliveryQty() {
		return noDeliveryQty;
	}

	public void setNoDeliveryQty(int noDeliveryQty) {
		this.noDeliveryQty = noDeliveryQty;
	}

	public int getBundleQty() {
		return bundleQty;
	}

	public void setBundleQty(int bundleQty) {
		this.bundleQty = bundleQty;
	}
}
