/*
 * Lists, adds, modifies and deletes customer price lists under /gateway/priceListsPerCustomer,
 * delegating each call to PriceListPerCustomerRestService. The GET combines cursor paging with a
 * required customerNumber and an optional priceType. POST and PATCH send a PriceListPerCustomerDTO
 * body, the same type the GET returns in its page. DELETE identifies the entry by customerNumber
 * and priceType, plus priceListCode when given. Writes set doCommit = true on AbsTransactional and
 * answer 201 for the add and 200 otherwise.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PriceListPerCustomerDTO;
import obvatia.rest.gateway.service.PriceListPerCustomerRestService;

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

/**
 * The read method runs under this class-level annotation alone.
 */
@RestController
@AbsTransactional
@RequestMapping("/gateway/priceListsPerCustomer")
public class PriceListPerCustomerController implements GenericController {

	/**
	 * @semantic
	 */
	@Autowired
	private PriceListPerCustomerRestService priceListPerCustomerRestService;

	/**
	 * Spring rejects a missing customerNumber with 400 before this method runs, while an absent
	 * priceType arrives as null; this controller does not range-check either value.
	 */
	@Operation(summary = "Used to retrieve a paginable list of price lists per customer", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /priceListsPerCustomer?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public ResponseEntity<PaginableList<PriceListPerCustomerDTO>> getPriceListsPerCustomer(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
			@Parameter(name = "priceType", description = "Price Type. Value must be between 1-9") @RequestParam(required = false) Integer priceType,
			@Parameter(name = "customerNumber", description = "customerNumber is mandatory") @RequestParam Long customerNumber) {
		// Unlike the other methods, this one declares no checked exceptions, so the service call
		// it makes can throw none.
		return new ResponseEntity<>(priceListPerCustomerRestService.getPriceListsPerCustomer(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), priceType, customerNumber), HttpStatus.OK);
	}

	@Operation(summary = "Used to add a price list per customer")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addPriceListPerCustomer(@RequestBody PriceListPerCustomerDTO request) throws RestWebServicesException, ServerArchipelException {
		// Returns 201 Created with the service's GatewayResponseDTO.
		return new ResponseEntity<>(priceListPerCustomerRestService.addPriceListPerCustomer(request), HttpStatus.CREATED);
	}

	@Operation(summary = "Used to modify a price list per customer")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyPriceListPerCustomer(@RequestBody PriceListPerCustomerDTO request) throws RestWebServicesException, ServerArchipelException {
		// The modify call uses the same DTO as the add and answers 200.
		return new ResponseEntity<>(priceListPerCustomerRestService.modifyPriceListPerCustomer(request), HttpStatus.OK);
	}

	/**
	 * All three keys come from query parameters rather than a body, so a delete needs no
	 * PriceListPerCustomerDTO.
	 */
	@Operation(summary = "Used to delete a price list per customer")
	@DeleteMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> deletePriceListPerCustomer(@Parameter(name = "customerNumber", description = "customerNumber is mandatory") @RequestParam Long customerNumber,
			@Parameter(name = "priceType", description = "Price Type. Value must be between 1-9") @RequestParam Integer priceType,
			@Parameter(name = "priceListCode", description = "General price list code. Required only when price list is not customer specific.") @RequestParam(required = false) String priceListCode)
			throws RestWebServicesException, ServerArchipelException {
		// priceType is required here though optional on the GET, so every delete names one price
		// type; priceListCode stays null when omitted and is passed on as null.
		return new ResponseEntity<>(priceListPerCustomerRestService.deletePriceListPerCustomer(customerNumber, priceType, priceListCode), HttpStatus.OK);
	}
}
