/*
 * Holds a production customer's settings as plain properties: a distribution point resource, an
 * internal customer number and two boolean switches. Each is read and written by one accessor pair
 * with no checks.
 */
package obvatia.rest.client.entities;

import obvatia.bl.applicationaccess.ProductionCustomer;

/**
 * Typed through PersistentResource with ProductionCustomer from the application access business
 * layer.
 */
public class ProductionCustomerResource extends PersistentResource<ProductionCustomer> {

	private DistributionPointResource distributionPoint;
	private long internalCustomerNumber;
	/**
	 * Both switches default to false when never set, and the distribution point stays null.
	 */
	private boolean directLoad;
	private boolean printUBSticker;
	
	public DistributionPointResource getDistributionPoint() {
		return this.distributionPoint;
	}
	
	public void setDistributionPoint(DistributionPointResource pDistributionPoint) {
		this.distributionPoint = pDistributionPoint;
	}
	
	public long getInternalCustomerNumber() {
		return this.internalCustomerNumber;
	}
	
	public void setInternalCustomerNumber(long pInternalCustomerNumber) {
		this.internalCustomerNumber = pInternalCustomerNumber;
	}
	
	public boolean isDirectLoad() {
		return this.directLoad;
	}
	
	public void setDirectLoad(boolean pDirectLoad) {
		this.directLoad = pDirectLoad;
	}
	
	public boolean isPrintUBSticker() {
		return this.printUBSticker;
	}
	
	public void setPrintUBSticker(boolean pPrintUBSticker) {
		this.printUBSticker = pPrintUBSticker;
	}

}
