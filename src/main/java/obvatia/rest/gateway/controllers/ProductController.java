/*
 * Exposes product data under /gateway/products as a Spring REST controller that only adapts HTTP
 * to ProductRestService. Each handler binds path, query or JSON body values, passes them to
 * exactly one service method and wraps the result in a ResponseEntity with a fixed status. The
 * list endpoints share one shape: the sinceTimestamp, cursor and limit query parameters are packed
 * into a PaginationRequestParamDTO, and a product code is added where the path has one. Write
 * endpoints return a GatewayResponseDTO, with 201 for POST and 200 for PATCH and DELETE. The
 * controller keeps no state beyond the injected service.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddProductDTO;
import obvatia.rest.gateway.dtos.AddProductFinMethodDTO;
import obvatia.rest.gateway.dtos.AddProductSizeDTO;
import obvatia.rest.gateway.dtos.DeletePackContentTypeDTO;
import obvatia.rest.gateway.dtos.DeleteProductFinMethodDTO;
import obvatia.rest.gateway.dtos.DeleteProductSizeRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GetProductDTO;
import obvatia.rest.gateway.dtos.PackContentsDTO;
import obvatia.rest.gateway.dtos.PackContentsTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductFinMethodTypeDTO;
import obvatia.rest.gateway.dtos.ProductGroupDTO;
import obvatia.rest.gateway.dtos.ProductSizeTypeDTO;
import obvatia.rest.gateway.dtos.ProductTypeDTO;
import obvatia.rest.gateway.service.ProductRestService;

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

@AbsTransactional
@RestController
@RequestMapping("/gateway/products")
public class ProductController implements GenericController {

    /**
     * Field-injected by Spring and the only collaborator, so each endpoint's results and
     * exceptions come from the matching service method.
     */
    @Autowired
    private ProductRestService productRestService;


    /**
     * Pages through products. All three query parameters are optional: with none given, the
     * service receives cursor 0, the fixed timestamp 1970-01-01T01:00 and limit 500. To go on, the
     * client sends back the cursor and timestamp of the last record of the previous page. A
     * non-numeric cursor or limit, or an unparsable timestamp, fails in Spring's argument binding
     * before this body runs.
     */
    @GetMapping
    @Operation(summary = "Used to retrieve a paginable list of products", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /products?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    public ResponseEntity<PaginableList<GetProductDTO>> getProducts(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {
        // Timestamp.valueOf reads the LocalDateTime in the JVM's default time zone, so the same
        // query string can mean different instants on servers set to different zones. The
        // constructor takes cursor, timestamp and limit in that order.
        return new ResponseEntity<>(productRestService.getProducts(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * This handler matches a single path segment after /gateway/products. Spring ranks literal
     * paths above this pattern, so GET /gateway/products/productGroups goes to getProductGroups
     * and not here.
     */
    @GetMapping(path = "/{productCode}")
    @Operation(summary = "Used to retrieve a product by code")
    public ResponseEntity<GetProductDTO> getProduct(@PathVariable String productCode) throws ServerArchipelException {
        // The code is passed on as received, with no trimming or checking. What happens for an
        // unknown code depends entirely on the service's return value or exception.
        return new ResponseEntity<>(productRestService.getProductByCode(productCode), HttpStatus.OK);
    }

    /**
     * The creation body is AddProductDTO, not the ProductTypeDTO that the PATCH below accepts. A
     * successful call returns 201 with the service's GatewayResponseDTO.
     */
    @PostMapping
    @Operation(summary = "Used to add a product")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addProduct(@RequestBody AddProductDTO request) throws ServerArchipelException, RestWebServicesException {
        return new ResponseEntity<>(productRestService.addProduct(request), HttpStatus.CREATED);
    }

    /**
     * The PATCH targets the collection root and has no code in the path, so the product to change
     * must be identified inside the ProductTypeDTO body.
     */
    @PatchMapping
    @Operation(summary = "Used to modify a product")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyProduct(@RequestBody ProductTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(productRestService.modifyProduct(request), HttpStatus.OK);
    }

    /**
     * The product code comes after /packContents, two segments deep, so it cannot clash with
     * /{productCode}. The paging defaults and parameter rules are the same as in getProducts.
     */
    @GetMapping(path = "/packContents/{productCode}")
    @Operation(summary = "Used to retrieve a paginable list of pack contents by product code", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /products/packContents/PRODUCT123?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    public ResponseEntity<PaginableList<PackContentsDTO>> getPackContents(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
            @PathVariable String productCode) throws ServerArchipelException {
        // The pagination DTO goes first and the product code second. The per-product size and
        // finishing-method lists below pass their arguments in the same order.
        return new ResponseEntity<>(productRestService.getPackContents(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), productCode), HttpStatus.OK);
    }

    /**
     * Add and modify take the same PackContentsTypeDTO body. Only the HTTP verb, the service
     * method and the status differ: 201 here, 200 for the PATCH.
     */
    @PostMapping(path = "/packContents")
    @Operation(summary = "Used to add pack contents")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addPackContents(@RequestBody PackContentsTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(productRestService.addPackContents(request), HttpStatus.CREATED);
    }

    /**
     * This is a PATCH on the same path as the POST above, with the same body type. The service,
     * not the path, has to work out which pack contents to change.
     */
    @PatchMapping(path = "/packContents")
    @Operation(summary = "Used to modify pack contents")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifypackContents(@RequestBody PackContentsTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(productRestService.modifypackContents(request), HttpStatus.OK);
    }

    @DeleteMapping(path = "/packContents")
    @Operation(summary = "Used to delete pack contents")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> deletePackContents(@RequestBody DeletePackContentTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(productRestService.deletePackContents(request), HttpStatus.OK);
    }

    /**
     * Lists the sizes of one product, with the same cursor, timestamp and limit defaults as the
     * other paged reads.
     */
    @GetMapping(path = "/sizes/{productCode}")
    @Operation(summary = "Used to retrieve a paginable list of sizes of product by product code", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /products/sizes/PRODUCT123?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    public ResponseEntity<PaginableList<ProductSizeTypeDTO>> getProductSizes(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
            @PathVariable String productCode
    ) throws ServerArchipelException {
        // The arguments follow the same order as getPackContents: pagination first, then the
        // product code taken from the path.
        return new ResponseEntity<>(productRestService.getProductSizes(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), productCode), HttpStatus.OK);
    }

    /**
     * Sizes can only be added or deleted through this controller, because no PATCH mapping exists
     * for /sizes. The add request uses AddProductSizeDTO.
     */
    @PostMapping(path = "/sizes")
    @AbsTransactional(doCommit = true)
    @Operation(summary = "Used to add a size for a product")
    public ResponseEntity<GatewayResponseDTO> addProductSize(@RequestBody AddProductSizeDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(productRestService.addProductSize(request), HttpStatus.CREATED);
    }

    /**
     * Like the pack-contents delete, this handler reads its key from a required JSON body of type
     * DeleteProductSizeRequestDTO.
     */
    @DeleteMapping(path = "/sizes")
    @AbsTransactional(doCommit = true)
    @Operation(summary = "Used to delete a size for a product")
    public ResponseEntity<GatewayResponseDTO> deleteProductSize(@RequestBody DeleteProductSizeRequestDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(productRestService.deleteProductSize(request), HttpStatus.OK);
    }

    /**
     * Lists the finishing methods of one product. The paging parameters and the path layout mirror
     * the size list.
     */
    @GetMapping(path = "/finishingMethods/{productCode}")
    @Operation(summary = "Used to retrieve a paginable list of finishing methods for a product", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /products/finishingMethods/PRODUCT123?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    public ResponseEntity<PaginableList<ProductFinMethodTypeDTO>> getProductFinishingMethods(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
            @PathVariable String productCode
    ) throws ServerArchipelException {
        return new ResponseEntity<>(productRestService.getProductFinishingMethods(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), productCode), HttpStatus.OK);
    }

    /**
     * The finishing-method mappings, like the size mappings, have only add and delete, with 201
     * and 200 respectively.
     */
    @PostMapping(path = "/finishingMethods")
    @AbsTransactional(doCommit = true)
    @Operation(summary = "Used to add a finishing method for a product")
    public ResponseEntity<GatewayResponseDTO> addProductFinishingMethod(@RequestBody AddProductFinMethodDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(productRestService.addProductFinishingMethod(request), HttpStatus.CREATED);
    }

    /**
     * The DELETE identifies the record through a DeleteProductFinMethodDTO body, not through the
     * path.
     */
    @DeleteMapping(path = "/finishingMethods")
    @AbsTransactional(doCommit = true)
    @Operation(summary = "Used to delete a finishing method for a product")
    public ResponseEntity<GatewayResponseDTO> deleteProductFinishingMethod(@RequestBody DeleteProductFinMethodDTO request) throws RestWebServicesException, ServerArchipelException {
        return new ResponseEntity<>(productRestService.deleteProductFinishingMethod(request), HttpStatus.OK);
    }

    /**
     * Paged like the other lists but not scoped to a product, so the service receives only the
     * pagination DTO.
     */
    @GetMapping(path = "/productGroups")
    @Operation(summary = "Used to retrieve a paginable list of product groups", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /products/productGroups?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    public ResponseEntity<PaginableList<ProductGroupDTO>> getProductGroups(
            @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
            @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
            @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit
    ) throws ServerArchipelException {
        return new ResponseEntity<>(productRestService.getProductGroups(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * The literal /productGroups prefix keeps this two-segment path apart from
     * /packContents/{productCode} and the other per-product reads.
     */
    @GetMapping(path = "/productGroups/{productGroupCode}")
    @Operation(summary = "Used to retrieve a product group by code")
    public ResponseEntity<ProductGroupDTO> getProductGroup(@PathVariable String productGroupCode ) throws ServerArchipelException {
        return new ResponseEntity<>(productRestService.getProductGroup(productGroupCode), HttpStatus.OK);
    }

    /**
     * Adding and modifying a group both take ProductGroupDTO, the same type getProductGroup
     * returns, so the write payload has the same shape as the read result.
     */
    @AbsTransactional(doCommit = true)
    @PostMapping(path = "/productGroups")
    @Operation(summary = "Used to add a product group")
    public ResponseEntity<GatewayResponseDTO> addProducGroup(@RequestBody ProductGroupDTO request ) throws ServerArchipelException, RestWebServicesException {
        return new ResponseEntity<>(productRestService.addProducGroup(request), HttpStatus.CREATED);
    }

    /**
     * The PATCH at the /productGroups root has no code in the path, so the group to change has to
     * be identified inside the body.
     */
    @AbsTransactional(doCommit = true)
    @PatchMapping(path = "/productGroups")
    @Operation(summary = "Used to modify a product group")
    public ResponseEntity<GatewayResponseDTO> modifyProductGroup(@RequestBody ProductGroupDTO request ) throws ServerArchipelException, RestWebServicesException {
        return new ResponseEntity<>(productRestService.modifyProductGroup(request), HttpStatus.OK);
    }
}
