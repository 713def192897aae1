/*
 * Serves turnover groups under /gateway/turnoverGroups: a cursor-paged listing, lookup by code,
 * creation and update. Each is a single call on TurnoverGroupRestService wrapped in a
 * ResponseEntity with a fixed status. The @AbsTransactional on the class covers the two reads,
 * while the two writes repeat it with doCommit = true.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.ModifyTurnoverGroupDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.TurnoverGroupDTO;
import obvatia.rest.gateway.service.TurnoverGroupRestService;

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

@RestController
@AbsTransactional
@RequestMapping(value = "/gateway/turnoverGroups")
public class TurnoverGroupController implements GenericController {
	
	/**
	 * Field-injected by Spring and the only collaborator; each endpoint makes exactly one call on
	 * it and adds no checks of its own.
	 */
	@Autowired private TurnoverGroupRestService turnoverGroupRestService;
	
	/**
	 * Uses the same paging contract as the other gateway listings: with no query parameters the
	 * service receives cursor 0, sinceTimestamp 1970-01-01 01:00:00.0 and limit 500.
	 */
	@Operation(summary = "Used to retrieve a paginable list of turnover groups", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. " +
					"The last cursor > 0 indicates that there is still data to be loaded. " +
					"To receive the next batch of data, send the last timestamp and cursor to subsequent calls " +
					"(e.g., /turnoverGroups?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public ResponseEntity<PaginableList<TurnoverGroupDTO>> getTurnoverGroups(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, "
					+ "Ex: limit=100. When missing, the defalut value is 500"
			) @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException{
		// Timestamp.valueOf reads the LocalDateTime in the JVM's default zone, so a sinceTimestamp
		// of 2020-03-06T13:48:19 becomes that same wall-clock time as a Timestamp; cursor and
		// limit pass through with no range check.
		return new ResponseEntity<PaginableList<TurnoverGroupDTO>>(
				turnoverGroupRestService.getTurnoverGroups(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to retrieve a turnover group by code")
	@GetMapping(path = "/{turnoverGroupCode}")
	public ResponseEntity<TurnoverGroupDTO> getTurnoverGroupByCode(@PathVariable String turnoverGroupCode) throws ServerArchipelException{
		// The code is the raw last path segment, with no trimming or case change before the
		// service sees it, and the answer is always 200 when no exception is thrown.
		return new ResponseEntity<TurnoverGroupDTO>(turnoverGroupRestService.getTurnoverGroupByCode(turnoverGroupCode), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to add a turnover group")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addTurnoverGroup(@RequestBody TurnoverGroupDTO request) throws ServerArchipelException, RestWebServicesException{
		// Creation takes the full TurnoverGroupDTO, the same type the reads return, and answers
		// 201 CREATED; service exceptions propagate unchanged.
		return new ResponseEntity<GatewayResponseDTO>(turnoverGroupRestService.addTurnoverGroup(request), HttpStatus.CREATED);		
	}
	
	@Operation(summary = "Used to modify a turnover group")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> updateTurnoverGroup(@RequestBody ModifyTurnoverGroupDTO request) throws ServerArchipelException, RestWebServicesException{
		// Update takes the separate ModifyTurnoverGroupDTO and goes to the collection root rather
		// than a /{turnoverGroupCode} path, so the request body must name the target group.
		return new ResponseEntity<GatewayResponseDTO>(turnoverGroupRestService.updateTurnoverGroup(request), HttpStatus.OK);
	}
	
}
