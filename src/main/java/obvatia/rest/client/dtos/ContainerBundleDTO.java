/*
 * Transfer object that keys a quantity by product link, size definition link and finishing method
 * IDs, and splits it into counts by category. Unlike most DTOs here it does not implement
 * Serializable.
 */
package obvatia.rest.client.dtos;

public class ContainerBundleDTO {
	/**
	 * The ID fields are primitive longs, so an unset ID reads as 0 rather than null.
	 */
	private long productLinkID;
	private long sizeDefinitionLinkID;
	private long finishingMethodID;
	/**
	 * The total quantity is stored separately; nothing here checks that the five category counts
	 * add up to it.
	 */
	private int quantity;
	private int qtyNewItem;
	private int qtyCOG;
	private int qtyRepair;
	private int qtyRewash;
	private int qtyRagged;

	public long getProductLinkID() {
		return productLinkID;
	}

	public void setProductLinkID(long productLinkID) {
		this.productLinkID = productLinkID;
	}

	public long getSizeDefinitionLinkID() {
		return sizeDefinitionLinkID;
	}

	public void setSizeDefinitionLinkID(long sizeDefinitionLinkID) {
		this.sizeDefinitionLinkID = sizeDefinitionLinkID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQtyNewItem() {
		return qtyNewItem;
	}

	public void setQtyNewItem(int qtyNewItem) {
		this.qtyNewItem = qtyNewItem;
	}

	public int getQtyCOG() {
		return qtyCOG;
	}

	public void setQtyCOG(int qtyCOG) {
		this.qtyCOG = qtyCOG;
	}

	public int getQtyRepair() {
		return qtyRepair;
	}

	public void setQtyRepair(int qtyRepair) {
		this.qtyRepair = qtyRepair;
	}

	public int getQtyRewash() {
		return qtyRewash;
	}

	public void setQtyRewash(int qtyRewash) {
		this.qtyRewash = qtyRewash;
	}

	public int getQtyRagged() {
		return qtyRagged;
	}

	public void setQtyRagged(int qtyRagged) {
		this.qtyRagged = qtyRagged;
	}
}
