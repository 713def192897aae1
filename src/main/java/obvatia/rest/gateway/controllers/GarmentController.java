/*
 * Sets and clears a flag on garments through two PATCH endpoints, /gateway/garments/flag and
 * /gateway/garments/unflag. Each binds its own request DTO and forwards it to
 * GatewayGarmentService. The handler returns that service's matching response DTO with 200. Both
 * writes carry doCommit = true in addition to the class-level @AbsTransactional.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.FlagGarmentRequestDTO;
import obvatia.rest.gateway.dtos.FlagGarmentResponseDTO;
import obvatia.rest.gateway.dtos.UnFlagGarmentRequestDTO;
import obvatia.rest.gateway.dtos.UnFlagGarmentResponseDTO;
import obvatia.rest.gateway.service.GatewayGarmentService;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gateway/garments")
@AbsTransactional
public class GarmentController implements GenericController {
    
    /**
     * Injected service used by both endpoints. Flagging and unflagging logic, including what
     * happens for an unknown garment, lives there.
     */
    @Autowired
    private GatewayGarmentService garmentService;

    @Operation(summary = "Used to flag a garment")
    @PatchMapping(path = "/flag")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<FlagGarmentResponseDTO> flagGarment(@RequestBody FlagGarmentRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        // Passes the FlagGarmentRequestDTO through unchanged and answers 200 with the
        // FlagGarmentResponseDTO built by the service.
        return new ResponseEntity<>(garmentService.flagGarment(request), HttpStatus.OK);
    }
    
    @Operation(summary = "Used to unflag a garment")
    @PatchMapping(path = "/unflag")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<UnFlagGarmentResponseDTO> unFlagGarment(@RequestBody UnFlagGarmentRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        // Mirror of flagGarment with separate request and response types, so the two operations
        // can evolve independently.
        return new ResponseEntity<>(garmentService.unFlagGarment(request), HttpStatus.OK);
    }
}
