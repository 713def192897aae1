/*
 * Lists, creates and updates the cost centers of a customer for REST callers. Each method first
 * resolves the customer from the request's customer number through the shared helper, then reads
 * or writes through the two data-access fields. Invalid input and state conflicts are reported by
 * throwing REST exceptions that carry short error codes. On success, the method returns a response
 * whose error code is "OK".
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.dal.customer.PDCostCenter;
import obvatia.dal.rest.PDCostCenterRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.CostCenterInfoRequestDTO;
import obvatia.rest.gateway.dtos.CostCenterInfoResponseDTO;
import obvatia.rest.gateway.dtos.CostCenterRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CostCenterRestService extends GenericService {

	private PDCostCenterRest pdCostCenterRest;
	private PDCostCenter pdCostCenter;
	private RestServicesCommonMethods servicesUtils;

	/**
	 * Get list of Cost Center for Customer
	 * 
	 * @param paginationRequestParam
	 * @param request
	 * @return {@link PaginableList}
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public PaginableList<CostCenterInfoResponseDTO> getCostCenterListForCustomer(PaginationRequestParamDTO paginationRequestParam, CostCenterInfoRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {

		List<CostCenterInfoResponseDTO> costCenterResponseList = new ArrayList<>();
		PaginableList<CostCenterInfoResponseDTO> paginableList = null;
		CostCenterInfoResponseDTO errorCodeResponse = new CostCenterInfoResponseDTO();

		// A null page, a null resource list and an empty resource list are all treated the same
		// way by the check below.
		paginableList = pdCostCenterRest.getCostCenterList(paginationRequestParam, servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber()), request);

		// if there are no cost center
		if (paginableList == null || paginableList.getResourceList() == null || paginableList.getResourceList().isEmpty()) {
			// When nothing is found, the caller gets a single placeholder entry that carries only
			// the error code "OK", not an empty page.
			errorCodeResponse.setErrorCode("OK");
			costCenterResponseList.add(errorCodeResponse);
		}

		// Example: if no cost centers exist, the result is a one-element list with total 0. If
		// three exist, the page from the data-access call is returned unchanged.
		return costCenterResponseList.isEmpty() ? paginableList : new PaginableList<CostCenterInfoResponseDTO>(costCenterResponseList, 0L, null);

	}

	/**
	 * create cost center for customer
	 * 
	 * @param request
	 * @return {@link GatewayResponseDTO}
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public GatewayResponseDTO addCostCenterForCustomer(CostCenterRequestDTO request) throws RestWebServicesException, ServerArchipelException {

		GatewayResponseDTO response = new GatewayResponseDTO();

		if (request.getCode() == null) {
			throw new RestBadRequestException("COS001");
		}

		Customer cust = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
		CostCenter costCenter = servicesUtils.retrieveCostCenter(request.getCode(), cust.getID(), false);

		// Any ID other than -1 means this code is already in use for this customer, so creation is
		// refused with CUS102.
		if (costCenter.getID() != -1L) {
			throw new RestPreconditionFailedException("CUS102");
		}

		// A new object with ID -1 is built here instead of reusing the result of the lookup.
		costCenter = new CostCenter(-1L);
		costCenter.setCode(request.getCode());
		// A description is required on create. A null or empty description raises COS002, but only
		// after the code and duplicate checks have passed. The PO number is optional, and an empty
		// PO number is treated as absent.
		if (request.getDescription() != null && !request.getDescription().isEmpty()) {

			costCenter.setDescription(request.getDescription());
			costCenter.setCustomer(cust);

			if (request.getPoNumber() != null && !request.getPoNumber().isEmpty()) {

				costCenter.setPONumber(request.getPoNumber());

			}

			pdCostCenter.create(costCenter);
			response.setErrorCode("OK");

		} else {
			throw new RestBadRequestException("COS002");
		}

		return response;
	}

	/**
	 * Update cost center for customer
	 * 
	 * @param request
	 * @return {@link GatewayResponseDTO}
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public GatewayResponseDTO updateCostCenterForCustomer(CostCenterRequestDTO request) throws RestWebServicesException, ServerArchipelException {

		GatewayResponseDTO response = new GatewayResponseDTO();

		// the code is required
		if (request.getCode() == null) {
			throw new RestBadRequestException("COS001");
		}

		// check for a cost center with that code and customer
		Customer cust = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
		// This lookup uses the two-argument form, unlike create. An ID of -1 means no match, which
		// gives CUS101.
		CostCenter costCenter = servicesUtils.retrieveCostCenter(request.getCode(), cust.getID());

		if (costCenter.getID() == -1L) {
			throw new RestPreconditionFailedException("CUS101");
		}

		// check what to update
		if (request.getCode() != null) {
			// The code is known to be non-null at this point, so it is always reassigned, to the
			// same value it was looked up by.
			costCenter.setCode(request.getCode());
		}
		// An empty description is still stored on update. An empty PO number is skipped, so the
		// stored PO number is kept.
		if (request.getDescription() != null) {
			costCenter.setDescription(request.getDescription());
		}

		costCenter.setCustomer(cust);

		if (request.getPoNumber() != null && !request.getPoNumber().isEmpty()) {
			costCenter.setPONumber(request.getPoNumber());
		}

		// store the cost center with updated values
		pdCostCenter.store(costCenter);
		response.setErrorCode("OK");

		return response;
	}
}
