/*
 * Serves employees and employee functions for the API gateway under /gateway/employees. Every
 * handler delegates to EmployeeRestService and wraps the result in a ResponseEntity with a fixed
 * status. The two list endpoints share the cursor-and-timestamp paging used across the gateway.
 * Add, modify and delete carry doCommit = true on @AbsTransactional, while the reads rely on the
 * class-level annotation. Employees are written as EmployeeDTO but deleted through the smaller
 * EmployeeMinInfoDTO.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.EmployeeDTO;
import obvatia.rest.gateway.dtos.EmployeeFunctionDTO;
import obvatia.rest.gateway.dtos.EmployeeMinInfoDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.service.EmployeeRestService;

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

@RestController
@RequestMapping("/gateway/employees")
@AbsTransactional
public class EmployeeRestController implements GenericController {

	/**
	 * Single collaborator; each handler makes one call on it.
	 */
	@Autowired
	private EmployeeRestService employeeRestService;

	/**
	 * Both filters are optional, so a call with only paging parameters lists employees with no
	 * number or plant restriction passed to the service.
	 */
	@Operation(summary = "Used to retrieve a paginable list of employees", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /employees?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public ResponseEntity<PaginableList<EmployeeDTO>> getEmployees(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
			@Parameter(name = "employeeNumber", description = "Used to return data only for a selected employee number") @RequestParam(required = false) Long employeeNumber,
			@Parameter(name = "plantCode", description = "Used to return data only for a selected plant code") @RequestParam(required = false) String plantCode) {
		// employeeNumber and plantCode are passed as null when omitted. The method declares no
		// checked exceptions, so the service methods it calls must not throw any.
		return new ResponseEntity<>(this.employeeRestService
				.getEmployees(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit),
						employeeNumber, plantCode),
				HttpStatus.OK);
	}

	/**
	 * Add and modify share EmployeeDTO as their body, so a change to that type affects both.
	 */
	@Operation(summary = "Used to add an employee")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addEmployee(@RequestBody EmployeeDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// A successful add is answered with 201 Created.
		return new ResponseEntity<>(employeeRestService.addEmployee(request), HttpStatus.CREATED);
	}

	/**
	 * Mapped to the collection root, so the employee to change is identified only from fields in
	 * the body.
	 */
	@Operation(summary = "Used to modify an employee")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyEmployee(@RequestBody EmployeeDTO request)
			throws RestWebServicesException, ServerArchipelException {
		// A successful modify is answered with 200 OK.
		return new ResponseEntity<>(employeeRestService.modifyEmployee(request), HttpStatus.OK);
	}

	/**
	 * DELETE takes its identifying data from a request body instead of the path, so clients must
	 * send an EmployeeMinInfoDTO body with the request.
	 */
	@Operation(summary = "Used to delete an employee")
	@DeleteMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> deleteEmployee(@RequestBody EmployeeMinInfoDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// The service's GatewayResponseDTO is returned with 200 OK.
		return new ResponseEntity<>(employeeRestService.deleteEmployee(request), HttpStatus.OK);
	}

	/**
	 * Resolves to /gateway/employees/functions; it takes the same three paging parameters and
	 * defaults as the employee list, but no filters.
	 */
	@Operation(summary = "Used to retrieve a paginable list of functions", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /employees/functions?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = "/functions")
	public ResponseEntity<PaginableList<EmployeeFunctionDTO>> getEmployeeFunctions(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit) {
		// Unlike the employee list, the service call receives only the pagination object, built
		// from cursor, limit and the converted timestamp.
		return new ResponseEntity<>(this.employeeRestService
				.getEmployeeFunctions(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)),
				HttpStatus.OK);
	}

	/**
	 * Resolves to /gateway/employees/functions/{functionCode}; the literal functions segment keeps
	 * it apart from the list mapping above.
	 */
	@Operation(summary = "Used to retrieve a function by code")
	@GetMapping(path = "/functions/{functionCode}")
	public ResponseEntity<EmployeeFunctionDTO> getEmployeeFunction(@PathVariable String functionCode) {
		// The result is returned with 200 OK; this method declares no checked exceptions either.
		return new ResponseEntity<>(this.employeeRestService.getEmployeeFunction(functionCode), HttpStatus.OK);
	}

}
