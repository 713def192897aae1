package obvatia.bl.truckload;

/**
 * Progress of a route in the truck-load manager, from packing to departure.
 */
public enum TruckLoadRouteStatus {
	PACKING,
	PACKED,
	LOADING,
	LOADED,
	/**
	 * DEPARTED is the last stage; no status follows it.
	 */
	DEPARTED
}
