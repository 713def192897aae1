package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplate;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.Placement;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.EmployeeFunction;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Modification;
import obvatia.bl.product.ModificationGroup;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.InactivateCustomerRequestDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.regex.Pattern;

import org.springframework.stereotype.Service;

/**
 * The checks and look-ups the gateway services share: an object given in a request by its code or
 * number is found, checked and loaded, or the request is refused.
 * Codes: ABS002 (412) the object does not exist, ABS004 (412) not a valid date or time, ABS005
 * (412) a value that is not allowed, ABS007 (412) a mandatory value is missing; the variable names
 * the object and the value.
 * A look-up that may find nothing (the add of a new object) answers an object with ID -1.
 */
@Service
public class RestServicesCommonMethods extends GenericService {

	/**
	 * These codes are the first argument of every refusal this class throws.
	 */
	private static final String NOT_FOUND = "ABS002";
	private static final String INVALID_DATE = "ABS004";
	private static final String NOT_ALLOWED = "ABS005";
	private static final String MANDATORY = "ABS007";

	/**
	 * The local part takes word characters and the listed specials. The domain needs at least one
	 * dot and no brackets. \w is ASCII-only here, so letters outside ASCII are refused.
	 */
	private static final Pattern EMAIL = Pattern.compile("^[\\w.!#$%&'*+/=?^`{|}~-]+@[\\w-]+(\\.[\\w-]+)+$");
	/**
	 * An optional leading + and then at least three digits, spaces, parentheses, slashes, dots or
	 * hyphens. For example, "+31 (0)20-1234" passes and "12" does not.
	 */
	private static final Pattern PHONE = Pattern.compile("^\\+?[0-9 ()/.-]{3,}$");

	// ---------------------------------------------------------------- plain values

	/**
	 * The text cut to maxLength characters; null stays null.
	 */
	public String truncateIfTooLong(String text, int maxLength) {
		// maxLength must not be negative: a negative value makes substring throw once the text is
		// not null. Characters are counted in UTF-16 units, so a cut can split a surrogate pair.
		if (text == null || text.length() <= maxLength) {
			return text;
		}
		return text.substring(0, maxLength);
	}

	/**
	 * A date given as yyyyMMdd; null (or 0) gives null, an impossible date ABS004.
	 */
	public Date validateDate(Long date) throws RestBadRequestException {
		try {
			LocalDate localDate = ABSDateUtils.fromLongToLocalDate(date);
			return localDate == null ? null : Date.valueOf(localDate);
		} catch (DateTimeException e) {
			throw new RestBadRequestException(INVALID_DATE);
		}
	}

	/**
	 * A time given as HHmmss (e.g. 73000 for 07:30:00); ABS004 when it is no time of day.
	 */
	public Time validateTime(Number hhmmss) throws RestPreconditionFailedException {
		if (hhmmss == null) {
			return null;
		}
		long value = hhmmss.longValue();
		try {
			// HHmmss is split by division. For example, 73000 gives 7, 30, 0 (07:30:00) and 235959
			// gives 23:59:59. 240000 (hour 24) or a negative value such as -1 (second -1) makes
			// LocalTime throw, and that becomes ABS004.
			return Time.valueOf(LocalTime.of((int) (value / 10000), (int) (value / 100 % 100), (int) (value % 100)));
		} catch (DateTimeException e) {
			throw new RestPreconditionFailedException(INVALID_DATE, String.valueOf(value));
		}
	}

	/**
	 * The e-mail address when it has the form of one (null and "" pass); ABS005 otherwise.
	 */
	public String validateEmailAddress(String email) throws RestPreconditionFailedException {
		if (email == null || email.isEmpty() || EMAIL.matcher(email).matches()) {
			return email;
		}
		throw new RestPreconditionFailedException(NOT_ALLOWED, "<E-mail> " + email);
	}

	/**
	 * The phone number when it consists of digits, spaces and the usual separators (an optional
	 * leading +); null and "" pass; ABS005 otherwise. The country is not used for the form.
	 */
	public String validatePhoneNumber(String phoneNumber, long countryID) throws RestPreconditionFailedException {
		if (phoneNumber == null || phoneNumber.isEmpty() || PHONE.matcher(phoneNumber).matches()) {
			return phoneNumber;
		}
		throw new RestPreconditionFailedException(NOT_ALLOWED, "<Phone> " + phoneNumber);
	}

	/**
	 * The inactive date of the request; today when it gives none.
	 */
	public Date retrieveDateInactiveFromRequest(InactivateCustomerRequestDTO request) throws RestBadRequestException {
		Date dateInactive = validateDate(request.getDateInactive());
		// Today is taken from the server's default time zone, with no time part.
		return dateInactive != null ? dateInactive : Date.valueOf(LocalDate.now());
	}

	/**
	 * The flag start date of the request (null when it gives none); it may not lie after the
	 * inactive date (ABS004).
	 */
	public Date retrieveFlagStartDateFromRequest(InactivateCustomerRequestDTO request, Date dateInactive)
			throws RestBadRequestException, RestPreconditionFailedException {
		Date flagStartDate = validateDate(request.getFlagStartDate());
		// "after" is strict, so a flag start date on the inactive date itself passes.
		if (flagStartDate != null && dateInactive != null && flagStartDate.after(dateInactive)) {
			throw new RestPreconditionFailedException(INVALID_DATE, String.valueOf(request.getFlagStartDate()));
		}
		return flagStartDate;
	}

	// ---------------------------------------------------------------- plant, users, languages

	/**
	 * The ID of the plant with the code.
	 */
	public long validatePlant(String plantCode) throws RestPreconditionFailedException, ServerArchipelException {
		// Unknown codes throw ABS002 here, so the ID returned is always a found one.
		return validatePlant(plantCode, false).getID();
	}

	/**
	 * The plant with the code, loaded; with allowNotFound an unknown code gives a plant with ID -1.
	 */
	public Plant validatePlant(String plantCode, boolean allowNotFound) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(plantCode, "Plant code");
		return find(Plant.class, "PLANT", "PLANT_ID", "Plant", plantCode, allowNotFound, "CODE", plantCode);
	}

	/**
	 * The business unit with the code, loaded; with mandatory false a missing code gives null.
	 */
	public BusinessUnit retrieveBusinessUnitFromRequest(String businessUnitCode, boolean mandatory) throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(businessUnitCode)) {
			// mandatory(null, …) always throws ABS007, so the return below is reached only when
			// the value is optional.
			if (mandatory)
				mandatory(null, "Business unit code");
			return null;
		}
		return find(BusinessUnit.class, "BUSINESSUNIT", "BUSINESSUNIT_ID", "Business unit", businessUnitCode, false, "CODE", businessUnitCode);
	}

	/**
	 * As above; with forCustomer the business unit must process or invoice an activity of the
	 * customer (ABS005).
	 */
	public BusinessUnit retrieveBusinessUnitFromRequest(String businessUnitCode, long customerID, boolean mandatory, boolean forCustomer)
			throws RestPreconditionFailedException, ServerArchipelException {
		BusinessUnit businessUnit = retrieveBusinessUnitFromRequest(businessUnitCode, mandatory);
		// The customer must have an activity processed or invoiced by this business unit; any one
		// matching row is enough.
		if (businessUnit != null && forCustomer && !exists("select 1 from CUSTOMERACTIVITIES where CUSTOMER_ID = ? "
				+ " and (PROCESSBUSINESSUNIT_ID = ? or INVOICEBUSINESSUNIT_ID = ?)", customerID, businessUnit.getID(), businessUnit.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Business unit> " + businessUnitCode);
		}
		return businessUnit;
	}

	/**
	 * The language with the code.
	 */
	public Language validateLanguage(String languageCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(languageCode, "Language code");
		return find(Language.class, "LANGUAGES", "LANGUAGE_ID", "Language", languageCode, false, "CODE", languageCode);
	}

	/**
	 * The currency with the code.
	 */
	public Currency validateCurrencyCode(String currencyCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(currencyCode, "Currency code");
		return find(Currency.class, "CURRENCY", "CURRENCY_ID", "Currency", currencyCode, false, "CODE", currencyCode);
	}

	/**
	 * The ID of the day with the number (1 Monday ... 7 Sunday).
	 */
	public long validateDay(Number dayNumber) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(dayNumber, "Day number");
		return findID("DAY", "DAY_ID", "Day", dayNumber, false, "DAYNUMBER", dayNumber.intValue());
	}

	/**
	 * The system user with the user name, loaded; an unknown name gives a user with ID -1.
	 */
	public SysUserProfile validateSystemUser(String userName) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(userName, "User name");
		// An unknown user name always gives ID -1, never ABS002, so a caller can tell an add from
		// a change.
		return find(SysUserProfile.class, "SYSTEMUSER", "SYSTEMUSER_ID", "System user", userName, true, "USERNAME", userName);
	}

	/**
	 * The user group with the name, loaded; with allowNotFound an unknown name gives a group with ID
	 * -1.
	 */
	public UserGroup validateUserGroup(String groupName, boolean allowNotFound) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(groupName, "User group name");
		return find(UserGroup.class, "USERGROUP", "USERGROUP_ID", "User group", groupName, allowNotFound, "GROUPNAME", groupName);
	}

	/**
	 * The ID of the user group with the name; -1 when there is none.
	 */
	public long getUserGroupID(String groupName) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(groupName, "User group name");
		return findID("USERGROUP", "USERGROUP_ID", "User group", groupName, true, "GROUPNAME", groupName);
	}

	/**
	 * The employee with the number in the plant, loaded; with mandatory false an unknown number
	 * gives an employee with ID -1.
	 */
	public Employee validateEmployee(Number employeeNumber, long plantID, boolean mandatory) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(employeeNumber, "Employee number");
		// The number itself is required either way; mandatory only decides whether an unknown
		// number throws ABS002 or gives -1.
		return find(Employee.class, "EMPLOYEE", "EMPLOYEE_ID", "Employee", employeeNumber, !mandatory, "EMPLOYEENUMBER",
				employeeNumber.longValue(), "PLANT_ID", plantID);
	}

	/**
	 * The ID of the employee with the number in the plant; -1 when there is none.
	 */
	public long getEmployeeID(Number employeeNumber, long plantID) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(employeeNumber, "Employee number");
		return findID("EMPLOYEE", "EMPLOYEE_ID", "Employee", employeeNumber, true, "EMPLOYEENUMBER", employeeNumber.longValue(), "PLANT_ID", plantID);
	}

	/**
	 * An employee can belong to one system user only: ABS005 when another user has it.
	 */
	public void validateEmployeeForSystemUser(long employeeID) throws RestPreconditionFailedException, ServerArchipelException {
		// Any SYSTEMUSER row holding the employee counts, the row of the user being changed
		// included.
		if (exists("select 1 from SYSTEMUSER where EMPLOYEE_ID = ?", employeeID)) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Employee> " + employeeID);
		}
	}

	/**
	 * The employee function with the code, loaded.
	 */
	public EmployeeFunction validateEmployeeFunction(String functionCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(functionCode, "Function code");
		return find(EmployeeFunction.class, "EMPLOYEEFUNCTION", "EMPLOYEEFUNCTION_ID", "Employee function", functionCode, false, "CODE", functionCode);
	}

	// ---------------------------------------------------------------- districts and routes

	/**
	 * The district with the code, loaded; an unknown code gives a district with ID -1. With
	 * mustBeActive an inactive district is refused (ABS005).
	 */
	public District validateDistrict(String districtCode, boolean mustBeActive) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(districtCode, "District code");
		District district = find(District.class, "DISTRICT", "DISTRICT_ID", "District", districtCode, true, "CODE", districtCode);
		// An unknown district (ID -1) skips the active check and is returned as -1. A null ACTIVE
		// counts as active.
		if (mustBeActive && district.getID() > 0 && !exists("select 1 from DISTRICT where DISTRICT_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", district.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<District> " + districtCode);
		}
		return district;
	}

	/**
	 * The district's link to the plant, loaded; ID -1 when the district is not in the plant.
	 */
	public DistrictPlant validateDistrictPlant(long districtID, long plantID) throws RestPreconditionFailedException, ServerArchipelException {
		// A district not linked to the plant gives an unloaded DistrictPlant with ID -1, never
		// ABS002.
		long id = findID("DISTRICTPLANT", "DISTRICTPLANT_ID", "District plant", districtID, true, "DISTRICT_ID", districtID, "PLANT_ID", plantID);
		return load(DistrictPlant.class, id);
	}

	/**
	 * The route with the number that the plant drives on the day, loaded.
	 */
	public Route validateRoute(Number routeNumber, long plantID, long dayID) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(routeNumber, "Route number");
		return find(Route.class, "ROUTE", "ROUTE_ID", "Route", routeNumber, false, "ROUTENUMBER", routeNumber.intValue(), "PLANT_ID", plantID,
				"DRIVINGDAY_ID", dayID);
	}

	/**
	 * The route with the number that the plant drives on the day of the week (1 Monday ... 7
	 * Sunday); with mandatory false a missing number gives null.
	 */
	public Route retrieveRouteFromRequest(Number routeNumber, boolean mandatory, long plantID, int dayOfWeek) throws RestPreconditionFailedException, ServerArchipelException {
		if (routeNumber == null) {
			if (mandatory)
				mandatory(null, "Route number");
			return null;
		}
		// The day of the week is first turned into a DAY_ID. An unknown day number fails with
		// ABS002 for "Day" before the route is looked for.
		return validateRoute(routeNumber, plantID, validateDay(dayOfWeek));
	}

	/**
	 * The active stop with the number on the route (for the customer when customerID is above 0),
	 * loaded.
	 */
	public RouteStop validateStop(Number stopNumber, long routeID, long customerID) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(stopNumber, "Stop number");
		// Open ends (a null DATEACTIVE or DATEINACTIVE) are replaced by today, and "between" is
		// inclusive. So a stop is active on its first and last day. The three "now" values must
		// stay last, in the order of the placeholders.
		String today = "and ? between nvl(DATEACTIVE, ?) and nvl(DATEINACTIVE, ?)";
		Date now = Date.valueOf(LocalDate.now());
		// The parameters follow the placeholders: stop number, route, the customer only in the
		// first form, then today three times. When several active stops match, the first row
		// returned is used.
		long id = customerID > 0
				? firstID("select ROUTESTOP_ID from ROUTESTOP where STOPNUMBER = ? and ROUTE_ID = ? and CUSTOMER_ID = ? " + today,
						stopNumber.intValue(), routeID, customerID, now, now, now)
				: firstID("select ROUTESTOP_ID from ROUTESTOP where STOPNUMBER = ? and ROUTE_ID = ? " + today, stopNumber.intValue(), routeID, now, now, now);
		if (id <= 0) {
			throw new RestPreconditionFailedException(NOT_FOUND, "<Route stop> " + stopNumber);
		}
		return load(RouteStop.class, id);
	}

	// ---------------------------------------------------------------- customers

	/**
	 * The customer with the number, loaded.
	 */
	public Customer retrieveCustomerFromRequest(Number customerNumber) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(customerNumber, "Customer number");
		return find(Customer.class, "CUSTOMER", "CUSTOMER_ID", "Customer", customerNumber, false, "CUSTOMERNUMBER", customerNumber.longValue());
	}

	/**
	 * The ID of the customer with the number; with mandatory false a missing number gives -1.
	 */
	public long validateCustomer(Number customerNumber, boolean mandatory) throws RestPreconditionFailedException, ServerArchipelException {
		return validateCustomer(customerNumber, mandatory, false, null, false);
	}

	/**
	 * As above; with mustBeActive the customer must be active today, and with checkSurveyType the
	 * survey type with the code must exist.
	 */
	public long validateCustomer(Number customerNumber, boolean mandatory, boolean mustBeActive, String surveyTypeCode, boolean checkSurveyType)
			throws RestPreconditionFailedException, ServerArchipelException {
		// A customer number of 0 or below is treated like a missing one.
		if (customerNumber == null || customerNumber.longValue() <= 0) {
			if (mandatory)
				mandatory(null, "Customer number");
			return -1;
		}
		long customerID = findID("CUSTOMER", "CUSTOMER_ID", "Customer", customerNumber, false, "CUSTOMERNUMBER", customerNumber.longValue());
		// A null ACTIVE counts as active, as in every "nvl(ACTIVE, 'Y')" check in this class.
		if (mustBeActive && !exists("select 1 from CUSTOMER where CUSTOMER_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", customerID)) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Customer> " + customerNumber);
		}
		if (checkSurveyType) {
			mandatory(surveyTypeCode, "Survey type code");
			// The ID is thrown away: the call only checks that the survey type exists, and fails
			// with ABS002 when it does not.
			findID("SURVEYTYPE", "SURVEYTYPE_ID", "Survey type", surveyTypeCode, false, "CODE", surveyTypeCode);
		}
		return customerID;
	}

	/**
	 * The contact person with the number of the customer, loaded.
	 */
	public ContactPerson retrieveContactPerson(Number contactPersonNumber, long customerID) throws RestPreconditionFailedException, ServerArchipelException {
		if (contactPersonNumber == null) {
			return null;
		}
		return find(ContactPerson.class, "CONTACTPERSON", "CONTACTPERSON_ID", "Contact person", contactPersonNumber, false, "CONTACTPERSONNUMBER",
				contactPersonNumber.intValue(), "CUSTOMER_ID", customerID);
	}

	/**
	 * The cost center with the code of the customer, loaded; ID -1 when there is none.
	 */
	public CostCenter retrieveCostCenter(String costCenterCode, long customerID) throws RestPreconditionFailedException, ServerArchipelException {
		return retrieveCostCenter(costCenterCode, customerID, true);
	}

	/**
	 * As above; with mandatory false a missing code gives null.
	 */
	public CostCenter retrieveCostCenter(String costCenterCode, long customerID, boolean mandatory) throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(costCenterCode)) {
			if (mandatory)
				mandatory(null, "Cost center code");
			return null;
		}
		return find(CostCenter.class, "COSTCENTER", "COSTCENTER_ID", "Cost center", costCenterCode, true, "CODE", costCenterCode, "CUSTOMER_ID",
				customerID);
	}

	/**
	 * The department with the number of the customer, loaded.
	 */
	public Department retrieveDepartmentFromRequest(Number departmentNumber, long customerID) throws RestPreconditionFailedException, ServerArchipelException {
		return retrieveDepartmentFromRequest(departmentNumber, customerID, false);
	}

	/**
	 * As above; with allowNotFound an unknown number gives a department with ID -1.
	 */
	public Department retrieveDepartmentFromRequest(Number departmentNumber, long customerID, boolean allowNotFound) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(departmentNumber, "Department number");
		Department department = find(Department.class, "DEPARTMENT", "DEPARTMENT_ID", "Department", departmentNumber, allowNotFound,
				"DEPARTMENTNUMBER", departmentNumber.longValue(), "CUSTOMER_ID", customerID);
		// with its delivery days, which an update merges with the requested ones
		if (department.getID() > 0)
			PersistenceDelegate.getPersistenceDelegateByPO(Department.class).load(department);
		return department;
	}

	/**
	 * The distribution point with the number of the department, loaded.
	 */
	public DistributionPoint retrieveDistributionPointFromRequest(Number distributionPointNumber, long departmentID) throws RestPreconditionFailedException, ServerArchipelException {
		return retrieveDistributionPointFromRequest(distributionPointNumber, departmentID, false);
	}

	/**
	 * As above; with allowNotFound an unknown number gives a distribution point with ID -1.
	 */
	public DistributionPoint retrieveDistributionPointFromRequest(Number distributionPointNumber, long departmentID, boolean allowNotFound)
			throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(distributionPointNumber, "Distribution point number");
		return find(DistributionPoint.class, "DISTRIBUTIONPOINT", "DISTRIBUTIONPOINT_ID", "Distribution point", distributionPointNumber, allowNotFound,
				"DISTRIBUTIONPOINTNUMBER", distributionPointNumber.longValue(), "DEPARTMENT_ID", departmentID);
	}

	/**
	 * The delivery point with the code of the customer, loaded; a missing code gives null.
	 */
	public DeliveryPoint retrieveDeliveryPointFromRequest(String deliveryPointCode, long customerID) throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(deliveryPointCode)) {
			return null;
		}
		return find(DeliveryPoint.class, "DELIVERYPOINT", "DELIVERYPOINT_ID", "Delivery point", deliveryPointCode, false, "CODE", deliveryPointCode,
				"CUSTOMER_ID", customerID);
	}

	/**
	 * The delivery point with the code of the customer, loaded. With mandatory a missing code is
	 * refused; with mustBeActive an inactive one (ABS005); with a route stop given, the delivery
	 * point must be served by a stop of that stop's route.
	 */
	public DeliveryPoint validateDeliveryPoint(String deliveryPointCode, long customerID, boolean mandatory, boolean mustBeActive, long routeStopID)
			throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(deliveryPointCode)) {
			if (mandatory)
				mandatory(null, "Delivery point code");
			return null;
		}
		DeliveryPoint deliveryPoint = retrieveDeliveryPointFromRequest(deliveryPointCode, customerID);
		// deliveryPoint is not null here: with a non-empty code, retrieveDeliveryPointFromRequest
		// either finds the point or throws ABS002.
		if (mustBeActive && !exists("select 1 from DELIVERYPOINT where DELIVERYPOINT_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", deliveryPoint.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Delivery point> " + deliveryPointCode);
		}
		// The given stop's route must hold a stop of this customer that serves this delivery
		// point, or that has no delivery point at all. A stop without a delivery point therefore
		// admits every delivery point of the customer.
		if (routeStopID > 0 && !exists("select 1 from ROUTESTOP RS, ROUTESTOP RS2 where RS.ROUTESTOP_ID = ? and RS2.ROUTE_ID = RS.ROUTE_ID "
				+ " and RS2.CUSTOMER_ID = ? and (RS2.DELIVERYPOINT_ID = ? or RS2.DELIVERYPOINT_ID is null)", routeStopID, customerID, deliveryPoint.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Delivery point> " + deliveryPointCode);
		}
		return deliveryPoint;
	}

	/**
	 * The delivery scheme with the code (one of the customer's own, else a general one), loaded.
	 */
	public DeliveryScheme retrieveDeliveryScheme(String deliverySchemeCode, long customerID) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(deliverySchemeCode, "Delivery scheme code");
		// The order by puts the customer's own scheme before a general one (CUSTOMER_ID null), and
		// firstID keeps only that first row. For example, with a general "STD" and the customer's
		// own "STD", the customer's is used. The nvl and "nulls last" forms tie these queries to a
		// database that accepts them.
		long id = firstID("select DELIVERYSCHEME_ID from DELIVERYSCHEME where CODE = ? and (CUSTOMER_ID = ? or CUSTOMER_ID is null) "
				+ " order by CUSTOMER_ID nulls last", deliverySchemeCode, customerID);
		if (id <= 0) {
			throw new RestPreconditionFailedException(NOT_FOUND, "<Delivery scheme> " + deliverySchemeCode);
		}
		return load(DeliveryScheme.class, id);
	}

	/**
	 * The emblem template with the code (one of the customer's own, else a general one), loaded.
	 */
	public EmblemTemplate retrieveEmplemTemplate(String emblemTemplateCode, long customerID) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(emblemTemplateCode, "Emblem template code");
		// Same rule as for delivery schemes: the customer's own template first, the general one
		// only when the customer has none with the code.
		long id = firstID("select EMBLEMTEMPLATE_ID from EMBLEMTEMPLATE where CODE = ? and (CUSTOMER_ID = ? or CUSTOMER_ID is null) "
				+ " order by CUSTOMER_ID nulls last", emblemTemplateCode, customerID);
		if (id <= 0) {
			throw new RestPreconditionFailedException(NOT_FOUND, "<Emblem template> " + emblemTemplateCode);
		}
		return load(EmblemTemplate.class, id);
	}

	/**
	 * The invoice with the number, loaded.
	 */
	public InvoiceHeader retrieveInvoiceHeaderFromRequest(Number invoiceNumber) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(invoiceNumber, "Invoice number");
		return find(InvoiceHeader.class, "INVOICEHEADER", "INVOICEHEADER_ID", "Invoice", invoiceNumber, false, "INVOICENUMBER", invoiceNumber.longValue());
	}

	/**
	 * The competitor with the code; a missing code gives null.
	 */
	public Competitor retrieveCompetitorCodeFromRequest(String competitorCode) throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(competitorCode)) {
			return null;
		}
		return find(Competitor.class, "COMPETITOR", "COMPETITOR_ID", "Competitor", competitorCode, false, "CODE", competitorCode);
	}

	/**
	 * The gain reason with the code (a GAINLOSTREASON that is no LOSTREASON); a missing code gives null unless
	 * mandatory.
	 */
	public GainLostReason retrieveGainReasonCodeFromRequest(String gainReasonCode, boolean mandatory) throws RestPreconditionFailedException, ServerArchipelException {
		return retrieveGainLostReason(gainReasonCode, mandatory, 1, "Gain reason");
	}

	/**
	 * The lost reason with the code (a GAINLOSTREASON with LOSTREASON Y); a missing code gives null unless
	 * mandatory.
	 */
	public GainLostReason retrieveLostReasonCodeFromRequest(String lostReasonCode, boolean mandatory) throws RestPreconditionFailedException, ServerArchipelException {
		return retrieveGainLostReason(lostReasonCode, mandatory, 2, "Lost reason");
	}

	private GainLostReason retrieveGainLostReason(String code, boolean mandatory, int type, String what) throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(code)) {
			if (mandatory)
				mandatory(null, what + " code");
			return null;
		}
		// Type 2 looks for LOSTREASON 'Y' and every other type for 'N'. A row whose LOSTREASON is
		// null matches neither, so it is found as neither a gain reason nor a lost reason.
		return find(GainLostReason.class, "GAINLOSTREASON", "GAINLOSTREASON_ID", what, code, false, "CODE", code, "LOSTREASON",
				type == 2 ? "Y" : "N");
	}

	// ---------------------------------------------------------------- products

	/**
	 * The product with the code, loaded; with mandatory false a missing code gives null. With a
	 * customer (ID above 0) a customer-specific product must be the customer's.
	 */
	public Product retrieveProductFromRequest(String productCode, boolean mandatory, long customerID) throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(productCode)) {
			if (mandatory)
				mandatory(null, "Product code");
			return null;
		}
		Product product = find(Product.class, "PRODUCT", "PRODUCT_ID", "Product", productCode, false, "CODE", productCode);
		// A product with no CUSTOMER_ID is general and allowed for every customer. A product with
		// a customer is refused for any other customer. A customerID of 0 or below skips the
		// check.
		if (customerID > 0 && exists("select 1 from PRODUCT where PRODUCT_ID = ? and CUSTOMER_ID is not null and CUSTOMER_ID <> ?",
				product.getID(), customerID)) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Product> " + productCode);
		}
		return product;
	}

	/**
	 * The product with the code, loaded; with mandatory false a missing code gives null, with
	 * mustBeActive an inactive product is refused (ABS005).
	 */
	public Product validateProduct(String productCode, boolean mandatory, boolean mustBeActive) throws RestPreconditionFailedException, ServerArchipelException {
		// -1 as the customer skips the customer-specific product check.
		Product product = retrieveProductFromRequest(productCode, mandatory, -1);
		if (product != null && mustBeActive && !exists("select 1 from PRODUCT where PRODUCT_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", product.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Product> " + productCode);
		}
		return product;
	}

	/**
	 * The size with the code, loaded; with mandatory false a missing code gives null. With
	 * ofProduct the product (when its ID is above 0) must have the size (PRODUCTSIZE).
	 */
	public SizeDefinition retrieveSizeDefinitionFromRequest(String sizeCode, boolean mandatory, boolean ofProduct, long productID)
			throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(sizeCode)) {
			if (mandatory)
				mandatory(null, "Size code");
			return null;
		}
		SizeDefinition size = find(SizeDefinition.class, "SIZEDEFINITION", "SIZEDEFINITION_ID", "Size", sizeCode, false, "CODE", sizeCode);
		if (ofProduct && productID > 0
				&& !exists("select 1 from PRODUCTSIZE where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?", productID, size.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Size> " + sizeCode);
		}
		return size;
	}

	/**
	 * The size with the code for the product (see above, always checked against the product); a
	 * missing code is refused only when sizeEmptyAndMandatory.
	 */
	public SizeDefinition validateSizeDefinition(String sizeCode, long productID, boolean mustBeOfProduct, boolean sizeEmptyAndMandatory)
			throws RestPreconditionFailedException, ServerArchipelException {
		return retrieveSizeDefinitionFromRequest(sizeCode, sizeEmptyAndMandatory, true, productID);
	}

	/**
	 * The finishing method with the code, loaded; with mandatory false a missing code gives null,
	 * with mustBeActive an inactive one is refused (ABS005).
	 */
	public FinishingMethod retrieveFinishingMethodFromRequest(String finishingMethodCode, boolean mandatory, boolean mustBeActive)
			throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(finishingMethodCode)) {
			if (mandatory)
				mandatory(null, "Finishing method code");
			return null;
		}
		FinishingMethod finishingMethod = find(FinishingMethod.class, "FINISHINGMETHOD", "FINISHINGMETHOD_ID", "Finishing method", finishingMethodCode,
				false, "CODE", finishingMethodCode);
		if (mustBeActive && !exists("select 1 from FINISHINGMETHOD where FINISHINGMETHOD_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", finishingMethod.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Finishing method> " + finishingMethodCode);
		}
		return finishingMethod;
	}

	/**
	 * The finishing method with the code for the product: it must be active and, when the product's
	 * finishing methods are set (PRODUCTFINISHINGMETHOD), one of them; a missing code gives null
	 * unless mandatory.
	 */
	public FinishingMethod validateFinishingMethod(String finishingMethodCode, long productID, boolean mandatory) throws RestPreconditionFailedException, ServerArchipelException {
		FinishingMethod finishingMethod = retrieveFinishingMethodFromRequest(finishingMethodCode, mandatory, true);
		// A product with no PRODUCTFINISHINGMETHOD rows accepts any active finishing method. Only
		// a product with such rows limits the choice to them. A productID of 0 or below skips the
		// check.
		if (finishingMethod != null && productID > 0 && exists("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ?", productID)
				&& !exists("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?", productID, finishingMethod.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Finishing method> " + finishingMethodCode);
		}
		return finishingMethod;
	}

	/**
	 * The finishing code with the code; a missing code gives null unless mandatory, with
	 * mustBeActive an inactive one is refused (ABS005).
	 */
	public FinishingCode retrieveFinishingCode(String finishingCode, boolean mandatory, boolean mustBeActive) throws RestPreconditionFailedException, ServerArchipelException {
		if (isEmpty(finishingCode)) {
			if (mandatory)
				mandatory(null, "Finishing code");
			return null;
		}
		// Only here is the code trimmed before the look-up. Elsewhere, surrounding spaces are
		// compared as part of the code, even though isEmpty ignores them. The error names the code
		// as given.
		FinishingCode result = find(FinishingCode.class, "FINISHINGCODE", "FINISHINGCODE_ID", "Finishing code", finishingCode, false, "CODE",
				finishingCode.trim());
		if (mustBeActive && !exists("select 1 from FINISHINGCODE where FINISHINGCODE_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", result.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Finishing code> " + finishingCode);
		}
		return result;
	}

	/**
	 * The quality grade with the code; with mustBeActive an inactive one is refused (ABS005).
	 */
	public QualityGrade retrieveQualityGradeFromRequest(String qualityGradeCode, boolean mustBeActive) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(qualityGradeCode, "Quality grade code");
		QualityGrade grade = find(QualityGrade.class, "QUALITYGRADE", "QUALITYGRADE_ID", "Quality grade", qualityGradeCode, false, "CODE",
				qualityGradeCode);
		if (mustBeActive && !exists("select 1 from QUALITYGRADE where QUALITYGRADE_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", grade.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Quality grade> " + qualityGradeCode);
		}
		return grade;
	}

	/**
	 * The reason code with the code of the reason type.
	 */
	public ReasonCode retrieveReasonCodeFromRequest(String reasonCode, int reasonType) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(reasonCode, "Reason code");
		return find(ReasonCode.class, "REASONCODE", "REASONCODE_ID", "Reason code", reasonCode, false, "CODE", reasonCode, "REASONTYPE", reasonType);
	}

	/**
	 * The modification with the code; with mustBeActive an inactive one is refused (ABS005).
	 */
	public Modification retrieveModification(String modificationCode, boolean mustBeActive) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(modificationCode, "Modification code");
		Modification modification = find(Modification.class, "MODIFICATION", "MODIFICATION_ID", "Modification", modificationCode, false, "CODE",
				modificationCode);
		if (mustBeActive && !exists("select 1 from MODIFICATION where MODIFICATION_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", modification.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Modification> " + modificationCode);
		}
		return modification;
	}

	/**
	 * The modification group with the code.
	 */
	public ModificationGroup retrieveModificationGroup(String modificationGroupCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(modificationGroupCode, "Modification group code");
		return find(ModificationGroup.class, "MODIFICATIONGROUP", "MODIFICATIONGROUP_ID", "Modification group", modificationGroupCode, false, "CODE",
				modificationGroupCode);
	}

	/**
	 * The placement with the code.
	 */
	public Placement retrievePlacement(String placementCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(placementCode, "Placement code");
		return find(Placement.class, "PLACEMENT", "PLACEMENT_ID", "Placement", placementCode, false, "CODE", placementCode);
	}

	/**
	 * The washing process with the code.
	 */
	public WashingProcess retrieveWashingProcess(String washingProcessCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(washingProcessCode, "Washing process code");
		return find(WashingProcess.class, "WASHINGPROCESS", "WASHINGPROCESS_ID", "Washing process", washingProcessCode, false, "CODE",
				washingProcessCode);
	}

	/**
	 * The season type with the code.
	 */
	public SeasonType retrieveSeasonType(String seasonTypeCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(seasonTypeCode, "Season type code");
		return find(SeasonType.class, "SEASONTYPE", "SEASONTYPE_ID", "Season type", seasonTypeCode, false, "CODE", seasonTypeCode);
	}

	/**
	 * The residual value scheme with the code.
	 */
	public ResidualValueScheme retrieveResidualValueScheme(String residualValueSchemeCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(residualValueSchemeCode, "Residual value scheme code");
		return find(ResidualValueScheme.class, "RESIDUALVALUESCHEME", "RESIDUALVALUESCHEME_ID", "Residual value scheme", residualValueSchemeCode, false,
				"CODE", residualValueSchemeCode);
	}

	/**
	 * The supplier with the number.
	 */
	public Supplier retrieveSupplier(Number supplierNumber) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(supplierNumber, "Supplier number");
		return find(Supplier.class, "SUPPLIER", "SUPPLIER_ID", "Supplier", supplierNumber, false, "SUPPLIERNUMBER", supplierNumber.longValue());
	}

	/**
	 * The stock room with the code.
	 */
	public StockRoom retrieveStockRoomFromRequest(String stockRoomCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(stockRoomCode, "Stock room code");
		return find(StockRoom.class, "STOCKROOM", "STOCKROOM_ID", "Stock room", stockRoomCode, false, "CODE", stockRoomCode);
	}

	/**
	 * The order priority with the code for the order type; with mustBeActive an inactive one is
	 * refused (ABS005).
	 */
	public OrderPriority retrieveOrderPriorityFromRequest(String priorityCode, OrderPriority.OrderType orderType, boolean mustBeActive)
			throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(priorityCode, "Priority code");
		OrderPriority priority = find(OrderPriority.class, "ORDERPRIORITY", "ORDERPRIORITY_ID", "Priority", priorityCode, false, "CODE", priorityCode,
				"ORDERTYPE", orderType.ordinal());
		if (mustBeActive && !exists("select 1 from ORDERPRIORITY where ORDERPRIORITY_ID = ? and nvl(ACTIVE, 'Y') = 'Y'", priority.getID())) {
			throw new RestPreconditionFailedException(NOT_ALLOWED, "<Priority> " + priorityCode);
		}
		return priority;
	}

	// ---------------------------------------------------------------- price lists

	/**
	 * The general price list with the price type and code, loaded.
	 */
	public GeneralPriceList validateGeneralPriceList(Number priceType, String priceListCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(priceType, "Price type");
		mandatory(priceListCode, "Price list code");
		return find(GeneralPriceList.class, "GENERALPRICELIST", "GENERALPRICELIST_ID", "General price list", priceListCode, false, "PRICETYPE",
				priceType.intValue(), "CODE", priceListCode);
	}

	/**
	 * The ID of the general price list with the price type and code; -1 when there is none.
	 */
	public long getGeneralPriceListID(Number priceType, String priceListCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(priceType, "Price type");
		mandatory(priceListCode, "Price list code");
		return findID("GENERALPRICELIST", "GENERALPRICELIST_ID", "General price list", priceListCode, true, "PRICETYPE", priceType.intValue(), "CODE",
				priceListCode);
	}

	// ---------------------------------------------------------------- flex fields

	/**
	 * The dialog with the code, loaded.
	 */
	public Dialogs validateDialog(String dialogCode) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(dialogCode, "Dialog code");
		long id = findID("DIALOGS", "DIALOG_ID", "Dialog", dialogCode, false, "CODE", dialogCode);
		// The dialog is not loaded: only the ID and the code given in the request are set.
		Dialogs dialog = new Dialogs(id);
		dialog.setCode(dialogCode);
		return dialog;
	}

	/**
	 * The flex field (characteristic) with the code of the dialog, loaded with its predefined values;
	 * null when the dialog has none.
	 */
	public Characteristic validateCharacteristicOfDialog(String characteristicCode, Dialogs dialog) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(characteristicCode, "Flex field code");
		// The dialog must not be null; an unknown code in this dialog gives null, not ABS002.
		long id = findID("CHARACTERISTIC", "CHARACTERISTIC_ID", "Flex field", characteristicCode, true, "CODE", characteristicCode, "DIALOG_ID",
				dialog.getID());
		if (id <= 0) {
			return null;
		}
		Characteristic characteristic = new Characteristic(id);
		PersistenceDelegate.getPersistenceDelegateByPO(Characteristic.class).load(characteristic);
		return characteristic;
	}

	/**
	 * The flex field group (characteristics template) with the code of the dialog, loaded; null when
	 * the dialog has none.
	 */
	public CharacteristicsTemplate validateCharacteristicTemplate(String templateCode, long dialogID) throws RestPreconditionFailedException, ServerArchipelException {
		mandatory(templateCode, "Flex field group code");
		long id = findID("CHARACTERISTICSTEMPLATE", "CHARACTERISTICSTEMPLATE_ID", "Flex field group", templateCode, true, "CODE", templateCode,
				"DIALOG_ID", dialogID);
		// A template that is not found gives null, not an object with ID -1.
		return id > 0 ? load(CharacteristicsTemplate.class, id) : null;
	}

	// ---------------------------------------------------------------- helpers

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static void mandatory(Object value, String what) throws RestPreconditionFailedException {
		// A string of spaces only counts as missing. A number is missing only when it is null, so
		// 0 passes here.
		if (value == null || (value instanceof String && isEmpty((String) value))) {
			throw new RestPreconditionFailedException(MANDATORY, what);
		}
	}

	/**
	 * The ID of the row of table whose columns have the values; -1 when there is none and
	 * allowNotFound, otherwise ABS002 naming the object and the code.
	 */
	private long findID(String table, String idColumn, String what, Object code, boolean allowNotFound, Object... columnsAndValues)
			throws RestPreconditionFailedException, ServerArchipelException {
		// "where 0=0" lets every pair start with " and ", with no special case for the first one.
		// For example, ("PLANT", "PLANT_ID", …, "CODE", "X") gives "select PLANT_ID from PLANT
		// where 0=0 and CODE = ?" with values ["X"].
		StringBuilder sql = new StringBuilder("select ").append(idColumn).append(" from ").append(table).append(" where 0=0");
		// columnsAndValues must alternate column name and value, so its length must be even. With
		// an odd length the loop reads past the end of the array. Column names go into the SQL
		// text unbound, so they must be the constants written in this class and never request
		// input; only the values are bound as parameters.
		Object[] values = new Object[columnsAndValues.length / 2];
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			sql.append(" and ").append(columnsAndValues[i]).append(" = ?");
			values[i / 2] = columnsAndValues[i + 1];
		}
		long id = firstID(sql.toString(), values);
		// Any ID of 0 or below counts as not found, because firstID answers -1 for no row.
		if (id <= 0 && !allowNotFound) {
			throw new RestPreconditionFailedException(NOT_FOUND, "<" + what + "> " + code);
		}
		return id;
	}

	/**
	 * As findID, and the object built from the ID and loaded (an object with ID -1 when not found and
	 * allowNotFound).
	 */
	private <T extends PersistentObject> T find(Class<T> poClass, String table, String idColumn, String what, Object code, boolean allowNotFound,
			Object... columnsAndValues) throws RestPreconditionFailedException, ServerArchipelException {
		return load(poClass, findID(table, idColumn, what, code, allowNotFound, columnsAndValues));
	}

	/**
	 * A new object of the class with the ID, loaded through its delegate when the ID is real.
	 */
	private <T extends PersistentObject> T load(Class<T> poClass, long id) throws ServerArchipelException {
		T po;
		try {
			// Every persistent class used here must have a public constructor taking a long. Any
			// ID of 0 or below becomes -1, and a reflective failure becomes a
			// ServerArchipelException.
			po = poClass.getConstructor(long.class).newInstance(id > 0 ? id : -1);
		} catch (ReflectiveOperationException e) {
			throw new ServerArchipelException(e.getMessage(), "");
		}
		// Only an object with a real ID is loaded. A -1 object, or one whose class has no
		// delegate, carries nothing but its ID.
		if (id > 0) {
			IPersistenceDelegate<T> pd = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
			if (pd != null) {
				pd.loadInfo(po);
			}
		}
		return po;
	}

	/**
	 * Only the first row is read. Where several rows can match, the query's order decides which
	 * one wins, and without an order by that is whatever the database returns first. No row, or a
	 * null in the first column, gives -1.
	 */
	private long firstID(String sqlStatement, Object... values) throws ServerArchipelException {
		// The connection belongs to the current transaction, so only the result set and the
		// statement are closed here.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				long id = rs.getLong(1);
				return rs.wasNull() ? -1 : id;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	/**
	 * True when the query returns at least one row. When the error handler returns, the answer is
	 * false.
	 */
	private boolean exists(String sqlStatement, Object... values) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sqlStatement);
			for (int i = 0; i < values.length; i++) {
				stmt.setObject(i + 1, values[i]);
			}
			rs = stmt.executeQuery();
			return rs.next();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}
}
