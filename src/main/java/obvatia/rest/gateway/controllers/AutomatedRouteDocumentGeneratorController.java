/*
 * Exposes three POST endpoints under /gateway/automatedRouteDocuments, each handing the request
 * body to AutomatedRouteDocumentGeneratorService. One starts put-up document generation, one
 * starts invoice generation, and one returns the route control status. Each endpoint wraps the
 * service result in a 200 OK response. Failures propagate as exceptions to the @ControllerAdvice
 * handler for the types it declares. Every endpoint also carries @AbsTransactional(doCommit =
 * true) and @RestLoggerForAutomatedGenerator on top of the class-level @AbsTransactional.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.RouteDocumentGeneratorGetStatusResponseDTO;
import obvatia.rest.gateway.dtos.RouteDocumentGeneratorRequestDTO;
import obvatia.rest.gateway.dtos.RouteDocumentGeneratorResponseDTO;
import obvatia.rest.gateway.service.AutomatedRouteDocumentGeneratorService;
import obvatia.rest.logging.RestLoggerForAutomatedGenerator;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The explicit bean name replaces the default name derived from the class name.
 */
@RestController("USAutomatedInvoiceGenerationControllerForAPIGateway")
@RequestMapping("/gateway/automatedRouteDocuments")
@AbsTransactional
public class AutomatedRouteDocumentGeneratorController implements GenericController {

    @Autowired
    private AutomatedRouteDocumentGeneratorService generatorService;

    @PostMapping(value = "/putupdocs")
    @AbsTransactional(doCommit = true)
    @RestLoggerForAutomatedGenerator
    public ResponseEntity<RouteDocumentGeneratorResponseDTO> callPutupDocsGenerationProcess(@RequestBody RouteDocumentGeneratorRequestDTO request) throws Exception {
        return new ResponseEntity<>(generatorService.startPutUpDocsProcessService(request), HttpStatus.OK);
    }

    @PostMapping(value = "/invoices")
    @AbsTransactional(doCommit = true)
    @RestLoggerForAutomatedGenerator
    public ResponseEntity<RouteDocumentGeneratorResponseDTO> callInvoicesGenerationProcess(@RequestBody RouteDocumentGeneratorRequestDTO request) throws Exception {
        return new ResponseEntity<>(generatorService.startInvoiceProcessService(request), HttpStatus.OK);
    }

    /**
     * The status lookup also uses a POST with the same request DTO as the two start endpoints, not
     * a GET.
     */
    @PostMapping(value = "/status")
    @AbsTransactional(doCommit = true)
    @RestLoggerForAutomatedGenerator
    public ResponseEntity<RouteDocumentGeneratorGetStatusResponseDTO> callRouteControlStatusVerificationProcess(@RequestBody RouteDocumentGeneratorRequestDTO request) throws Exception {
        return new ResponseEntity<>(generatorService.getRouteControlStatusService(request), HttpStatus.OK);
    }
}
