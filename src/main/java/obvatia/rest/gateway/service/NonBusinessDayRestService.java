/*
 * Validates and applies REST requests that read, add, change or delete a customer's non-business
 * days over a date range, optionally limited to one department. Each public entry point goes
 * through processNonBusinessDay, which loads the customer, resolves an optional department, checks
 * the start date, end date and close status, then uses the mode flags to pick the create, update
 * or delete helper that writes through PDNonBusinessDay. The read path runs the same checks with
 * every flag false and then pages results from PDNonBusinessDayRest. Rejections are exceptions
 * carrying codes NBD001 to NBD005.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.NonBusinessDay;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDNonBusinessDay;
import obvatia.dal.rest.PDNonBusinessDayRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddModifyRemoveNonBusinessDayTypeDTO;
import obvatia.rest.gateway.dtos.GetNonBusinessDayResponseDTO;
import obvatia.rest.gateway.dtos.NonBusinessDayRequestDTO;
import obvatia.rest.gateway.dtos.NonBusinessDayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class NonBusinessDayRestService extends GenericService {

	/**
	 * Used only by the read path; the other three fields serve validation and writes.
	 */
	private PDNonBusinessDayRest pdNonBusinessDayRest;
	private RestServicesCommonMethods restServicesCommonMethods;
	private PDCustomer pdCustomer;
	private PDNonBusinessDay pdNonBusinessDay;

	public PaginableList<GetNonBusinessDayResponseDTO> getNonBusinessDay(
			AddModifyRemoveNonBusinessDayTypeDTO request,
			PaginationRequestParamDTO paginationRequestParam) throws Exception {
		// With all flags false, the request is validated but nothing is written, and an "Open"
		// status does not need a department here.
		processNonBusinessDay(request, false, false, false);
		return pdNonBusinessDayRest.getNonBusinessDay(request,
				paginationRequestParam);
	}

	public NonBusinessDayResponseDTO addNonBusinessDay(
			NonBusinessDayRequestDTO request) throws Exception {
		return processNonBusinessDays(request.getNonBusinessDays(), true,
				false, false);
	}

	public NonBusinessDayResponseDTO modifyNonBusinessDay(
			NonBusinessDayRequestDTO request) throws Exception {
		return processNonBusinessDays(request.getNonBusinessDays(), false,
				true, false);
	}

	public NonBusinessDayResponseDTO removeNonBusinessDay(
			NonBusinessDayRequestDTO request) throws Exception {
		return processNonBusinessDays(request.getNonBusinessDays(), false,
				false, true);
	}

	private NonBusinessDayResponseDTO processNonBusinessDays(
			List<AddModifyRemoveNonBusinessDayTypeDTO> nonBusinessDayTypeList,
			boolean isAddMode, boolean isModifyMode, boolean isDeleteMode)
			throws Exception {

		// Entries run in list order; an exception from any entry ends the loop, so later entries
		// are not processed and no response is built.
		for (AddModifyRemoveNonBusinessDayTypeDTO nonBusinessDayType : nonBusinessDayTypeList) {
			processNonBusinessDay(nonBusinessDayType, isAddMode, isModifyMode,
					isDeleteMode);
		}

		NonBusinessDayResponseDTO response = new NonBusinessDayResponseDTO();
		// Only reached once every entry has finished without an exception.
		response.setErrorCode("OK");
		return response;
	}

	private void processNonBusinessDay(
			AddModifyRemoveNonBusinessDayTypeDTO nonBusinessDayType,
			boolean isAddMode, boolean isModifyMode, boolean isDeleteMode)
			throws RestWebServicesException, ServerArchipelException {
		// validate and retrieve customer
		long customerID = restServicesCommonMethods.validateCustomer(
				nonBusinessDayType.getCustomerNumber(), true);

		Customer customer = new Customer(customerID);
		pdCustomer.load(customer);

		// validate and retrieve department
		Department department = null;
		// A null, zero or negative department number leaves department null, meaning the
		// customer-wide days.
		if (nonBusinessDayType.getDepartmentNumber() != null
				&& nonBusinessDayType.getDepartmentNumber() > 0) {
			department = restServicesCommonMethods
					.retrieveDepartmentFromRequest(
							nonBusinessDayType.getDepartmentNumber(),
							customerID);
		}

		// Validate StartDate
		java.sql.Date startDate = validateStartDate(nonBusinessDayType
				.getStartDate());
		// Validate End Date
		java.sql.Date endDate = validateEndDate(startDate,
				nonBusinessDayType.getEndDate());

		// Validate Close Status
		String status = nonBusinessDayType.getCloseStatus();

		// The check uses the raw department number from the request, not the resolved department.
		if (nonBusinessDayType.getCloseStatus() != null) {
			validateCloseStatus(nonBusinessDayType.getCloseStatus(),
					nonBusinessDayType.getDepartmentNumber(), isAddMode
							|| isModifyMode || isDeleteMode);
		} else {
			// A missing status becomes "Closed" for add and modify; for delete and read it stays
			// null, which deleteNonBusinessDays turns into -1.
			if (isAddMode || isModifyMode) {
				status = "Closed";
			}
		}

		if (isAddMode) {
			createNonBusinessDays(customer, department, status, startDate,
					endDate);
		} else if (isModifyMode) {
			updateNonBusinessDays(customer, department, status, startDate,
					endDate);
		} else if (isDeleteMode) {
			deleteNonBusinessDays(customer, department, status, startDate,
					endDate);
		}
	}

	private java.sql.Date validateStartDate(Long startDate)
			throws RestBadRequestException, RestPreconditionFailedException {
		java.sql.Date finalStartDate = restServicesCommonMethods
				.validateDate(startDate);

		// A null result and a date before today both give NBD001; today itself passes because the
		// comparison allows equality.
		if (finalStartDate != null) {
			if (ABSDateUtils.compareSQLDates(finalStartDate,
					java.sql.Date.valueOf(LocalDate.now())) >= 0) {
				return finalStartDate;
			}
		}
		throw new RestPreconditionFailedException("NBD001");
	}

	private java.sql.Date validateEndDate(java.sql.Date startDate,
			Long endDate) throws RestBadRequestException,
			RestPreconditionFailedException {
		java.sql.Date finalEndDate = restServicesCommonMethods
				.validateDate(endDate);

		if (finalEndDate != null) {
			// An end equal to the start is allowed and gives a one-day range; a missing or earlier
			// end gives NBD002.
			if (ABSDateUtils.compareSQLDates(finalEndDate, startDate) >= 0) {
				return finalEndDate;
			}

		}
		throw new RestPreconditionFailedException("NBD002");
	}

	private static void validateCloseStatus(String status, Long department,
			boolean isForAddOrModifyOrDelete)
			throws RestPreconditionFailedException {
		// Matching ignores case, so "closed" or "OPEN" are accepted.
		boolean statusMatch = "Closed".equalsIgnoreCase(status)
				|| "Closed for Delivery".equalsIgnoreCase(status)
				|| "Open".equalsIgnoreCase(status)
				|| "Closed with Rent Stop".equalsIgnoreCase(status);

		if (!statusMatch)
			throw new RestPreconditionFailedException("NBD004");

		// "Open" for a write needs a positive department number, otherwise NBD003.
		if (isForAddOrModifyOrDelete && "Open".equalsIgnoreCase(status)) {
			if (department == null || department <= 0)
				throw new RestPreconditionFailedException("NBD003");
		}
	}

	private void createNonBusinessDays(Customer customer,
			Department department, String status,
			java.sql.Date startDate, java.sql.Date endDate)
			throws ServerArchipelException, RestPreconditionFailedException {

		// An "Open" day is only created on dates the customer already has a closed day for in the
		// range.
		if ("Open".equalsIgnoreCase(status)) {
			// Retrieve all not open days for customer then for each date check
			// if it is one of them: if so create, else do not.
			ArrayList<java.sql.Date> allNotOpenDatesPerCustomer = pdNonBusinessDay
					.getAllClosedDaysForCustomer(customer.getID(), startDate,
							endDate);

			// The range includes both ends and steps one day at a time; start equal to end gives
			// one pass.
			for (java.sql.Date date = startDate; ABSDateUtils.compareSQLDates(
					date, endDate) <= 0; date = ABSDateUtils.getDatePlusDays(
					date, 1)) {
				if (containsDate(allNotOpenDatesPerCustomer, date)) {
					createNBD(date, customer, department, status);
				}
			}

		} else {
			// closed statuses: just go ahead and add every day of the range.
			for (java.sql.Date date = startDate; ABSDateUtils.compareSQLDates(
					date, endDate) <= 0; date = ABSDateUtils.getDatePlusDays(
					date, 1)) {
				createNBD(date, customer, department, status);
			}
		}
	}

	private boolean containsDate(ArrayList<java.sql.Date> all,
			java.sql.Date date) {
		// Relies on the list being in ascending order. For example, with list [3rd, 5th] and
		// target 4th, the 3rd is skipped, the 5th is the first date not before the target, and the
		// method returns false without reading further.
		for (java.sql.Date d : all) {
			// assumes ascending order: stop at the first date not before the
			// given one.
			if (ABSDateUtils.compareSQLDates(d, date) >= 0) {
				return ABSDateUtils.compareSQLDates(d, date) == 0;
			}
		}
		return false;
	}

	private void createNBD(java.sql.Date date, Customer customer,
			Department department, String status)
			throws ServerArchipelException, RestPreconditionFailedException {
		NonBusinessDay nbd = new obvatia.bl.customer.NonBusinessDay();
		nbd.setCustomer(customer);
		nbd.setDepartment(department);
		nbd.setNonBusinessDay(date);
		nbd.setCloseStatus(convertCloseStatusToInt(status));
		nbd.setDbFlag('I');

		// A result of -1 means no matching record exists yet; any other result rejects the whole
		// request with NBD005 at the first duplicate day.
		if (pdNonBusinessDay.getUnique(nbd) == -1) {
			pdNonBusinessDay.create(nbd);
		} else {
			throw new RestPreconditionFailedException("NBD005");
		}
	}

	private void updateNonBusinessDays(Customer customer,
			Department department, String status,
			java.sql.Date startDate, java.sql.Date endDate)
			throws ServerArchipelException {

		// closed statuses: update the customer-wide days
		if (!"Open".equalsIgnoreCase(status)) {
			// Statuses other than "Open" update rows with department -1, the same value
			// deleteNonBusinessDays uses when no department is given. For example, "Closed" with a
			// department updates both the customer-wide rows here and the department rows below.
			pdNonBusinessDay.updateNonBusinessDaysForCustomer(
					customer.getID(), -1L, convertCloseStatusToInt(status),
					startDate, endDate);
		}

		// update all with status and department
		if (department != null) {
			// "Open" reaches only this call, because validation requires a department for it.
			pdNonBusinessDay.updateNonBusinessDaysForCustomer(
					customer.getID(), department.getID(),
					convertCloseStatusToInt(status), startDate, endDate);
		}
	}

	/**
	 * Maps the four accepted names to 1 to 4; any unmatched text, including "Closed with Rent
	 * Stop", gives 4. Callers pass only validated or defaulted names.
	 */
	private int convertCloseStatusToInt(String closeStatus) {
		if ("Closed".equalsIgnoreCase(closeStatus)) {
			return 1;
		}
		if ("Closed for Delivery".equalsIgnoreCase(closeStatus)) {
			return 2;
		}
		if ("Open".equalsIgnoreCase(closeStatus)) {
			return 3;
		}
		return 4;
	}

	private void deleteNonBusinessDays(Customer customer,
			Department department, String status,
			java.sql.Date startDate, java.sql.Date endDate)
			throws ServerArchipelException {

		// A missing status or department is passed as -1.
		int closeStatus = status == null ? -1
				: convertCloseStatusToInt(status);
		long departmentId = department == null ? -1 : department.getID();

		pdNonBusinessDay.deleteNonBusinessDaysForCustomer(customer.getID(),
				departmentId, closeStatus, startDate, endDate);
	}
}
