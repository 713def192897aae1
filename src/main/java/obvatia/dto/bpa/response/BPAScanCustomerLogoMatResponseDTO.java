package obvatia.dto.bpa.response;

/**
 * A customer's logo mat: its customer and product, the stock location it was in and the packing
 * note it goes with. Error codes: those of BPAScanMatResponseDTO, "BPA004" not a logo mat,
 * "BPA005" unknown customer.
 */
public class BPAScanCustomerLogoMatResponseDTO {

	/**
	 * Besides BPA004 and BPA005, any code that BPAScanMatResponseDTO can return may come back
	 * here.
	 */
	private String errorCode;
	/**
	 * The mat's code is carried back with the answer.
	 */
	private String idCode;
	/**
	 * The request names the customer by number, while the answer gives the name.
	 */
	private String customerName;
	private String productCode;
	private String stockLocationCode;
	/**
	 * This is a long note number, unlike the int counts in the other answers.
	 */
	private long packingNoteNumber;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getStockLocationCode() {
		return stockLocationCode;
	}

	public void setStockLocationCode(String stockLocationCode) {
		this.stockLocationCode = stockLocationCode;
	}

	public long getPackingNoteNumber() {
		return packingNoteNumber;
	}

	public void setPackingNoteNumber(long packingNoteNumber) {
		this.packingNoteNumber = packingNoteNumber;
	}
}
