/*
 * Approves a price record through BillingService on PATCH /gateway/priceApproval/approvePrice and
 * turns the flags of the returned PriceApprovalDTO into an HTTP status and a message.
 */
package obvatia.rest.gateway.controllers;

import obvatia.bl.billing.BillingService;
import obvatia.dal.AbsTransactional;
import obvatia.dto.unf.PriceApprovalDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.util.ABSDateUtils;

import io.swagger.v3.oas.annotations.Operation;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gateway/priceApproval")
@AbsTransactional
public class PriceApprovalController implements GenericController {
	@Autowired
	private BillingService billingService;

	/**
	 * The timestamp must follow the pattern MMddyyyy HH:mm:ss: two-digit month, two-digit day and
	 * four-digit year with no separators, then a space and the time. The value is converted
	 * through Timestamp and ABSDateUtils into the long form that approvePrice takes.
	 */
	@Operation(summary = "Approve price in ABSSolute")
	@PatchMapping(path = "/approvePrice")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> approvePrice(@RequestParam(required = true) String tableName, @RequestParam(required = true) long recordID, @RequestParam(required = true) @DateTimeFormat(pattern = "MMddyyyy HH:mm:ss") LocalDateTime timestamp)
			throws ServerArchipelException {

		// The table name is trimmed, so surrounding spaces in the query value do not reach the
		// service.
		PriceApprovalDTO result = billingService.approvePrice(tableName.trim(), recordID, ABSDateUtils.fromTimestampToLong(Timestamp.valueOf(timestamp)));
		// The flags are checked in order: a missing record gives 400, then a timestamp mismatch
		// gives 409, and any other failure is reported as a date conflict with 409. Because of
		// this order, a missing record is never reported as a conflict.
		if (!result.isAllOk()) {
			if (!result.isRecordFound()) {
				return new ResponseEntity<>(new GatewayResponseDTO("Record was deleted since approval!"), HttpStatus.BAD_REQUEST);
			} else if (!result.isTimestampMatch()) {
				return new ResponseEntity<>(new GatewayResponseDTO("Record changed since approval!"), HttpStatus.CONFLICT);
			} else {
				return new ResponseEntity<>(new GatewayResponseDTO("Could not set price start date due to conflicting dates!"), HttpStatus.CONFLICT);
			}
		} else {
			// Only a fully successful approval answers 200, with the message OK.
			return new ResponseEntity<>(new GatewayResponseDTO("OK"), HttpStatus.OK);
		}
	}
}
