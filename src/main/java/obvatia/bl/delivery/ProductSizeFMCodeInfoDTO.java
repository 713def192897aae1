/*
 * Extends the product/size/finishing-method key with display codes, descriptions, a unique-pool
 * flag and two scan-out pool quantities, each set independently by callers. Equality, hashing and
 * ordering are inherited from the parent. Two instances with the same three IDs therefore compare
 * equal even when their codes, descriptions or quantities differ.
 */
package obvatia.bl.delivery;

public class ProductSizeFMCodeInfoDTO extends ProductSizeFinishingMethodDTO {
	private String productCode;
	private String productDesc;

	private String sizeCode;
	private String sizeDesc;

	private String fmCode;
	private String fmDesc;

	private boolean uniquePoolItem;

	private int scanoutPoolQuantityLOG;
	private int scanoutPoolQuantityCOG;

	/**
	 * Only the three IDs are set here. All text fields start as null, the flag as false and both
	 * quantities as zero until the setters run.
	 */
	public ProductSizeFMCodeInfoDTO(long productID, long sizeDefinitionID, long finishingMethodID) {
		super(productID, sizeDefinitionID, finishingMethodID);
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public boolean isUniquePoolItem() {
		return uniquePoolItem;
	}

	public void setUniquePoolItem(boolean uniquePoolItem) {
		this.uniquePoolItem = uniquePoolItem;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFmCode() {
		return fmCode;
	}

	public void setFmCode(String fmCode) {
		this.fmCode = fmCode;
	}

	public int getScanoutPoolQuantityLOG() {
		return scanoutPoolQuantityLOG;
	}

	public void setScanoutPoolQuantityLOG(int scanoutPoolQuantityLOG) {
		this.scanoutPoolQuantityLOG = scanoutPoolQuantityLOG;
	}

	public int getScanoutPoolQuantityCOG() {
		return scanoutPoolQuantityCOG;
	}

	public void setScanoutPoolQuantityCOG(int scanoutPoolQuantityCOG) {
		this.scanoutPoolQuantityCOG = scanoutPoolQuantityCOG;
	}

	public String getSizeDesc() {
		return sizeDesc;
	}

	public void setSizeDesc(String sizeDesc) {
		this.sizeDesc = sizeDesc;
	}

	public String getFmDesc() {
		return fmDesc;
	}

	public void setFmDesc(String fmDesc) {
		this.fmDesc = fmDesc;
	}
}
