/*
 * Exposes locker writes under /gateway/lockers: a POST adds a locker and a PATCH on /inactivate
 * inactivates one. Both hand the request body straight to LockerService and wrap its
 * GatewayResponseDTO in a ResponseEntity with a fixed status.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddLockerRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.InactivateLockerRequestDTO;
import obvatia.rest.gateway.service.LockerService;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AbsTransactional
@RequestMapping(path = "/gateway/lockers")
public class LockerController implements GenericController {
	
	/**
	 * Spring injects this service, and both endpoints depend on it.
	 */
	@Autowired
	private LockerService lockerService;

	/**
	 * Each write method adds doCommit = true on top of the class-level AbsTransactional
	 * annotation.
	 */
	@Operation(summary = "Used to add a locker")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addLocker(@RequestBody AddLockerRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		// Answers 201 Created whenever the service returns normally; a thrown
		// ServerArchipelException or RestWebServicesException leaves before any response is built.
		return new ResponseEntity<>(lockerService.addLocker(request), HttpStatus.CREATED);
	}
	
	@Operation(summary = "Used to inactivate a locker")
	@PatchMapping(path = "/inactivate")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> inactivateLocker(@RequestBody InactivateLockerRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		// Answers 200 OK, unlike the 201 returned by addLocker.
		return new ResponseEntity<>(lockerService.inactivateLocker(request), HttpStatus.OK);
	}
}
