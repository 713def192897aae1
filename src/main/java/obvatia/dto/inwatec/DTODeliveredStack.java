package obvatia.dto.inwatec;

import java.io.Serializable;

/**
 * A stack the Inwatec packing line delivered for a packing note: a product and how many pieces.
 */
public class DTODeliveredStack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productCode;
	/**
	 * A piece count, not a weight. The note's gross weight travels separately in
	 * DTOPackingNoteInwatecRequest.
	 */
	private int quantity;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
