/*
 * Serves distribution-point data under /gateway/distributionPoints as a thin HTTP layer over
 * DistributionPointRestService. Each handler either binds query or path parameters into request
 * DTOs or takes a JSON body as it is, then makes exactly one call to the injected service and
 * wraps the result in a ResponseEntity with a fixed status. Six of the eight GET handlers turn
 * cursor, sinceTimestamp and limit into a PaginationRequestParamDTO and pass it alongside a filter
 * object. POST answers 201, and PATCH, DELETE and GET answer 200. The controller holds no state
 * beyond the injected service and catches no exceptions, so every failure leaves the handler
 * unchanged.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddModifyDistributionPointRequestDTO;
import obvatia.rest.gateway.dtos.CPLStandardDeliveryRequestDTO;
import obvatia.rest.gateway.dtos.CPLStandardDeliveryTypeDTO;
import obvatia.rest.gateway.dtos.ConsumptionPointDeliveryTypeDTO;
import obvatia.rest.gateway.dtos.DistributionInfoRequestDTO;
import obvatia.rest.gateway.dtos.DistributionInfoResponseDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GetStandardDeliveryLineInstructionRequestDTO;
import obvatia.rest.gateway.dtos.GetStandardDeliveryLineRequestDTO;
import obvatia.rest.gateway.dtos.OnSiteInventoryAdjustmentDTO;
import obvatia.rest.gateway.dtos.OnSiteInventoryAdjustmentRequestDTO;
import obvatia.rest.gateway.dtos.OnSiteInventoryAdjustmentResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductListPerDistributionPointRequestDTO;
import obvatia.rest.gateway.dtos.ProductListPerDistributionPointTypeDTO;
import obvatia.rest.gateway.dtos.RentalQtyAdjustmentDTO;
import obvatia.rest.gateway.dtos.RentalQtyAdjustmentRequestDTO;
import obvatia.rest.gateway.dtos.RentalQtyAdjustmentResponseDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineDeliveryStopRequestDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineDeliveryStopResponseDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineInstructionRequestDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineInstructionTypeAllDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineRequestDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineTypeDTO;
import obvatia.rest.gateway.dtos.UniqueProductListPerDistributionPointTypeDTO;
import obvatia.rest.gateway.service.DistributionPointRestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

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

/**
 * The explicit bean name replaces the one Spring would derive from the simple class name, so this
 * bean does not clash with any other class that has the same simple name. The class-level
 * AbsTransactional applies to every handler. Every POST, PATCH and DELETE handler adds doCommit =
 * true on top of it, and so do five of the GET handlers: delivery lines, delivery line
 * instructions, on-site adjustments, rental adjustments and delivery stops.
 */
@RestController("DistributionPointControllerForAPIGateway")
@RequestMapping("/gateway/distributionPoints")
@AbsTransactional
public class DistributionPointController implements GenericController {

    /**
     * Field-injected collaborator that does all the work. Each handler makes one call on it and
     * puts the returned object into the response body without changing it, so response content and
     * error behaviour are decided there.
     */
    @Autowired
    private DistributionPointRestService distributionPointService;


    /**
     * Lists the distribution points of one customer. customerNumber is a required primitive, so a
     * missing or non-numeric value fails parameter binding before the body runs. departmentNumber
     * and distributionPointNumber are optional boxed values and arrive as null when omitted. With
     * no paging parameters the call sends cursor 0, the default sinceTimestamp of 1970-01-01T01:00
     * and limit 500. The handler does no bounds check, so a limit of 0 or a negative limit reaches
     * the service unchanged.
     */
    @Operation(summary = "Get customer distribution points for a given customer number", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last " +
            "cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /distributionPoints?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping()
    public ResponseEntity<PaginableList<DistributionInfoResponseDTO>> getDistributionPointListForCustomer(@Parameter(name = "customerNumber", description = "Requested customer to show departments")
                                                                                                                  @RequestParam long customerNumber,
                                                                                                          @Parameter(name = "showOnlyActive", description = "Show only active department, default true, Ex: showOnlyActive=true")
                                                                                                          @RequestParam(defaultValue = "true") boolean showOnlyActive,
                                                                                                          @Parameter(name = "departmentNumber", description = "Requested department to show details")
                                                                                                          @RequestParam(required = false) Long departmentNumber,
                                                                                                          @Parameter(name = "distributionPointNumber", description = "Requested distribution point number to show details")
                                                                                                          @RequestParam(required = false) Long distributionPointNumber,
                                                                                                          @RequestParam(defaultValue = "1970-01-01T01:00:00.000")
                                                                                                          @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                                                          LocalDateTime sinceTimestamp,
                                                                                                          @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534")
                                                                                                          @RequestParam(defaultValue = "0") long cursor,
                                                                                                          @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
                                                                                                          @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException, RestWebServicesException {
        // Filter half of the service call. It carries the customer, the two optional narrowing
        // keys and the active flag, and pagination travels separately.
        DistributionInfoRequestDTO request = new DistributionInfoRequestDTO();
        // Always set, because binding guarantees a value for the primitive parameter.
        request.setCustomerNumber(customerNumber);
        // Null when the caller omitted departmentNumber. It is forwarded unchanged, so the service
        // decides what an absent department means for the query.
        request.setDepartmentNumber(departmentNumber);
        // Same as the department: null when omitted, and the service gives absence its meaning.
        request.setDistributionPointNumber(distributionPointNumber);
        // showOnlyActive defaults to true when the parameter is absent, as the parameter text says.
        request.setOnlyActive(showOnlyActive);

        // Timestamp.valueOf reads the LocalDateTime in the JVM's default time zone, so the same
        // sinceTimestamp text maps to different instants on servers with different zone settings.
        // The pagination DTO takes cursor, timestamp and limit in that order. For example,
        // cursor=2534, sinceTimestamp=2020-03-06T13:48:19 and limit=100 become (2534, 2020-03-06
        // 13:48:19.0, 100). Pagination is the first argument here and the filter the second.
        return new ResponseEntity<>(distributionPointService.getListOfDistrPointsForCustomer(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request), HttpStatus.OK);
    }


    /**
     * Creates a distribution point from the JSON body. The body type is the same one
     * updateDistributionPoint uses, so adding a field to that DTO affects both the add and the
     * update contract.
     */
    @Operation(summary = "Add new Distribution Point for a given Customer and Department number")
    @PostMapping()
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addDistributionPoint(@RequestBody AddModifyDistributionPointRequestDTO request) throws ServerArchipelException, RestWebServicesException {
        // The service result is returned with 201 Created. Any ServerArchipelException or
        // RestWebServicesException the service throws propagates unchanged, and no response is
        // built here.
        return new ResponseEntity<>(distributionPointService.addDistributionPoint(request), HttpStatus.CREATED);
    }


    /**
     * PATCH on the collection path with no identifier in the URL. The body is the only input, so
     * the record to change can only be identified from its fields.
     */
    @Operation(summary = "Update new Distribution Point for a given Customer and Department number")
    @PatchMapping()
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> updateDistributionPoint(@RequestBody AddModifyDistributionPointRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        // Returns 200 OK with whatever GatewayResponseDTO the service's update path produces. The
        // throws clause matches addDistributionPoint, with the two types in reverse order.
        return new ResponseEntity<>(distributionPointService.updateDistributionPoint(request), HttpStatus.OK);
    }


    /**
     * Lists standard deliveries for one customer. Here customerNumber comes from the path, for
     * example /gateway/distributionPoints/standardDeliveries/100000, rather than from the query
     * string, and a non-numeric segment fails binding. Paging parameters keep the same defaults as
     * the other list endpoints: cursor 0, limit 500 and the 1970 timestamp. Only
     * ServerArchipelException is declared.
     */
    @Operation(summary = "Used to retrieve a paginable list of standard deliveries for a specific customer", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last " +
            "cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /distributionPoints/standardDeliveries/100000?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/standardDeliveries/{customerNumber}")
    public ResponseEntity<PaginableList<CPLStandardDeliveryTypeDTO>> getStandardDelivery(@PathVariable long customerNumber,
                                                                                         @RequestParam(defaultValue = "1970-01-01T01:00:00.000")
                                                                                         @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                                         LocalDateTime sinceTimestamp,
                                                                                         @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534")
                                                                                         @RequestParam(defaultValue = "0") long cursor,
                                                                                         @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
                                                                                         @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {

        // This service method takes the customer number first and the pagination DTO second, the
        // reverse of getListOfDistrPointsForCustomer. Keep the order in mind when changing either
        // side.
        return new ResponseEntity<>(distributionPointService.getStandardDeliveryByCustomerNumber(customerNumber, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * Modifies a standard delivery from the body. The handler declares Exception, so any checked
     * exception from the service propagates with its original type.
     */
    @Operation(summary = "Used to modify standard delivery")
    @PatchMapping(path = "/standardDeliveries")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyStandardDelivery(@RequestBody CPLStandardDeliveryRequestDTO request) throws Exception {
        // Returns 200 OK, unlike the POST handlers, which return 201.
        return new ResponseEntity<>(distributionPointService.modifyStandardDelivery(request), HttpStatus.OK);
    }

    /**
     * Lists the product-list entries of one distribution point. All three location keys are
     * required primitives here, unlike the distribution-point list, where department and point are
     * optional. The paging parameters carry no Parameter annotations but bind with the same
     * defaults: cursor 0, limit 500 and the 1970 timestamp.
     */
    @Operation(summary = "Used to retrieve a paginable list of product list per distribution points", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last " +
            "cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /distributionPoints/productListPerDistributionPoints?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/productListPerDistributionPoints")
    public ResponseEntity<PaginableList<ProductListPerDistributionPointTypeDTO>> getProductListPerDistributionPoint(@RequestParam(defaultValue = "1970-01-01T01:00:00.000")
                                                                                                                    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                                                                    LocalDateTime sinceTimestamp,
                                                                                                                    @RequestParam(defaultValue = "0") long cursor,
                                                                                                                    @RequestParam(defaultValue = "500") int limit,
                                                                                                                    @RequestParam long customerNumber,
                                                                                                                    @RequestParam long departmentNumber,
                                                                                                                    @RequestParam long distributionPointNumber) throws ServerArchipelException {
        // The three location keys travel in a ConsumptionPointDeliveryTypeDTO rather than a
        // dedicated filter type. Only these three fields are set, and every other field keeps the
        // DTO's defaults.
        ConsumptionPointDeliveryTypeDTO consumptionPointDelivery = new ConsumptionPointDeliveryTypeDTO();
        consumptionPointDelivery.setCustomerNumber(customerNumber);
        consumptionPointDelivery.setDepartmentNumber(departmentNumber);
        // All three keys are always present, because binding rejects a request that omits any of
        // them.
        consumptionPointDelivery.setDistributionPointNumber(distributionPointNumber);


        // The filter comes first and the pagination DTO second, the same order as
        // getStandardDeliveryByCustomerNumber and the reverse of the adjustment and stop reads.
        return new ResponseEntity<>(distributionPointService.getProductListPerDistributionPoint(consumptionPointDelivery, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * Creates product-list entries from the body. The same
     * ProductListPerDistributionPointRequestDTO type serves the PATCH handler below; only the HTTP
     * method, the service method and the status differ.
     */
    @Operation(summary = "Used to add product list per distribution point")
    @PostMapping(path = "/productListPerDistributionPoints")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addProductListPerDistributionPoint(@RequestBody ProductListPerDistributionPointRequestDTO request) throws Exception {
        // 201 Created on success. Any exception from the service propagates, because the handler
        // declares Exception.
        return new ResponseEntity<>(distributionPointService.addProductListPerDistributionPoint(request), HttpStatus.CREATED);
    }

    /**
     * Same body type and path as the POST handler above. This handler calls the service's modify
     * path instead of its add path.
     */
    @Operation(summary = "Used to modify product list per distribution point")
    @PatchMapping(path = "/productListPerDistributionPoints")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyProductListPerDistributionPoint(@RequestBody ProductListPerDistributionPointRequestDTO request) throws Exception {
        // Returns 200 OK with the service's response object.
        return new ResponseEntity<>(distributionPointService.modifyProductListPerDistributionPoint(request), HttpStatus.OK);
    }

    /**
     * Reads standard delivery lines for one product-list entry. Every key except seasonCode is
     * required: customer, department and point numbers, productCode, sizeDefinitionCode,
     * finishingMethodCode, deliverySchemeCode and dateActive as a long. seasonCode arrives as null
     * when omitted. The service receives only the request DTO assembled below.
     */
    @Operation(summary = "Used to retrieve a paginable list of standard delivery lines", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last " +
            "cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /distributionPoints/standardDeliveryLines?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/standardDeliveryLines")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<PaginableList<StandardDeliveryLineTypeDTO>> getStandardDeliveryLine(@RequestParam(defaultValue = "1970-01-01T01:00:00.000")
                                                                                               @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                                               LocalDateTime sinceTimestamp,
                                                                                               @RequestParam(defaultValue = "0") long cursor,
                                                                                               @RequestParam(defaultValue = "500") int limit,
                                                                                               @RequestParam long customerNumber,
                                                                                               @RequestParam long departmentNumber,
                                                                                               @RequestParam long distributionPointNumber, @RequestParam String productCode,
                                                                                               @RequestParam String sizeDefinitionCode, @RequestParam String finishingMethodCode, @RequestParam String deliverySchemeCode,
                                                                                               @RequestParam(required = false) String seasonCode,
                                                                                               @RequestParam long dateActive) throws Exception {
        // The outer request holds the delivery scheme, season and active date. The product
        // identity goes in a nested UniqueProductListPerDistributionPointTypeDTO.
        GetStandardDeliveryLineRequestDTO request = new GetStandardDeliveryLineRequestDTO();
        // The nested key object is installed before any getter call, and each following line fills
        // that same instance through getUniqueProductListPerDistributionPoint().
        request.setUniqueProductListPerDistributionPoint(new UniqueProductListPerDistributionPointTypeDTO());
        // Six fields identify the product-list entry: the three location numbers plus the product,
        // size definition and finishing method codes. The same six appear in every key built in
        // this controller.
        request.getUniqueProductListPerDistributionPoint().setCustomerNumber(customerNumber);
        request.getUniqueProductListPerDistributionPoint().setDepartmentNumber(departmentNumber);
        request.getUniqueProductListPerDistributionPoint().setDistributionPointNumber(distributionPointNumber);
        request.getUniqueProductListPerDistributionPoint().setProductCode(productCode);
        // String codes are copied exactly as received. The handler does no trimming, case folding
        // or empty-string check, and any normalisation is left to the service.
        request.getUniqueProductListPerDistributionPoint().setSizeDefinitionCode(sizeDefinitionCode);
        request.getUniqueProductListPerDistributionPoint().setFinishingMethodCode(finishingMethodCode);
        // Delivery scheme, season and active date sit on the outer DTO beside the key, not inside
        // it.
        request.setDeliverySchemeCode(deliverySchemeCode);
        // Null whenever the caller leaves out seasonCode, because that parameter alone is optional
        // among the string keys.
        request.setSeasonCode(seasonCode);
        // dateActive is a plain long copied without conversion. Its encoding is whatever the
        // service reads it as.
        request.setDateActive(dateActive);

        // Returns 200 OK. The PaginableList built by the service goes back unchanged.
        return new ResponseEntity<>(distributionPointService.getStandardDeliveryLine(request), HttpStatus.OK);
    }

    /**
     * Creates standard delivery lines from the body. Add and modify share
     * StandardDeliveryLineRequestDTO, so the body contract for both changes together.
     */
    @Operation(summary = "Used to add a standard delivery line")
    @PostMapping(path = "/standardDeliveryLines")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addStandardDeliveryLine(@RequestBody StandardDeliveryLineRequestDTO request) throws Exception {
        // 201 Created on success. Any exception from the service propagates untouched.
        return new ResponseEntity<>(distributionPointService.addStandardDeliveryLine(request), HttpStatus.CREATED);
    }

    /**
     * Modifies standard delivery lines. Same path and body type as the POST above, but it calls
     * the service's modify path.
     */
    @Operation(summary = "Used to modify standard delivery line")
    @PatchMapping(path = "/standardDeliveryLines")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyStandardDeliveryLine(@RequestBody StandardDeliveryLineRequestDTO request) throws Exception {
        // Returns 200 OK with the service's response.
        return new ResponseEntity<>(distributionPointService.modifyStandardDeliveryLine(request), HttpStatus.OK);
    }

    /**
     * Reads standard delivery line instructions. It requires the same keys as
     * getStandardDeliveryLine plus an int dayNumber, and a missing or non-integer dayNumber fails
     * binding before the body runs. seasonCode is again the only optional key and arrives as null
     * when absent.
     */
    @Operation(summary = "Used to retrieve a paginable list of standard delivery line instructions", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last " +
            "cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /distributionPoints/standardDeliveryLineInstructions?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/standardDeliveryLineInstructions")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<PaginableList<StandardDeliveryLineInstructionTypeAllDTO>> getStandardDeliveryLineInstruction(@RequestParam(defaultValue = "1970-01-01T01:00:00.000")
                                                                                                                       @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                                                                       LocalDateTime sinceTimestamp,
                                                                                                                       @RequestParam(defaultValue = "0") long cursor,
                                                                                                                       @RequestParam(defaultValue = "500") int limit,
                                                                                                                       @RequestParam long customerNumber,
                                                                                                                       @RequestParam long departmentNumber,
                                                                                                                       @RequestParam long distributionPointNumber, @RequestParam String productCode,
                                                                                                                       @RequestParam String sizeDefinitionCode, @RequestParam String finishingMethodCode, @RequestParam String deliverySchemeCode,
                                                                                                                       @RequestParam(required = false) String seasonCode,
                                                                                                                       @RequestParam long dateActive, @RequestParam int dayNumber) throws Exception {
        // Built the same way as the delivery-line request: the nested key is installed first, then
        // filled through its getter.
        GetStandardDeliveryLineInstructionRequestDTO request = new GetStandardDeliveryLineInstructionRequestDTO();
        // This must come before the getter chain below, because every following key setter goes
        // through this instance.
        request.setUniqueProductListPerDistributionPoint(new UniqueProductListPerDistributionPointTypeDTO());
        request.getUniqueProductListPerDistributionPoint().setCustomerNumber(customerNumber);
        request.getUniqueProductListPerDistributionPoint().setDepartmentNumber(departmentNumber);
        request.getUniqueProductListPerDistributionPoint().setDistributionPointNumber(distributionPointNumber);
        request.getUniqueProductListPerDistributionPoint().setProductCode(productCode);
        request.getUniqueProductListPerDistributionPoint().setSizeDefinitionCode(sizeDefinitionCode);
        request.getUniqueProductListPerDistributionPoint().setFinishingMethodCode(finishingMethodCode);
        // The scheme, season and active date go on the outer DTO, exactly as in the delivery-line
        // query.
        request.setDeliverySchemeCode(deliverySchemeCode);
        request.setSeasonCode(seasonCode);
        request.setDateActive(dateActive);
        // dayNumber is the one field this request adds over the delivery-line query.
        request.setDayNumber(dayNumber);

        // Only the assembled request reaches the service, and its result is returned with 200 OK.
        return new ResponseEntity<>(distributionPointService.getStandardDeliveryLineInstruction(request), HttpStatus.OK);
    }

    /**
     * Creates delivery line instructions from the body. It shares
     * StandardDeliveryLineInstructionRequestDTO with the modify handler below.
     */
    @Operation(summary = "Used to add standard delivery line instructions")
    @PostMapping(path = "/standardDeliveryLineInstructions")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addStandardDeliveryLineInstruction(@RequestBody StandardDeliveryLineInstructionRequestDTO request) throws Exception {
        // 201 Created on success. Any exception propagates, because the handler declares
        // Exception.
        return new ResponseEntity<>(distributionPointService.addStandardDeliveryLineInstruction(request), HttpStatus.CREATED);
    }

    /**
     * Modifies delivery line instructions with the same body type and path as the POST above.
     */
    @Operation(summary = "Used to modify standard delivery line instructions")
    @PatchMapping(path = "/standardDeliveryLineInstructions")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyStandardDeliveryLineInstruction(@RequestBody StandardDeliveryLineInstructionRequestDTO request) throws Exception {
        // Returns 200 OK with the service's response object.
        return new ResponseEntity<>(distributionPointService.modifyStandardDeliveryLineInstruction(request), HttpStatus.OK);
    }

    /**
     * Adds on-site inventory adjustments. As the GET handler below shows by filling it,
     * OnSiteInventoryAdjustmentRequestDTO holds a list of adjustments, so one request can carry
     * several entries, and the whole body goes to the service in a single call.
     */
    @Operation(summary = "Used to add on site inventory adjustements")
    @PostMapping(path = "/onSiteInventoryAdjustments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addOnSiteInventoryAdjustment(@RequestBody OnSiteInventoryAdjustmentRequestDTO request) throws Exception {
        // 201 Created on success. Any exception from the service propagates.
        return new ResponseEntity<>(distributionPointService.addOnSiteInventoryAdjustment(request), HttpStatus.CREATED);
    }

    /**
     * Updates on-site inventory adjustments with the same list-bearing body type as the POST
     * handler.
     */
    @Operation(summary = "Used to modify on site inventory adjustements")
    @PatchMapping(path = "/onSiteInventoryAdjustments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> updateOnSiteInventoryAdjustment(@RequestBody OnSiteInventoryAdjustmentRequestDTO request) throws Exception {
        // Returns 200 OK with the service's response.
        return new ResponseEntity<>(distributionPointService.updateOnSiteInventoryAdjustment(request), HttpStatus.OK);
    }

    @Operation(summary = "Used to retrieve a paginable list of on site inventory adjustments", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last " +
            "cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /distributionPoints/onSiteInventoryAdjustments?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/onSiteInventoryAdjustments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<PaginableList<OnSiteInventoryAdjustmentResponseDTO>> getOnSiteInventoryAdjustment(@Parameter(name = "customerNumber", description = "Requested customer to show on site inventory adjustment")
                                                                                                                     @RequestParam long customerNumber,
                                                                                                             @Parameter(name = "departmentNumber", description = "Requested department to show rental qty adjustment")
                                                                                                             @RequestParam Long departmentNumber,
                                                                                                             @Parameter(name = "distributionPointNumber", description = "Requested distribution point number to show rental qty adjustment")
                                                                                                             @RequestParam Long distributionPointNumber,
                                                                                                             @Parameter(name = "productCode", description = "Requested product code to show rental qty adjustment")
                                                                                                             @RequestParam String productCode,
                                                                                                             @Parameter(name = "finishingMethodCode", description = "Requested finishing method code to show rental qty adjustment")
                                                                                                             @RequestParam String finishingMethodCode,
                                                                                                             @Parameter(name = "sizeDefinitionCode", description = "Requested size definition code to show rental qty adjustment")
                                                                                                             @RequestParam String sizeDefinitionCode,
                                                                                                             @RequestParam(defaultValue = "1970-01-01T01:00:00.000")
                                                                                                             @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                                                             LocalDateTime sinceTimestamp,
                                                                                                             @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534")
                                                                                                             @RequestParam(defaultValue = "0") long cursor,
                                                                                                             @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
                                                                                                             @RequestParam(defaultValue = "500") int limit) throws Exception {

        // The write-side request type is reused as the filter: a one-element list carries the key
        // of the entry to look up.
        OnSiteInventoryAdjustmentRequestDTO request = new OnSiteInventoryAdjustmentRequestDTO();
        // A fresh list is set first so the add further down has a list to append to.
        request.setOnSiteInventoryAdjustment(new ArrayList<>());
        // Only the nested key is filled on this adjustment entry, and its other fields keep their
        // defaults.
        OnSiteInventoryAdjustmentDTO onSiteInventoryAdjustmentDTO = new OnSiteInventoryAdjustmentDTO();
        // Standalone key object, filled completely before it is attached to the entry.
        UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPointTypeDTO = new UniqueProductListPerDistributionPointTypeDTO();
        // The same six key fields as the delivery-line queries, set here in department, point,
        // product, finishing, size, customer order. The order of the setters does not change the
        // resulting object.
        uniqueProductListPerDistributionPointTypeDTO.setDepartmentNumber(departmentNumber);
        uniqueProductListPerDistributionPointTypeDTO.setDistributionPointNumber(distributionPointNumber);
        uniqueProductListPerDistributionPointTypeDTO.setProductCode(productCode);
        uniqueProductListPerDistributionPointTypeDTO.setFinishingMethodCode(finishingMethodCode);
        uniqueProductListPerDistributionPointTypeDTO.setSizeDefinitionCode(sizeDefinitionCode);
        uniqueProductListPerDistributionPointTypeDTO.setCustomerNumber(customerNumber);
        // The key is attached only after all six fields are set, so the entry never holds a
        // half-filled key.
        onSiteInventoryAdjustmentDTO.setUniqueProductListPerDistributionPoint(uniqueProductListPerDistributionPointTypeDTO);
        // The list now holds exactly one entry, the lookup key.
        request.getOnSiteInventoryAdjustment().add(onSiteInventoryAdjustmentDTO);

        // Pagination comes first and the filter second, matching getListOfDistrPointsForCustomer.
        // Timestamp.valueOf again reads the LocalDateTime in the JVM's default zone.
        return new ResponseEntity<>(distributionPointService.getOnSiteInventoryAdjustment(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request), HttpStatus.OK);
    }

    /**
     * Adds rental quantity adjustments from the body. RentalQtyAdjustmentRequestDTO holds a list,
     * as the GET handler below shows, so several adjustments travel in one request.
     */
    @Operation(summary = "Used to add a rental quantity adjustment")
    @PostMapping(path = "/rentalQtyAdjustments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addRentalQtyAdjustment(@RequestBody RentalQtyAdjustmentRequestDTO request) throws Exception {
        // 201 Created on success. Any exception from the service propagates.
        return new ResponseEntity<>(distributionPointService.addRentalQtyAdjustment(request), HttpStatus.CREATED);
    }

    /**
     * Updates rental quantity adjustments, using the same body type and path as the POST above.
     */
    @Operation(summary = "Used to modify a rental quantity adjustment")
    @PatchMapping(path = "/rentalQtyAdjustments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> updateRentalQtyAdjustment(@RequestBody RentalQtyAdjustmentRequestDTO request) throws Exception {
        // Returns 200 OK with the service's response.
        return new ResponseEntity<>(distributionPointService.updateRentalQtyAdjustment(request), HttpStatus.OK);
    }

    /**
     * Reads rental quantity adjustments. It mirrors getOnSiteInventoryAdjustment parameter for
     * parameter, including the required boxed department and point numbers, but declares only
     * ServerArchipelException.
     */
    @Operation(summary = "Used to retrieve a paginable list of rental quantity adjustments", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last " +
            "cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /distributionPoints/rentalQtyAdjustments?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/rentalQtyAdjustments")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<PaginableList<RentalQtyAdjustmentResponseDTO>> getRentalQtyAdjustment(@Parameter(name = "customerNumber", description = "Requested customer to show rental qty adjustment")
                                                                                                        @RequestParam long customerNumber,
                                                                                                @Parameter(name = "departmentNumber", description = "Requested department to show rental qty adjustment")
                                                                                                @RequestParam Long departmentNumber,
                                                                                                @Parameter(name = "distributionPointNumber", description = "Requested distribution point number to show rental qty adjustment")
                                                                                                @RequestParam Long distributionPointNumber,
                                                                                                @Parameter(name = "productCode", description = "Requested product code to show rental qty adjustment")
                                                                                                @RequestParam String productCode,
                                                                                                @Parameter(name = "finishingMethodCode", description = "Requested finishing method code to show rental qty adjustment")
                                                                                                @RequestParam String finishingMethodCode,
                                                                                                @Parameter(name = "sizeDefinitionCode", description = "Requested size definition code to show rental qty adjustment")
                                                                                                @RequestParam String sizeDefinitionCode,
                                                                                                @RequestParam(defaultValue = "1970-01-01T01:00:00.000")
                                                                                                @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                                                LocalDateTime sinceTimestamp,
                                                                                                @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534")
                                                                                                @RequestParam(defaultValue = "0") long cursor,
                                                                                                @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
                                                                                                @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {

        // As with the on-site read, the write-side request type carries the filter as a
        // one-element list.
        RentalQtyAdjustmentRequestDTO request = new RentalQtyAdjustmentRequestDTO();
        // The list is set before the add at the end, which appends to it.
        request.setRentalQtyAdjustment(new ArrayList<>());
        // Only the nested key of this entry is filled, and its other fields keep their defaults.
        RentalQtyAdjustmentDTO rentalQtyAdjustmentDTO = new RentalQtyAdjustmentDTO();
        UniqueProductListPerDistributionPointTypeDTO uniqueProductListPerDistributionPointTypeDTO = new UniqueProductListPerDistributionPointTypeDTO();
        // The six key fields are set in customer, department, point, product, finishing, size
        // order. The result matches the on-site key even though the setters run in a different
        // order.
        uniqueProductListPerDistributionPointTypeDTO.setCustomerNumber(customerNumber);
        uniqueProductListPerDistributionPointTypeDTO.setDepartmentNumber(departmentNumber);
        uniqueProductListPerDistributionPointTypeDTO.setDistributionPointNumber(distributionPointNumber);
        uniqueProductListPerDistributionPointTypeDTO.setProductCode(productCode);
        uniqueProductListPerDistributionPointTypeDTO.setFinishingMethodCode(finishingMethodCode);
        uniqueProductListPerDistributionPointTypeDTO.setSizeDefinitionCode(sizeDefinitionCode);
        // The key is attached to the entry once all six fields are set.
        rentalQtyAdjustmentDTO.setUniqueProductListPerDistributionPoint(uniqueProductListPerDistributionPointTypeDTO);
        // The request now holds exactly one adjustment entry, the lookup key.
        request.getRentalQtyAdjustment().add(rentalQtyAdjustmentDTO);
        // Pagination comes first and the filter second, the same order as the on-site read.
        return new ResponseEntity<>(distributionPointService.getRentalQtyAdjustment(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request), HttpStatus.OK);
    }

    /**
     * Adds delivery stops for standard delivery lines from the body. The same
     * StandardDeliveryLineDeliveryStopRequestDTO type serves the PATCH and DELETE handlers on this
     * path.
     */
    @Operation(summary = "Used add standard delivery line delivery stops")
    @PostMapping(path = "/standardDeliveryLineDeliveryStops")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addStandardDeliveryLineDeliveryStop(@RequestBody StandardDeliveryLineDeliveryStopRequestDTO request) throws Exception {
        // 201 Created on success. Any exception from the service propagates.
        return new ResponseEntity<>(distributionPointService.addStandardDeliveryLineDeliveryStop(request), HttpStatus.CREATED);
    }

    /**
     * Updates delivery stops, using the same body type and path as the POST and DELETE handlers.
     */
    @Operation(summary = "Used modify standard delivery line delivery stops")
    @PatchMapping(path = "/standardDeliveryLineDeliveryStops")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> updateStandardDeliveryLineDeliveryStop(@RequestBody StandardDeliveryLineDeliveryStopRequestDTO request) throws Exception {
        // Returns 200 OK with the service's response.
        return new ResponseEntity<>(distributionPointService.updateStandardDeliveryLineDeliveryStop(request), HttpStatus.OK);
    }

    /**
     * Reads delivery stops for one product-list entry. It takes the same key parameters as the two
     * adjustment reads, with the boxed department and point numbers still required, and the same
     * paging defaults: cursor 0, limit 500 and the 1970 timestamp.
     */
    @Operation(summary = "Used to retrieve a paginable list of standard delivery line delivery stops", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last " +
            "cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /distributionPoints/standardDeliveryLineDeliveryStops?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/standardDeliveryLineDeliveryStops")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<PaginableList<StandardDeliveryLineDeliveryStopResponseDTO>> getStandardDeliveryLineDeliveryStop(@Parameter(name = "customerNumber", description = "Requested customer to show rental qty adjustment")
                                                                                                                                   @RequestParam long customerNumber,
                                                                                                                           @Parameter(name = "departmentNumber", description = "Requested department to show rental qty adjustment")
                                                                                                                           @RequestParam Long departmentNumber,
                                                                                                                           @Parameter(name = "distributionPointNumber", description = "Requested distribution point number to show rental qty adjustment")
                                                                                                                           @RequestParam Long distributionPointNumber,
                                                                                                                           @Parameter(name = "productCode", description = "Requested product code to show rental qty adjustment")
                                                                                                                           @RequestParam String productCode,
                                                                                                                           @Parameter(name = "finishingMethodCode", description = "Requested finishing method code to show rental qty adjustment")
                                                                                                                           @RequestParam String finishingMethodCode,
                                                                                                                           @Parameter(name = "sizeDefinitionCode", description = "Requested size definition code to show rental qty adjustment")
                                                                                                                           @RequestParam String sizeDefinitionCode,
                                                                                                                           @RequestParam(defaultValue = "1970-01-01T01:00:00.000")
                                                                                                                           @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME)
                                                                                                                           LocalDateTime sinceTimestamp,
                                                                                                                           @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534")
                                                                                                                           @RequestParam(defaultValue = "0") long cursor,
                                                                                                                           @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
                                                                                                                           @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {
        // Here the key object itself is the filter. Unlike the two adjustment reads, it is not
        // wrapped in a request DTO or a list.
        UniqueProductListPerDistributionPointTypeDTO uniquePLPDP = new UniqueProductListPerDistributionPointTypeDTO();
        // The six fields are set in customer, department, point, product, finishing, size order,
        // and each value is copied as bound.
        uniquePLPDP.setCustomerNumber(customerNumber);
        uniquePLPDP.setDepartmentNumber(departmentNumber);
        uniquePLPDP.setDistributionPointNumber(distributionPointNumber);
        uniquePLPDP.setProductCode(productCode);
        uniquePLPDP.setFinishingMethodCode(finishingMethodCode);
        uniquePLPDP.setSizeDefinitionCode(sizeDefinitionCode);
        // Pagination comes first and the bare key second. The result is returned with 200 OK.
        return new ResponseEntity<>(distributionPointService.getStandardDeliveryLineDeliveryStop(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), uniquePLPDP), HttpStatus.OK);
    }

    /**
     * DELETE reads its input from a request body of the same type the POST and PATCH stop handlers
     * use, so the stops to remove are identified by body content, not by the URL.
     */
    @Operation(summary = "Used to delete standard delivery line delivery stops")
    @DeleteMapping(path = "/standardDeliveryLineDeliveryStops")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> deleteStandardDeliveryLineDeliveryStop(@RequestBody StandardDeliveryLineDeliveryStopRequestDTO request) throws Exception {
        // Returns 200 OK with the service's response object. Any exception from the service
        // propagates, because the handler declares Exception.
        return new ResponseEntity<>(distributionPointService.deleteStandardDeliveryLineDeliveryStop(request), HttpStatus.OK);
    }

}
