/*
 * Carries one packing note line as plain properties: the product, size definition and finishing
 * method it refers to, several int amounts and a long bundle count. Every method only reads or
 * writes its own field, so nothing here validates or derives values, and a line's amounts stay
 * whatever the last setter stored. PackingNoteResource holds these lines in its packingNoteLines
 * list.
 */
package obvatia.rest.client.entities;

import obvatia.bl.delivery.PackingNoteLine;

/**
 * Typed through PersistentResource with PackingNoteLine from the delivery business layer.
 */
public class PackingNoteLineResource extends PersistentResource<PackingNoteLine> {

	/**
	 * The three nested resources start as null and stay null until their setters run, so readers
	 * need a null check before dereferencing them.
	 */
	private ProductResource product;
	private SizeDefinitionResource sizeDefinition;
	private FinishingMethodResource finishingMethod;
	/**
	 * Amount fields default to 0 and accept any int, negatives included, since the setters do no
	 * range check.
	 */
	private int toBeDeliveredAmount;
	private int deliveredAmount;
	/**
	 * Held as long while the other counts are int, so assigning it to an int needs an explicit
	 * cast.
	 */
	private long scannedBundles;
	private int bundleQty;
	private int correctedDelivery;
	private int standardAmount;
	private int variationAmount;

	public ProductResource getProduct() {
		return this.product;
	}

	public void setProduct(ProductResource pProduct) {
		this.product = pProduct;
	}

	public SizeDefinitionResource getSizeDefinition() {
		return this.sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinitionResource pSizeDefinition) {
		this.sizeDefinition = pSizeDefinition;
	}

	public FinishingMethodResource getFinishingMethod() {
		return this.finishingMethod;
	}

	public void setFinishingMethod(FinishingMethodResource pFinishingMethod) {
		this.finishingMethod = pFinishingMethod;
	}

	public int getToBeDeliveredAmount() {
		return this.toBeDeliveredAmount;
	}

	public void setToBeDeliveredAmount(int pToBeDeliveredAmount) {
		this.toBeDeliveredAmount = pToBeDeliveredAmount;
	}

	public int getDeliveredAmount() {
		return this.deliveredAmount;
	}

	public void setDeliveredAmount(int pDeliveredAmount) {
		this.deliveredAmount = pDeliveredAmount;
	}

	public long getScannedBundles() {
		return this.scannedBundles;
	}

	public void setScannedBundles(long pScannedBundles) {
		this.scannedBundles = pScannedBundles;
	}

	public int getBundleQty() {
		return this.bundleQty;
	}

	public void setBundleQty(int pBundleQty) {
		this.bundleQty = pBundleQty;
	}

	public int getCorrectedDelivery() {
		return this.correctedDelivery;
	}

	public void setCorrectedDelivery(int pCorrectedDelivery) {
		this.correctedDelivery = pCorrectedDelivery;
	}

	public int getStandardAmount() {
		return this.standardAmount;
	}

	public void setStandardAmount(int pStandardAmount) {
		this.standardAmount = pStandardAmount;
	}

	public int getVariationAmount() {
		return this.variationAmount;
	}

	public void setVariationAmount(int pVariationAmount) {
		this.variationAmount = pVariationAmount;
	}

}
