/*
 * Exposes flex field configuration under /gateway/flexFieldTemplates at three levels: templates
 * keyed by dialogCode plus flexFieldGroupCode, flex fields inside a template keyed by a further
 * flexFieldCode, and predefined values of a flex field. Every handler delegates to the injected
 * FlexFieldRestService and wraps its result with a fixed status: 201 for POST and 200 for the
 * rest. Reads rely on the class-level @AbsTransactional, and every write also carries doCommit =
 * true. The deepest levels are addressed by their own sub-paths, /flexField and
 * /flexField/predefValue. Their deletes take the full key chain as query parameters instead of a
 * body.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.dtos.ABSRestReponseEntity;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddFlexFieldDTO;
import obvatia.rest.gateway.dtos.AddFlexFieldPredefinedValueDTO;
import obvatia.rest.gateway.dtos.FlexFieldTemplateDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.ModifyFlexFieldDTO;
import obvatia.rest.gateway.dtos.ModifyFlexFieldPredefinedValueDTO;
import obvatia.rest.gateway.dtos.ModifyFlexFieldTemplateDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.rest.gateway.service.FlexFieldRestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.SQLException;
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
@RequestMapping("/gateway/flexFieldTemplates")
public class FlexFieldController implements GenericController {
    
    /**
     * The single service behind every endpoint in this controller. Key checks and not-found
     * handling therefore come from its exceptions, not from this class.
     */
    @Autowired
    private FlexFieldRestService flexFieldService;

    /**
     * Paged listing of templates for one dialog. dialogCode has no default and is required, so a
     * request without it fails binding. activeOnly defaults to false, so the Boolean is never null
     * when omitted. Example: ?dialogCode=X yields cursor 0, limit 500, sinceTimestamp
     * 1970-01-01T01:00 and activeOnly false.
     */
    @Operation(summary = "Used to retrieve a paginable list of flex field templates", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /flexFieldTemplates?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping
    public ResponseEntity<PaginableList<FlexFieldTemplateDTO>> getFlexFieldTemplates(@RequestParam (defaultValue = "1970-01-01T01:00:00.000") 
                                                                                         @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
                                                                                     @Parameter(description = "Last cursor value returned "
                                                                                         + "Ex: cursor=2534", name = "cursor")
                                                                                         @RequestParam(defaultValue = "0") long cursor,
                                                                                     @Parameter(description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500", 
                                                                                         name = "limit")
                                                                                         @RequestParam (defaultValue = "500") int limit,
                                                                                     @Parameter(name = "dialogCode")
                                                                                        @RequestParam String dialogCode,
                                                                                     @Parameter(name = "activeOnly")
                                                                                        @RequestParam(required = false, defaultValue = "false") Boolean activeOnly) throws ServerArchipelException {
        // The paging values are packed into one PaginationRequestParamDTO, the same way as the
        // other paged gateway listings. The filter values dialogCode and activeOnly are passed to
        // the service separately. Timestamp.valueOf interprets the LocalDateTime in the JVM
        // default time zone.
        return new ResponseEntity<>(flexFieldService.getFlexFieldTemplates(
                new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), dialogCode, activeOnly), HttpStatus.OK);
    }

    /**
     * A template is identified only by the pair of path segments, e.g.
     * /gateway/flexFieldTemplates/D1/G1 reads dialog D1, group G1. This two-segment pattern does
     * not collide with the one-segment /flexField paths used for writes.
     */
    @Operation(summary = "Used to retrieve a flex field template")
    @GetMapping(path = "/{dialogCode}/{flexFieldGroupCode}")
    public ResponseEntity<FlexFieldTemplateDTO> getFlexFieldTemplate(@PathVariable String dialogCode, @PathVariable String flexFieldGroupCode) throws ServerArchipelException {
        return new ResponseEntity<>(flexFieldService.getFlexFieldTemplate(dialogCode, flexFieldGroupCode), HttpStatus.OK);
    }

    /**
     * Creates a template from the JSON body and answers 201. Unlike most writes here, it returns
     * the broader ABSRestReponseEntity type rather than GatewayResponseDTO.
     */
    @Operation(summary = "Used to add a flex field template")
    @PostMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<ABSRestReponseEntity> addFlexFieldTemplate(@RequestBody FlexFieldTemplateDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(flexFieldService.addFlexFieldTemplate(request), HttpStatus.CREATED);
    }

    /**
     * Updates a template through a dedicated ModifyFlexFieldTemplateDTO, not the read DTO.
     * SQLException is declared here, so database errors from the service can leave this handler
     * unwrapped.
     */
    @Operation(summary = "Used to modify a flex field template")
    @PatchMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyFlexFieldTemplate(@RequestBody ModifyFlexFieldTemplateDTO request) throws RestWebServicesException, ServerArchipelException, SQLException {
        return new ResponseEntity<>(flexFieldService.modifyFlexFieldTemplate(request), HttpStatus.OK);
    }
    
    @Operation(summary = "Used to delete a flex field template")
    @DeleteMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> removeFlexFieldTemplate(@Parameter(name = "dialogCode", description = "dialogCode is mandatory")
                                                                        @RequestParam String dialogCode,
                                                                      @Parameter(name = "flexFieldGroupCode", description = "flexFieldGroupCode is mandatory")
                                                                        @RequestParam String flexFieldGroupCode) throws RestPreconditionFailedException, ServerArchipelException {
        return new ResponseEntity<>(flexFieldService.removeFlexFieldTemplate(dialogCode, flexFieldGroupCode), HttpStatus.OK);
    }
    
    @Operation(summary = "Used to retrieve a flex field")
    @GetMapping(path = "/{dialogCode}/{flexFieldGroupCode}/flexField/{flexFieldCode}")
    public ResponseEntity<ABSRestReponseEntity> getFlexField(@PathVariable("dialogCode") String dialogCode, 
                                                             @PathVariable("flexFieldGroupCode") String flexFieldGroupCode,
                                                             @PathVariable("flexFieldCode") String flexFieldCode) throws ServerArchipelException {
        return new ResponseEntity<>(flexFieldService.getFlexField(dialogCode, flexFieldGroupCode, flexFieldCode), HttpStatus.OK);
    }
    
    /**
     * Creates a flex field under an existing template. The key of the parent template travels
     * inside AddFlexFieldDTO, since the path is the fixed /flexField. Answers 201.
     */
    @Operation(summary = "Used to add a flex field")
    @PostMapping(path = "/flexField")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<ABSRestReponseEntity> addFlexField(@RequestBody AddFlexFieldDTO request) throws RestWebServicesException, ServerArchipelException, SQLException {
        return new ResponseEntity<>(flexFieldService.addFlexField(request), HttpStatus.CREATED);
    }
    
    /**
     * Updates a flex field from ModifyFlexFieldDTO at the fixed /flexField path. SQLException may
     * propagate as it does for template modification.
     */
    @Operation(summary = "Used to modify a flex field")
    @PatchMapping(path = "/flexField")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyFlexField(@RequestBody ModifyFlexFieldDTO request) throws RestWebServicesException, ServerArchipelException, SQLException {
        return new ResponseEntity<>(flexFieldService.modifyFlexField(request), HttpStatus.OK);
    }
    
    /**
     * This Java overload of removeFlexFieldTemplate is routed by its path /flexField and the
     * DELETE verb, not by its name. It deletes a single flex field through removeFlexField. All
     * three key parts are required query parameters, so a missing one fails binding before the
     * service is reached.
     */
    @DeleteMapping(path = "/flexField")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> removeFlexFieldTemplate(@Parameter(name = "dialogCode", description = "dialogCode is mandatory")
                                                                        @RequestParam String dialogCode,
                                                                      @Parameter(name = "flexFieldGroupCode", description = "flexFieldGroupCode is mandatory")
                                                                        @RequestParam String flexFieldGroupCode,
                                                                      @Parameter(name = "flexFieldCode", description = "flexFieldCode is mandatory")
                                                                        @RequestParam String flexFieldCode) throws RestPreconditionFailedException, ServerArchipelException {
        return new ResponseEntity<>(flexFieldService.removeFlexField(dialogCode, flexFieldGroupCode, flexFieldCode), HttpStatus.OK);
    }
    
    /**
     * Adds one predefined value to a flex field. The owning dialog, group and field codes are
     * expected inside the request body, and the result is 201.
     */
    @Operation(summary = "Used to add a flex field value")
    @PostMapping(path = "/flexField/predefValue")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addFlexFieldPredefinedValue(@RequestBody AddFlexFieldPredefinedValueDTO request) throws RestPreconditionFailedException, ServerArchipelException {
        return new ResponseEntity<>(flexFieldService.addFlexFieldPredefinedValue(request), HttpStatus.CREATED);
    }
    
    /**
     * Updates a predefined value from ModifyFlexFieldPredefinedValueDTO and answers 200. Failures
     * come back from the service as precondition or server exceptions.
     */
    @Operation(summary = "Used to modify a flex field value")
    @PatchMapping(path = "/flexField/predefValue")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyFlexFieldPredefinedValue(@RequestBody ModifyFlexFieldPredefinedValueDTO request) throws RestPreconditionFailedException, ServerArchipelException {
        return new ResponseEntity<>(flexFieldService.modifyFlexFieldPredefinedValue(request), HttpStatus.OK);
    }
    
    /**
     * Deletes one predefined value. It needs the three-part flex field key plus the value itself,
     * all four as required query parameters, for example
     * ?dialogCode=D1&flexFieldGroupCode=G1&flexFieldCode=F1&predefinedValue=RED.
     */
    @Operation(summary = "Used to delete a flex field value")
    @DeleteMapping(path = "/flexField/predefValue")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> removeFlexFieldPredefinedValue(
                                                                        @Parameter(name = "dialogCode", description = "dialogCode is mandatory")
                                                                        @RequestParam String dialogCode,
                                                                      @Parameter(name = "flexFieldGroupCode", description = "flexFieldGroupCode is mandatory")
                                                                        @RequestParam String flexFieldGroupCode,
                                                                      @Parameter(name = "flexFieldCode", description = "flexFieldCode is mandatory")
                                                                        @RequestParam String flexFieldCode,
                                                                      @Parameter(name = "predefinedValue", description = "predefinedValue is mandatory")
                                                                        @RequestParam String predefinedValue) throws RestPreconditionFailedException, ServerArchipelException {
        return new ResponseEntity<>(flexFieldService.removeFlexFieldPredefinedValue(dialogCode, flexFieldGroupCode, flexFieldCode, predefinedValue), HttpStatus.OK);
    }
}
