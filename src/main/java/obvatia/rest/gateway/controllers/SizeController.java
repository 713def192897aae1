/*
 * Exposes size definitions, size types and sizes-per-type over REST under /gateway/sizes. Every
 * handler forwards straight to the injected SizeRestService and only wraps its result in a
 * ResponseEntity with a fixed status. The three list endpoints share one pattern: the cursor,
 * sinceTimestamp and limit query parameters are packed into a PaginationRequestParamDTO, and the
 * service chooses the page from it. Read handlers rely on the class-level AbsTransactional, while
 * each add, modify and delete handler carries its own AbsTransactional with doCommit = true.
 * Exceptions thrown by the service are not caught here, so they propagate out of the handler.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.SizeDefinitionDTO;
import obvatia.rest.gateway.dtos.SizePerTypeDTO;
import obvatia.rest.gateway.dtos.SizePerTypeMinimalDTO;
import obvatia.rest.gateway.dtos.SizeTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.rest.gateway.service.SizeRestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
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
@RequestMapping("/gateway/sizes")
public class SizeController implements GenericController {
    /**
     * This is the only collaborator. The controller does no checking of its own on codes or
     * request bodies, so every rule about them is applied past this point.
     */
    @Autowired
    private SizeRestService sizeRestService;

    /**
     * With no query parameters the call becomes cursor 0, sinceTimestamp 1970-01-01T01:00 and
     * limit 500, which is a first request from the earliest timestamp. The limit is passed through
     * without a bound check, so zero or negative values reach the service unchanged.
     */
    @Operation(summary = "Used to retrieve a paginable list of sizes", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /sizes?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping
    public ResponseEntity<PaginableList<SizeDefinitionDTO>> getSizes(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
                                                                     @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534")
                                                                     @RequestParam(defaultValue = "0") long cursor,
                                                                     @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
                                                                     @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {
        // Timestamp.valueOf reads the LocalDateTime in the JVM default time zone, so the same
        // query string can select a different instant on servers set to different zones. The
        // constructor arguments are positional: cursor, then timestamp, then limit.
        return new ResponseEntity<>(sizeRestService.getSizes(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * The code path segment is passed on without trimming or case change. A request to
     * /gateway/sizes/sizeTypes is matched by the more specific literal sizeTypes mapping, not
     * taken as a size code.
     */
    @Operation(summary = "Used to retrieve a size by code")
    @GetMapping(path = "/{sizeCode}")
    public ResponseEntity<SizeDefinitionDTO> getSizebyCode(@PathVariable String sizeCode) throws ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.getSizebyCode(sizeCode), HttpStatus.OK);
    }

    /**
     * The request body is the SizeDefinitionDTO itself, not a wrapper. On success the caller gets
     * 201 Created with whatever GatewayResponseDTO the service built.
     */
    @Operation(summary = "Used add a size")
    @PostMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addSize(@RequestBody SizeDefinitionDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.addSize(request), HttpStatus.CREATED);
    }

    /**
     * There is no path variable, so the size to change must be identified inside the body. Success
     * answers 200 rather than the 201 that addSize uses.
     */
    @Operation(summary = "Used to modify a size")
    @PatchMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifySize(@RequestBody SizeDefinitionDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.modifySize(request), HttpStatus.OK);
    }

    /**
     * This uses the same paging defaults and the same time-zone-dependent timestamp conversion as
     * getSizes, applied to size types.
     */
    @Operation(summary = "Used to retrieve a paginable list of size types", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /sizes/sizeTypes?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/sizeTypes")
    public ResponseEntity<PaginableList<SizeTypeDTO>> getSizeTypes(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
                                                                   @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534")
                                                                   @RequestParam(defaultValue = "0") long cursor,
                                                                   @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
                                                                   @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.getSizeTypes(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * The type code comes from the segment after /sizeTypes and is passed on unchanged.
     */
    @Operation(summary = "Used to retrieve a size type by code")
    @GetMapping(path = "/sizeTypes/{sizeTypeCode}")
    public ResponseEntity<SizeTypeDTO> getSizeTypebyCode(@PathVariable String sizeTypeCode) throws ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.getSizeTypebyCode(sizeTypeCode), HttpStatus.OK);
    }

    /**
     * Like addSize, the body is the DTO itself and success answers 201 Created.
     */
    @Operation(summary = "Used to add a size type")
    @PostMapping(path = "/sizeTypes")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addSizeType(@RequestBody SizeTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.addSizeType(request), HttpStatus.CREATED);
    }

    /**
     * The size type to update must be identified inside the SizeTypeDTO body, because the path
     * carries no code. Success answers 200.
     */
    @Operation(summary = "Used to modify a size type")
    @PatchMapping(path = "/sizeTypes")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifySizeType(@RequestBody SizeTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.modifySizeType(request), HttpStatus.OK);
    }

    /**
     * Paging parameters combine with the sizeTypeCode path segment, and the service receives the
     * pagination DTO first and the code second. For example, GET
     * /gateway/sizes/sizesPerType/ABC?limit=10 gives PaginationRequestParamDTO(0, 1970-01-01
     * 01:00:00.0, 10) plus "ABC".
     */
    @Operation(summary = "Used to retrieve a paginable list of sizes per type", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /sizes/sizesPerType?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/sizesPerType/{sizeTypeCode}")
    public ResponseEntity<PaginableList<SizePerTypeMinimalDTO>> getSizesPerType(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
                                                                                @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534")
                                                                                @RequestParam(defaultValue = "0") long cursor,
                                                                                @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
                                                                                @RequestParam(defaultValue = "500") int limit, @PathVariable String sizeTypeCode) throws ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.getSizesPerType(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), sizeTypeCode), HttpStatus.OK);
    }

    /**
     * Here the type code travels inside the SizePerTypeDTO body. The list read takes it from the
     * path instead.
     */
    @Operation(summary = "Used to add a size per type")
    @PostMapping(path = "/sizesPerType")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addSizePerType(@RequestBody SizePerTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.addSizePerType(request), HttpStatus.CREATED);
    }

    /**
     * DELETE reads a SizePerTypeDTO from the request body rather than the URL, so clients must
     * send a body with the DELETE. Success answers 200, and the declared bad-request and
     * precondition-failed exceptions come from the service call.
     */
    @Operation(summary = "Used to delete a size per type")
    @DeleteMapping(path = "/sizesPerType")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> deleteSizePerType(@RequestBody SizePerTypeDTO request) throws RestBadRequestException, RestPreconditionFailedException, ServerArchipelException {
        return new ResponseEntity<>(sizeRestService.deleteSizePerType(request), HttpStatus.OK);
    }
}
