/*
 * Pairs a day number with a list of StandardDeliveryAmountDetailsTypeDTO instructions. It repeats
 * the shape of StandardDeliveryAmountTypeDTO without the amount field and shares no base class
 * with it.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class StandardDeliveryLineInstructionAmountTypeDTO  implements Serializable{
	

	private Integer dayNumber;
	
	private List<StandardDeliveryAmountDetailsTypeDTO> instructions;
	
	public Integer getDayNumber() {
		return dayNumber;
	}
	
	public void setDayNumber(Integer dayNumber) {
		this.dayNumber = dayNumber;
	}
	
	

	public List<StandardDeliveryAmountDetailsTypeDTO> getInstructions() {
		return instructions;
	}

	
	public void setInstructions(List<StandardDeliveryAmountDetailsTypeDTO> instructions) {
		this.instructions = instructions;
	}
	
		

}
