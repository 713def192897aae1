package obvatia.dto.bpa.request;

/**
 * A quantity of a product (and size) packed for a route control that goes back (is not packed
 * after all).
 */
public class BPAReturnQtyProductRequestDTO {

	private long routeControlID;
	private long productID;
	private long sizeDefinitionID;
	/**
	 * The answer returns at most what was packed by count. For example, asking for 5 back when 3
	 * counted mats are packed returns at most 3.
	 */
	private int returnQty;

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

	public int getReturnQty() {
		return returnQty;
	}

	public void setReturnQty(int returnQty) {
		this.returnQty = returnQty;
	}
}
