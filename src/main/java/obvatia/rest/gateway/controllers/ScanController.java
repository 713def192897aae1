/*
 * Serves a GET lookup of lost-and-found records from a start date. Dates of today or later are
 * refused with 400, while earlier ones are converted to java.sql.Date and passed to
 * ScanApiProcessing, whose list is wrapped in LostAndFoundInfoResponseDTO.
 */
package obvatia.rest.gateway.controllers;

import obvatia.bl.webservices.rest.ScanApiProcessing;
import obvatia.dal.AbsTransactional;
import obvatia.dto.rest.LostAndFoundDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.dtos.ABSRestReponseEntity;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.LostAndFoundInfoResponseDTO;

import io.swagger.v3.oas.annotations.Operation;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@AbsTransactional
@RestController
@RequestMapping("/gateway/scans")
public class ScanController implements GenericController {
	
	@Autowired
	private ScanApiProcessing scanApiProcessing;
	
	/**
	 * Service to retrieve information about items lost and found 
	 * since a given date, which must lie before today.
	 * 
	 * @param date Retrieve records starting from this date
	 * @return Response entity populate with a list of lostAndFoundDTO
	 */
	@Operation(summary = "Get information about items lost and found since a given date")	
	@GetMapping(path = "/lostAndFoundInfo")
	public ResponseEntity<ABSRestReponseEntity> getLostAndFoundInfo(
			@RequestParam(required = true) @DateTimeFormat(pattern = "ddMMyyyy") LocalDate date)
			throws ServerArchipelException {

		// LocalDate.now() reads the server's default time zone, so the cut-off follows the server
		// clock, not the caller's.
		LocalDate today = LocalDate.now();
		
		// isBefore is strict, so today itself is rejected along with future dates; only yesterday
		// or earlier reaches the query.
		if (!date.isBefore(today)) {
			return new ResponseEntity<ABSRestReponseEntity>(
					new GatewayResponseDTO("msgDateInTheFutureORToday"), HttpStatus.BAD_REQUEST);
		}

		Date minDate = Date.valueOf(date);

		List<LostAndFoundDTO> lostAndFoundDTO = scanApiProcessing
				.getLostAndFoundInfo(minDate);

		// An empty result gives 204 and any other gives 200. Under HTTP a 204 carries no body, so
		// clients should rely on the status in that case.
		return new ResponseEntity<>(new LostAndFoundInfoResponseDTO(lostAndFoundDTO, "OK"),
				lostAndFoundDTO.isEmpty() ? HttpStatus.NO_CONTENT : HttpStatus.OK);

	}
	
}
