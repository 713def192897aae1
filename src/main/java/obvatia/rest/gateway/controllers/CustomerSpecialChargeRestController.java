/*
 * Exposes customer special charges and their prices under /gateway/customerSpecialCharges, with
 * each endpoint passing its parameters to CustomerSpecialChargeRestService and wrapping the result
 * in a ResponseEntity. The listing builds a PaginationRequestParamDTO from sinceTimestamp, cursor
 * and limit so callers page by sending back the returned cursor and timestamp. Additions answer
 * 201, while modifications, deletions and the listing answer 200. Every method that changes data
 * redeclares AbsTransactional with doCommit = true; the listing carries only the class-level
 * annotation.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.CustomerSpecialChargeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.rest.gateway.service.CustomerSpecialChargeRestService;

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
 * Registered under Spring's default bean name, and every path below is relative to
 * /gateway/customerSpecialCharges.
 */
@RestController
@RequestMapping("/gateway/customerSpecialCharges")
@AbsTransactional
public class CustomerSpecialChargeRestController implements GenericController {

	/**
	 * The single collaborator; each endpoint makes exactly one call to it.
	 */
	@Autowired
	private CustomerSpecialChargeRestService customerSpecialChargeRestService;


	/**
	 * Get a list of customer special charges since date {sinceTimestamp} for a {customerNumber} and {specialChargeCode}
	 * 500 per page by default, use parameter cursor to get next pages
	 *
	 * @param sinceTimestamp
	 *            timestamp
	 * @param cursor
	 *            long
	 * @param limit
	 *            int
	 * @param customerNumber
	 *            Long
	 * @param specialChargeCode
	 *            String
	 * @return ResponseEntity<PaginableList<CustomerSpecialChargeDTO>>
	 */
	@GetMapping
	@Operation(summary = "Used to retrieve a paginable list of customer special charges", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /customerSpecialCharges?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	public ResponseEntity<PaginableList<CustomerSpecialChargeDTO>> getCustomerSpecialCharges(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
			@Parameter(name = "customerNumber", description = "customerNumber is mandatory") @RequestParam Long customerNumber,
			@Parameter(name = "specialChargeCode", description = "specialChargeCode is optional") @RequestParam(required = false) String specialChargeCode) {

		// customerNumber is required, so a request without it is rejected by Spring before this
		// line, while specialChargeCode may be absent and then reaches the service as null; for
		// example cursor=0, limit=20, sinceTimestamp=2022-01-10T00:00:00 becomes
		// PaginationRequestParamDTO(0, 2022-01-10 00:00:00.0, 20), with the timestamp read in the
		// JVM's default zone. The method declares no checked exceptions, so this service call
		// throws none.
		return new ResponseEntity<>(customerSpecialChargeRestService.getCustomerSpecialCharges(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), customerNumber, specialChargeCode), HttpStatus.OK);
	}

	/**
	 * Used to add a customer special charge;
	 *
	 * @param request
	 *            CustomerSpecialChargeDTO
	 * @return GatewayResponseDTO
	 * @throws RestWebServicesException
	 */
	@PostMapping
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to add customer special charges")
	public ResponseEntity<GatewayResponseDTO> addCustomerSpecialCharge(@RequestBody CustomerSpecialChargeDTO request) throws RestWebServicesException, ServerArchipelException {
		// The body goes to the service unchanged, and a successful addition answers 201.
		return new ResponseEntity<>(customerSpecialChargeRestService.addCustomerSpecialCharge(request), HttpStatus.CREATED);
	}

	/**
	 * Used to delete a customer special charge;
	 *
	 * @param customerNumber
	 *            Long
	 * @param specialChargeCode
	 *            String
	 * @return GatewayResponseDTO
	 * @throws RestPreconditionFailedException
	 */
	@DeleteMapping
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to delete customer special charges")
	public ResponseEntity<GatewayResponseDTO> deleteCustomerSpecialCharge(@Parameter(name = "customerNumber", description = "customerNumber is mandatory") @RequestParam Long customerNumber,
			@Parameter(name = "specialChargeCode", description = "specialChargeCode is mandatory") @RequestParam String specialChargeCode) throws RestPreconditionFailedException, ServerArchipelException {
		// Both query parameters are required and go to the service as received; a successful
		// deletion answers 200.
		return new ResponseEntity<>(customerSpecialChargeRestService.deleteCustomerSpecialCharge(customerNumber, specialChargeCode), HttpStatus.OK);
	}

	/**
	 * Used to add a customer special charge price;
	 *
	 * @param request
	 *            CustomerSpecialChargeDTO
	 * @return GatewayResponseDTO
	 * @throws RestWebServicesException
	 */
	@PostMapping(path = "/prices")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to add a customer special charge price")
	public ResponseEntity<GatewayResponseDTO> addCustomerSpecialChargePrice(@RequestBody CustomerSpecialChargeDTO request) throws RestWebServicesException, ServerArchipelException {
		// Prices use the same CustomerSpecialChargeDTO as the charge itself, and an addition
		// answers 201.
		return new ResponseEntity<>(customerSpecialChargeRestService.addCustomerSpecialChargePrice(request), HttpStatus.CREATED);
	}

	/**
	 * Used to modify a customer special charge price;
	 *
	 * @param request
	 *            CustomerSpecialChargeDTO
	 * @return GatewayResponseDTO
	 * @throws RestWebServicesException
	 */
	@PatchMapping(path = "/prices")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to add a customer special charge price")
	public ResponseEntity<GatewayResponseDTO> modifyCustomerSpecialChargePrice(@RequestBody CustomerSpecialChargeDTO request) throws RestWebServicesException, ServerArchipelException {
		// Same request type as the price addition; only the service method and the 200 status
		// differ.
		return new ResponseEntity<>(customerSpecialChargeRestService.modifyCustomerSpecialChargePrice(request), HttpStatus.OK);
	}

	/**
	 * Used to delete a customer special charge price;
	 *
	 * @param customerNumber
	 *                  Long
	 *	@param specialChargeCode
	 *				    String
	 *	@param startDate
	 *					Long
	 * @return GatewayResponseDTO
	 * @throws RestWebServicesException
	 */
	@DeleteMapping(path = "/prices")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to delete a customer special charge price")
	public ResponseEntity<GatewayResponseDTO> deleteCustomerSpecialChargePrice(
			@Parameter(name = "customerNumber", description = "customerNumber is mandatory") @RequestParam Long customerNumber,
			@Parameter(name = "specialChargeCode", description = "specialChargeCode is mandatory") @RequestParam String specialChargeCode,
			@Parameter(name = "startDate", description = "startDate is mandatory") @RequestParam Long startDate)
			throws RestWebServicesException, ServerArchipelException {
		// The charge and price are identified by customer number, charge code and startDate, all
		// required query parameters; startDate is passed as the numeric value sent, and a
		// successful deletion answers 200.
		return new ResponseEntity<>(customerSpecialChargeRestService.deleteCustomerSpecialChargePrice(customerNumber, specialChargeCode, startDate), HttpStatus.OK);
	}

}
