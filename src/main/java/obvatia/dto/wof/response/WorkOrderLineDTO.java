/*
 * One entry of the lines in WorkOrderResponseDTO. It names the product by ID, code and
 * description, the size by definition ID and code, and the finishing method by ID only. It then
 * carries the line's quantities and the one stock receipt a garment for the line can be taken
 * from.
 */
package obvatia.dto.wof.response;

/**
 * A line of the work order: the garment ordered, how much is filled and still open, and the
 * receipt in stock it can be issued from (0 when none has garments left).
 */
public class WorkOrderLineDTO {

	private long workOrderLineID;
	private long productID;
	private String productCode;
	private String productDescription;
	private long sizeDefinitionID;
	private String sizeCode;
	private long finishingMethodID;
	private boolean codeUniquely;
	/**
	 * The four quantities are plain stored counts; nothing here keeps open equal to ordered minus
	 * filled minus cancelled, so whoever builds the DTO must set each count.
	 */
	private int quantityOrdered;
	private int quantityFilled;
	private int quantityCancelled;
	private int quantityOpen;
	/**
	 * ProcessRequestDTO has a field of the same name for the receipt a garment comes from, and
	 * there a value of 0 or less means from the stock.
	 */
	private long receiveInStockHistoryID;
	/**
	 * How many garments the receipt above received; it belongs with receiveInStockHistoryID.
	 */
	private int quantityInStockReceived;

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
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

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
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

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityOpen() {
		return quantityOpen;
	}

	public void setQuantityOpen(int quantityOpen) {
		this.quantityOpen = quantityOpen;
	}

	public long getReceiveInStockHistoryID() {
		return receiveInStockHistoryID;
	}

	public void setReceiveInStockHistoryID(long receiveInStockHistoryID) {
		this.receiveInStockHistoryID = receiveInStockHistoryID;
	}

	public int getQuantityInStockReceived() {
		return quantityInStockReceived;
	}

	public void setQuantityInStockReceived(int quantityInStockReceived) {
		this.quantityInStockReceived = quantityInStockReceived;
	}
}
