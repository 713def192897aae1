/*
 * Exposes customer data under /gateway/customers as HTTP endpoints that read either through three
 * data-access objects or through CustomerRestService, and write only through that service. Each
 * listing endpoint turns its sinceTimestamp, cursor and limit query values into a
 * PaginationRequestParamDTO and passes it on, so a caller pages by sending back the cursor and
 * timestamp from the previous PaginableList. Write endpoints pass the request body to the service
 * as received and wrap the returned GatewayResponseDTO in a ResponseEntity: 201 for additions, 200
 * for modifications and inactivation. Methods that change data, and two of the reads, redeclare
 * AbsTransactional with doCommit = true; the other methods carry only the class-level annotation.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.rest.PDAddressRest;
import obvatia.dal.rest.PDCustomerRest;
import obvatia.dal.rest.PDDeliveryPointRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.BillingCommentTypeDTO;
import obvatia.rest.gateway.dtos.CustomerActivityRequestDTO;
import obvatia.rest.gateway.dtos.CustomerActivityResponseDTO;
import obvatia.rest.gateway.dtos.CustomerBillingCommentRequestDTO;
import obvatia.rest.gateway.dtos.CustomerBillingCommentTypeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.InactivateCustomerRequestDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductGroupPerCustomerRequestDTO;
import obvatia.rest.gateway.dtos.ProductGroupPerCustomerTypeDTO;
import obvatia.rest.gateway.dtos.customer.CustomerAddressesDTO;
import obvatia.rest.gateway.dtos.customer.CustomerInfoDTO;
import obvatia.rest.gateway.dtos.customer.DeliveryPointInfoDTO;
import obvatia.rest.gateway.service.CustomerRestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.List;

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

/**
 * The explicit bean name replaces the default Spring would derive from the simple class name, and
 * every path below is relative to /gateway/customers.
 */
@RestController("CustomerControllerForAPIGateway")
@RequestMapping("/gateway/customers")
@AbsTransactional
public class CustomerController implements GenericController {

	/**
	 * Data-access objects for the reads: getCustomer and getChangedCustomerList query customers,
	 * getCustomerAddresses queries addresses, and getDeliveryPointList queries delivery points.
	 */
	private PDCustomerRest pdCustomerRest;
	private PDAddressRest pdAddress;
	private PDDeliveryPointRest pdDeliveryPoint;

	/**
	 * Service behind inactivation, product groups per customer, billing comments and activities;
	 * every write endpoint and three of the reads delegate to it.
	 */
	@Autowired
	private CustomerRestService customerService;

	/**
	 * Returns a single Customer using a customer number.
	 *
	 * @param customerNumber
	 *            long
	 * @param fields
	 *            list of requested fields (attribute categories)
	 * @return CustomerInfoDTO
	 * @throws ServerArchipelException
	 */
	@Operation(summary = "Used to retrieve a customer using customer number")
	@GetMapping(path = "/number:{customerNumber}")
	public CustomerInfoDTO getCustomer(@PathVariable long customerNumber, @RequestParam(required = false) List<String> fields)
			throws ServerArchipelException {

		// A zero number ends the request with a null body before any lookup;
		// getChangedCustomerList passes 0 in this same argument position for its unfiltered
		// listing.
		if (customerNumber == 0) {
			return null;
		}

		// Fixed page for a single lookup: cursor 0, the since time 1970-01-01 00:00 read in the
		// JVM's default zone by Timestamp.valueOf, and a limit of 1.
		PaginationRequestParamDTO paginationInfo = new PaginationRequestParamDTO(0,
				Timestamp.valueOf(LocalDateTime.of(LocalDate.of(1970, 1, 1), LocalTime.of(0, 0))), 1);
		// The last argument is the master account selection, left at 0 here; fields is null when
		// the query has no fields parameter and is passed on as is.
		PaginableList<CustomerInfoDTO> custList = pdCustomerRest.getCustomers(paginationInfo, fields, customerNumber, 0);
		// Only the first record of the page is returned, and the page limit is one.
		if (!custList.getResourceList().isEmpty())
			return custList.getResourceList().get(0);

		// An empty page means no customer matched, and the caller receives a null body.
		return null;
	}

	@Operation(summary = "Get new or modified customers since {sinceTimestamp}", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /customers?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public PaginableList<CustomerInfoDTO> getChangedCustomerList(
			@Parameter(name = "sinceTimestamp", description = "since timestamp.Ex: 2000-10-31T01:30:00.000") @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit,
			@Parameter(name = "masterAccountNumber", description = "Optional selection on master account") @RequestParam(defaultValue = "0") long masterAccountNumber,
			@Parameter(name = "fields", description = "List of field categories (nodes) to be returned. "
					+ "When missing, all fields are returned; mainInfo category is always returned. "
					+ "Ex: fields=generalInfo,masterAccInfo. Possible values:"
					+ "mainInfo,generalInfo,orderingInfo,webPortalInfo,deliveryInfo,containerInfo,billingInfo,garmentInfo,"
					+ "specialInfo,ediInfo,masterAccInfo,lockerManagementInfo,deliveryDaysInfo") @RequestParam(required = false) List<String> fields
			
			) throws ServerArchipelException {
		// Same query as getCustomer but unfiltered by customer number, with the master account
		// number passed through; for example sinceTimestamp=2021-05-01T08:00:00, cursor=0,
		// limit=50 becomes PaginationRequestParamDTO(0, 2021-05-01 08:00:00.0, 50), and the next
		// call sends back the cursor and timestamp from the returned list.
		return pdCustomerRest.getCustomers(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), fields, 0, masterAccountNumber);
	}

	@Operation(summary = "Get customers addresses of modified customers/addresses since {sinceTimestamp}", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /customers/addresses?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = "/addresses")
	public PaginableList<CustomerAddressesDTO> getCustomerAddresses(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {

		// Address listing is not filtered by customer; only the paging values reach
		// getCustomerAddressList.
		return pdAddress.getCustomerAddressList(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit));
	}

	@Operation(summary = "Get customer delivery points for a given customer number", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /customers/number:10000/deliveryPoints?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = "/number:{customerNumber}/deliveryPoints")
	public PaginableList<DeliveryPointInfoDTO> getDeliveryPointList(@PathVariable long customerNumber,
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, @RequestParam(defaultValue = "500") int limit) throws ServerArchipelException {
		// As in getCustomer, a zero customer number yields a null body without calling the data
		// layer.
		if (customerNumber == 0) {
			return null;
		}

		// The third argument is passed as null; paging values are built the same way as in the
		// other listings.
		return pdDeliveryPoint.getDeliveryPoints(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), customerNumber, null);
	}
	
	/**
	 * Inactivate a given customer since a given date or today's date;
	 *
	 * @param request
	 *            InactivateCustomerRequestDTO
	 * @return GatewayResponseDTO
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException 
	*/
	@PatchMapping(path = "/inactivateCustomer")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Inactivate a given customer since a given date or today's date")
	public ResponseEntity<GatewayResponseDTO> inactivateCustomer(@RequestBody InactivateCustomerRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		// The request body goes to the service unchanged and its response is always wrapped with
		// status 200; exceptions from the service propagate out of this method.
		return new ResponseEntity<>(customerService.inactivateCustomer(request), HttpStatus.OK);
	}

	/**
	 * Used to get a paginable list of product group per customer
	 *
	 * @param customerNumber
	 *            long
	 * @param sinceTimestamp
	 *            timestamp
	 * @param cursor
	 *            long
	 * @param limit
	 *            int
	 * @return PaginableList<ProductGroupPerCustomerTypeDTO>
	 * @throws ServerArchipelException 
	*/
	@GetMapping(path = "/productGroupsPerCustomer/{customerNumber}")
	@Operation(summary = "Used to retrieve a paginable list of product groups per customer", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /customers/productGroupsPerCustomer/1000000?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	public ResponseEntity<PaginableList<ProductGroupPerCustomerTypeDTO>> getProductGroupPerCustomer(@PathVariable long customerNumber, @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit)
			throws ServerArchipelException {
		// Unlike getCustomer and getDeliveryPointList, a zero customer number is not screened here
		// and reaches the service.
		return new ResponseEntity<>(customerService.getProductGroupPerCustomerByCustomerNumber(customerNumber, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)),
				HttpStatus.OK);
	}

	/**
	 * Used to add product group per customer;
	 *
	 * @param request
	 *            ProductGroupPerCustomerRequestDTO
	 * @return GatewayResponseDTO
	 * @throws Exception
	 */
	@PostMapping(path = "/productGroupsPerCustomer")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to add a product group per customer")
	public ResponseEntity<GatewayResponseDTO> addProductGroupPerCustomer(@RequestBody ProductGroupPerCustomerRequestDTO request)
			throws Exception {
		// Additions answer 201 Created, while modifyProductGroupPerCustomer takes the same DTO
		// type and answers 200.
		return new ResponseEntity<>(customerService.addProductGroupPerCustomer(request), HttpStatus.CREATED);
	}

	/**
	 * Used to modify product group per customer;
	 *
	 * @param request
	 *            ProductGroupPerCustomerRequestDTO
	 * @return GatewayResponseDTO
	 * @throws Exception
	 */
	@PatchMapping(path = "/productGroupsPerCustomer")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to modify a product group per customer")
	public ResponseEntity<GatewayResponseDTO> modifyProductGroupPerCustomer(@RequestBody ProductGroupPerCustomerRequestDTO request)
			throws Exception {
		// Same request type as the add endpoint; only the service method and the 200 status
		// differ.
		return new ResponseEntity<>(customerService.modifyProductGroupPerCustomer(request), HttpStatus.OK);
	}

	/**
	 * Used to get a paginable list of customer billing comments
	 *
	 * @param sinceTimestamp
	 *            timestamp
	 * @param cursor
	 *            long
	 * @param limit
	 *            int
	 * @param customerNumber
	 *            long
	 * @return PaginableList<BillingCommentTypeDTO>
	 * @throws Exception 
	*/
	@GetMapping(path = "/customerBillingComments")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to retrieve a paginable list of customer billing comments", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /customers/customerBillingComments?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	public ResponseEntity<PaginableList<BillingCommentTypeDTO>> getCustomerBillingComment(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, @RequestParam(defaultValue = "500") int limit,@RequestParam long customerNumber)
			throws Exception {
		
		// customerNumber is a required query parameter with no default, so Spring rejects a
		// request without it before this line; the DTO carries only that number into the service
		// as the filter.
		CustomerBillingCommentTypeDTO request = new CustomerBillingCommentTypeDTO();
		request.setCustomerNumber(customerNumber);
		
		// Paging values are built the same way as in the other listings and passed alongside the
		// filter DTO.
		return new ResponseEntity<>(customerService.getCustomerBillingComment(request, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
	}
	
	/**
	 * Used to add customer billing comments;
	 *
	 * @param request
	 *            CustomerBillingCommentRequestDTO
	 * @return GatewayResponseDTO
	 * @throws Exception
	 */
	@PostMapping(path = "/customerBillingComments")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to add customer billing comments")
	public ResponseEntity<GatewayResponseDTO> addCustomerBillingComment(@RequestBody CustomerBillingCommentRequestDTO request)
			throws Exception {
		// Billing comment additions answer 201, and modifications below answer 200 with the same
		// request type.
		return new ResponseEntity<>(customerService.addCustomerBillingComment(request), HttpStatus.CREATED);
	}

	/**
	 * Used to modify customer billing comments;
	 *
	 * @param request
	 *            CustomerBillingCommentRequestDTO
	 * @return GatewayResponseDTO
	 * @throws Exception
	 */
	@PatchMapping(path = "/customerBillingComments")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to modify customer billing comments")
	public ResponseEntity<GatewayResponseDTO> modifyCustomerBillingComment(@RequestBody CustomerBillingCommentRequestDTO request)
			throws Exception {
		// Delegates the body unchanged to modifyCustomerBillingComment and answers 200.
		return new ResponseEntity<>(customerService.modifyCustomerBillingComment(request), HttpStatus.OK);
	}

	/**
	 * Used to add customer activity;
	 *
	 * @param request
	 *            CustomerActivityRequestDTO
	 * @return GatewayResponseDTO
	 * @throws Exception
	 */
	@PostMapping(path = "/customerActivities")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to add a customer activity")
	public ResponseEntity<GatewayResponseDTO> addCustomerActivity(@RequestBody CustomerActivityRequestDTO request)
			throws Exception {
		// Activity additions answer 201, while updateCustomerActivity takes the same request type
		// and answers 200.
		return new ResponseEntity<>(customerService.addCustomerActivity(request), HttpStatus.CREATED);
	}

	/**
	 * Used to update customer activity;
	 *
	 * @param request
	 *            CustomerActivityRequestDTO
	 * @return GatewayResponseDTO
	 * @throws Exception
	 */
	@PatchMapping(path = "/customerActivities")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to modify a customer activity")
	public ResponseEntity<GatewayResponseDTO> updateCustomerActivity(@RequestBody CustomerActivityRequestDTO request)
			throws Exception {
		// Delegates the body unchanged to updateCustomerActivity and answers 200.
		return new ResponseEntity<>(customerService.updateCustomerActivity(request), HttpStatus.OK);
	}

	/**
	 * Used to get a paginable list of customer activities by customer number
	 *
	 * @param sinceTimestamp
	 *            timestamp
	 * @param cursor
	 *            long
	 * @param limit
	 *            int
	 * @param customerNumber
	 *            long
	 * @return PaginableList<CustomerActivityResponseDTO>
	 * @throws ServerArchipelException 
	*/
	@GetMapping(path = "/customerActivities/{customerNumber}")
	@AbsTransactional(doCommit = true)
	@Operation(summary = "Used to retrieve a paginable list of customer activities by customer number", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /customers/customerActivity/100000?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	public ResponseEntity<PaginableList<CustomerActivityResponseDTO>> getCustomerActivity(@PathVariable long customerNumber, @RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit)
			throws ServerArchipelException {
		// The customer number from the path and the paging values go to getCustomerActivities, and
		// the list is wrapped with status 200; a zero number is not screened here.
		return new ResponseEntity<>(customerService.getCustomerActivities(customerNumber, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)),
				HttpStatus.OK);
	}
}
