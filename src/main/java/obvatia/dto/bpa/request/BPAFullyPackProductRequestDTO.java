package obvatia.dto.bpa.request;

/**
 * All that is still to pack of a product (and size) for a route control is packed (counted, not
 * scanned).
 */
public class BPAFullyPackProductRequestDTO {

	/**
	 * Route control, product and size together name one packing line.
	 */
	private long routeControlID;
	private long productID;
	/**
	 * All three are longs, so an unset one reads as 0.
	 */
	private long sizeDefinitionID;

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
}
