/*
 * Each public method takes a gateway request, turns the keys it names into stored IDs, returns a
 * domain object filled from the request, and throws a RestWebServicesException subclass with an
 * error code when a key is missing, unknown or out of range. The keys are the customer, department
 * and distribution point numbers, the product list entry, the delivery scheme and the season. In
 * add mode a method builds a new object and refuses one whose key already exists with ABS001.
 * Otherwise it loads the stored object, fails with ABS002 when that is absent, and sets on it only
 * the values the request gives. Every lookup of a standard delivery line goes through
 * buildStandardDeliveryLine and findStandardDeliveryLineID, and the checks of product list entries
 * are left to DistributionPointRestService.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryAmount;
import obvatia.bl.customer.StandardDeliveryAmountDetail;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDProductListPerDistributionPoint;
import obvatia.dal.customer.PDStandardDelivery;
import obvatia.dal.customer.PDStandardDeliveryLine;
import obvatia.dal.rest.PDDistributionPointRest;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.CPLStandardDeliveryTypeDTO;
import obvatia.rest.gateway.dtos.ConsumptionPointDeliveryTypeDTO;
import obvatia.rest.gateway.dtos.GetStandardDeliveryLineInstructionRequestDTO;
import obvatia.rest.gateway.dtos.GetStandardDeliveryLineRequestDTO;
import obvatia.rest.gateway.dtos.NormStockAmountDTO;
import obvatia.rest.gateway.dtos.ProductListPerDistributionPointTypeDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryAmountDetailsTypeDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryAmountTypeDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineInfoDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineInstructionTypeAllDTO;
import obvatia.rest.gateway.dtos.StandardDeliveryLineTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Turns the logistics of consumption (distribution) points that the gateway sends into the objects
 * DistributionPointRestService stores: the standard delivery of a distribution point, the product
 * list entries of a distribution point and their standard delivery lines. The product list entry
 * is named by customer, department, distribution point, product, size and finishing method; a
 * standard delivery line in addition by delivery scheme, season and active date. Amounts, norm
 * stocks and instructions are stored with their line or entry (see PDStandardDeliveryLine).
 */
@Service
public class ConsumptionPointLogisticsRestService extends GenericService {

	/**
	 * servicesUtils finds the customer, department, distribution point and delivery scheme from
	 * the request's numbers and codes, and turns request dates given as long values into SQL dates
	 * through validateDate.
	 */
	private RestServicesCommonMethods servicesUtils;
	private PDStandardDelivery pdStandardDelivery;
	private PDStandardDeliveryLine pdStandardDeliveryLine;
	private PDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private PDProductListPerCustomer pdProductListPerCustomer;
	private PDDistributionPointRest pdDistributionPointRest;

	/**
	 * The distribution point's first standard delivery with the values the request gives.
	 */
	public StandardDelivery getStandardDeliveryFromRequest(CPLStandardDeliveryTypeDTO request) throws RestWebServicesException, ServerArchipelException {
		// Without a consumption point there is no key at all, so the request is refused with
		// CUS113 (400) before any lookup.
		ConsumptionPointDeliveryTypeDTO consumptionPoint = request.getConsumptionPointDelivery();
		if (consumptionPoint == null) {
			throw new RestBadRequestException("CUS113");
		}
		// The lookups must run in this order: the department is looked up within the customer's ID
		// and the distribution point within the department's ID.
		Customer customer = servicesUtils.retrieveCustomerFromRequest(consumptionPoint.getCustomerNumber());
		Department department = servicesUtils.retrieveDepartmentFromRequest(consumptionPoint.getDepartmentNumber(), customer.getID());
		DistributionPoint distributionPoint = servicesUtils.retrieveDistributionPointFromRequest(consumptionPoint.getDistributionPointNumber(),
				department.getID());
		// The stored values are loaded first, so each field the request leaves null below keeps
		// its stored value.
		StandardDelivery standardDelivery = new StandardDelivery(getStandardDeliveryID(distributionPoint));
		pdStandardDelivery.loadInfo(standardDelivery);
		standardDelivery.setDistributionPoint(distributionPoint);

		if (request.getLastPackingDate() != null) {
			standardDelivery.setLastPackingDate(servicesUtils.validateDate(request.getLastPackingDate()));
		}
		if (request.getTransportArticleCode() != null) {
			// A code is turned into an ID through findID. An unknown code fails with ABS002 and
			// names the field and its value, for example "<transportArticleCode> X1".
			standardDelivery.setTransportArticle(new TransportArticle(findID("TRANSPORTARTICLE", new String[] { "CODE" },
					new Object[] { request.getTransportArticleCode() }, "<transportArticleCode> " + request.getTransportArticleCode())));
		}
		if (request.getPlantDepartmentCode() != null) {
			// The plant department code is looked up only within the session's current plant, so
			// the same code in another plant does not match.
			standardDelivery.setPlantDepartment(new PlantDepartment(findID("PLANTDEPARTMENT", new String[] { "CODE", "PLANT_ID" },
					new Object[] { request.getPlantDepartmentCode(), getSession().getCurrentPlantID() },
					"<plantDepartmentCode> " + request.getPlantDepartmentCode())));
		}
		if (request.getNumberOfTransportArticles() != null) {
			// The value is stored as a byte, so only 0 to 127 are accepted: 127 is stored as 127,
			// while 128 or -1 fails with ABS007.
			if (request.getNumberOfTransportArticles() < 0 || request.getNumberOfTransportArticles() > Byte.MAX_VALUE) {
				throw new RestPreconditionFailedException("ABS007", " <numberOfTransportArticles>");
			}
			standardDelivery.setNumberOfTransportArticles(request.getNumberOfTransportArticles().byteValue());
		}
		if (request.getTruckLoadPosition() != null) {
			standardDelivery.setTruckLoadPosition(request.getTruckLoadPosition());
		}
		if (request.getDeliverSterile() != null) {
			standardDelivery.setDeliverSterile(request.getDeliverSterile());
		}
		if (request.getCleanReturn() != null) {
			standardDelivery.setCleanReturn(request.getCleanReturn());
		}
		if (request.getGenerateZeroLines() != null) {
			standardDelivery.setGeneratingZeroLines(request.getGenerateZeroLines());
		}
		if (request.getCorrectShortages() != null) {
			standardDelivery.setCorrectShortages(request.getCorrectShortages());
		}
		if (request.getCorrectOverDeliveries() != null) {
			standardDelivery.setCorrectOverDeliveries(request.getCorrectOverDeliveries());
		}
		if (request.getSpecificWeighingCategory() != null) {
			// This setting has three states: true looks up and sets the category given by its
			// code, false clears the category, and null leaves the stored one untouched.
			if (request.getSpecificWeighingCategory()) {
				standardDelivery.setWeighingCategory(new WeighingCategory(findID("WEIGHINGCATEGORY", new String[] { "CODE" },
						new Object[] { request.getSpecificWeighingCategoryCode() }, "<specificWeighingCategoryCode> "
								+ request.getSpecificWeighingCategoryCode())));
			} else {
				standardDelivery.setWeighingCategory(null);
			}
		}
		return standardDelivery;
	}

	/**
	 * The product list entry of the distribution point with the values the request gives: on add a
	 * new one (refused when it exists; count sequence after the last one, holiday usage factor 100
	 * when not given), else the stored one.
	 */
	public ProductListPerDistributionPoint getProductListPerDistributionPointFromRequest(ProductListPerDistributionPointTypeDTO request,
			boolean isAddMode) throws Exception {
		// The entry the unique key names is loaded or built by the distribution point service. In
		// add mode an ID above 0 means the entry already exists.
		ProductListPerDistributionPoint plpdp = getDistributionPointRestService().validateAndLoadPLPDP(request.getUniqueProductListPerDistributionPoint(),
				!isAddMode, true, false);
		if (isAddMode && plpdp.getID() > 0) {
			throw new RestPreconditionFailedException("ABS001");
		}
		if (request.getCountSequence() != null) {
			plpdp.setCountSequence(request.getCountSequence().shortValue());
		} else if (isAddMode) {
			// In add mode with no count sequence given, the entry goes after the last one of the
			// distribution point, so a highest count sequence of 4 gives 5. In change mode a
			// missing value keeps the stored one.
			plpdp.setCountSequence((short) (pdProductListPerDistributionPoint.getMaxCountSequence(plpdp.getDistributionPoint().getID()) + 1));
		}
		if (request.getOrderingMethod() != null) {
			// Only ordering methods 1 and 2 are accepted; a new entry gets 2 when none is given.
			if (request.getOrderingMethod() < 1 || request.getOrderingMethod() > 2) {
				throw new RestPreconditionFailedException("ABS007", " <orderingMethod>");
			}
			plpdp.setOrderingMethod(request.getOrderingMethod().byteValue());
		} else if (isAddMode) {
			plpdp.setOrderingMethod((byte) 2);
		}
		if (request.getHolydayUsageFactor() != null) {
			// The factor is taken as given, with no range check; in change mode a missing value
			// keeps the stored one.
			plpdp.setHolydayUsageFactor(request.getHolydayUsageFactor());
		} else if (isAddMode) {
			plpdp.setHolydayUsageFactor(100);
		}
		if (request.getNormStockAmount() != null) {
			// A list that is given replaces the whole map, so an empty list leaves no norm stock.
			// The LinkedHashMap keeps the request's order, and a repeated day number keeps the
			// later amount: day 3 with 5 and then day 3 with 8 stores 8.
			Map<Integer, Integer> normStockAmounts = new LinkedHashMap<>();
			for (NormStockAmountDTO normStock : request.getNormStockAmount()) {
				if (normStock.getDayNumber() == null || normStock.getAmount() == null) {
					throw new RestBadRequestException("ABS005");
				}
				validateDayNumber(normStock.getDayNumber());
				if (normStock.getAmount() < 0) {
					throw new RestPreconditionFailedException("ABS007", " <amount> " + normStock.getAmount());
				}
				normStockAmounts.put(normStock.getDayNumber(), normStock.getAmount());
			}
			plpdp.setNormStockAmounts(normStockAmounts);
		}
		return plpdp;
	}

	/**
	 * The stored standard delivery line the request names, to read it.
	 */
	public StandardDeliveryLine getStandardDeliveryLineFromRequest(GetStandardDeliveryLineRequestDTO request) throws Exception {
		// The active date is boxed here, and a value of 0 or below is refused by
		// buildStandardDeliveryLine with CPL038.
		return loadStandardDeliveryLine(request.getUniqueProductListPerDistributionPoint(), request.getDeliverySchemeCode(), request.getSeasonCode(),
				Long.valueOf(request.getDateActive()));
	}

	/**
	 * The standard delivery line of the request: on add a new line of the distribution point's
	 * first standard delivery (refused when it exists; its contract line must be active on the active
	 * date; it ends at the inactive date given, else never), else the stored one with the inactive
	 * date given.
	 */
	public StandardDeliveryLine getStandardDeliveryLineFromRequest(StandardDeliveryLineTypeDTO request, boolean isAddMode) throws Exception {
		// The inactive date is checked before any lookup, so a bad date fails even when the line
		// does not exist.
		Date dateInactive = request.getDateInactive() == null ? null : servicesUtils.validateDate(request.getDateInactive());
		if (!isAddMode) {
			StandardDeliveryLine sdl = loadStandardDeliveryLine(request.getUniqueProductListPerDistributionPoint(), request.getDeliverySchemeCode(),
					request.getSeasonCode(), request.getDateActive());
			if (dateInactive != null) {
				sdl.setDateInactive(dateInactive);
				// An inactive date before the active date gives a negative comparison and fails
				// with ABS004, while the same day for both passes.
				if (ABSDateUtils.compareSQLDates(sdl.getDateInactive(), sdl.getDateActive()) < 0) {
					throw new RestPreconditionFailedException("ABS004");
				}
			}
			// The stored details must be copied before the request's values are applied, so the
			// request wins where it gives a value: with a stored location A, a request location of
			// null keeps A, and a request location of B gives B. Applying them the other way round
			// would undo the request.
			copyStoredDetails(sdl);
			setDetailsAndAmounts(sdl, request);
			return sdl;
		}
		StandardDeliveryLine sdl = buildStandardDeliveryLine(request, true);
		// A line with the same entry, scheme, active date and season already exists, so the add is
		// refused.
		if (findStandardDeliveryLineID(sdl) > 0) {
			throw new RestPreconditionFailedException("ABS001");
		}
		ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
		// The customer's contract line for this product, size and finishing method must be active
		// on the line's active date, or the add fails with CPL004.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(sdl.getDateActive(),
				plpdp.getDistributionPoint().getDepartment().getCustomer().getID(), plpdp.getProduct().getID(), plpdp.getSizeDefinition().getID(),
				plpdp.getFinishingMethod().getID());
		if (plpc == null) {
			throw new RestPreconditionFailedException("CPL004");
		}
		// The new line belongs to the distribution point's first standard delivery, and the add
		// fails with CUS117 when the point has none.
		StandardDelivery standardDelivery = new StandardDelivery(getStandardDeliveryID(plpdp.getDistributionPoint()));
		sdl.setStandardDelivery(standardDelivery);
		sdl.setProductListPerCustomer(plpc);
		// With no inactive date given, the line is left open to the system's maximum date.
		sdl.setDateInactive(dateInactive != null ? dateInactive : ABSDateUtils.getABSMaxDate());
		if (ABSDateUtils.compareSQLDates(sdl.getDateInactive(), sdl.getDateActive()) < 0) {
			throw new RestPreconditionFailedException("ABS004");
		}
		setDetailsAndAmounts(sdl, request);
		return sdl;
	}

	/**
	 * The line's other values and its amounts per day from the request; a value the request does
	 * not give keeps the line's (a new line's default).
	 */
	private void setDetailsAndAmounts(StandardDeliveryLine sdl, StandardDeliveryLineTypeDTO request) throws RestWebServicesException {
		// Each value below that the request leaves null keeps what the line already holds: the
		// stored value in change mode, or the constructor's default for a new line.
		sdl.setDetailsSet(true);
		if (request.getLocation() != null) {
			sdl.setLocation(request.getLocation());
		}
		if (request.getRemarkForPackingInstructions() != null) {
			sdl.setRemarkForPackingInstructions(request.getRemarkForPackingInstructions());
		}
		if (request.getFixedRentQuantity() != null) {
			sdl.setFixedRentQuantity(request.getFixedRentQuantity());
		}
		if (request.getQtyFreeOfCharge() != null) {
			sdl.setQtyFreeOfCharge(request.getQtyFreeOfCharge());
		}
		if (request.getFreeQtyFrequency() != null) {
			sdl.setFreeQtyFrequency(request.getFreeQtyFrequency());
		}
		if (request.getAverageBasedStandard() != null) {
			sdl.setAverageBasedStandard(request.getAverageBasedStandard());
		}
		if (request.getRenewal() != null) {
			sdl.setRenewal(request.getRenewal());
		}
		if (request.getRenewalStartDate() != null) {
			// Renewal dates arrive as long values and are turned into SQL dates by validateDate,
			// just like the other dates.
			sdl.setRenewalStartDate(servicesUtils.validateDate(request.getRenewalStartDate()));
		}
		if (request.getRenewalEndDate() != null) {
			sdl.setRenewalEndDate(servicesUtils.validateDate(request.getRenewalEndDate()));
		}
		if (request.getStandardDeliveryAmount() != null) {
			// A list that is given replaces all amounts of the line. Every item needs both a day
			// and an amount (ABS005), a day from 1 to 7 and an amount of 0 or more. Unlike the
			// norm stocks, amounts go into a list, so a repeated day gives two amounts.
			List<StandardDeliveryAmount> amounts = new ArrayList<>();
			for (StandardDeliveryAmountTypeDTO amountType : request.getStandardDeliveryAmount()) {
				if (amountType.getDayNumber() == null || amountType.getAmount() == null) {
					throw new RestBadRequestException("ABS005");
				}
				validateDayNumber(amountType.getDayNumber());
				if (amountType.getAmount() < 0) {
					throw new RestPreconditionFailedException("ABS007", " <amount> " + amountType.getAmount());
				}
				amounts.add(toAmount(amountType.getDayNumber(), amountType.getAmount(), amountType.getInstructions()));
			}
			sdl.setAmounts(amounts);
		}
	}

	/**
	 * Puts the stored values of the line besides keys and dates on it, so that what a change does not
	 * give stays as it is.
	 */
	private void copyStoredDetails(StandardDeliveryLine sdl) throws ServerArchipelException {
		// The stored line is read as a DTO; when none is found, the line keeps the values it was
		// loaded with.
		StandardDeliveryLineTypeDTO stored = pdDistributionPointRest.getStandardDeliveryLine(sdl);
		if (stored == null) {
			return;
		}
		sdl.setLocation(stored.getLocation());
		sdl.setRemarkForPackingInstructions(stored.getRemarkForPackingInstructions());
		// Stored numbers that are null become 0, and stored flags that are null become false
		// through Boolean.TRUE.equals.
		sdl.setFixedRentQuantity(stored.getFixedRentQuantity() == null ? 0 : stored.getFixedRentQuantity());
		sdl.setQtyFreeOfCharge(stored.getQtyFreeOfCharge() == null ? 0 : stored.getQtyFreeOfCharge());
		sdl.setFreeQtyFrequency(stored.getFreeQtyFrequency() == null ? 0 : stored.getFreeQtyFrequency());
		sdl.setAverageBasedStandard(Boolean.TRUE.equals(stored.getAverageBasedStandard()));
		sdl.setRenewal(Boolean.TRUE.equals(stored.getRenewal()));
		// The stored renewal dates are long values, which are turned into SQL dates through
		// LocalDate.
		sdl.setRenewalStartDate(stored.getRenewalStartDate() == null ? null : Date.valueOf(ABSDateUtils.fromLongToLocalDate(stored.getRenewalStartDate())));
		sdl.setRenewalEndDate(stored.getRenewalEndDate() == null ? null : Date.valueOf(ABSDateUtils.fromLongToLocalDate(stored.getRenewalEndDate())));
	}

	private static StandardDeliveryAmount toAmount(int dayNumber, Long amount, List<StandardDeliveryAmountDetailsTypeDTO> instructions) {
		StandardDeliveryAmount standardDeliveryAmount = new StandardDeliveryAmount();
		standardDeliveryAmount.setDayNumber(dayNumber);
		standardDeliveryAmount.setAmount(amount);
		// A null instruction list leaves the details unset, while an empty list sets them to an
		// empty list, and callers pick between the two on purpose.
		if (instructions != null) {
			List<StandardDeliveryAmountDetail> details = new ArrayList<>();
			for (StandardDeliveryAmountDetailsTypeDTO instruction : instructions) {
				StandardDeliveryAmountDetail detail = new StandardDeliveryAmountDetail();
				detail.setItemNumber(instruction.getItemNumber());
				detail.setQuantity(instruction.getQuantity());
				detail.setInstructions(instruction.getInstructions());
				details.add(detail);
			}
			standardDeliveryAmount.setDetails(details);
		}
		return standardDeliveryAmount;
	}

	/**
	 * The stored standard delivery line the request names, to read its instructions of a day.
	 */
	public StandardDeliveryLine getStandardDeliveryLineInstructionFromRequest(GetStandardDeliveryLineInstructionRequestDTO request) throws Exception {
		// The day is checked before the line is looked up, so a day outside 1 to 7 fails with
		// ABS007 without any database access.
		validateDayNumber(request.getDayNumber());
		// The cast makes the call resolve to the overload that takes
		// GetStandardDeliveryLineRequestDTO.
		return getStandardDeliveryLineFromRequest((GetStandardDeliveryLineRequestDTO) request);
	}

	/**
	 * The stored standard delivery line whose instructions of a day the request gives.
	 */
	public StandardDeliveryLine getStandardDeliveryLineInstructionFromRequest(StandardDeliveryLineInstructionTypeAllDTO request, boolean isAddMode)
			throws Exception {
		if (request.getDayNumber() == null) {
			throw new RestBadRequestException("ABS005");
		}
		validateDayNumber(request.getDayNumber());
		// The line must already be stored, whichever mode is asked for; a missing line fails with
		// ABS002.
		StandardDeliveryLine sdl = loadStandardDeliveryLine(request.getUniqueProductListPerDistributionPoint(), request.getDeliverySchemeCode(),
				request.getSeasonCode(), request.getDateActive());
		List<StandardDeliveryAmount> amounts = new ArrayList<>();
		// A single amount carries only the day and its instructions, with a null amount. Missing
		// instructions become an empty list, so the day gets an empty instruction list rather than
		// none.
		amounts.add(toAmount(request.getDayNumber(), null,
				request.getInstructions() != null ? request.getInstructions() : new ArrayList<StandardDeliveryAmountDetailsTypeDTO>()));
		sdl.setAmounts(amounts);
		return sdl;
	}

	private static void validateDayNumber(int dayNumber) throws RestPreconditionFailedException {
		// Days run from 1 to 7, so 0 or 8 fails with ABS007 and the message names it, for example
		// "<dayNumber> 8".
		if (dayNumber < 1 || dayNumber > 7) {
			throw new RestPreconditionFailedException("ABS007", " <dayNumber> " + dayNumber);
		}
	}

	private StandardDeliveryLine loadStandardDeliveryLine(obvatia.rest.gateway.dtos.UniqueProductListPerDistributionPointTypeDTO plpdpType,
			String deliverySchemeCode, String seasonCode, Long dateActive) throws Exception {
		StandardDeliveryLineInfoDTO key = new StandardDeliveryLineInfoDTO();
		key.setUniqueProductListPerDistributionPoint(plpdpType);
		key.setDeliverySchemeCode(deliverySchemeCode);
		key.setSeasonCode(seasonCode);
		key.setDateActive(dateActive);
		// The codes are resolved to objects and the ID is searched by them; an ID of 0 or below
		// means no stored line matches, which fails with ABS002.
		StandardDeliveryLine sdl = buildStandardDeliveryLine(key, false);
		long id = findStandardDeliveryLineID(sdl);
		if (id <= 0) {
			throw new RestPreconditionFailedException("ABS002");
		}
		StandardDeliveryLine stored = new StandardDeliveryLine(id);
		pdStandardDeliveryLine.loadInfo(stored);
		// After loading by ID, the line gets the resolved entry, scheme and season objects, which
		// carry the loaded entry and the request's codes.
		stored.setProductListPerDistrPoint(sdl.getProductListPerDistrPoint());
		stored.setDeliveryScheme(sdl.getDeliveryScheme());
		stored.setSeason(sdl.getSeason());
		return stored;
	}

	/**
	 * A standard delivery line with the product list entry (loaded, with its distribution point,
	 * department and customer), delivery scheme, season and active date of the key.
	 */
	private StandardDeliveryLine buildStandardDeliveryLine(StandardDeliveryLineInfoDTO key, boolean isAddMode) throws Exception {
		// The checks run in this order and stop at the first failure: a missing key gives CUS113,
		// an empty scheme code gives CPL057, and a missing active date or one of 0 or below gives
		// CPL038.
		if (key.getUniqueProductListPerDistributionPoint() == null) {
			throw new RestBadRequestException("CUS113");
		}
		if (ABSStringUtils.isEmpty(key.getDeliverySchemeCode())) {
			throw new RestBadRequestException("CPL057");
		}
		if (key.getDateActive() == null || key.getDateActive() <= 0) {
			throw new RestBadRequestException("CPL038");
		}
		ProductListPerDistributionPoint plpdp = getDistributionPointRestService().validateAndLoadPLPDP(key.getUniqueProductListPerDistributionPoint(),
				false, isAddMode, true);
		// Delivery schemes are looked up per customer, so the customer ID is taken from the loaded
		// entry's distribution point and department.
		long customerID = plpdp.getDistributionPoint().getDepartment().getCustomer().getID();
		StandardDeliveryLine sdl = new StandardDeliveryLine();
		sdl.setProductListPerDistrPoint(plpdp);
		DeliveryScheme deliveryScheme = servicesUtils.retrieveDeliveryScheme(key.getDeliverySchemeCode(), customerID);
		deliveryScheme.setCode(key.getDeliverySchemeCode());
		sdl.setDeliveryScheme(deliveryScheme);
		// The season is optional: an empty code leaves the line without a season, and an unknown
		// code fails with ABS002 naming "<seasonCode>".
		if (!ABSStringUtils.isEmpty(key.getSeasonCode())) {
			Season season = new Season(findID("SEASON", new String[] { "CODE" }, new Object[] { key.getSeasonCode() }, "<seasonCode> " + key.getSeasonCode()));
			season.setCode(key.getSeasonCode());
			sdl.setSeason(season);
		}
		sdl.setDateActive(servicesUtils.validateDate(key.getDateActive()));
		return sdl;
	}

	private static long findStandardDeliveryLineID(StandardDeliveryLine sdl) throws ServerArchipelException {
		// Without a season the line is matched on entry, scheme and active date; with a season,
		// SEASON_ID is added as a fourth column.
		String[] columns = sdl.getSeason() == null ? new String[] { "PRODUCTLISTPERDISTRIBPOINT_ID", "DELIVERYSCHEME_ID", "DATEACTIVE" }
				: new String[] { "PRODUCTLISTPERDISTRIBPOINT_ID", "DELIVERYSCHEME_ID", "DATEACTIVE", "SEASON_ID" };
		Object[] values = sdl.getSeason() == null
				? new Object[] { sdl.getProductListPerDistrPoint().getID(), sdl.getDeliveryScheme().getID(), sdl.getDateActive() }
				: new Object[] { sdl.getProductListPerDistrPoint().getID(), sdl.getDeliveryScheme().getID(), sdl.getDateActive(), sdl.getSeason().getID() };
		try {
			return HelperService.getIDByCode("STANDARDDELIVERYLINE", "STANDARDDELIVERYLINE_ID", columns.length, columns, values);
		} catch (ExhaustedResultSetException e) {
			// No matching row gives -1, which callers treat as no line found (any value of 0 or
			// below).
			return -1;
		}
	}

	/**
	 * The distribution point's first standard delivery (sequence number 1); CUS117 when it has none.
	 */
	private static long getStandardDeliveryID(DistributionPoint distributionPoint) throws RestWebServicesException, ServerArchipelException {
		try {
			// The 2 is the number of key columns, and it matches the two column names and two
			// values.
			return HelperService.getIDByCode("STANDARDDELIVERY", "STANDARDDELIVERY_ID", 2, new String[] { "DISTRIBUTIONPOINT_ID", "SEQUENCENUMBER" },
					new Object[] { distributionPoint.getID(), 1 });
		} catch (ExhaustedResultSetException e) {
			throw new RestPreconditionFailedException("CUS117");
		}
	}

	private static long findID(String table, String[] columns, Object[] values, String what) throws RestWebServicesException, ServerArchipelException {
		try {
			// The ID column is the table name plus _ID, so SEASON is searched for SEASON_ID. A
			// missing row becomes ABS002, and the text of what was looked for is added after a
			// space.
			return HelperService.getIDByCode(table, table + "_ID", columns.length, columns, values);
		} catch (ExhaustedResultSetException e) {
			throw new RestPreconditionFailedException("ABS002", " " + what);
		}
	}

	/**
	 * The distribution point service whose checks of product list entries are shared; taken from the
	 * context when needed, since it uses this service itself.
	 */
	private DistributionPointRestService getDistributionPointRestService() {
		return getBean(DistributionPointRestService.class);
	}
}
