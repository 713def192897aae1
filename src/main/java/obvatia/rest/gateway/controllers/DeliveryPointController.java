/*
 * Exposes delivery-point data for the API gateway under /gateway/deliveryPoints through three
 * read-only GET endpoints. Each endpoint turns query parameters into request objects and hands
 * them on. The delivery-point list goes straight to the pdDeliveryPoint data-access object, while
 * both service-day endpoints go through DeliveryPointRestService. Paging follows one pattern:
 * sinceTimestamp, cursor and limit are bundled into a PaginationRequestParamDTO, and the client
 * sends the returned cursor and timestamp back on the next call. Beyond its two collaborator
 * references, the controller keeps no state between requests.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.rest.PDDeliveryPointRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.CustomerServiceDayRequestDTO;
import obvatia.rest.gateway.dtos.CustomerServiceDayResponseDTO;
import obvatia.rest.gateway.dtos.ExtServiceDayRequestDTO;
import obvatia.rest.gateway.dtos.ExtServiceDayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.customer.DeliveryPointInfoDTO;
import obvatia.rest.gateway.service.DeliveryPointRestService;

import io.swagger.v3.oas.annotations.Operation;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The explicit bean name replaces Spring's default name, which would be derived from the simple
 * class name, so this bean cannot clash with another bean of the same simple name.
 */
@RestController(value = "DeliveryPointControllerForAPIGateway")
@RequestMapping("/gateway/deliveryPoints")
@AbsTransactional
public class DeliveryPointController implements GenericController {

	/**
	 * Data-access object that the list endpoint calls directly, instead of going through
	 * deliveryPointRestService as the other two endpoints do.
	 */
	private PDDeliveryPointRest pdDeliveryPoint;

	@Autowired
    private DeliveryPointRestService deliveryPointRestService;

	/**
	 * When no parameters are given, the request uses cursor 0, limit 500 and the early 1970
	 * default timestamp as the starting point.
	 */
	@Operation(summary = "Get changed delivery points since {sinceTimestamp}", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /deliveryPoints?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @ResponseBody
	@GetMapping
	public PaginableList<DeliveryPointInfoDTO> getDeliveryPointList(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") 
			@DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp, 
			@RequestParam(defaultValue = "0") long cursor, 
			@RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {
		
		// Timestamp.valueOf keeps the same local date and time fields in the JVM's default time
		// zone, e.g. 2020-03-06T13:48:19 becomes 2020-03-06 13:48:19.0.
		PaginationRequestParamDTO paginationInfo = new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit);
		
		// The two trailing arguments are fixed at -1L and null for every call from this endpoint;
		// only the pagination object varies with the request.
		return pdDeliveryPoint.getDeliveryPoints(paginationInfo, -1L, null);
	}

	/**
	 * Resolves to /gateway/deliveryPoints/customerServiceDays. Every filter except yearNumber and
	 * languageCode is required, so Spring rejects a request missing any of them with a 400 before
	 * this method runs.
	 */
	@Operation(summary = "Used to retrieve a paginable list of customer service days", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /deliveryPoints/customerServiceDays?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = "/customerServiceDays")
	public ResponseEntity<PaginableList<CustomerServiceDayResponseDTO>> getCustomerServiceDay(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") 
			@DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, 
			@RequestParam(defaultValue = "500") int limit,
			@RequestParam long customerNumber, @RequestParam Long departmentNumber,
			@RequestParam Long distributionPointNumber, @RequestParam(required = false) Integer yearNumber,
			@RequestParam String productCode, @RequestParam String sizeDefinitionCode,
			@RequestParam String finishingMethodCode, @RequestParam Character showPlannedForPast,
			@RequestParam(required = false) String languageCode) throws Exception {
        // The request DTO is filled one setter at a time from the query parameters; the optional
        // yearNumber and languageCode arrive as null when omitted and are stored as null.
        CustomerServiceDayRequestDTO request = new CustomerServiceDayRequestDTO();
        request.setCustomerNumber(customerNumber);
        request.setDepartmentNumber(departmentNumber);
        request.setDistributionPointNumber(distributionPointNumber);
        request.setYearNumber(yearNumber);
        request.setProductCode(productCode);
        request.setSizeDefinitionCode(sizeDefinitionCode);
        request.setFinishingMethodCode(finishingMethodCode);
        request.setShowPlannedForPast(showPlannedForPast);
        request.setLanguageCode(languageCode);
        // The response is always 200 OK when the service returns; any exception from the service
        // propagates out of the method instead of producing a response here.
        return new ResponseEntity<>(this.deliveryPointRestService.getCustomerServiceDay(request), HttpStatus.OK);
    }

	/**
	 * Resolves to /gateway/deliveryPoints/extServiceDays; customerNumber, fromDate and toDate are
	 * required, while languageCode and deliveryPointCode may be absent and then stay null.
	 */
	@Operation(summary = "Used to retrieve a paginable list of ext service days", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /deliveryPoints/extServiceDays?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = "/extServiceDays")
	public ResponseEntity<PaginableList<ExtServiceDayResponseDTO>> getExtServiceDay(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") 
			@DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, 
			@RequestParam(defaultValue = "500") int limit,
			@RequestParam long customerNumber,
			@RequestParam long fromDate, @RequestParam long toDate,
			@RequestParam(required = false) String languageCode,
			@RequestParam(required = false) String deliveryPointCode) throws Exception {

		// fromDate and toDate are copied as raw long values, with no conversion or range check
		// between them in this method.
		ExtServiceDayRequestDTO request = new ExtServiceDayRequestDTO();
		request.setCustomerNumber(customerNumber);
		request.setFromDate(fromDate);
		request.setToDate(toDate);
		request.setLanguageCode(languageCode);
		request.setDeliveryPointCode(deliveryPointCode);

		// Unlike the customer-service-day endpoint, this call passes the pagination object to the
		// service alongside the request, built the same way as in the list endpoint.
		return new ResponseEntity<>(deliveryPointRestService.getExtServiceDay(request,
						new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)),
				HttpStatus.OK);
	}

}
