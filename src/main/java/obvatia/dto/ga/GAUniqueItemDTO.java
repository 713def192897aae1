package obvatia.dto.ga;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The unique items of a customer for one product, for the garment assistant: the product, how
 * many items there are and their ID codes (comma separated).
 */
public class GAUniqueItemDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String productCode;
	private String productDescription;
	/**
	 * Set separately from the codes, and nothing here counts them. Codes "A,B,C" need quantity 3
	 * set by the caller.
	 */
	private int quantity;
	private String uniqueItems;
	/**
	 * Kept out of the JSON, so only uniqueItems is sent. That stays null until setUniqueItems
	 * copies the builder over.
	 */
	@JsonIgnore
	private final StringBuilder uniqueItemsSB = new StringBuilder();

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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(String uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	/**
	 * The ID codes collected so far; setUniqueItems takes them over when the list is complete.
	 */
	@JsonIgnore
	public StringBuilder getUniqueItemsSB() {
		return uniqueItemsSB;
	}
}
