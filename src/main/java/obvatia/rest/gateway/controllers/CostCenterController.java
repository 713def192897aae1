/*
 * Serves customer cost centers under /gateway/costCenters through CostCenterRestService. It offers
 * one paged GET that lists a customer's cost centers, optionally narrowed to one code and to
 * chosen field groups, plus a POST and a PATCH that add or update a cost center. The GET copies
 * its filter parameters into a CostCenterInfoRequestDTO and its paging parameters into a
 * PaginationRequestParamDTO, then hands both to the service. Both writes take the same
 * CostCenterRequestDTO body and carry @AbsTransactional(doCommit = true) on top of the class-level
 * annotation; POST answers 201 and PATCH 200.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.CostCenterInfoRequestDTO;
import obvatia.rest.gateway.dtos.CostCenterInfoResponseDTO;
import obvatia.rest.gateway.dtos.CostCenterRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.service.CostCenterRestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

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

@RestController
@RequestMapping({ "/gateway/costCenters" })
@AbsTransactional
public class CostCenterController implements GenericController {

	@Autowired
	private CostCenterRestService costCenterRestService;

	// customerNumber is a required primitive long, so Spring rejects a request without it with
	// 400; costCenterCode and fields are optional and arrive as null. fields binds repeated or
	// comma-separated values, e.g. fields=mainInfo,contactInfo gives a two-element list.
	@Operation(summary = "Get customer cost center for a given customer number", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
			+ "The last cursor > 0 indicates that there is still data to be loaded. "
			+ "To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /costCenters?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping()
	public ResponseEntity<PaginableList<CostCenterInfoResponseDTO>> getCostCenterListForCustomer(
			@Parameter(name = "customerNumber", description = "Requested customer to show cost centers") @RequestParam long customerNumber,
			@Parameter(name = "costCenterCode", description = "Requested cost center code to show info") @RequestParam(required = false) String costCenterCode,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "0") long cursor,
			@RequestParam(defaultValue = "500") int limit,
			@Parameter(name = "fields", description = "List of field categories (nodes) to be returned. When missing, all fields are returned; mainInfo category is always returned. Ex: fields=generalInfo. Possible values:mainInfo, generalInfo, contactInfo") @RequestParam(required = false) List<String> fields)
			throws RestWebServicesException, ServerArchipelException {

		// The filter DTO is filled field by field, and a null costCenterCode or fields is copied
		// as null with no substitute value.
		CostCenterInfoRequestDTO request = new CostCenterInfoRequestDTO();
		request.setCostCenterCode(costCenterCode);
		request.setCustomerNumber(customerNumber);
		request.setFields(fields);

		// Paging object first, filter second; with all defaults the service sees cursor 0,
		// sinceTimestamp 1970-01-01 01:00:00.0 in the JVM's time zone, and limit 500.
		return new ResponseEntity<>(
				this.costCenterRestService.getCostCenterListForCustomer(
						new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request),
				HttpStatus.OK);
	}

	// POST and PATCH share the controller root and the same body type, so only the HTTP method
	// decides whether addCostCenterForCustomer or updateCostCenterForCustomer runs.
	@Operation(summary = "Add cost center for a given customer number")
	@PostMapping()
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addCostCenter(@RequestBody CostCenterRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {

		return new ResponseEntity<>(this.costCenterRestService.addCostCenterForCustomer(request), HttpStatus.CREATED);
	}

	@Operation(summary = "Update cost center for a given customer number")
	@PatchMapping()
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> updateCostCenter(@RequestBody CostCenterRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {

		return new ResponseEntity<>(this.costCenterRestService.updateCostCenterForCustomer(request), HttpStatus.OK);
	}
}
