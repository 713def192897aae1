/*
 * Exposes per-customer product lists under /gateway/productListsPerCustomer and hands every call
 * to ProductListPerCustomerRestService. POST and PATCH take the same
 * ProductListPerCustomerRequestDTO body and differ only in the service method and the status, 201
 * or 200. The single GET builds two objects, a filter made of customer number, merchandise type
 * and an active-only flag, plus the usual cursor, timestamp and limit pagination, and passes both
 * to the service.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductListPerCustomerRequestDTO;
import obvatia.rest.gateway.dtos.ProductListPerCustomerRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductListPerCustomerResponseDTO;
import obvatia.rest.gateway.service.ProductListPerCustomerRestService;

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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@AbsTransactional
@RestController
@RequestMapping("/gateway/productListsPerCustomer")
public class ProductListPerCustomerController implements GenericController {

    /**
     * Field-injected service and the only dependency; the controller holds no other state.
     */
    @Autowired
    private ProductListPerCustomerRestService plpcService;

    @PostMapping
    @Operation(summary = "Used to add a product list per customer")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addProductListPerCustomer(@RequestBody ProductListPerCustomerRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(plpcService.addProductListPerCustomer(request), HttpStatus.CREATED);
    }

    @PatchMapping
    @Operation(summary = "Used to modify a product list per customer")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> updateProductListPerCustomer(@RequestBody ProductListPerCustomerRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(plpcService.updateProductListPerCustomer(request), HttpStatus.OK);
    }

    /**
     * Unlike the GET handlers of ProductController, this read is annotated with doCommit = true,
     * the same setting the write endpoints use.
     */
    @GetMapping
    @Operation(summary = "Used to retrieve a paginable list of product lists per customer", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /productListsPerCustomer?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<PaginableList<ProductListPerCustomerResponseDTO>> getProductListPerCustomer(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
            @RequestParam long customerNumber, @RequestParam(required = false) Integer typeOfMerchandise, @RequestParam(required = false, defaultValue = "false") boolean activeOnly
    ) throws ServerArchipelException {

        // customerNumber has no default, so a request without it is rejected during binding.
        // typeOfMerchandise stays null when absent, and activeOnly defaults to false. For example,
        // ?customerNumber=42 yields the filter (42, null, false).
        ProductListPerCustomerRequestParamDTO productListPerCustomerRequestParamDTO = new ProductListPerCustomerRequestParamDTO(customerNumber, typeOfMerchandise, activeOnly);

        // The filter comes first and pagination second, the reverse of ProductController's
        // per-product lists. Timestamp.valueOf again uses the JVM's default time zone, and an
        // empty query still pages from cursor 0 with limit 500.
        return new ResponseEntity<>(plpcService.getProductListPerCustomer(productListPerCustomerRequestParamDTO, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }
}
