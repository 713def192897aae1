/*
 * Exposes finishing methods over REST under /gateway/finishingMethods, with a cursor-paged
 * listing, a lookup by code, a create and a partial update. Each handler builds no data of its
 * own: it hands the request values to the injected FinishingMethodRestService and wraps the result
 * in a ResponseEntity with a fixed status. Reads rely only on the class-level @AbsTransactional,
 * while the POST and PATCH handlers also carry doCommit = true. Checked exceptions from the
 * service are not caught here and leave the handler as thrown.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.FinishingMethodTypeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.service.FinishingMethodRestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AbsTransactional
@RequestMapping("/gateway/finishingMethods")
public class FinishingMethodController implements GenericController {

    /**
     * Injected by Spring. It is the only collaborator, so every endpoint's result and failure
     * behaviour comes from this service.
     */
    @Autowired
    private FinishingMethodRestService fmRestService;

    /**
     * getSizes serves the paged list. All three query parameters are optional: a call with none
     * reads from sinceTimestamp 1970-01-01T01:00, cursor 0 and limit 500. sinceTimestamp must be
     * an ISO date-time, and a value that does not parse fails during binding, before the method
     * body runs. No bounds are checked here on limit or cursor; zero or negative values pass
     * straight to the service.
     */
    @Operation(summary = "Used to retrieve a paginable list of finishing methods", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /finishingMethods?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping
    public ResponseEntity<PaginableList<FinishingMethodTypeDTO>> getSizes(@RequestParam (defaultValue = "1970-01-01T01:00:00.000") 
                                                                                @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
                                                                            @Parameter(description = "Last cursor value returned "
                                                                                    + "Ex: cursor=2534", name = "cursor")
                                                                                @RequestParam(defaultValue = "0") long cursor,
                                                                            @Parameter(description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500", 
                                                                                    name = "limit")
                                                                                @RequestParam (defaultValue = "500") int limit) throws ServerArchipelException {
        // Timestamp.valueOf reads the zone-less LocalDateTime in the JVM default time zone, so
        // 2020-03-06T13:48:19 becomes that wall-clock time on the server. sinceTimestamp always
        // has a value here because of its default, so valueOf never receives null. The cursor,
        // timestamp and limit travel together in one PaginationRequestParamDTO.
        return new ResponseEntity<>(fmRestService.getFinishingMethods(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * The code comes from the last path segment, so /gateway/finishingMethods/ABC looks up "ABC".
     * The response is always 200 with whatever the service returns.
     */
    @Operation(summary = "Used to retrieve a finishing method by code")
    @GetMapping(path = "/{finishingMethodCode}")
    public ResponseEntity<FinishingMethodTypeDTO> getFinishingMethodByCode(@PathVariable String finishingMethodCode) throws ServerArchipelException {
        return new ResponseEntity<>(fmRestService.getFinishingMethodByCode(finishingMethodCode), HttpStatus.OK);
    }

    /**
     * The JSON body is bound to a FinishingMethodTypeDTO, and success answers 201 CREATED with the
     * service's GatewayResponseDTO. Validation failures surface as RestWebServicesException or
     * ServerArchipelException thrown by the service.
     */
    @Operation(summary = "Used to add a finishing method")
    @PostMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addFinishingMethod(@RequestBody FinishingMethodTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(fmRestService.addFinishingMethod(request), HttpStatus.CREATED);
    }

    /**
     * PATCH on the collection path itself, with no code in the URL, so the DTO body must identify
     * the record to modify. Success answers 200.
     */
    @Operation(summary = "Used to modify a finishing method")
    @PatchMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyFinishingMethod(@RequestBody FinishingMethodTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(fmRestService.modifyFinishingMethod(request), HttpStatus.OK);
    }
}
