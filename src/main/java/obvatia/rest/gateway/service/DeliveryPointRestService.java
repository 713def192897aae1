package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.PDNonBusinessDay;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDTemporaryDeliveryStop;
import obvatia.dal.rest.PDDeliveryPointRest;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.CustomerServiceDayRequestDTO;
import obvatia.rest.gateway.dtos.CustomerServiceDayResponseDTO;
import obvatia.rest.gateway.dtos.ExtServiceDayRequestDTO;
import obvatia.rest.gateway.dtos.ExtServiceDayResponseDTO;
import obvatia.rest.gateway.dtos.MonthDayTypeDTO;
import obvatia.rest.gateway.dtos.MonthTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.WeekTypeDTO;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The service days of the delivery points of customers: per day of a year how a product of a
 * distribution point is visited (the visit statuses of CustomerServiceDayRequestDTO), and which
 * product groups were delivered at which delivery points in a period.
 */
@Service
public class DeliveryPointRestService extends GenericService {

	private RestServicesCommonMethods servicesUtils;
	private DeliverySchemeProcedures deliverySchemeProcedures;
	private PDNonBusinessDay pdNonBusinessDay;
	private PDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	private PDProductListPerCustomer pdProductListPerCustomer;
	private PDDeliveryPointRest pdDeliveryPointRest;

	/**
	 * The visit status of each day of the year (the current one when none is given) on which the
	 * product of the distribution point is visited or stopped, per week and per month. Days before
	 * today are left out unless showPlannedForPast is 'Y'.
	 */
	public PaginableList<CustomerServiceDayResponseDTO> getCustomerServiceDay(CustomerServiceDayRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {
		Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
		Department department = servicesUtils.retrieveDepartmentFromRequest(request.getDepartmentNumber(), customer.getID());
		DistributionPoint distributionPoint = servicesUtils.retrieveDistributionPointFromRequest(request.getDistributionPointNumber(), department.getID());
		Product product = servicesUtils.retrieveProductFromRequest(request.getProductCode(), true, -1);
		SizeDefinition size = servicesUtils.retrieveSizeDefinitionFromRequest(request.getSizeDefinitionCode(), true, true, product.getID());
		FinishingMethod finishingMethod = servicesUtils.retrieveFinishingMethodFromRequest(request.getFinishingMethodCode(), true, false);

		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(null, customer.getID(), product.getID(), size.getID(),
				finishingMethod.getID());
		if (plpc == null) {
			throw new RestPreconditionFailedException("PLC003");
		}
		long plpdpID;
		try {
			plpdpID = HelperService.getIDByCode("PRODUCTLISTPERDISTRIBPOINT", "PRODUCTLISTPERDISTRIBPOINT_ID", 4,
					new String[] { "DISTRIBUTIONPOINT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID" },
					new Object[] { distributionPoint.getID(), product.getID(), size.getID(), finishingMethod.getID() });
		} catch (ExhaustedResultSetException e) {
			throw new RestPreconditionFailedException("PLC003");
		}

		int year = request.getYearNumber() != null ? request.getYearNumber() : LocalDate.now().getYear();
		LocalDate first = LocalDate.of(year, 1, 1);
		LocalDate last = LocalDate.of(year, 12, 31);
		// Unless 'Y' is given, the days start at today. For a past year, first then lies after
		// last and the result has no weeks or months.
		if (!Character.valueOf('Y').equals(request.getShowPlannedForPast()) && first.isBefore(LocalDate.now())) {
			first = LocalDate.now();
		}
		Map<Date, Integer> closeStatusPerDay = pdNonBusinessDay.getCloseStatusPerDay(customer.getID(), department.getID(), Date.valueOf(first),
				Date.valueOf(last));
		List<TemporaryDeliveryStop> stops = pdTemporaryDeliveryStop.getTemporaryDeliveryStopsForPLPDP(plpdpID);
		// Without a delivery point, -1 is passed to the route stop check.
		long deliveryPointID = distributionPoint.getDeliveryPoint() == null ? -1 : distributionPoint.getDeliveryPoint().getID();

		Map<Integer, WeekTypeDTO> weeks = new LinkedHashMap<>();
		Map<Integer, MonthTypeDTO> months = new LinkedHashMap<>();
		for (LocalDate day = first; !day.isAfter(last); day = day.plusDays(1)) {
			int visitStatus = getVisitStatus(day, customer, department, product, plpc, stops, closeStatusPerDay, deliveryPointID);
			if (visitStatus == 0) {
				continue;
			}
			MonthDayTypeDTO dayType = new MonthDayTypeDTO();
			dayType.setWeekNumber(day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
			dayType.setDayOfMonth(day.getDayOfMonth());
			dayType.setVisitStatus(visitStatus);
			// The key joins the week-based year and the week number, e.g. 2026 and 5 give 202605.
			// A late-December day in week 1 of the next week-based year thus gets its own week,
			// not the year's first. The map keeps calendar order.
			weeks.computeIfAbsent(day.get(IsoFields.WEEK_BASED_YEAR) * 100 + dayType.getWeekNumber(), key -> newWeek(dayType.getWeekNumber()))
					.getWeekDays().add(dayType);
			// All days lie in one year, so the month number alone is a unique key.
			months.computeIfAbsent(day.getMonthValue(), number -> newMonth(number)).getMonthDays().add(dayType);
		}
		CustomerServiceDayResponseDTO response = new CustomerServiceDayResponseDTO();
		response.setYearNumber(year);
		response.setWeeks(new ArrayList<>(weeks.values()));
		response.setMonths(new ArrayList<>(months.values()));
		List<CustomerServiceDayResponseDTO> result = new ArrayList<>();
		result.add(response);
		// There is always one response holding the whole year.
		return new PaginableList<>(result, 0, null);
	}

	private static WeekTypeDTO newWeek(int weekNumber) {
		WeekTypeDTO week = new WeekTypeDTO();
		week.setWeekNumber(weekNumber);
		week.setWeekDays(new ArrayList<>());
		return week;
	}

	private static MonthTypeDTO newMonth(int monthNumber) {
		MonthTypeDTO month = new MonthTypeDTO();
		month.setMonthNumber(monthNumber);
		month.setMonthDays(new ArrayList<>());
		return month;
	}

	/**
	 * The visit status of the day, 0 when the product is not visited and not stopped then: outside
	 * the period of its contract line a permanent stop, in a temporary stop of its standard delivery
	 * lines a temporary stop, and else by the delivery days and non business days of the customer
	 * (and department); a delivery day without an active route stop has its own status.
	 */
	private int getVisitStatus(LocalDate day, Customer customer, Department department, Product product, ProductListPerCustomer plpc,
			List<TemporaryDeliveryStop> stops, Map<Date, Integer> closeStatusPerDay, long deliveryPointID) throws ServerArchipelException {
		Date date = Date.valueOf(day);
		// Before the contract line's active date, or on and after its inactive date, the product
		// counts as permanently stopped.
		if ((plpc.getDateActive() != null && ABSDateUtils.compareSQLDates(date, plpc.getDateActive()) < 0)
				|| (plpc.getDateInactive() != null && ABSDateUtils.compareSQLDates(date, plpc.getDateInactive()) >= 0)) {
			return CustomerServiceDayRequestDTO.VISIT_STATUS_PERMANENT_STOP;
		}
		// A permanent stop is checked before a temporary one, and the first covering stop decides.
		for (TemporaryDeliveryStop stop : stops) {
			if (covers(stop, day)) {
				return CustomerServiceDayRequestDTO.VISIT_STATUS_TEMPORARY_STOP;
			}
		}
		boolean deliveryDay = deliverySchemeProcedures.isDeliveryDate(day, customer.getID(), department.getID(), product.getTypeOfMerchandise());
		Integer closeStatus = closeStatusPerDay.get(date);
		// Days missing from the map, or with close status 3, count as business days.
		boolean nonBusinessDay = closeStatus != null && closeStatus != 3;
		if (nonBusinessDay) {
			return deliveryDay ? CustomerServiceDayRequestDTO.VISIT_STATUS__DELIVERY_DAY_AND_NON_BUSINESS_DAY
					: CustomerServiceDayRequestDTO.VISIT_STATUS__NON_DELIVERY_DAY_AND_NON_BUSINESS_DAY;
		}
		// A business day without delivery gets 0 and is left out of the result.
		if (!deliveryDay) {
			return 0;
		}
		return deliverySchemeProcedures.hasRouteStop(day, customer.getID(), deliveryPointID) ? CustomerServiceDayRequestDTO.VISIT_STATUS_DELIVERY_DAY
				: CustomerServiceDayRequestDTO.VISIT_STATUS_DELIVERY_DAY_WITHOUT_ACTIVE_OR_FUTURE_ROUTE_STOP;
	}

	/**
	 * Whether the temporary stop covers the day: its date range, its year and week range, or every
	 * year its weeks (up to the week before the return week when that comes later).
	 */
	private static boolean covers(TemporaryDeliveryStop stop, LocalDate day) {
		if (stop.getStartDate() != null) {
			// Both bounds are included, and a stop without an end date covers every day from its
			// start on.
			return !day.isBefore(stop.getStartDate().toLocalDate()) && (stop.getEndDate() == null || !day.isAfter(stop.getEndDate().toLocalDate()));
		}
		int week = day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		// Weeks are compared as year*100+week, e.g. 2024 and 5 give 202405, so a range may run
		// over a year end.
		int yearWeek = day.get(IsoFields.WEEK_BASED_YEAR) * 100 + week;
		if (stop.getTemporaryStopStartYear() > 0) {
			return yearWeek >= stop.getTemporaryStopStartYear() * 100 + stop.getTemporaryStopStartYearWeek()
					&& yearWeek <= stop.getTemporaryStopEndYear() * 100 + stop.getTemporaryStopEndYearWeek();
		}
		if (stop.getTemporaryStopStartWeek() > 0) {
			// The end is pushed to the week before the return week when that is later, e.g. end
			// week 10 and return week 14 give 13.
			int lastWeek = Math.max(stop.getTemporaryStopEndWeek(), stop.getYearlyStopReturnWeek() - 1);
			return week >= stop.getTemporaryStopStartWeek() && week <= lastWeek;
		}
		// A stop with no kind of start covers no day.
		return false;
	}

	/**
	 * The delivery points of the customer (the one with the code, when given) and the product groups
	 * delivered there from the from date to the to date (yyyyMMdd), descriptions in the language of
	 * the code (the session's when none is given).
	 */
	public PaginableList<ExtServiceDayResponseDTO> getExtServiceDay(ExtServiceDayRequestDTO request, PaginationRequestParamDTO paginationInfo)
			throws RestWebServicesException, ServerArchipelException {
		Customer customer = servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
		Date fromDate = servicesUtils.validateDate(request.getFromDate());
		Date toDate = servicesUtils.validateDate(request.getToDate());
		// Both dates are required and the from date may not be after the to date; an equal from
		// and to date is accepted.
		if (fromDate == null || toDate == null || ABSDateUtils.compareSQLDates(fromDate, toDate) > 0) {
			throw new RestPreconditionFailedException("ABS004");
		}
		if (!ABSStringUtils.isEmpty(request.getDeliveryPointCode())) {
			// This call only checks the code against the customer; its result is not kept.
			servicesUtils.retrieveDeliveryPointFromRequest(request.getDeliveryPointCode(), customer.getID());
		}
		long languageID = ABSStringUtils.isEmpty(request.getLanguageCode()) ? getSession().getCurrentLanguage().getID()
				: servicesUtils.validateLanguage(request.getLanguageCode()).getID();
		// An empty code is passed as null, so all delivery points of the customer are returned.
		return pdDeliveryPointRest.getExtServiceDays(paginationInfo, customer.getID(), fromDate, toDate,
				ABSStringUtils.isEmpty(request.getDeliveryPointCode()) ? null : request.getDeliveryPointCode(), languageID);
	}
}
