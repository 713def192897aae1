/*
 * Wraps a list of StandardDeliveryLineInstructionTypeAllDTO entries as one request body, each
 * entry combining line info, a day number and instructions; the list is null until set.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class StandardDeliveryLineInstructionRequestDTO   implements Serializable{
	
	List<StandardDeliveryLineInstructionTypeAllDTO> standardDeliveryLineInstruction;

	public List<StandardDeliveryLineInstructionTypeAllDTO> getStandardDeliveryLineInstruction() {
		return standardDeliveryLineInstruction;
	}

	public void setStandardDeliveryLineInstruction(
			List<StandardDeliveryLineInstructionTypeAllDTO> standardDeliveryLineInstruction) {
		this.standardDeliveryLineInstruction = standardDeliveryLineInstruction;
	}
	

}
