/*
 * Carries a product's code, description, pack type, group and theoretical weight as a mutable bean
 * typed to Product through PersistentResource. Each setter stores its argument as given, with no
 * checks.
 */
package obvatia.rest.client.entities;

import obvatia.bl.product.Product;

/**
 * Product with its pack type, nested product group and theoretical weight.
 */
public class ProductResource extends PersistentResource<Product> {

	private String code;
	private String description;
	/**
	 * A plain int, so a pack type that was never set reads as 0 rather than null.
	 */
	private int packType;
	/**
	 * The setter keeps the very group object passed in, and null is accepted.
	 */
	private ProductGroupResource productGroup;
	private double theoreticalWeight;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPackType() {
		return this.packType;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	public ProductGroupResource getProductGroup() {
		return this.productGroup;
	}

	public void setProductGroup(ProductGroupResource productGroup) {
		this.productGroup = productGroup;
	}

	public double getTheoreticalWeight() {
		return this.theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

}
