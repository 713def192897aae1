/*
 * Handles employee requests for the REST gateway. Listing and single-function lookups go straight
 * to PDEmployeeRest. Add, modify and deactivate first check the EmployeeDTO fields, then resolve
 * the plant and employee through RestServicesCommonMethods, and then write through PDEmployee. Add
 * requires every mandatory field and fills in defaults for a missing search name, dates and
 * workspot; modify changes only the fields the request supplies. A failed check throws a REST
 * exception carrying an error code, and a successful call returns a GatewayResponseDTO whose error
 * code is "OK".
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.dal.plant.PDEmployee;
import obvatia.dal.rest.PDEmployeeRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.EmployeeDTO;
import obvatia.rest.gateway.dtos.EmployeeFunctionDTO;
import obvatia.rest.gateway.dtos.EmployeeMinInfoDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;

import org.springframework.stereotype.Service;

@Service
public class EmployeeRestService extends GenericService {

	/**
	 * pdEmployeeRest answers the paged read queries, pdEmployee does the create, store and
	 * deactivate writes, and restServicesCommonMethods resolves plants, employees and functions.
	 */
	private PDEmployeeRest pdEmployeeRest;
	private PDEmployee pdEmployee;
	private RestServicesCommonMethods restServicesCommonMethods;

	//get employee/s
	public PaginableList<EmployeeDTO> getEmployees(PaginationRequestParamDTO paginationRequestParam,
			Long employeeNumber, String plantCode) {
		// employeeNumber and plantCode are passed on unchanged, so PDEmployeeRest decides how
		// nulls are treated.
		return pdEmployeeRest.getEmployees(paginationRequestParam, employeeNumber, plantCode);
	}

	//add
	public GatewayResponseDTO addEmployee(EmployeeDTO request) throws ServerArchipelException, RestWebServicesException {
		// With isUpdate false this also enforces the mandatory plant code, employee number,
		// function code and name, so the steps below can rely on them being present.
		validateFieldsLength(request, false);

		obvatia.bl.plant.Plant plant = restServicesCommonMethods.validatePlant(request.getPlantCode(), true);

		// Any ID above -1 means an employee with this number already exists in the plant, so the
		// add is rejected as a conflict.
		long employeeID = restServicesCommonMethods.getEmployeeID(request.getEmployeeNumber(), plant.getID());
		if (employeeID > -1) {
			throw new RestConflictException("ABS001");
		}

		Employee newEmployee = new Employee();
		newEmployee.setPlant(plant);
		newEmployee.setEmployeeNumber(request.getEmployeeNumber());

		if (request.getName() == null) {
			throw new RestBadRequestException("ABS007");
		}
		newEmployee.setName(request.getName());

		// Without a search name, one is derived from the name. Names longer than 10 characters are
		// cut to their first 10, so "Maintenance Crew" becomes "MAINTENANC". The result is
		// upper-cased either way and fits the 10-character limit that validateFieldsLength checks.
		String searchName = null;
		if (ABSStringUtils.isEmpty(request.getSearchName())) {
			searchName = request.getName().length() > 10 ? request.getName().substring(0, 10).toUpperCase()
					: request.getName();
		} else {
			searchName = request.getSearchName();
		}
		newEmployee.setSearchName(searchName.toUpperCase());

		// Only a positive date value is converted, and null or zero falls back to today's date. A
		// DateTimeParseException from the conversion becomes a precondition failure.
		if (request.getDateActive() != null && request.getDateActive() > 0) {
			java.sql.Date dateActive = null;
			try {
				dateActive = java.sql.Date
						.valueOf(ABSDateUtils.fromLongToLocalDate(request.getDateActive().longValue()));
			} catch (DateTimeParseException e) {
				throw new RestPreconditionFailedException("WRR020");
			}
			newEmployee.setDateActive(dateActive);
		} else {
			newEmployee.setDateActive(new java.sql.Date(System.currentTimeMillis()));
		}

		// An inactive date earlier than the active date is rejected; equal dates pass because only
		// compareTo > 0 fails. Without a positive value the inactive date becomes
		// ABSDateUtils.getABSMaxDate().
		if (request.getDateInactive() != null && request.getDateInactive() > 0) {
			java.sql.Date dateInactive = null;
			try {
				dateInactive = java.sql.Date
						.valueOf(ABSDateUtils.fromLongToLocalDate(request.getDateInactive().longValue()));
			} catch (DateTimeParseException e) {
				throw new RestPreconditionFailedException("WRR051");
			}

			if (newEmployee.getDateActive().compareTo(dateInactive) > 0) {
				throw new RestPreconditionFailedException("ABS004");
			}
			newEmployee.setDateInactive(dateInactive);
		} else {
			newEmployee.setDateInactive(ABSDateUtils.getABSMaxDate());
		}

		// A missing workspot is stored as 0.
		if (request.getWorkspot() == null) {
			newEmployee.setWorkspot(0);
		} else {
			newEmployee.setWorkspot(request.getWorkspot());
		}

		// The function is resolved before the create, so anything validateEmployeeFunction throws
		// stops the add with nothing written.
		obvatia.bl.plant.EmployeeFunction empF = restServicesCommonMethods
				.validateEmployeeFunction(request.getFunctionCode());
		newEmployee.setEmployeeFunction(empF);

		// Set only when supplied; otherwise the value the new Employee already holds remains.
		if (request.getReliefDriver() != null) {
			newEmployee.setReliefDriver(request.getReliefDriver());
		}

		this.pdEmployee.create(newEmployee);

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Upper limits are 6 characters for plant code, 40 for name and 10 for search name. Null
	 * values skip the length check, so a modify request may leave any of them out.
	 */
	private void validateFieldsLength(EmployeeDTO request, boolean isUpdate) throws RestBadRequestException {
		//validate mandatory fields
		if (!isUpdate)
			validateMandatoryFields(request);

		//plantCode
		if (request.getPlantCode() != null && request.getPlantCode().length() > 6) {
			throw new RestBadRequestException("SYS023");
		}

		//name
		if (request.getName() != null && request.getName().length() > 40) {
			throw new RestBadRequestException("EMP006");
		}

		//searchName
		if (request.getSearchName() != null && request.getSearchName().length() > 10) {
			throw new RestBadRequestException("EMP007");
		}
	}

	/**
	 * The fields are checked in this order, so the first missing one decides the error code.
	 * Function code and name must be non-empty, not just non-null.
	 */
	private void validateMandatoryFields(EmployeeDTO employeeRequest) throws RestBadRequestException {
		//plantCode
		if (employeeRequest.getPlantCode() == null) {
			throw new RestBadRequestException("PAS001");
		}

		//employeeNumber
		if (employeeRequest.getEmployeeNumber() == null) {
			throw new RestBadRequestException("EMP008");
		}

		//functionCode
		if (ABSStringUtils.isEmpty(employeeRequest.getFunctionCode())) {
			throw new RestBadRequestException("EMP009");
		}

		//name
		if (ABSStringUtils.isEmpty(employeeRequest.getName())) {
			throw new RestBadRequestException("EMP010");
		}

	}

	//modify
	public GatewayResponseDTO modifyEmployee(EmployeeDTO request) throws RestWebServicesException, ServerArchipelException {
		// With isUpdate true only lengths are checked, but plant code and employee number are
		// still needed to find the stored employee below.
		validateFieldsLength(request, true);

		obvatia.bl.plant.Plant plant = restServicesCommonMethods.validatePlant(request.getPlantCode(), true);
		// Loads the stored employee; plant and number are then set to the same values that were
		// used as lookup keys.
		Employee employee = restServicesCommonMethods.validateEmployee(request.getEmployeeNumber(), plant.getID(), true);
		employee.setPlant(plant);
		employee.setEmployeeNumber(request.getEmployeeNumber());

		// Each field below is overwritten only when the request supplies it (non-empty text,
		// non-null or positive values), so omitted fields keep their stored values.
		if (!ABSStringUtils.isEmpty(request.getName())) {
			employee.setName(request.getName());
		}
		if (!ABSStringUtils.isEmpty(request.getSearchName())) {
			employee.setSearchName(request.getSearchName().toUpperCase());
		}

		// The active date is applied before the inactive date is checked, so when both are sent
		// the check below compares against the new active date.
		if (request.getDateActive() != null && request.getDateActive() > 0) {
			java.sql.Date dateActive = null;
			try {
				dateActive = java.sql.Date
						.valueOf(ABSDateUtils.fromLongToLocalDate(request.getDateActive().longValue()));
				employee.setDateActive(dateActive);
			} catch (DateTimeParseException e) {
				throw new RestPreconditionFailedException("WRR020");
			}

		}
		if (request.getDateInactive() != null && request.getDateInactive() > 0) {
			java.sql.Date dateInactive = null;
			try {
				dateInactive = java.sql.Date
						.valueOf(ABSDateUtils.fromLongToLocalDate(request.getDateInactive().longValue()));
			} catch (DateTimeParseException e) {
				throw new RestPreconditionFailedException("WRR051");
			}

			if (employee.getDateActive().compareTo(dateInactive) > 0) {
				throw new RestPreconditionFailedException("ABS004");
			}
			employee.setDateInactive(dateInactive);
		}

		if (request.getWorkspot() != null) {
			employee.setWorkspot(request.getWorkspot());
		}

		// The function is resolved and replaced only when a code is given, so modify never clears
		// it.
		if (!ABSStringUtils.isEmpty(request.getFunctionCode())) {
			obvatia.bl.plant.EmployeeFunction empF = restServicesCommonMethods
					.validateEmployeeFunction(request.getFunctionCode());
			employee.setEmployeeFunction(empF);
		}

		if (request.getReliefDriver() != null) {
			employee.setReliefDriver(request.getReliefDriver());
		}

		// store saves changes to the existing record, whereas addEmployee uses create.
		this.pdEmployee.store(employee);

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;

	}

	//delete (set inactive)
	public GatewayResponseDTO deleteEmployee(EmployeeMinInfoDTO request) throws ServerArchipelException, RestWebServicesException {

		// Both keys are checked here because deleteEmployee does not call validateFieldsLength.
		if (request.getPlantCode() == null) {
			throw new RestBadRequestException("PAS001");
		}

		if (request.getEmployeeNumber() == null) {
			throw new RestBadRequestException("EMP008");
		}
		obvatia.bl.plant.Plant plant = restServicesCommonMethods.validatePlant(request.getPlantCode(), true);

		obvatia.bl.plant.Employee employee = restServicesCommonMethods.validateEmployee(request.getEmployeeNumber(), plant.getID(),
				true);

		// The record is not removed: updateEmployeeToInactive receives the internal ID resolved
		// above.
		this.pdEmployee.updateEmployeeToInactive(employee.getID());

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	//get employee function/s
	public PaginableList<EmployeeFunctionDTO> getEmployeeFunctions(PaginationRequestParamDTO paginationRequestParam) {
		// Passes null as the function code, whereas getEmployeeFunction passes a specific one.
		return pdEmployeeRest.getEmployeeFunctions(paginationRequestParam, null);
	}

	public EmployeeFunctionDTO getEmployeeFunction(String functionCode) {
		// Builds a page request from fixed values (0, a timestamp parsed from the local date-time
		// 1970-01-01T01:00 and 1), narrowed to functionCode. Returns the first element, or null
		// when the page or its list is null or empty.
		PaginableList<EmployeeFunctionDTO> employeeFunctions = pdEmployeeRest.getEmployeeFunctions(
				new PaginationRequestParamDTO(0L, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")), 1),
				functionCode);
		if (employeeFunctions != null && employeeFunctions.getResourceList() != null
				&& !employeeFunctions.getResourceList().isEmpty())
			return employeeFunctions.getResourceList().get(0);
		return null;
	}
}
