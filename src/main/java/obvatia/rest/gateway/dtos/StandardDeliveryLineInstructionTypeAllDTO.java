/*
 * Completes the chain from StandardDeliveryLineInfoDTO: it inherits the line info and a day
 * number, then adds the list of StandardDeliveryAmountDetailsTypeDTO instructions.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

public class StandardDeliveryLineInstructionTypeAllDTO extends StandardDeliveryLineInstructionTypeDTO {

	private List<StandardDeliveryAmountDetailsTypeDTO> instructions;

	public List<StandardDeliveryAmountDetailsTypeDTO> getInstructions() {
		return instructions;
	}

	public void setInstructions(List<StandardDeliveryAmountDetailsTypeDTO> instructions) {
		this.instructions = instructions;
	}
	
}
