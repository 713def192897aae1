/*
 * Returns the user instructions for one customer and dialog code as an
 * ActiveCustomerAndGeneralUserInstructionsDTO built by pdUserInstructionPerScreen, so this
 * controller does no mapping of its own.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDUserInstructionPerScreen;
import obvatia.dto.rest.ActiveCustomerAndGeneralUserInstructionsDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/userInstructions")
@AbsTransactional
public class UserInstructionsController implements GenericController {

	private PDUserInstructionPerScreen pdUserInstructionPerScreen;

	@GetMapping
	public ActiveCustomerAndGeneralUserInstructionsDTO getUserInstructionsPerCustomer(@RequestParam long customerID, @RequestParam String dialogCode) throws ServerArchipelException {
		
		// Both query parameters are required and are passed through unchanged; dialogCode is not
		// checked here.
		return pdUserInstructionPerScreen.getUserInstructionsPerCustomer(customerID, dialogCode);
	}
}
