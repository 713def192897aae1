package obvatia.bl.customer;

import java.io.Serializable;

/**
 * A packing instruction of a standard delivery line on a day: an item with its quantity.
 */
public class StandardDeliveryAmountDetail implements Serializable {

	/**
	 * Fixed, so a serialized detail still reads after recompiling as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int itemNumber;
	/**
	 * A plain int, so 0 is a real quantity. Unlike the amount of StandardDeliveryAmount, it can
	 * never be null.
	 */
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
