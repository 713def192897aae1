/*
 * Flat line record linked to its packing note by packingNoteID. The product appears both as an ID
 * and as a code, the size only as an ID.
 */
package obvatia.dto.ra;

/**
 * A line of a packing note downloaded to the route assistant.
 */
public class RAPackingNoteLineDTO {

	private long packingNoteLineID;
	private long packingNoteID;
	/**
	 * productID and productCode are set separately, and nothing here keeps them consistent.
	 */
	private long productID;
	private String productCode;
	private long sizeDefinitionID;
	/**
	 * A primitive int, so a quantity that was never set reads as 0 rather than as missing.
	 */
	private int deliveredQty;

	public long getPackingNoteLineID() {
		return packingNoteLineID;
	}

	public void setPackingNoteLineID(long packingNoteLineID) {
		this.packingNoteLineID = packingNoteLineID;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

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

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
