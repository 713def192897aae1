/*
 * Serializable transfer object that pairs a product group, product, size definition, finishing
 * method and compressed image with four quantity counts and a customer-owned-good flag. It holds
 * plain fields with getters and setters and no logic.
 */
package obvatia.rest.client.dtos;

import obvatia.rest.client.entities.CompressedImageResource;
import obvatia.rest.client.entities.FinishingMethodResource;
import obvatia.rest.client.entities.ProductGroupResource;
import obvatia.rest.client.entities.ProductResource;
import obvatia.rest.client.entities.SizeDefinitionResource;

import java.io.Serializable;

public class BundleProductDTO implements Serializable {
	/**
	 * The resource fields are object references and stay null until a setter is called.
	 */
	private ProductGroupResource productGroup;
	private ProductResource product;
	private SizeDefinitionResource sizeDefinition;
	private FinishingMethodResource finishingMethod;
	
	private CompressedImageResource compressedImage;
	/**
	 * The counts below are independent ints that default to 0; nothing here ties bundleSize,
	 * packedQty, rejectedQty and numberOfBundles to each other or rejects negative values.
	 */
	private int bundleSize;
	private int packedQty;
	private int rejectedQty;
	private int numberOfBundles;
	/**
	 * Exposed as isCustomerOwnedGood, the boolean getter form, so the bean property is
	 * customerOwnedGood.
	 */
	private boolean customerOwnedGood;

	public ProductGroupResource getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroupResource productGroup) {
		this.productGroup = productGroup;
	}

	public ProductResource getProduct() {
		return product;
	}

	public void setProduct(ProductResource product) {
		this.product = product;
	}

	public SizeDefinitionResource getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinitionResource sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethodResource getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethodResource finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public CompressedImageResource getCompressedImage() {
		return compressedImage;
	}

	public void setCompressedImage(CompressedImageResource compressedImage) {
		this.compressedImage = compressedImage;
	}

	public int getBundleSize() {
		return bundleSize;
	}

	public void setBundleSize(int bundleSize) {
		this.bundleSize = bundleSize;
	}	

	public boolean isCustomerOwnedGood() {
		return customerOwnedGood;
	}

	public void setCustomerOwnedGood(boolean customerOwnedGood) {
		this.customerOwnedGood = customerOwnedGood;
	}

	public int getPackedQty() {
		return packedQty;
	}

	public void setPackedQty(int packedQty) {
		this.packedQty = packedQty;
	}

	public int getRejectedQty() {
		return rejectedQty;
	}

	public void setRejectedQty(int rejectedQty) {
		this.rejectedQty = rejectedQty;
	}

	public int getNumberOfBundles() {
		return numberOfBundles;
	}

	public void setNumberOfBundles(int numberOfBundles) {
		this.numberOfBundles = numberOfBundles;
	}
}
