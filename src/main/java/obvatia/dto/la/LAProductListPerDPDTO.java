/*
 * Describes one row of a distribution point's counting list. The row holds its own ID, the
 * distribution point with its description, the product, size and finishing method, and the count
 * sequence. It is plain data with getters and setters.
 */
package obvatia.dto.la;

/**
 * A product (size and finishing method) counted at a distribution point, in its count sequence.
 */
public class LAProductListPerDPDTO {

	/**
	 * This row ID is the key that LAProductSeqChangesTransactionDTO carries when it sends back a
	 * new count sequence for the same row.
	 */
	private long productListPerDistributionPointID;
	private long distributionPointID;
	/**
	 * The description travels next to the ID, so both must be filled from the same distribution
	 * point.
	 */
	private String distributionPointDescription;
	private long productID;
	private String productCode;
	private long sizeDefinitionID;
	private String sizeCode;
	private long finishingMethodID;
	/**
	 * A plain int; nothing here keeps the sequences unique within a distribution point.
	 */
	private int countSequence;

	public long getProductListPerDistributionPointID() {
		return productListPerDistributionPointID;
	}

	public void setProductListPerDistributionPointID(long productListPerDistributionPointID) {
		this.productListPerDistributionPointID = productListPerDistributionPointID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public String getDistributionPointDescription() {
		return distributionPointDescription;
	}

	public void setDistributionPointDescription(String distributionPointDescription) {
		this.distributionPointDescription = distributionPointDescription;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public int getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(int countSequence) {
		this.countSequence = countSequence;
	}
}
