package obvatia.dto.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The active user instructions of a screen: those for the customer and the general ones (for
 * every customer).
 */
public class ActiveCustomerAndGeneralUserInstructionsDTO implements Serializable {
	/**
	 * Keep serialVersionUID at 1L while the serialized form stays compatible. Changing it makes
	 * instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both lists start empty and are ArrayLists, which are Serializable themselves.
	 */
	private List<String> customerUserInstructions = new ArrayList<>();
	private List<String> generalUserInstructions = new ArrayList<>();

	public List<String> getCustomerUserInstructions() {
		return customerUserInstructions;
	}

	public void setCustomerUserInstructions(List<String> customerUserInstructions) {
		this.customerUserInstructions = customerUserInstructions;
	}

	public List<String> getGeneralUserInstructions() {
		return generalUserInstructions;
	}

	public void setGeneralUserInstructions(List<String> generalUserInstructions) {
		this.generalUserInstructions = generalUserInstructions;
	}
}
