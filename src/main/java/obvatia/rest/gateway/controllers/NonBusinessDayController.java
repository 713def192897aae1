/*
 * Handles non-business days under /gateway/nonBusinessDays: GET filters and pages them, while
 * POST, PATCH and DELETE add, modify and remove one from a NonBusinessDayRequestDTO body. Every
 * method delegates to NonBusinessDayRestService and wraps its result in a ResponseEntity with a
 * fixed status. The read path packs its query filters into a DTO and its paging values into a
 * PaginationRequestParamDTO. The write methods also set doCommit = true on AbsTransactional.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.AddModifyRemoveNonBusinessDayTypeDTO;
import obvatia.rest.gateway.dtos.GetNonBusinessDayResponseDTO;
import obvatia.rest.gateway.dtos.NonBusinessDayRequestDTO;
import obvatia.rest.gateway.dtos.NonBusinessDayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.service.NonBusinessDayRestService;

import io.swagger.v3.oas.annotations.Operation;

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
 * The explicit bean name replaces Spring's default of nonBusinessDayController, which would be
 * derived from the class name.
 */
@RestController(value = "NonBusinessDayControllerForAPIGateway")
@RequestMapping("/gateway/nonBusinessDays")
@AbsTransactional
public class NonBusinessDayController implements GenericController {

	/**
	 * @semantic
	 */
	@Autowired
	private NonBusinessDayRestService nonBusinessDayRestService;

	/**
	 * With no paging parameters, a first call reads from cursor 0 and sinceTimestamp
	 * 1970-01-01T01:00 with a page size of 500. customerNumber, startDate and endDate are
	 * required, so Spring rejects a request lacking any of them with 400 before this method runs.
	 */
	@Operation(summary = "Used to retrieve a paginable list of non business days", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /nonBusinessDays?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public ResponseEntity<PaginableList<GetNonBusinessDayResponseDTO>> getNonBusinessDay(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp, @RequestParam(defaultValue = "0") long cursor,
			@RequestParam(defaultValue = "500") int limit, @RequestParam Long customerNumber, @RequestParam(required = false) Long departmentNumber,
			@RequestParam Long startDate, @RequestParam Long endDate, @RequestParam(required = false) String closeStatus) throws Exception {
		// The add/modify/remove DTO is reused here only to carry the filters; departmentNumber and
		// closeStatus stay null when omitted.
		AddModifyRemoveNonBusinessDayTypeDTO request = new AddModifyRemoveNonBusinessDayTypeDTO();
		request.setCustomerNumber(customerNumber);
		request.setDepartmentNumber(departmentNumber);
		request.setStartDate(startDate);
		request.setEndDate(endDate);
		request.setCloseStatus(closeStatus);
		// Timestamp.valueOf keeps the same local date and time fields, so the since value is read
		// in the JVM's default time zone.
		return new ResponseEntity<>(nonBusinessDayRestService.getNonBusinessDay(request, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to add a non business day")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<NonBusinessDayResponseDTO> addNonBusinessDay(@RequestBody NonBusinessDayRequestDTO request) throws Exception {
		// Answers 201 Created on success, while the other methods here answer 200 OK.
		return new ResponseEntity<>(nonBusinessDayRestService.addNonBusinessDay(request), HttpStatus.CREATED);
	}

	@Operation(summary = "Used to modify a non business day")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<NonBusinessDayResponseDTO> modifyNonBusinessDay(@RequestBody NonBusinessDayRequestDTO request) throws Exception {
		return new ResponseEntity<>(nonBusinessDayRestService.modifyNonBusinessDay(request), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to delete a non business day")
	@DeleteMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<NonBusinessDayResponseDTO> removeNonBusinessDay(@RequestBody NonBusinessDayRequestDTO request) throws Exception {
		// Unlike the district delete, this removal takes its record from a request body rather
		// than from query parameters.
		return new ResponseEntity<>(nonBusinessDayRestService.removeNonBusinessDay(request), HttpStatus.OK);
	}
}
