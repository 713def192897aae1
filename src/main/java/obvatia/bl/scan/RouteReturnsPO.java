/*
 * Pairs a non-pool unique item with the smart barcode read during route returns, plus a customer
 * ID and route number stored alongside it, all with plain accessors.
 */
package obvatia.bl.scan;

/**
 * A smart barcode scanned among the route returns and the unique item it becomes.
 */
public class RouteReturnsPO {
	/**
	 * Not a PersistentObject: the class has no ID of its own.
	 */
	private UniqueItemNonPool uniqueItemNonPool;
	private String smartBarcode;
	private long customerIdForSmartBarcode;
	private String routeNumberFromSmartBarcode;

	/**
	 * The item is fixed at construction, while smartBarcode and routeNumberFromSmartBarcode stay
	 * null and customerIdForSmartBarcode stays 0 until their setters run.
	 */
	public RouteReturnsPO(UniqueItemNonPool uniqueItemNonPool) {
		this.uniqueItemNonPool = uniqueItemNonPool;
	}

	public UniqueItemNonPool getUniqueItemNonPool() {
		return uniqueItemNonPool;
	}

	public void setUniqueItemNonPool(UniqueItemNonPool uniqueItemNonPool) {
		this.uniqueItemNonPool = uniqueItemNonPool;
	}

	public String getSmartBarcode() {
		return smartBarcode;
	}

	public void setSmartBarcode(String smartBarcode) {
		this.smartBarcode = smartBarcode;
	}

	public long getCustomerIdForSmartBarcode() {
		return customerIdForSmartBarcode;
	}

	public void setCustomerIdForSmartBarcode(long customerIdForSmartBarcode) {
		this.customerIdForSmartBarcode = customerIdForSmartBarcode;
	}

	public String getRouteNumberFromSmartBarcode() {
		return routeNumberFromSmartBarcode;
	}

	public void setRouteNumberFromSmartBarcode(String routeNumberFromSmartBarcode) {
		this.routeNumberFromSmartBarcode = routeNumberFromSmartBarcode;
	}
}
