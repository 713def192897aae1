package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.ConfirmPurchaseOrderRequestDTO;
import obvatia.rest.gateway.dtos.ConfirmPurchaseOrderResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderLineDTO;
import obvatia.rest.gateway.dtos.PurchaseOrderRequestDTO;
import obvatia.rest.gateway.service.PurchaseOrderRestService;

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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Class-level AbsTransactional wraps every endpoint here; only confirmPurchaseOrder overrides it
 * with doCommit = true, so the read endpoints run without an explicit commit.
 */
@AbsTransactional
@RestController("PurchaseOrderControllerForAPIGateway")
@RequestMapping("/gateway/purchaseOrders")
public class PurchaseOrderController implements GenericController {

	/**
	 * Injected by field, so this controller only works when Spring creates it; a plain new
	 * instance leaves the service null.
	 */
	@Autowired
	private PurchaseOrderRestService purchaseOrderRestService;

	/**
	 * Service to retrieve purchase order information
	 * 
	 * @param sinceTimestamp Retrieve records starting from this timestamp
	 * @param cursor         Retrieve records starting from this id (record) if
	 *                       sinceTimestamp is the same as the corresponding maxdate
	 * @param limit          Maximum number of record to return from web service
	 * @param approvalDate   Purchase order approvalDate
	 * @param businessUnitCode Business unit code
	 * @param supplierNumber Supplier number
	 * @return Response entity populate with a page result of PurchaseOrderDTO
	 * @throws ServerArchipelException
	 */
	@Operation(summary = "Retrieve list of purchase order details", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
			+ "The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls "
			+ "(e.g., /purchaseOrders?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public ResponseEntity<PaginableList<PurchaseOrderDTO>> getPurchaseOrders(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,

			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,

			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
			@RequestParam(defaultValue = "500") int limit,
			@Parameter(name = "approvalDate", description = "Optional parameter") @RequestParam(required = false) Long approvalDate,

			@Parameter(name = "businessUnitCode", description = "Optional parameter") @RequestParam(required = false) String businessUnitCode,

			@Parameter(name = "supplierNumber", description = "Optional parameter") @RequestParam(required = false) Long supplierNumber)
			throws ServerArchipelException {

		// Each filter stays null when its query parameter is absent, so the service receives null
		// for every filter the caller left out.
		PurchaseOrderRequestDTO request = new PurchaseOrderRequestDTO();
		request.setApprovalDate(approvalDate);
		request.setBusinessUnitCode(businessUnitCode);
		request.setSupplierNumber(supplierNumber);
			
		// sinceTimestamp is converted from LocalDateTime in the server's default time zone, so the
		// same query string can select a different instant on a server in another zone. Cursor and
		// limit are passed on unchecked; a zero or negative limit reaches the service as given.
		return new ResponseEntity<>(purchaseOrderRestService.getPurchaseOrdersList(
				new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), request),
				HttpStatus.OK);
	}

	/**
	 * Service to retrieve detail of specific purchase order number
	 * 
	 * @param purchaseOrderNumber Purchase order number, specified in path param to
	 *                            retrieve desired purchase order detail
	 * @param businessUnitCode    Business unit code
	 * @return Response entity populate with the PurchaseOrderDTO
	 * @throws ServerArchipelException
	 */
	@Operation(summary = "Retrieve purchase order details for purchase order number and business unit code")
	@GetMapping(path = "/{purchaseOrderNumber}")
	public ResponseEntity<PurchaseOrderDTO> getPurchaseOrder(@PathVariable Long purchaseOrderNumber,
			@Parameter(name = "businessUnitCode", description = "Mandatory parameter") @RequestParam String businessUnitCode)
			throws ServerArchipelException {

		// businessUnitCode has no default, so a request without it is rejected by Spring before
		// this line runs.
		return new ResponseEntity<>(purchaseOrderRestService.getPurchaseOrder(purchaseOrderNumber, businessUnitCode), HttpStatus.OK);
	}

	/**
	 * Service to retrieve information about lines belonging to a purchase order
	 * counted in input
	 * 
	 * @param sinceTimestamp Retrieve records starting from this timestamp
	 * @param cursor         Retrieve records starting from this id (record) if
	 *                       sinceTimestamp is the same as the corresponding maxdate
	 * @param limit          Maximum number of record to return from web service
	 * @param purchaseOrderNumber Mandatory parameter to identify the purchase order
	 * @param businessUnitCode Business unit code
	 * @return Response entity populate with a page result of PurchaseOrderLineDTO
	 * @throws ServerArchipelException
	 */
	@Operation(summary = "Retrieve purchase order lines for purchase order number and business unit code", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
			+ "The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls "
			+ "(e.g., /purchaseOrders/purchaseOrderLines?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = "/purchaseOrderLines/{purchaseOrderNumber}")
	public ResponseEntity<PaginableList<PurchaseOrderLineDTO>> purchaseOrderLines(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,

			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,

			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500")
			@RequestParam(defaultValue = "500") int limit,
			@PathVariable Long purchaseOrderNumber,
			@Parameter(name = "businessUnitCode", description = "Mandatory parameter") @RequestParam String businessUnitCode)
			throws ServerArchipelException {

		// Unlike the list endpoint, here the order number comes from the path and businessUnitCode
		// is mandatory; the pagination object is built the same way, cursor first, then timestamp,
		// then limit.
		return new ResponseEntity<>(purchaseOrderRestService.getPurchaseOrderLinesList(
				new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), purchaseOrderNumber, businessUnitCode),
				HttpStatus.OK);
	}

	/**
	 * Service to confirm the purchase order
	 * 
	 * @param requestDTO Mandatory purchase order information
	 * @return Updated purchase order response entity
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException 
	 */
	@Operation(summary = "Used to confirm purchase order")
	@PatchMapping(path = "/confirm")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<ConfirmPurchaseOrderResponseDTO> confirmPurchaseOrder(@RequestBody ConfirmPurchaseOrderRequestDTO requestDTO)
			throws RestWebServicesException, ServerArchipelException {

		// doCommit = true on this method is what lets the confirmation persist; the class-level
		// annotation alone does not request a commit.
		return new ResponseEntity<>(purchaseOrderRestService.confirmPurchaseOrder(requestDTO), HttpStatus.OK);
	}
}
