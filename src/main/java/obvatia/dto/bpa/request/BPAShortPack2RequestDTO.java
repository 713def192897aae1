package obvatia.dto.bpa.request;

/**
 * A quantity of a product (and size) that cannot be packed in the step packing of a route control.
 */
public class BPAShortPack2RequestDTO {

	private long routeControlID;
	private long productID;
	private long sizeDefinitionID;
	/**
	 * BPAShortageRequestDTO carries the same fields for packing that is not step packing. Any int
	 * is accepted here as the quantity.
	 */
	private int shortQty;

	public long getRouteControlID() {
		return routeControlID;
	}

	public void setRouteControlID(long routeControlID) {
		this.routeControlID = routeControlID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public int getShortQty() {
		return shortQty;
	}

	public void setShortQty(int shortQty) {
		this.shortQty = shortQty;
	}
}
