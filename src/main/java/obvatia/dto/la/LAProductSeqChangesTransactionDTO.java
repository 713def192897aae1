package obvatia.dto.la;

/**
 * The new count sequence of a product at a distribution point, as changed in the linen assistant.
 */
public class LAProductSeqChangesTransactionDTO {

	/**
	 * Names the row by its own ID rather than by product and distribution point. countSequence
	 * replaces that row's position.
	 */
	private long productListPerDistributionPointID;
	private int countSequence;

	public long getProductListPerDistributionPointID() {
		return productListPerDistributionPointID;
	}

	public void setProductListPerDistributionPointID(long productListPerDistributionPointID) {
		this.productListPerDistributionPointID = productListPerDistributionPointID;
	}

	public int getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(int countSequence) {
		this.countSequence = countSequence;
	}
}
