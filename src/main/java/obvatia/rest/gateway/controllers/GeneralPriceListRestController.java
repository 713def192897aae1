/*
 * Exposes general price lists and eight kinds of prices that hang off them (wash, rent,
 * replacement, sales, weight, repair, emblem and insurance) as HTTP endpoints under
 * /gateway/generalPriceLists. Each handler does one thing: Spring binds the query parameters or
 * request body, the handler calls the matching method on the one injected
 * GeneralPriceListRestService, and it wraps the result in a ResponseEntity with a fixed status.
 * The list handlers turn cursor, sinceTimestamp and limit into a PaginationRequestParamDTO, so
 * clients page by sending back the cursor and timestamp from the previous response. Writes answer
 * 201 for POST and 200 for PATCH, and each carries its own transaction annotation with doCommit =
 * true.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GeneralEmblemPriceDTO;
import obvatia.rest.gateway.dtos.GeneralInsurancePriceDTO;
import obvatia.rest.gateway.dtos.GeneralPriceListDTO;
import obvatia.rest.gateway.dtos.GeneralRentPriceDTO;
import obvatia.rest.gateway.dtos.GeneralRepairPriceDTO;
import obvatia.rest.gateway.dtos.GeneralReplacementPriceDTO;
import obvatia.rest.gateway.dtos.GeneralSalesPriceDTO;
import obvatia.rest.gateway.dtos.GeneralWashPriceDTO;
import obvatia.rest.gateway.dtos.GeneralWeightPriceDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.service.GeneralPriceListRestService;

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

/**
 * The class-level AbsTransactional, which has no doCommit, is the one the GET handlers run under.
 * Every POST and PATCH handler below repeats the annotation with doCommit = true, so a new write
 * endpoint should carry that override to match the rest.
 */
@RestController
@AbsTransactional
@RequestMapping("/gateway/generalPriceLists")
public class GeneralPriceListRestController implements GenericController {

    /**
     * The only collaborator; every handler delegates to it and holds no state of its own between
     * requests. Spring sets it by field injection after the object is constructed, so it is still
     * null inside a constructor and cannot be used there.
     */
    @Autowired
    private GeneralPriceListRestService generalPriceListRestService;

    /**
     * Reads one page of price lists. When a parameter is absent Spring fills in its default:
     * sinceTimestamp becomes 1970-01-01T01:00, cursor becomes 0 and limit becomes 500. If cursor
     * or limit is not a number, binding fails before this method runs. priceType is the only
     * optional filter with no default, so it arrives as null when omitted. No 1-9 range check is
     * made here, and the value, null included, goes straight to the service.
     */
    @Operation(summary = "Used to retrieve a paginable list of general price lists",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping
    public ResponseEntity<PaginableList<GeneralPriceListDTO>> getGeneralPriceLists(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "priceType", description = "Price Type. Value must be between 1-9") @RequestParam(required = false) Integer priceType) {

        // For ?limit=10&cursor=270771&sinceTimestamp=2020-03-06T13:48:19 this builds
        // PaginationRequestParamDTO(270771, Timestamp 2020-03-06 13:48:19.0, 10). With no
        // parameters it builds (0, 1970-01-01 01:00:00.0, 500). Timestamp.valueOf keeps the same
        // wall-clock fields as the LocalDateTime, so the value is not shifted by any time zone
        // here.
        return new ResponseEntity<>(generalPriceListRestService.getGeneralPriceLists(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), priceType), HttpStatus.OK);
    }

    /**
     * Fetches one price list by the code taken from the last path segment.
     */
    @Operation(summary = "Used to retrieve a general price list")
    @GetMapping(path = "/{code}")
    public ResponseEntity<GeneralPriceListDTO> getGeneralPriceList(@PathVariable String code) {
        // The code string is passed on exactly as bound from the path. The handler always answers
        // 200 with whatever the service returns and adds no not-found branch of its own.
        return new ResponseEntity<>(generalPriceListRestService.getGeneralPriceList(code), HttpStatus.OK);
    }

    /**
     * Creates a price list from the request body and answers 201 with the service's
     * GatewayResponseDTO.
     */
    @Operation(summary = "Used to add a general price list")
    @PostMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addGeneralPriceList(@RequestBody GeneralPriceListDTO request) throws RestWebServicesException, ServerArchipelException {
        // If the service throws RestWebServicesException or ServerArchipelException, the exception
        // leaves this method unchanged and no 201 response is built.
        return new ResponseEntity<>(generalPriceListRestService.addGeneralPriceList(request), HttpStatus.CREATED);
    }

    /**
     * Updates a price list with PATCH. The path has no identifier, so the record to change must be
     * identified by fields inside the body.
     */
    @Operation(summary = "Used to modify a general price list")
    @PatchMapping
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyGeneralPriceList(@RequestBody GeneralPriceListDTO request) throws RestWebServicesException, ServerArchipelException {
       // The status stays 200 whatever the GatewayResponseDTO contains; any outcome the service
       // wants to report must travel inside that DTO.
       return new ResponseEntity<>(generalPriceListRestService.modifyGeneralPriceList(request), HttpStatus.OK);
    }

    /**
     * Reads one page of wash prices for a single price list. gplCode has no default and is not
     * optional, so a request without it is rejected by Spring with a 400 before this method runs.
     * onlyActive is a Boolean object, not a primitive, so the service can tell three states apart:
     * omitted (null), false and true.
     */
    @Operation(summary = "Used to retrieve a paginable list of general wash prices",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists/generalWashPrices?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping(path = "/generalWashPrices")
    public ResponseEntity<PaginableList<GeneralWashPriceDTO>> getGeneralWashPrices(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "gplCode", description = "Mandatory parameter. General price list code") @RequestParam String gplCode,
        @Parameter(name = "onlyActive", description = "Optional parameter. Used to return only active prices") @RequestParam(required = false) Boolean onlyActive) {

        // Argument order matters: the pagination DTO comes first, then gplCode, then onlyActive.
        // The DTO is built the same way as in getGeneralPriceLists, so the defaults 0,
        // 1970-01-01T01:00 and 500 apply here too.
        return new ResponseEntity<>(generalPriceListRestService.getGeneralWashPrices(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), gplCode, onlyActive), HttpStatus.OK);
    }

    /**
     * Adds a wash price. The body type alone tells it apart from the other POST handlers, and the
     * /generalWashPrices path keeps its mapping apart.
     */
    @Operation(summary = "Used to add a general wash price")
    @PostMapping(path = "/generalWashPrices")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addGeneralWashPrice(@RequestBody GeneralWashPriceDTO request) throws ServerArchipelException, RestWebServicesException {
    	// Answers 201 only after the service call returns normally. A thrown exception skips the
    	// ResponseEntity entirely.
    	return new ResponseEntity<>(generalPriceListRestService.addGeneralWashPrice(request), HttpStatus.CREATED);
    }

    /**
     * Modifies a wash price. As with the other PATCH handlers, the target is identified only by
     * what the body carries.
     */
    @Operation(summary = "Used to modify a general wash price")
    @PatchMapping(path = "/generalWashPrices")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyGeneralWashPrice(@RequestBody GeneralWashPriceDTO request) throws ServerArchipelException, RestWebServicesException {
    	// The service result passes through untouched with status 200.
    	return new ResponseEntity<>(generalPriceListRestService.modifyGeneralWashPrice(request), HttpStatus.OK);
    }

    /**
     * Rent price listing follows the same contract as the wash listing: gplCode is required,
     * onlyActive may be null, and the paging defaults are 0, 1970-01-01T01:00 and 500.
     */
    @Operation(summary = "Used to retrieve a paginable list of general rent prices",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists/generalRentPrices?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping(path = "/generalRentPrices")
    public ResponseEntity<PaginableList<GeneralRentPriceDTO>> getGeneralRentPrices(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "gplCode", description = "Mandatory parameter. General price list code") @RequestParam String gplCode,
        @Parameter(name = "onlyActive", description = "Optional parameter. Used to return only active prices") @RequestParam(required = false) Boolean onlyActive) {

        // The same pagination DTO is built here, then passed with gplCode and onlyActive to
        // getGeneralRentPrices.
        return new ResponseEntity<>(generalPriceListRestService.getGeneralRentPrices(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), gplCode, onlyActive), HttpStatus.OK);
    }

    /**
     * Adds a rent price. It commits under doCommit = true and answers 201.
     */
    @Operation(summary = "Used to add a general rent price")
    @PostMapping(path = "/generalRentPrices")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addGeneralRentPrice(@RequestBody GeneralRentPriceDTO request) throws ServerArchipelException, RestWebServicesException {
        // The GatewayResponseDTO from the service becomes the response body as is.
        return new ResponseEntity<>(generalPriceListRestService.addGeneralRentPrice(request), HttpStatus.CREATED);
    }

    /**
     * Modifies a rent price through PATCH. The path has no identifier.
     */
    @Operation(summary = "Used to modify a general rent price")
    @PatchMapping(path = "/generalRentPrices")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyGeneralRentPrice(@RequestBody GeneralRentPriceDTO request) throws ServerArchipelException, RestWebServicesException {
        // Status 200 is fixed, whatever the service reports inside the DTO.
        return new ResponseEntity<>(generalPriceListRestService.modifyGeneralRentPrice(request), HttpStatus.OK);
    }

    /**
     * Replacement price listing. A call such as ?gplCode=X&limit=10 leaves cursor at 0 and
     * sinceTimestamp at 1970-01-01T01:00, so it starts from the beginning of the data.
     */
    @Operation(summary = "Used to retrieve a paginable list of general replacement prices",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists/generalReplacementPrices?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping(path = "/generalReplacementPrices")
    public ResponseEntity<PaginableList<GeneralReplacementPriceDTO>> getGeneralReplacementPrices(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "gplCode", description = "Mandatory parameter. General price list code") @RequestParam String gplCode,
        @Parameter(name = "onlyActive", description = "Optional parameter. Used to return only active prices") @RequestParam(required = false) Boolean onlyActive) {

        // To get the next page, the client puts the cursor and timestamp from the returned
        // PaginableList back into the query. The handler itself keeps no paging position between
        // calls.
        return new ResponseEntity<>(generalPriceListRestService.getGeneralReplacementPrices(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), gplCode, onlyActive), HttpStatus.OK);
    }

    /**
     * Adds a replacement price. It commits and answers 201.
     */
    @Operation(summary = "Used to add a general replacement price")
    @PostMapping(path = "/generalReplacementPrices")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addGeneralReplacementPrice(@RequestBody GeneralReplacementPriceDTO request) throws ServerArchipelException, RestWebServicesException {
        // Exceptions from the service propagate unchanged. This method declares them but never
        // catches them.
        return new ResponseEntity<>(generalPriceListRestService.addGeneralReplacementPrice(request), HttpStatus.CREATED);
    }

    /**
     * Modifies a replacement price. The body must carry whatever the service uses to locate the
     * record.
     */
    @Operation(summary = "Used to modify a general replacement price")
    @PatchMapping(path = "/generalReplacementPrices")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifyGeneralReplacementPrice(@RequestBody GeneralReplacementPriceDTO request) throws ServerArchipelException, RestWebServicesException {
        // The result is wrapped with status 200.
        return new ResponseEntity<>(generalPriceListRestService.modifyGeneralReplacementPrice(request), HttpStatus.OK);
    }

    /**
     * Sales price listing. gplCode is required, while onlyActive and the paging parameters are
     * optional, with the same defaults as the other price listings.
     */
    @Operation(summary = "Used to retrieve a paginable list of general sales prices",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists/generalSalesPrices?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping(path = "/generalSalesPrices")
    public ResponseEntity<PaginableList<GeneralSalesPriceDTO>> getGeneralSalesPrices(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "gplCode", description = "Mandatory parameter. General price list code") @RequestParam String gplCode,
        @Parameter(name = "onlyActive", description = "Optional parameter. Used to return only active prices") @RequestParam(required = false) Boolean onlyActive) {

        // Delegates to getGeneralSalesPrices with the pagination DTO built from cursor,
        // sinceTimestamp and limit.
        return new ResponseEntity<>(generalPriceListRestService.getGeneralSalesPrices(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), gplCode, onlyActive), HttpStatus.OK);
    }

    /**
     * Adds a sales price. It runs with doCommit = true and answers 201.
     */
    @Operation(summary = "Used to add a general sales price")
    @PostMapping(path = "/generalSalesPrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addGeneralSalesPrice(@RequestBody GeneralSalesPriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// The service's response DTO is returned as the body.
		return new ResponseEntity<>(generalPriceListRestService.addGeneralSalesPrice(request), HttpStatus.CREATED);
	}

    /**
     * Modifies a sales price through PATCH, with the identity carried in the body.
     */
    @Operation(summary = "Used to modify a general sales price")
    @PatchMapping(path = "/generalSalesPrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyGeneralSalesPrice(@RequestBody GeneralSalesPriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// Answers 200 with the service result.
		return new ResponseEntity<>(generalPriceListRestService.modifyGeneralSalesPrice(request), HttpStatus.OK);
	}

    /**
     * Weight price listing. Setting limit=0 or a negative number is not rejected here, because the
     * int goes to the service as is.
     */
    @Operation(summary = "Used to retrieve a paginable list of general weight prices",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists/generalWeightPrices?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping(path = "/generalWeightPrices")
    public ResponseEntity<PaginableList<GeneralWeightPriceDTO>> getGeneralWeightPrices(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "gplCode", description = "Mandatory parameter. General price list code") @RequestParam String gplCode,
        @Parameter(name = "onlyActive", description = "Optional parameter. Used to return only active prices") @RequestParam(required = false) Boolean onlyActive) {

        // Builds the pagination DTO and delegates to getGeneralWeightPrices together with gplCode
        // and onlyActive.
        return new ResponseEntity<>(generalPriceListRestService.getGeneralWeightPrices(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), gplCode, onlyActive), HttpStatus.OK);
    }

    /**
     * Adds a weight price, committed and answered with 201.
     */
    @Operation(summary = "Used to add a general weight price")
    @PostMapping(path = "/generalWeightPrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addGeneralWeightPrice(@RequestBody GeneralWeightPriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// The service's response DTO is returned unchanged.
		return new ResponseEntity<>(generalPriceListRestService.addGeneralWeightPrice(request), HttpStatus.CREATED);
	}

    /**
     * Modifies a weight price. The PATCH body identifies the record.
     */
    @Operation(summary = "Used to modify a general weight price")
    @PatchMapping(path = "/generalWeightPrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyGeneralWeightPrice(@RequestBody GeneralWeightPriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// The result is wrapped with status 200.
		return new ResponseEntity<>(generalPriceListRestService.modifyGeneralWeightPrice(request), HttpStatus.OK);
	}

    @Operation(summary = "Used to retrieve a paginable list of general repair prices",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists/generalRepairPrices?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping(path = "/generalRepairPrices")
	public ResponseEntity<PaginableList<GeneralRepairPriceDTO>> generalRepairPrices(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "gplCode", description = "Mandatory parameter. General price list code") @RequestParam String gplCode,
        @Parameter(name = "onlyActive", description = "Optional parameter. Used to return only active prices") @RequestParam(required = false) Boolean onlyActive) {

		// Passes the usual pagination DTO, gplCode and onlyActive to generalRepairPrices on the
		// service.
		return new ResponseEntity<>(generalPriceListRestService.generalRepairPrices(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), gplCode, onlyActive), HttpStatus.OK);
	}

    /**
     * Adds a repair price. The emblem handler below shares this Java name but takes a
     * GeneralEmblemPriceDTO, so the two are separate overloads, and their different paths keep the
     * mappings apart.
     */
    @Operation(summary = "Used to add a general repair price")
    @PostMapping(path = "/generalRepairPrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addGeneralRepairPrice(@RequestBody GeneralRepairPriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// Answers 201 with the service's response DTO.
		return new ResponseEntity<>(generalPriceListRestService.addGeneralRepairPrice(request), HttpStatus.CREATED);
	}

    /**
     * Modifies a repair price. The emblem PATCH handler below is an overload of this name, told
     * apart by its parameter type and path.
     */
    @Operation(summary = "Used to modify a general repair price")
    @PatchMapping(path = "/generalRepairPrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyGeneralRepairPrice(@RequestBody GeneralRepairPriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// The explicit type argument gives the same result as the diamond form used elsewhere.
		return new ResponseEntity<GatewayResponseDTO>(generalPriceListRestService.modifyGeneralRepairPrice(request), HttpStatus.OK);
	}

    /**
     * Emblem price listing. It takes the same parameters and defaults as the other price listings,
     * and gplCode is required.
     */
    @Operation(summary = "Used to retrieve a paginable list of general emblem prices",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists/generalEmblemPrices?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping(path = "/generalEmblemPrices")
	public ResponseEntity<PaginableList<GeneralEmblemPriceDTO>> getGeneralEmblemPrices(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "gplCode", description = "Mandatory parameter. General price list code") @RequestParam String gplCode,
        @Parameter(name = "onlyActive", description = "Optional parameter. Used to return only active prices") @RequestParam(required = false) Boolean onlyActive) {

		// Delegates to getGeneralEmblemPrices with the pagination DTO, gplCode and onlyActive.
		return new ResponseEntity<>(generalPriceListRestService.getGeneralEmblemPrices(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), gplCode, onlyActive), HttpStatus.OK);
	}

    /**
     * Adds an emblem price. The Java name matches the repair handler, but the /generalEmblemPrices
     * path and the GeneralEmblemPriceDTO body make it a separate endpoint that calls
     * addGeneralEmblemPrice.
     */
    @Operation(summary = "Used to add a general emblem price")
    @PostMapping(path = "/generalEmblemPrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addGeneralRepairPrice(@RequestBody GeneralEmblemPriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// The emblem service method is called here, not the repair one, so what runs follows the
		// body type, not the method name.
		return new ResponseEntity<>(generalPriceListRestService.addGeneralEmblemPrice(request), HttpStatus.CREATED);
	}

    /**
     * Modifies an emblem price. It overloads the repair modify handler by parameter type and maps
     * to /generalEmblemPrices.
     */
    @Operation(summary = "Used to modify a general emblem price")
    @PatchMapping(path = "/generalEmblemPrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyGeneralRepairPrice(@RequestBody GeneralEmblemPriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// Calls modifyGeneralEmblemPrice and answers 200.
		return new ResponseEntity<>(generalPriceListRestService.modifyGeneralEmblemPrice(request), HttpStatus.OK);
	}

    /**
     * Insurance price listing. It has the same contract as the other price listings: gplCode is
     * required and onlyActive may be null.
     */
    @Operation(summary = "Used to retrieve a paginable list of general insurance prices",
        description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
            + "The last cursor > 0 indicates that there is still data to be loaded. To receive the "
            + "next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
            + "/generalPriceLists/generalInsurancePrices?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19)."
    )
    @GetMapping(path = "/generalInsurancePrices")
	public ResponseEntity<PaginableList<GeneralInsurancePriceDTO>> getGeneralInsurancePrices(
        @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
        @Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
        @Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
        @Parameter(name = "gplCode", description = "Mandatory parameter. General price list code") @RequestParam String gplCode,
        @Parameter(name = "onlyActive", description = "Optional parameter. Used to return only active prices") @RequestParam(required = false) Boolean onlyActive) {

		// Builds the pagination DTO and delegates to getGeneralInsurancePrices.
		return new ResponseEntity<>(generalPriceListRestService.getGeneralInsurancePrices(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), gplCode, onlyActive), HttpStatus.OK);
	}

    /**
     * Adds an insurance price, committed under doCommit = true.
     */
    @Operation(summary = "Used to add a general insurance price")
    @PostMapping(path = "/generalInsurancePrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addGeneralInsurancePrice(@RequestBody GeneralInsurancePriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// Answers 201 with the service result.
		return new ResponseEntity<>(generalPriceListRestService.addGeneralInsurancePrice(request), HttpStatus.CREATED);
	}

    /**
     * Modifies an insurance price. The PATCH body identifies the record.
     */
    @Operation(summary = "Used to modify a general insurance price")
    @PatchMapping(path = "/generalInsurancePrices")
    @AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyGeneralInsurancePrice(@RequestBody GeneralInsurancePriceDTO request) throws ServerArchipelException, RestWebServicesException {
		// Answers 200 with the service's GatewayResponseDTO.
		return new ResponseEntity<>(generalPriceListRestService.modifyGeneralInsurancePrice(request), HttpStatus.OK);
	}
}
