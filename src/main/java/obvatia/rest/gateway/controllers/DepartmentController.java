/*
 * Serves department reads and writes for a customer under /gateway/departments for the API
 * gateway. The GET handler copies its filters into a DepartmentInfoRequestDTO, builds a
 * PaginationRequestParamDTO from sinceTimestamp, cursor and limit, and delegates both to
 * DepartmentRestService. POST and PATCH pass the request body unchanged to that service. They
 * differ from the read only by status code (201 versus 200) and by carrying doCommit = true on
 * @AbsTransactional, whereas the read relies on the class-level annotation's default.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddModifyDepartmentRequestDTO;
import obvatia.rest.gateway.dtos.DepartmentInfoRequestDTO;
import obvatia.rest.gateway.dtos.DepartmentInfoResponseDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.service.DepartmentRestService;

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

@RestController(value = "DepartmentControllerForAPIGateway")
@RequestMapping("/gateway/departments")
@AbsTransactional
public class DepartmentController implements GenericController {

	/**
	 * Single collaborator; every endpoint delegates to it and returns its result as the response
	 * body.
	 */
	@Autowired
	private DepartmentRestService departmentService;

	/**
	 * The showOnlyActive parameter defaults to true when absent, so omitting it returns only
	 * active departments, as the parameter text says.
	 */
	@Operation(summary = "Get customer delivery points for a given customer number", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /departments?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public ResponseEntity<PaginableList<DepartmentInfoResponseDTO>> getDepartmentListForCustomer(
			@Parameter(name = "customerNumber", description = "Requested customer to show departments") @RequestParam long customerNumber,
			@Parameter(name = "showOnlyActive", description = "Show only active department, default true, Ex: showOnlyActive=true") @RequestParam(defaultValue = "true") boolean showOnlyActive,
			@Parameter(name = "departmentNumber", description = "Requested department to show details") @RequestParam(required = false) Long departmentNumber,
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
			@Parameter(name = "fields", description = "List of field categories (nodes) to be returned. When missing, all fields are returned; mainInfo category is always returned. Ex: fields=generalInfo. Possible values:mainInfo, generalInfo, deliveryDaysInfo") @RequestParam(required = false) List<String> fields)
			throws RestWebServicesException, ServerArchipelException {

		// departmentNumber and fields are optional, so each can be set to null here; a null field
		// list and a null department number pass through to the service unchanged.
		DepartmentInfoRequestDTO request = new DepartmentInfoRequestDTO();
		request.setCustomerNumber(customerNumber);
		request.setOnlyActive(showOnlyActive);
		request.setDepartmentNumber(departmentNumber);
		request.setFields(fields);

		// The pagination object is the first argument and the filter DTO the second, so the
		// argument order here matters if either type changes. With defaults, the pagination values
		// are cursor 0, limit 500 and the 1970 start time.
		return new ResponseEntity<>(this.departmentService.getDepartmentsForCustomer(
				new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request),
				HttpStatus.OK);
	}

	/**
	 * Add and update share AddModifyDepartmentRequestDTO as their body, so a field change to that
	 * DTO affects both endpoints.
	 */
	@Operation(summary = "Add new Department for a given Customer number")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addDepartment(@RequestBody AddModifyDepartmentRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {
		// A successful add is answered with 201 Created, carrying whatever GatewayResponseDTO the
		// service builds.
		return new ResponseEntity<>(this.departmentService.addDepartment(request), HttpStatus.CREATED);
	}

	/**
	 * PATCH is mapped to the collection root with no path variable, so the department to change
	 * can only be identified from fields inside the request body.
	 */
	@Operation(summary = "Update Department for a given Customer number")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> updateDepartment(@RequestBody AddModifyDepartmentRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {
		// A successful update is answered with 200 OK, as opposed to the 201 returned by add.
		return new ResponseEntity<>(this.departmentService.updateDepartment(request), HttpStatus.OK);
	}

}
