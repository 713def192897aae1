/*
 * Stores and reads flex field values attached to a business entity, under /gateway/flexFieldData.
 * A read returns every value for one dialogCode and entityCode pair. Writes send a
 * FlexFieldDataDTO (add, modify) or a DeleteFlexFieldDataDTO (remove) in the body. Every handler
 * delegates to FlexFieldDataRestService and sets a fixed status, and the three writes add doCommit
 * = true to the class-level @AbsTransactional.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.DeleteFlexFieldDataDTO;
import obvatia.rest.gateway.dtos.FlexFieldDataDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.rest.gateway.service.FlexFieldDataRestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AbsTransactional
@RequestMapping(path = "/gateway/flexFieldData")
public class FlexFieldDataController implements GenericController {
    
    /**
     * Injected service that performs all lookups and changes. This controller adds only HTTP
     * binding and status codes.
     */
    @Autowired
    private FlexFieldDataRestService flexFieldDataService;

    /**
     * Despite the paging wording of its description, this handler accepts no cursor, timestamp or
     * limit. It returns a plain List with everything the service finds for the pair. Both
     * dialogCode and entityCode are required query parameters.
     */
    @Operation(summary = "Used to retrieve a paginable list of flext fields data", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /flexFieldData?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping
    public ResponseEntity<List<FlexFieldDataDTO>> getFlexFieldDataList(@Parameter(name = "dialogCode")
                                                                        @RequestParam String dialogCode,
                                                                       @Parameter(name = "entityCode")
                                                                        @RequestParam String entityCode) throws RestPreconditionFailedException, ServerArchipelException {
        // The service's list is returned as-is with 200. This class adds no filtering, sorting or
        // empty-result handling, so whatever the service does for no matches reaches the client
        // unchanged.
        return new ResponseEntity<>(flexFieldDataService.getFlexFieldDataList(dialogCode, entityCode), HttpStatus.OK);
    }
    
    @Operation(summary = "Used to add flex field data")
    @PostMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addFlexFieldData(@RequestBody FlexFieldDataDTO request) throws RestWebServicesException, ServerArchipelException {
        // Adds the values carried in the body and answers 201 with the service's
        // GatewayResponseDTO.
        return new ResponseEntity<>(flexFieldDataService.addFlexFieldData(request), HttpStatus.CREATED);
    }
    
    @Operation(summary = "Used to modify flex field data")
    @PatchMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyFlexFieldData(@RequestBody FlexFieldDataDTO request) throws RestWebServicesException, ServerArchipelException {
        // Uses the same FlexFieldDataDTO shape as the add, sent with PATCH to the same path. The
        // service alone decides what changes.
        return new ResponseEntity<>(flexFieldDataService.modifyFlexFieldData(request), HttpStatus.OK);
    }
    
    @Operation(summary = "Used to delete flex field data")
    @DeleteMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> removeFlexFieldData(@RequestBody DeleteFlexFieldDataDTO request) throws RestWebServicesException, ServerArchipelException {
        // The delete reads its criteria from a JSON request body (DeleteFlexFieldDataDTO) rather
        // than query parameters. Clients therefore have to send a body with the DELETE request.
        return new ResponseEntity<>(flexFieldDataService.removeFlexFieldData(request), HttpStatus.OK);
    }
}
