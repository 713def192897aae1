/*
 * Exposes a POST endpoint at /gateway/salesNotes. It deserializes the JSON body into an
 * AddSalesNoteRequestDTO, hands it to SalesNoteRestService.addSalesNote and returns the service's
 * response with status 201 Created. Exceptions from the service propagate to the caller's error
 * handling.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddSalesNoteRequestDTO;
import obvatia.rest.gateway.dtos.AddSalesNoteResponseDTO;
import obvatia.rest.gateway.service.SalesNoteRestService;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The explicit bean name replaces the default Spring would derive from the class name, so anything
 * that looks this bean up by name must use this string.
 */
@AbsTransactional
@RestController("SalesNoteControllerForAPIGateway")
@RequestMapping("/gateway/salesNotes")
public class SalesNoteController implements GenericController {

	@Autowired
	private SalesNoteRestService salesNoteRestService;

	/**
	 * Add new sales notes
	 * 
	 * @param requestDTO AddSalesNoteRequestDTO - Mandatory object containing the sales note information
	 * @return AddSalesNoteResponseDTO - Created sales note response entity
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	@Operation(summary = "Used to add new sales note")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<AddSalesNoteResponseDTO> addSalesNote(
			@RequestBody AddSalesNoteRequestDTO requestDTO) throws ServerArchipelException, RestWebServicesException {

		// Status 201 rather than 200 marks that a new note was created. The body is whatever
		// addSalesNote returns, and no Location header is set.
		return new ResponseEntity<>(salesNoteRestService.addSalesNote(requestDTO), HttpStatus.CREATED);
	}
}
