/*
 * Accepts a credit card portal payment as JSON at POST /gateway/creditCardPortals/creditCardPortal
 * and passes it to CreditCardPortalRestService, answering 201 Created with the service's
 * GatewayResponseDTO. The handler carries @AbsTransactional(doCommit = true) on top of the
 * class-level annotation.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.CreditCardPortalRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.service.CreditCardPortalRestService;

import io.swagger.v3.oas.annotations.Operation;

import java.io.IOException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AbsTransactional
@RequestMapping({ "/gateway/creditCardPortals" })
public class CreditCardPortalController implements GenericController {

	@Autowired
	private CreditCardPortalRestService creditCardPortalRestService;

	@Operation(summary = "Used to add a credit cart portal payment")
	@PostMapping(path = { "/creditCardPortal" })
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addCreditCardPortal(
			@RequestBody CreditCardPortalRequestDTO request)
			throws ServerArchipelException, RestWebServicesException, IOException {

		// Any exception from the service, including the declared IOException, leaves the handler
		// unchanged; the 201 response is built only when the call returns.
		return new ResponseEntity<>(
				this.creditCardPortalRestService.addCreditCardPortal(request), HttpStatus.CREATED);
	}

}
