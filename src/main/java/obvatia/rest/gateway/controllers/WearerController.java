/*
 * Exposes wearer data over HTTP under /gateway/wearers, grouped into wearers, wearer employments
 * and wearer inventories. The three GET endpoints copy their query parameters into a filter DTO,
 * bundle cursor, timestamp and limit into a PaginationRequestParamDTO, and hand both to a service
 * that returns a PaginableList. Every write endpoint passes its JSON body unchanged to one service
 * method and wraps the returned GatewayResponseDTO in a ResponseEntity: 201 CREATED for the three
 * POST creations, 200 OK for the rest. The two injected services are the only state, and no call
 * order between endpoints is required.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.ChangeWearerEndDateDTO;
import obvatia.rest.gateway.dtos.DecreaseWearerInventoryRequestDTO;
import obvatia.rest.gateway.dtos.DeleteWearerEmploymentRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GenerateWearerWOrkOrderDTO;
import obvatia.rest.gateway.dtos.IncreaseWearerInventoryRequestDTO;
import obvatia.rest.gateway.dtos.ModifyWearerRequestDTO;
import obvatia.rest.gateway.dtos.MoveWearerEmploymentRequestDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductSizeChangeRequestDTO;
import obvatia.rest.gateway.dtos.QuitWearerRequestDTO;
import obvatia.rest.gateway.dtos.ReactivateWearerDTO;
import obvatia.rest.gateway.dtos.ReactivateWearerInventoryDTO;
import obvatia.rest.gateway.dtos.WearerDTO;
import obvatia.rest.gateway.dtos.WearerEmploymentDTO;
import obvatia.rest.gateway.dtos.WearerEmploymentInfoRequestDTO;
import obvatia.rest.gateway.dtos.WearerInfoRequestDTO;
import obvatia.rest.gateway.dtos.WearerInventoryDTO;
import obvatia.rest.gateway.dtos.WearerInventoryEndDateRequestDTO;
import obvatia.rest.gateway.dtos.WearerInventoryInfoRequestDTO;
import obvatia.rest.gateway.dtos.WearerInventoryModificationRequestDTO;
import obvatia.rest.gateway.service.WearerInventoryService;
import obvatia.rest.gateway.service.WearerService;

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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AbsTransactional
@RequestMapping("/gateway/wearers")
public class WearerController implements GenericController {

    /**
     * Serves every wearer and wearer-employment operation, plus reactivateWearer,
     * generateWorkOrderForWearer and changeWearerEndDate, even where those endpoints sit among the
     * inventory ones.
     */
    @Autowired
    private WearerService wearerService;

    /**
     * Serves the inventory reader and all inventory changes: add, increase, decrease, size change,
     * end date, modification and reactivation.
     */
    @Autowired
    private WearerInventoryService wearerInventoryService;

    /////////////////// WEARER ///////////////////

    @Operation(summary = "Used to retrieve a paginable list of wearers",
            description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
                    + "The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last "
                    + "timestamp and cursor to subsequent calls (e.g., /wearers?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping
    public ResponseEntity<PaginableList<WearerDTO>> getWearers(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
            @Parameter(name = "customerNumber") @RequestParam Long customerNumber,
            @Parameter(name = "wearerNumber") @RequestParam(required = false) Long wearerNumber,
            @Parameter(name="activeOnly") @RequestParam(required = false, defaultValue = "false") Boolean activeOnly)
            throws ServerArchipelException {
        // customerNumber has no default and is required, so Spring answers 400 before this method
        // runs if it is missing; wearerNumber arrives as null when omitted and is copied as-is,
        // leaving its handling to the service, while activeOnly falls back to false.
        WearerInfoRequestDTO request = new WearerInfoRequestDTO();
        request.setCustomerNumber(customerNumber);
        request.setWearerNumber(wearerNumber);
        request.setActiveOnly(activeOnly);
        // Timestamp.valueOf converts the LocalDateTime field by field in the JVM default time
        // zone. The constructor order is cursor, timestamp, limit. With no paging parameters the
        // call becomes (0, the epoch-based default timestamp, 500), i.e. the first page of up to
        // 500 rows; a follow-up call repeats the cursor and timestamp from the previous
        // PaginableList.
        return new ResponseEntity<>(wearerService.getWearers(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request), HttpStatus.OK);
    }

    @Operation(summary = "Used to add a wearer")
    @PostMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addWearer(@RequestBody WearerDTO request) throws ServerArchipelException, RestWebServicesException {
        // Creation answers 201 CREATED rather than 200. The service's GatewayResponseDTO is
        // returned as the body, so any outcome details it carries reach the caller unchanged.
        return new ResponseEntity<>(wearerService.addWearer(request), HttpStatus.CREATED);
    }

    @Operation(summary = "Used to modify a wearer")
    @PatchMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyWearer(@RequestBody ModifyWearerRequestDTO request) throws ServerArchipelException, RestWebServicesException {
        // PATCH on the base path takes a ModifyWearerRequestDTO instead of a full WearerDTO, so
        // callers send only the modification payload, not the creation shape.
        return new ResponseEntity<>(wearerService.modifyWearer(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to quit a wearer")
    @PatchMapping(path = "/quitWearer")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> quitWearer(@RequestBody QuitWearerRequestDTO request) throws ServerArchipelException, RestWebServicesException {
        // Quitting has its own sub-path, so PATCH /gateway/wearers and PATCH
        // /gateway/wearers/quitWearer are distinct routes with different body types.
        return new ResponseEntity<>(wearerService.quitWearer(request), HttpStatus.OK);
    }

    /////////////////// WEARER EMPLOYMENT ///////////////////

    @Operation(summary = "Used to retrieve a paginable list of wearer employments",
            description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
                    + "The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last "
                    + "timestamp and cursor to subsequent calls (e.g., /wearers/wearerEmployments?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/wearerEmployments")
    public ResponseEntity<PaginableList<WearerEmploymentDTO>> getWearerEmployments(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
            @Parameter(name = "customerNumber") @RequestParam Long customerNumber,
            @Parameter(name = "wearerNumber") @RequestParam(required = false) Long wearerNumber,
            @Parameter(name = "departmentNumber") @RequestParam(required = false) Long departmentNumber)
            throws ServerArchipelException {
        // departmentNumber is an extra optional filter available only for employments; like
        // wearerNumber it stays null when absent. This filter has no activeOnly flag.
        WearerEmploymentInfoRequestDTO request = new WearerEmploymentInfoRequestDTO();
        request.setCustomerNumber(customerNumber);
        request.setWearerNumber(wearerNumber);
        request.setDepartmentNumber(departmentNumber);
        // Uses the same cursor, timestamp and limit translation as getWearers, but calls
        // WearerService.getWearerEmployments; employments have no service of their own.
        return new ResponseEntity<>(wearerService.getWearerEmployments(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request), HttpStatus.OK);
    }

    @Operation(summary = "Used to add a wearer employment")
    @PostMapping(path = "/wearerEmployments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addWearerEmployment(@RequestBody WearerEmploymentDTO request) throws ServerArchipelException, RestWebServicesException {
        // Add and modify below both accept a WearerEmploymentDTO on the same /wearerEmployments
        // path; only the HTTP verb (POST here, PATCH next) decides which service method runs, and
        // only the POST answers 201.
        return new ResponseEntity<>(wearerService.addWearerEmployment(request), HttpStatus.CREATED);
    }

    @Operation(summary = "Used to modify a wearer employment")
    @PatchMapping(path = "/wearerEmployments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyWearerEmployment(@RequestBody WearerEmploymentDTO request) throws ServerArchipelException, RestWebServicesException {
        // Shares the body type with addWearerEmployment, so the DTO alone cannot tell an update
        // from a creation; the route does.
        return new ResponseEntity<>(wearerService.modifyWearerEmployment(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to delete a wearer employment")
    @DeleteMapping(path = "/wearerEmployments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> deleteWearerEmployment(@RequestBody DeleteWearerEmploymentRequestDTO request) throws ServerArchipelException, RestWebServicesException {
        // This DELETE reads a JSON request body rather than path or query parameters, so clients
        // must send DeleteWearerEmploymentRequestDTO in the body of the DELETE request.
        return new ResponseEntity<>(wearerService.deleteWearerEmployment(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to move a wearer employment")
    @PatchMapping(path = "/moveWearerEmployment")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> moveWearerEmployment(@RequestBody MoveWearerEmploymentRequestDTO request) throws ServerArchipelException, RestWebServicesException {
        // The move route is /gateway/wearers/moveWearerEmployment, a sibling of /wearerEmployments
        // rather than a sub-path of it, and it is handled by WearerService.
        return new ResponseEntity<>(wearerService.moveWearerEmployment(request), HttpStatus.OK);
    }

    /////////////////// WEARER INVENTORY ///////////////////

    @Operation(summary = "Used to retrieve a paginable list of wearer inventories",
            description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
                    + "The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last "
                    + "timestamp and cursor to subsequent calls (e.g., /wearers/wearerInventories?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/wearerInventories")
    public ResponseEntity<PaginableList<WearerInventoryDTO>> getWearerInventories(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
            @Parameter(name = "customerNumber") @RequestParam Long customerNumber,
            @Parameter(name = "wearerNumber") @RequestParam(required = false) Long wearerNumber,
            @Parameter(name = "productCode ") @RequestParam(required = false) String productCode,
            @Parameter(name="activeOnly") @RequestParam(required = false, defaultValue = "false") Boolean activeOnly)
            throws ServerArchipelException {
        // Builds the inventory filter: customerNumber is required, wearerNumber and productCode
        // become null when omitted, and activeOnly defaults to false just as for wearers.
        WearerInventoryInfoRequestDTO request = new WearerInventoryInfoRequestDTO();
        request.setCustomerNumber(customerNumber);
        request.setWearerNumber(wearerNumber);
        request.setProductCode(productCode);
        request.setActiveOnly(activeOnly);
        // Unlike the other two readers, this one goes to WearerInventoryService; the pagination
        // object is built the same way, with defaults of cursor 0 and limit 500.
        return new ResponseEntity<>(wearerInventoryService.getWearerInventories(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request), HttpStatus.OK);
    }

    @Operation(summary = "Used to add a wearer inventory")
    @PostMapping(path = "/wearerInventories")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addWearerInventory(@RequestBody WearerInventoryDTO requestDTO) throws RestWebServicesException, ServerArchipelException {
        // Creating an inventory record answers 201 CREATED; the body is the full
        // WearerInventoryDTO, the same type the inventory reader returns in its list.
        return new ResponseEntity<>(wearerInventoryService.addWearerInventory(requestDTO), HttpStatus.CREATED);
    }

    @Operation(summary = "Used to increase a wearer inventory")
    @PatchMapping(path = "/increaseWearerInventory")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> increaseWearerInventory(@RequestBody IncreaseWearerInventoryRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        // Increase and decrease are separate PATCH routes with separate request types, so the
        // direction of the quantity change is set by the URL, not by a sign inside one shared
        // body.
        return new ResponseEntity<>(wearerInventoryService.increaseWearerInventory(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to decrease a wearer inventory")
    @PatchMapping(path = "/decreaseWearerInventory")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> decreaseWearerInventory(@RequestBody DecreaseWearerInventoryRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        // Mirror of increaseWearerInventory, routed to the service's decreaseWearerInventory.
        return new ResponseEntity<>(wearerInventoryService.decreaseWearerInventory(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to change size of a product")
    @AbsTransactional(doCommit = true)
    @PatchMapping(path = "/productSizeChange")
    public ResponseEntity<GatewayResponseDTO> productSizeChange(@RequestBody ProductSizeChangeRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        // Routes to productSizeChange with the same name on the service; both size-change and the
        // two following endpoints return 200 OK.
        return new ResponseEntity<>(wearerInventoryService.productSizeChange(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to mofity wearer end change date")
    @AbsTransactional(doCommit = true)
    @PatchMapping(path = "/endDateChange")
    public ResponseEntity<GatewayResponseDTO> endDateChange(@RequestBody WearerInventoryEndDateRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        // The controller method name differs from the service method it calls,
        // wearerInventoryEndDateChange. It also differs from changeWearerEndDate further down,
        // which goes to WearerService with another body type.
        return new ResponseEntity<>(wearerInventoryService.wearerInventoryEndDateChange(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to for modification change of a wearer")
    @AbsTransactional(doCommit = true)
    @PatchMapping(path = "/modificationChange")
    public ResponseEntity<GatewayResponseDTO> modificationChange(@RequestBody WearerInventoryModificationRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        // Delegates to wearerInventoryModificationChange; the route /modificationChange and the
        // body WearerInventoryModificationRequestDTO identify it.
        return new ResponseEntity<>(wearerInventoryService.wearerInventoryModificationChange(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to reactivate a wearer")
    @PatchMapping(path = "/reactivateWearer")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> reactivateWearer(@RequestBody ReactivateWearerDTO request) throws ServerArchipelException, RestWebServicesException {
        // Although placed among the inventory endpoints, wearer reactivation is routed to
        // WearerService, not WearerInventoryService.
        return new ResponseEntity<>(wearerService.reactivateWearer(request), HttpStatus.OK);
    }


    @Operation(summary = "Used to reactivate a wearer inventory")
    @PatchMapping(path = "/reactivateWearerInventory")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> reactivateWearerInventory(@RequestBody ReactivateWearerInventoryDTO request) throws ServerArchipelException, RestWebServicesException {
        // Inventory reactivation takes its own ReactivateWearerInventoryDTO and goes to
        // WearerInventoryService, separate from reactivateWearer above.
        return new ResponseEntity<>(wearerInventoryService.reactivateWearerInventory(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to generate the necessary workorder for a wearer")
    @PostMapping(path = "/wearerWorkOrder")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> generateWorkOrder(@RequestBody GenerateWearerWOrkOrderDTO request) throws ServerArchipelException, RestWebServicesException {
        // POST that answers 201 CREATED like the other creations; the body type
        // GenerateWearerWOrkOrderDTO is used with its name as declared, and the work is done by
        // WearerService.generateWorkOrderForWearer.
        return new ResponseEntity<>(wearerService.generateWorkOrderForWearer(request), HttpStatus.CREATED);
    }

    @Operation(summary = "Used to modify an active wearer enddate")
    @PatchMapping(path = "/changeWearerEndDate")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> changeWearerEndDate(@RequestBody ChangeWearerEndDateDTO request) throws ServerArchipelException, RestWebServicesException {
        // Sends ChangeWearerEndDateDTO to WearerService.changeWearerEndDate; this path,
        // /changeWearerEndDate, is distinct from /endDateChange, which reaches the inventory
        // service.
        return new ResponseEntity<>(wearerService.changeWearerEndDate(request), HttpStatus.OK);
    }

}
