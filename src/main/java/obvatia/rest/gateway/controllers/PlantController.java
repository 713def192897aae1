/*
 * Manages districts under /gateway/plants/districts and delegates every call to
 * DistrictRestService. GET pages through districts with optional districtCode and plantCode
 * filters, POST and PATCH take a PlantDistrictDTO body, and DELETE identifies the district by
 * plantCode and districtCode query parameters. Responses wrap the service result with 201 for the
 * add and 200 otherwise, and the three writes set doCommit = true on AbsTransactional.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PlantDistrictDTO;
import obvatia.rest.gateway.dtos.PlantDistrictReponseDTO;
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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Only the /districts sub-path is mapped, so a request to /gateway/plants itself reaches no method
 * here.
 */
@RestController
@RequestMapping("/gateway/plants")
@AbsTransactional
public class PlantController implements GenericController {

	/**
	 * @semantic
	 */
	@Autowired
	private DistrictRestService districtRestService;

	/**
	 * Both filters are optional and arrive as null when absent. The paging defaults match the
	 * other list endpoints: cursor 0, limit 500 and a since time of 1970-01-01T01:00.
	 */
	@Operation(summary = "Used to retrieve a paginable list of districts", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /plants/districts?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = "/districts")
	public ResponseEntity<PaginableList<PlantDistrictReponseDTO>> getPlantDistricts(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
			@RequestParam(value = "districtCode", required = false) String districtCode,
			@RequestParam(value = "plantCode", required = false) String plantCode) throws ServerArchipelException {
		// The argument order must match the service: paging first, then districtCode, then
		// plantCode. Swapping the two String filters would still compile but would filter on the
		// wrong field.
		return new ResponseEntity<>(districtRestService.getPlantDistricts(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), districtCode, plantCode), HttpStatus.OK);
	}

	@Operation(summary = "Used to add a district")
	@PostMapping(path = "/districts")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addPlantDistrict(@RequestBody PlantDistrictDTO request) throws RestWebServicesException, ServerArchipelException {
		// Returns 201 Created once the service returns, and exceptions from the service pass up
		// unchanged.
		return new ResponseEntity<>(districtRestService.addPlantDistrict(request), HttpStatus.CREATED);
	}

	@Operation(summary = "Used to modify a district")
	@PatchMapping(path = "/districts")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyPlantDistrict(@RequestBody PlantDistrictDTO request) throws RestWebServicesException, ServerArchipelException {
		// The modify call uses the same PlantDistrictDTO shape as the add and answers 200.
		return new ResponseEntity<>(districtRestService.modifyPlantDistrict(request), HttpStatus.OK);
	}

	@Operation(summary = "Used to delete a district")
	@DeleteMapping(path = "/districts")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> deletePlantDistrict(@RequestParam String plantCode, @RequestParam String districtCode) throws RestWebServicesException, ServerArchipelException {
		// Both codes are required query parameters, so a delete that names only one is rejected
		// with 400 before the service is called.
		return new ResponseEntity<>(districtRestService.deletePlantDistrict(plantCode, districtCode), HttpStatus.OK);
	}
}
