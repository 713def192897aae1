/*
 * A value key made of product, size definition and finishing method IDs, usable in hash-based
 * collections and sorted ones. Equality, hash code and ordering all use exactly these three IDs,
 * so they stay consistent with each other. The setters change the key, so an instance already
 * stored in a map or sorted set must not be modified, or later lookups will miss it.
 */
package obvatia.bl.delivery;

public class ProductSizeFinishingMethodDTO implements Comparable<ProductSizeFinishingMethodDTO> {
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;

	public ProductSizeFinishingMethodDTO(long productID, long sizeDefinitionID, long finishingMethodID) {
		this.productID = productID;
		this.sizeDefinitionID = sizeDefinitionID;
		this.finishingMethodID = finishingMethodID;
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

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	@Override
	public int hashCode() {
		final int PRIME = 31;
		int result = 1;
		// Folds each 64-bit ID into 32 bits by XOR-ing its high and low halves, then combines the
		// three with the usual multiply-by-31 chain.
		result = PRIME * result + (int) (productID ^ (productID >>> 32));
		result = PRIME * result + (int) (sizeDefinitionID ^ (sizeDefinitionID >>> 32));
		result = PRIME * result + (int) (finishingMethodID ^ (finishingMethodID >>> 32));
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The instanceof check accepts subclasses, so a ProductSizeFMCodeInfoDTO equals a plain
		// key with the same three IDs.
		if (!(obj instanceof ProductSizeFinishingMethodDTO)) {
			return false;
		}
		final ProductSizeFinishingMethodDTO other = (ProductSizeFinishingMethodDTO) obj;
		return productID == other.productID && sizeDefinitionID == other.sizeDefinitionID
				&& finishingMethodID == other.finishingMethodID;
	}

	/**
	 * Orders by product ID, then size definition ID, then finishing method ID; returns 0 only for
	 * the same three IDs.
	 */
	@Override
	public int compareTo(ProductSizeFinishingMethodDTO o) {
		int c = Long.compare(productID, o.getProductID());
		if (c == 0) {
			c = Long.compare(sizeDefinitionID, o.getSizeDefinitionID());
		}
		return c != 0 ? c : Long.compare(finishingMethodID, o.getFinishingMethodID());
	}
}
