package obvatia.rest.gateway.dtos;


import java.io.Serializable;

/**
 * One item of a standard delivery line's instruction amounts: item number, quantity and instructions.
 */
public class StandardDeliveryAmountDetailsTypeDTO implements Serializable {

	/**
	 * Item number and quantity are primitives and read 0 when not sent; instructions may be null.
	 */
	private int itemNumber;
	private int quantity;
	private String instructions;

	public int getItemNumber() {
		return itemNumber;
	}

	public void setItemNumber(int itemNumber) {
		this.itemNumber = itemNumber;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getInstructions() {
		return instructions;
	}

	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
}
