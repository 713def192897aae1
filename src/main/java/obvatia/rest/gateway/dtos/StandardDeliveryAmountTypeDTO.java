/*
 * Gives a delivery amount for one day number, together with a list of
 * StandardDeliveryAmountDetailsTypeDTO entries named instructions.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class StandardDeliveryAmountTypeDTO implements Serializable{
	
	private Integer dayNumber;
	/**
	 * A boxed Long that is null when not supplied; nothing here limits it to positive values.
	 */
	private Long amount;
	private List<StandardDeliveryAmountDetailsTypeDTO> instructions;
	public Integer getDayNumber() {
		return dayNumber;
	}
	public void setDayNumber(Integer dayNumber) {
		this.dayNumber = dayNumber;
	}

	
	public Long getAmount() {
		return amount;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}
	public List<StandardDeliveryAmountDetailsTypeDTO> getInstructions() {
		return instructions;
	}
	public void setInstructions(List<StandardDeliveryAmountDetailsTypeDTO> instructions) {
		this.instructions = instructions;
	}
	
	

}
