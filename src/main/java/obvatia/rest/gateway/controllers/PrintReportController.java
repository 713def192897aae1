/*
 * Accepts a PrintReportDTO on POST /gateway/printReport and passes it to PrintReportRestService
 * under AbsTransactional with doCommit = true. It returns the service's GatewayResponseDTO inside
 * a ResponseEntity.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PrintReportDTO;
import obvatia.rest.gateway.service.PrintReportRestService;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AbsTransactional
@RequestMapping("/gateway/printReport")
public class PrintReportController implements GenericController {

	/**
	 * @semantic
	 */
	@Autowired
	private PrintReportRestService printReportRestService;

	@Operation(summary = "Used to print reports")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> printReport(@RequestBody PrintReportDTO request) throws Exception {
		// Answers 200 OK rather than the 201 used by the add endpoints, and any exception from the
		// service propagates, since the method declares throws Exception.
		return new ResponseEntity<>(printReportRestService.printReport(request), HttpStatus.OK);
	}
}
