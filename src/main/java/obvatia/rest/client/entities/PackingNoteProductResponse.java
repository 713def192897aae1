/*
 * Holds a product offered for a packing note: product, size definition, finishing method, an int
 * type code and a bundle quantity, each stored and returned by plain accessors. No
 * serialVersionUID is declared, so Java derives one from the class's shape, and changing its
 * fields changes that id.
 */
package obvatia.rest.client.entities;

import java.io.Serializable;

public class PackingNoteProductResponse implements Serializable {
	
	private ProductResource product;
	private SizeDefinitionResource sizeDefinition;
	private FinishingMethodResource finishingMethod;
	/**
	 * A raw int code with no range check, reading 0 when never set.
	 */
	private int type;
	private int bundleQty;
	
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
	
	public int getType() {
		return this.type;
	}
	
	public void setType(int pType) {
		this.type = pType;
	}

	public int getBundleQty() {
		return this.bundleQty;
	}

	public void setBundleQty(int pBundleQty) {
		this.bundleQty = pBundleQty;
	}

}
