package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * A soil scan of a garment kept for the invoicing of washes per garment (table
 * GARMENTSOILSCANHIST).
 */
public class GarmentSoilScanHist extends PersistentObject {


	/**
	 * No fields beyond what PersistentObject holds.
	 */
	public GarmentSoilScanHist() {
		super();
	}

	public GarmentSoilScanHist(long id) {
		super(id);
	}
}
