package obvatia.dto.ra;

/**
 * Pairs a product ID with a size ID and a sequence number; the setters come before the getters but
 * behave as usual.
 */
public class ProductSizeDTO {

	private long product_id;
	private long size_id;
	private int sizeSequence;

	public void setProduct_id(long product_id) {
		this.product_id = product_id;
	}

	public void setSize_id(long size_id) {
		this.size_id = size_id;
	}

	public void setSizeSequence(int sizeSequence) {
		this.sizeSequence = sizeSequence;
	}

	public long getProduct_id() {
		return product_id;
	}

	public long getSize_id() {
		return size_id;
	}

	public int getSizeSequence() {
		return sizeSequence;
	}
}
