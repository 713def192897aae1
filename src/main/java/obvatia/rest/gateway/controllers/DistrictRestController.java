/*
 * Provides paged listing, lookup by code, add, modify and delete of districts under
 * /gateway/districts, all built on DistrictDTO. Every handler delegates to DistrictRestService and
 * wraps its result in a ResponseEntity with a fixed status. Handlers that change data carry
 * doCommit = true on @AbsTransactional, while the two reads rely on the class-level annotation.
 * The list endpoint uses the same cursor-and-timestamp paging as the other gateway controllers.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.DistrictDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.service.DistrictRestService;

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
@RequestMapping("/gateway/districts")
@AbsTransactional
public class DistrictRestController implements GenericController {

	/**
	 * Single collaborator; each handler makes exactly one call on it.
	 */
	@Autowired
	private DistrictRestService districtRestService;

	@Operation(summary = "Used to retrieve a paginable list of districts", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /districts?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public ResponseEntity<PaginableList<DistrictDTO>> getDistricts(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit)
			throws ServerArchipelException {
		// The three query values become one PaginationRequestParamDTO; with no parameters that is
		// cursor 0, limit 500 and the 1970 default start time converted in the JVM's time zone.
		return new ResponseEntity<>(this.districtRestService
				.getDistricts(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)),
				HttpStatus.OK);
	}

	/**
	 * Mapped as /gateway/districts/{code}, where code is taken as a raw string from the path
	 * segment.
	 */
	@Operation(summary = "Used to retrieve a district by code")
	@GetMapping(path = "/{code}")
	public ResponseEntity<DistrictDTO> getDistrict(@PathVariable String code) throws ServerArchipelException {
		// Whatever the service returns is sent with 200 OK; only an exception changes that
		// outcome.
		return new ResponseEntity<>(districtRestService.getDistrict(code), HttpStatus.OK);
	}

	/**
	 * The same DistrictDTO type serves as the body for add and modify and as the read result.
	 */
	@Operation(summary = "Used to add a district")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addDistrict(@RequestBody DistrictDTO request) throws ServerArchipelException, RestWebServicesException {
		// A successful add is answered with 201 Created.
		return new ResponseEntity<>(districtRestService.addDistrict(request), HttpStatus.CREATED);
	}

	/**
	 * Mapped to the collection root, so the district to change is identified only by the code
	 * inside the body.
	 */
	@Operation(summary = "Used to modify a district")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyDistrict(@RequestBody DistrictDTO request) throws ServerArchipelException, RestWebServicesException {
		// A successful modify is answered with 200 OK.
		return new ResponseEntity<>(districtRestService.modifyDistrict(request), HttpStatus.OK);
	}

	/**
	 * Because the class is mapped to /gateway/districts, this path resolves to
	 * /gateway/districts/district/{code}, one segment deeper than the lookup path.
	 */
	@Operation(summary = "Used to delete a district")
	@DeleteMapping(path = "/district/{code}")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> deleteDistrict(@PathVariable String code) throws RestWebServicesException, ServerArchipelException {
		// The service's GatewayResponseDTO is returned with 200 OK.
		return new ResponseEntity<>(districtRestService.deleteDistrict(code), HttpStatus.OK);
	}

}
