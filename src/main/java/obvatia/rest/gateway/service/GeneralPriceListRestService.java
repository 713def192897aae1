/*
 * Serves the REST gateway for general price lists and their price lines of eight kinds: wash,
 * rent, replacement, sales, weight, repair, emblem and insurance. Read calls go straight to
 * pdGeneralPriceListRest, which returns paginated DTOs. Header writes validate the request,
 * resolve the currency, and then create or store a GeneralPriceList. Each line write is first
 * mapped by a get...GeneralPriceListLine method into one GeneralPriceListLineDTO with a fixed
 * price type. It then goes through processGeneralPriceListLine, which validates the shared fields,
 * finds any existing row with the same key, and creates or stores the entity for that type.
 * Rejections are thrown as RestBadRequestException or RestPreconditionFailedException carrying a
 * message code.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GeneralWeightPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;
import obvatia.dal.customer.PDGeneralEmblemPrice;
import obvatia.dal.customer.PDGeneralInsurancePrice;
import obvatia.dal.customer.PDGeneralPriceList;
import obvatia.dal.customer.PDGeneralRentPrice;
import obvatia.dal.customer.PDGeneralRepairPrice;
import obvatia.dal.customer.PDGeneralReplacementPrice;
import obvatia.dal.customer.PDGeneralSalesPrice;
import obvatia.dal.customer.PDGeneralWashPrice;
import obvatia.dal.customer.PDGeneralWeightPrice;
import obvatia.dal.product.PDWeighingCategory;
import obvatia.dal.rest.PDGeneralPriceListRest;
import obvatia.dal.scan.PDRepairType;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GeneralEmblemPriceDTO;
import obvatia.rest.gateway.dtos.GeneralInsurancePriceDTO;
import obvatia.rest.gateway.dtos.GeneralPriceListDTO;
import obvatia.rest.gateway.dtos.GeneralPriceListLineDTO;
import obvatia.rest.gateway.dtos.GeneralRentPriceDTO;
import obvatia.rest.gateway.dtos.GeneralRepairPriceDTO;
import obvatia.rest.gateway.dtos.GeneralReplacementPriceDTO;
import obvatia.rest.gateway.dtos.GeneralSalesPriceDTO;
import obvatia.rest.gateway.dtos.GeneralWashPriceDTO;
import obvatia.rest.gateway.dtos.GeneralWeightPriceDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;

import java.math.BigInteger;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * GenericService supplies getSession(), which gives the current business unit. Its plant is used
 * to read the plant-level settings and module flags that rent validation depends on.
 */
@Service
public class GeneralPriceListRestService extends GenericService {
	/**
	 * Read side for every get... method. It returns PaginableList pages of DTOs rather than
	 * entities, and it also serves the single-list lookup by code.
	 */
	private PDGeneralPriceListRest pdGeneralPriceListRest;
	/**
	 * Persists price list headers: create for new lists, store for changed ones. It also answers
	 * whether lines are linked to a list under a given currency, which modifyGeneralPriceList uses
	 * to block currency changes.
	 */
	private PDGeneralPriceList pdGeneralPriceList;
	/**
	 * Shared resolvers that turn codes into entities or IDs: price list ID and entity, currency,
	 * product, size definition and finishing method.
	 */
	private RestServicesCommonMethods restServicesCommonMethods;
	/**
	 * The eight persistence objects from here through pdGeneralInsurancePrice each load, store and
	 * create one kind of price line. Each createOrUpdate method uses only the object for its own
	 * kind.
	 */
	private PDGeneralRentPrice pdGeneralRentPrice;
	private PDGeneralReplacementPrice pdGeneralReplacementPrice;
	private PDGeneralWashPrice pdGeneralWashPrice;
	private PDGeneralSalesPrice pdGeneralSalesPrice;
	private PDGeneralWeightPrice pdGeneralWeightPrice;
	private PDGeneralRepairPrice pdGeneralRepairPrice;
	private PDGeneralEmblemPrice pdGeneralEmblemPrice;
	private PDGeneralInsurancePrice pdGeneralInsurancePrice;
	/**
	 * Used only to load a repair type resolved from its code, so that its active flag can be
	 * checked.
	 */
	private PDRepairType pdRepairType;
	/**
	 * Used only to load a weighing category resolved from its code, so that its active flag can be
	 * checked.
	 */
	private PDWeighingCategory pdWeighingCategory;
	/**
	 * Reads plant-level integer settings and module flags. DEFAULTRENTMETHODGARMENTS is read on
	 * every line request. BILL3PRICETYPE and the invoice-per-activity module are checked only
	 * while validating rent lines.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	public PaginableList<GeneralPriceListDTO> getGeneralPriceLists(PaginationRequestParamDTO paginationRequestParam,
			Integer priceType) {
		// Passes null as the code filter, so only the pagination parameters and the optional price
		// type narrow the page. A null priceType is passed on unchanged.
		return pdGeneralPriceListRest.getGeneralPriceLists(paginationRequestParam, null, priceType);
	}

	public GeneralPriceListDTO getGeneralPriceList(String code) {
		// Looks up one list by code across all price types. It builds fixed pagination parameters
		// with an early-1970 timestamp, gives no price type filter, and keeps only the first
		// element that comes back.
		PaginableList<GeneralPriceListDTO> generalPriceList = pdGeneralPriceListRest.getGeneralPriceLists(
				new PaginationRequestParamDTO(0L, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")), 1),
				code, null);

		// Returns null when the page, its resource list, or the list contents are missing. Callers
		// must therefore handle null rather than an exception.
		if (generalPriceList != null && generalPriceList.getResourceList() != null
				&& !generalPriceList.getResourceList().isEmpty()) {
			return generalPriceList.getResourceList().get(0);
		}
		return null;
	}

	public GatewayResponseDTO addGeneralPriceList(GeneralPriceListDTO generalPriceListType)
			throws RestWebServicesException, ServerArchipelException {
		// The request shape is checked first, then that (price type, code) is unused, then the
		// description and currency. create runs only after every check has passed, so a rejected
		// request writes nothing.
		validateRequest(generalPriceListType);

		// The ID lookup is keyed on both price type and code, so the same code may already exist
		// under another type. Any positive ID means this exact list exists, and the request is
		// refused with GPL016.
		long generalPriceListID = restServicesCommonMethods.getGeneralPriceListID(generalPriceListType.getPriceType(),
				generalPriceListType.getPriceListCode());
		if (generalPriceListID > 0) {
			throw new RestPreconditionFailedException("GPL016");
		}
		// The description is mandatory on create, unlike on modify, and may hold at most 50
		// characters. For example, a 51-character description gives GPL022.
		if (generalPriceListType.getDescription() == null) {
			throw new RestPreconditionFailedException("GPL017");
		} else {
			if (generalPriceListType.getDescription().length() > 50) {
				throw new RestPreconditionFailedException("GPL022");
			}
		}
		if (generalPriceListType.getCurrencyCode() == null) {
			throw new RestPreconditionFailedException("GPL018");
		}
		// The currency code is replaced by its ID. The Currency reference is attached to the
		// entity only when that ID is positive.
		long currencyID = -1;
		if (generalPriceListType.getCurrencyCode() != null) {
			currencyID = restServicesCommonMethods.validateCurrencyCode(generalPriceListType.getCurrencyCode()).getID();
		}
		GeneralPriceList generalPriceList = new GeneralPriceList();
		generalPriceList.setPriceType(generalPriceListType.getPriceType());
		generalPriceList.setCode(generalPriceListType.getPriceListCode());
		if (generalPriceListType.getDescription() != null) {
			generalPriceList.setDescription(generalPriceListType.getDescription());
		}
		// Missing active and auto-price-update flags default to true. The defaults are written
		// back onto the request DTO, which changes the caller's object, and the two checks below
		// then copy them to the entity.
		if (generalPriceListType.getActive() == null) {
			generalPriceListType.setActive(true);
		}
		if (generalPriceListType.getAutoPriceUpdate() == null) {
			generalPriceListType.setAutoPriceUpdate(true);
		}
		if (generalPriceListType.getActive() != null) {
			generalPriceList.setActive(generalPriceListType.getActive());
		}
		if (generalPriceListType.getAutoPriceUpdate() != null) {
			generalPriceList.setAutoPriceUpdate((generalPriceListType.getAutoPriceUpdate()));
		}
		// The index code is set before its length check. A code longer than 6 characters still
		// throws GPL024 before create runs, so the half-filled entity is simply discarded.
		if (generalPriceListType.getPriceIndexCode() != null) {
			generalPriceList.setPriceIndexCode(generalPriceListType.getPriceIndexCode());
			if (generalPriceListType.getPriceIndexCode().length() > 6) {
				throw new RestPreconditionFailedException("GPL024");
			}
		}
		if (currencyID > 0) {
			generalPriceList.setCurrency(new Currency(currencyID));
		}
		// A new header always starts with usage 0.
		generalPriceList.setUsage(0);
		pdGeneralPriceList.create(generalPriceList);

		GatewayResponseDTO response = new GatewayResponseDTO();
		// "OK" is returned only after create has completed; every failure before that leaves as an
		// exception instead.
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Checks shared by add and modify. The code is required (GPL019) and may be at most 15
	 * characters (GPL020). The price type is required (GPL021) and must be in 1..9 (GPL013), and 8
	 * is refused on its own (GPL014). For example, type 10 gives GPL013 and type 8 gives GPL014.
	 * Missing or oversized fields raise bad-request exceptions; out-of-range types raise
	 * precondition failures.
	 */
	private void validateRequest(GeneralPriceListDTO generalPriceListType)
			throws RestBadRequestException, RestPreconditionFailedException {
		if (generalPriceListType.getPriceListCode() == null) {
			throw new RestBadRequestException("GPL019");
		}
		if (generalPriceListType.getPriceListCode().length() > 15) {
			throw new RestBadRequestException("GPL020");
		}
		if (generalPriceListType.getPriceType() == null) {
			throw new RestBadRequestException("GPL021");
		} else {
			if (generalPriceListType.getPriceType() < 1 || generalPriceListType.getPriceType() > 9) {
				throw new RestPreconditionFailedException("GPL013");
			} else if (generalPriceListType.getPriceType() == 8) {
				throw new RestPreconditionFailedException("GPL014");
			}
		}
	}

	public GatewayResponseDTO modifyGeneralPriceList(GeneralPriceListDTO generalPriceListType)
			throws RestWebServicesException, ServerArchipelException {
		validateRequest(generalPriceListType);
		// Finds the existing header by price type and code. The type and code used for that lookup
		// are written back further down, so this method cannot rename a list or move it to another
		// type.
		GeneralPriceList generalPriceList = restServicesCommonMethods
				.validateGeneralPriceList(generalPriceListType.getPriceType(), generalPriceListType.getPriceListCode());

		// Fields left null in the request keep their stored values. The currency may change only
		// when pdGeneralPriceList reports no line linked to this list under its current currency;
		// otherwise the request fails with GPL002. Resending the current currency ID is always
		// accepted.
		if (generalPriceListType.getCurrencyCode() != null) {
			long currencyID = restServicesCommonMethods.validateCurrencyCode(generalPriceListType.getCurrencyCode())
					.getID();
			if (currencyID > 0 && currencyID != generalPriceList.getCurrency().getID() && pdGeneralPriceList
					.isLineLinkedToGeneralPriceList(generalPriceList.getID(), generalPriceList.getCurrency().getID())) {
				throw new RestPreconditionFailedException("GPL002");
			}
			if (currencyID > 0) {
				generalPriceList.setCurrency(new Currency(currencyID));
			}
		}
		generalPriceList.setPriceType(generalPriceListType.getPriceType());
		generalPriceList.setCode(generalPriceListType.getPriceListCode());
		// The description is optional here. When sent, it is set and then checked against 50
		// characters; a failed check throws before store, so nothing is persisted.
		if (generalPriceListType.getDescription() != null) {
			generalPriceList.setDescription(generalPriceListType.getDescription());
			if (generalPriceListType.getDescription().length() > 50) {
				throw new RestPreconditionFailedException("GPL022");
			}
		}
		if (generalPriceListType.getActive() != null) {
			generalPriceList.setActive(generalPriceListType.getActive());
		}
		if (generalPriceListType.getAutoPriceUpdate() != null) {
			generalPriceList.setAutoPriceUpdate((generalPriceListType.getAutoPriceUpdate()));
		}
		if (generalPriceListType.getPriceIndexCode() != null) {
			generalPriceList.setPriceIndexCode(generalPriceListType.getPriceIndexCode());
			if (generalPriceListType.getPriceIndexCode().length() > 6) {
				throw new RestPreconditionFailedException("GPL024");
			}
		}
		// Usage is reset to 0 on every modify, whatever value was stored before.
		generalPriceList.setUsage(0);
		pdGeneralPriceList.store(generalPriceList);

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * Server method to process 'general price list line' rest requests
	 * 
	 * @param generalPriceListLineRequest
	 * @param addMode
	 * @param updateMode
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	public void processGeneralPriceListLine(GeneralPriceListLineDTO generalPriceListLineRequest, boolean addMode,
			boolean updateMode) throws ServerArchipelException, RestWebServicesException {
		// Check if required fields are present
		if (generalPriceListLineRequest.getPriceListCode() == null) {
			// A line must name its price list. The code and the price type together identify the
			// list, which validateGeneralPriceList resolves further down.
			throw new RestBadRequestException("GPL019");
		}
		// These limits mirror validateRequest: at most 15 characters for the code, and a price
		// type in 1..9 other than 8. Any type-8 request stops in this block, before either switch
		// below.
		if (generalPriceListLineRequest.getPriceListCode().length() > 15) {
			throw new RestBadRequestException("GPL020");
		}
		if (generalPriceListLineRequest.getPriceType() == null) {
			throw new RestBadRequestException("GPL021");
		} else {
			if (generalPriceListLineRequest.getPriceType() < 1 || generalPriceListLineRequest.getPriceType() > 9) {
				throw new RestPreconditionFailedException("GPL013");
			}
			if (generalPriceListLineRequest.getPriceType() == 8) {
				throw new RestPreconditionFailedException("GPL014");
			}
		}
		if (generalPriceListLineRequest.getPriceType() == 8) {
			throw new RestPreconditionFailedException("GPL013");
		}

		// The default rent method for garments is read for every price type, although only
		// validateRentType uses it. A missing setting is logged and treated as 0 instead of
		// failing the request. The log message allows for a null plant.
		int sysDefaultRentMethodGarments;
		try {
			sysDefaultRentMethodGarments = systemSettingsAndModulesMgr.getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "DEFAULTRENTMETHODGARMENTS");
		} catch (java.lang.Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,
					"Cannot find systemsetting DEFAULTRENTMETHODGARMENTS for plant " + (getSession()
							.getCurrentBusinessUnit().getPlant() == null ? "null"
									: getSession().getCurrentBusinessUnit().getPlant().getCode()));
			sysDefaultRentMethodGarments = 0;
		}

		// Check if price list exists and is valid
		GeneralPriceListLineDTO generalPriceListLineType = generalPriceListLineRequest;
		// The list must exist for this type and code and must be active. An inactive list rejects
		// every line write with GPL004.
		GeneralPriceList gpl = restServicesCommonMethods.validateGeneralPriceList(
				generalPriceListLineType.getPriceType(), generalPriceListLineType.getPriceListCode());
		if (!gpl.isActive()) {
			throw new RestPreconditionFailedException("GPL004");
		}

		// Determine start date
		Date gpllStartDate = null;
		// The start date comes from the request as a long, converted by ABSDateUtils to a
		// LocalDate; any conversion error becomes GPL025. Without one, the current time is used.
		// This date is part of every kind's duplicate key, so a line added without a start date is
		// keyed on the moment of the request.
		if (generalPriceListLineType.getStartDate() != null) {
			try {
				gpllStartDate = Date.valueOf(
						ABSDateUtils.fromLongToLocalDate(generalPriceListLineType.getStartDate().longValue()));
			} catch (java.lang.Exception e) {
				throw new RestPreconditionFailedException("GPL025");
			}
		} else {
			gpllStartDate = new Date(System.currentTimeMillis());
		}

		// A price is required on both add and modify and must not be negative; zero is accepted.
		// The createOrUpdate methods therefore always receive a non-null price.
		if (generalPriceListLineType.getPrice() == null) {
			throw new RestBadRequestException("GPL026");
		}
		if (generalPriceListLineRequest.getPrice() < 0) {
			throw new RestPreconditionFailedException("GPL044");
		}
		// -1 means "not resolved". weighingCategoryId is filled only for type 5 and repairTypeId
		// only for type 6. generalPriceListLineID stays -1 in add mode when no matching line
		// exists.
		long weighingCategoryId = -1;
		long repairTypeId = -1;
		long generalPriceListLineID = -1;
		FinishingMethod finishingMethod = null;
		// Each of these three helpers runs for every type but acts only for the types it covers,
		// returning null otherwise. The order matters: size and finishing method are checked
		// against the ID of the product resolved first.
		Product product = validateProduct(generalPriceListLineType);

		SizeDefinition size = validateSize(generalPriceListLineType, product);

		finishingMethod = validateFinishingMethod(generalPriceListLineType, product);

		// First pass: type-specific validation, which also looks up the ID of a line with the same
		// key. It refuses duplicates in add mode and missing lines in update mode. Type 8 never
		// reaches here, so the default branch leaves the ID at -1.
		switch (generalPriceListLineType.getPriceType()) {
		case 1:
			generalPriceListLineID = validateWashType(addMode, updateMode, generalPriceListLineType, gpl, product, size,
					finishingMethod, gpllStartDate);
			break;
		case 2:
			generalPriceListLineID = validateRentType(addMode, updateMode, sysDefaultRentMethodGarments,
					generalPriceListLineType, gpl, product, size, finishingMethod, gpllStartDate);
			break;
		case 3:
			generalPriceListLineID = validateReplacementType(addMode, updateMode, gpl, product, size, gpllStartDate);
			break;
		case 4:
			generalPriceListLineID = validateSalesType(addMode, updateMode, gpl, product, size, gpllStartDate);
			break;
		case 5:
			// Soil defaults to true before the lookup, so the key uses "Y" and the saved row
			// matches it.
			if (generalPriceListLineType.getSoil() == null) {
				generalPriceListLineType.setSoil(true);
			}
			weighingCategoryId = validateWeighingCategory(addMode, updateMode, generalPriceListLineType);
			generalPriceListLineID = validateWeightType(addMode, updateMode, generalPriceListLineType, gpl,
					gpllStartDate, weighingCategoryId);
			break;
		case 6:
			// The repair type code is resolved to its ID first, because the key lookup in the next
			// call needs that ID.
			repairTypeId = validateRepairType(generalPriceListLineType);
			generalPriceListLineID = validateRepairType(addMode, updateMode, generalPriceListLineType, gpl,
					gpllStartDate, repairTypeId);
			break;
		case 7:
			generalPriceListLineID = validateEmblemType(addMode, updateMode, gpl, product, size, gpllStartDate);
			break;
		case 9:
			generalPriceListLineID = validateInsuranceType(addMode, updateMode, gpl, product, size, finishingMethod,
					gpllStartDate);
			break;
		default:
			break;
		}

		// in update mode only, if specified, the entering reference
		// startdate (startdate as location, replacement, sales, ...)
		// is overwritten with new date
		if (generalPriceListLineType.getChangeStartDate() != null && updateMode) {
			try {
				gpllStartDate = Date.valueOf(
						ABSDateUtils.fromLongToLocalDate(generalPriceListLineType.getChangeStartDate().longValue()));
			} catch (java.lang.Exception e) {
				throw new RestPreconditionFailedException("GPL036");
			}
		}
		// set/save
		switch (generalPriceListLineType.getPriceType()) {
		case 1:
			createOrUpdateWashType(addMode, updateMode, generalPriceListLineType, gpl, product, size, finishingMethod,
					gpllStartDate, generalPriceListLineID);
			break;
		case 2:
			createOrUpdateRentType(addMode, updateMode, generalPriceListLineType, gpl, product, size, finishingMethod,
					gpllStartDate, generalPriceListLineID);
			break;
		case 3:
			createOrUpdateGeneralReplacementPrice(addMode, updateMode, generalPriceListLineType, gpl, product, size,
					gpllStartDate, generalPriceListLineID);
			break;
		case 4:
			createOrUpdateSalesPrice(addMode, updateMode, generalPriceListLineType, gpl, product, size, gpllStartDate,
					generalPriceListLineID);
			break;
		case 5:
			createOrUpdateWeightPrice(addMode, updateMode, generalPriceListLineType, gpl, gpllStartDate,
					weighingCategoryId, generalPriceListLineID);
			break;
		case 6:
			createOrUpdateRepairPrice(addMode, updateMode, generalPriceListLineType, gpl, gpllStartDate, repairTypeId,
					generalPriceListLineID);
			break;
		case 7:
			createOrUpdateEmblemPrice(addMode, updateMode, generalPriceListLineType, gpl, product, size, gpllStartDate,
					generalPriceListLineID);
			break;
		case 9:
			createOrUpdateInsurancePrice(addMode, updateMode, generalPriceListLineType, gpl, product, size,
					finishingMethod, gpllStartDate, generalPriceListLineID);
			break;
		default:
			break;
		}
	}

	/**
	 * @param generalPriceListLineType
	 * @param product
	 * @return
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	private FinishingMethod validateFinishingMethod(GeneralPriceListLineDTO generalPriceListLineType, Product product)
			throws RestWebServicesException, ServerArchipelException {
		// The finishing method is mandatory for wash, rent and insurance (types 1, 2 and 9). An
		// empty code gives PRD116 and one longer than 6 characters gives PRD242. It is resolved
		// against the product's ID only when a product is present; all other types return null.
		FinishingMethod finishingMethod = null;
		if (generalPriceListLineType.getPriceType() == 1 || generalPriceListLineType.getPriceType() == 2
				|| generalPriceListLineType.getPriceType() == 9) {
			if (generalPriceListLineType.getFinishingMethodCode() == null
					|| "".equals(generalPriceListLineType.getFinishingMethodCode())) {
				throw new RestPreconditionFailedException("PRD116");
			}
			if (generalPriceListLineType.getFinishingMethodCode().length() > 6) {
				throw new RestBadRequestException("PRD242");
			}
			if (product != null) {
				finishingMethod = restServicesCommonMethods.validateFinishingMethod(
						generalPriceListLineType.getFinishingMethodCode(), product.getID(), false);
			}
		}
		return finishingMethod;
	}

	/**
	 * @param generalPriceListLineType
	 * @param product
	 * @return
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	private SizeDefinition validateSize(GeneralPriceListLineDTO generalPriceListLineType, Product product)
			throws ServerArchipelException, RestWebServicesException {
		// Emblem lines (type 7) need a real size: an empty code gives PRD131 and the wildcard "*"
		// gives PRD111.
		if (generalPriceListLineType.getPriceType() == 7) {
			if (generalPriceListLineType.getSizeDefinitionCode() == null
					|| "".equals(generalPriceListLineType.getSizeDefinitionCode())) {
				throw new RestPreconditionFailedException("PRD131");
			} else {
				if (generalPriceListLineType.getSizeDefinitionCode().equals("*")) {
					throw new RestPreconditionFailedException("PRD111");
				}
			}
		}
		// For types 1, 2, 3, 4 and 9, an empty size is replaced on the DTO itself by "*". The flag
		// tells validateSizeDefinition that the size was filled in this way.
		boolean sizeEmptyAndMandatory = false;
		// Standard sizes : '*'
		if ((generalPriceListLineType.getPriceType() == 1 || generalPriceListLineType.getPriceType() == 2
				|| generalPriceListLineType.getPriceType() == 3 || generalPriceListLineType.getPriceType() == 4
				|| generalPriceListLineType.getPriceType() == 9)
				&& (generalPriceListLineType.getSizeDefinitionCode() == null
						|| "".equals(generalPriceListLineType.getSizeDefinitionCode()))) {
			generalPriceListLineType.setSizeDefinitionCode("*");
			sizeEmptyAndMandatory = true;
		}
		// Determine size definition if product supports sizes
		SizeDefinition size = null;
		// Types 5 and 6 have no product, so they get a null size and skip the length check. For
		// the other types the code is non-null here because of the steps above, and it may hold at
		// most 12 characters (PRD132).
		if (product != null) {
			if (generalPriceListLineType.getSizeDefinitionCode().length() > 12) {
				throw new RestBadRequestException("PRD132");
			}
			size = restServicesCommonMethods.validateSizeDefinition(generalPriceListLineType.getSizeDefinitionCode(),
					product.getID(), false, sizeEmptyAndMandatory);
		}
		return size;
	}

	/**
	 * @param generalPriceListLineType
	 * @return
	 * @throws RestBadRequestException
	 * @throws ServerArchipelException
	 */
	private Product validateProduct(GeneralPriceListLineDTO generalPriceListLineType) throws RestBadRequestException,
			ServerArchipelException, RestPreconditionFailedException {
		// A product code is required for every type that prices an article, which is all but
		// weight (5) and repair (6). An empty code gives PRD114 and one longer than 12 characters
		// gives GPL037.
		Product product = null;
		// Validate product
		if (generalPriceListLineType.getPriceType() == 1 || generalPriceListLineType.getPriceType() == 2
				|| generalPriceListLineType.getPriceType() == 3 || generalPriceListLineType.getPriceType() == 4
				|| generalPriceListLineType.getPriceType() == 7 || generalPriceListLineType.getPriceType() == 9) {
			if (generalPriceListLineType.getProductCode() == null
					|| "".equals(generalPriceListLineType.getProductCode())) {
				throw new RestBadRequestException("PRD114");
			}
			if (generalPriceListLineType.getProductCode().length() > 12) {
				throw new RestBadRequestException("GPL037");
			}

			product = restServicesCommonMethods.validateProduct(generalPriceListLineType.getProductCode(), true, true);

			// The resolved product must suit the price type. Types 1, 2 and 3 refuse merchandise
			// type 3 (PRD269), emblem needs type 4 (PRD270), and insurance needs type 2 (PRD271).
			// Sales (type 4) accepts any merchandise type.
			if (generalPriceListLineType.getPriceType() == 1 || generalPriceListLineType.getPriceType() == 2
					|| generalPriceListLineType.getPriceType() == 3) {
				// For price types 'wash', 'rent' and 'replacement' exclude non-textile articles
				if (product.getTypeOfMerchandise() == 3) {
					throw new RestPreconditionFailedException("PRD269");
				}
			} else if (generalPriceListLineType.getPriceType() == 7) {
				if (product.getTypeOfMerchandise() != 4) {
					throw new RestPreconditionFailedException("PRD270");
				}
			} else if (generalPriceListLineType.getPriceType() == 9) {
				if (product.getTypeOfMerchandise() != 2) {
					throw new RestPreconditionFailedException("PRD271");
				}
			}
		}
		return product;
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param product
	 * @param size
	 * @param finishingMethod
	 * @param gpllStartDate
	 * @param generalPriceListLineID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateInsurancePrice(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Product product,
			SizeDefinition size, FinishingMethod finishingMethod, Date gpllStartDate, long generalPriceListLineID)
			throws ServerArchipelException {
		// In update mode, the ID found by validateInsuranceType is set and the row is loaded, so
		// the assignments below overwrite a complete entity. In add mode a fresh entity is filled.
		// The public add and modify methods pass exactly one flag as true; if both were true,
		// store would run before create.
		GeneralInsurancePrice gip = new GeneralInsurancePrice();
		if (updateMode) {
			gip.setID(generalPriceListLineID);
			pdGeneralInsurancePrice.load(gip);
		}
		gip.setGeneralPriceList(gpl);
		gip.setProduct(product);
		gip.setSizeDefinition(size);
		gip.setFinishingMethod(finishingMethod);
		// The start date is always reassigned. In update mode this is where a changeStartDate
		// moves the stored line.
		gip.setStartDate(gpllStartDate);
		if (generalPriceListLineType.getPrice() != null) {
			gip.setPrice(generalPriceListLineType.getPrice());
		}
		if (updateMode) {
			pdGeneralInsurancePrice.store(gip);
		}
		if (addMode) {
			pdGeneralInsurancePrice.create(gip);
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param product
	 * @param size
	 * @param gpllStartDate
	 * @param generalPriceListLineID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateEmblemPrice(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Product product,
			SizeDefinition size, Date gpllStartDate, long generalPriceListLineID) throws ServerArchipelException {
		// Unlike insurance, the ID goes to the constructor in both modes, so in add mode the
		// entity is built with the -1 passed from the validation step.
		GeneralEmblemPrice gep = new GeneralEmblemPrice(generalPriceListLineID);
		if (updateMode) {
			pdGeneralEmblemPrice.load(gep);
		}
		gep.setGeneralPriceList(gpl);
		gep.setProduct(product);
		gep.setSizeDefinition(size);
		gep.setStartDate(gpllStartDate);
		if (generalPriceListLineType.getPrice() != null) {
			gep.setPrice(generalPriceListLineType.getPrice());
		}
		if (updateMode) {
			pdGeneralEmblemPrice.store(gep);
		}
		if (addMode) {
			pdGeneralEmblemPrice.create(gep);
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param gpllStartDate
	 * @param repairTypeId
	 * @param generalPriceListLineID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateRepairPrice(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Date gpllStartDate,
			long repairTypeId, long generalPriceListLineID) throws ServerArchipelException {
		// Price and price per minute are overwritten only when sent, so a modify without
		// pricePerMinute keeps the stored value. The repair type reference is built from its ID
		// alone, without loading it.
		GeneralRepairPrice grepairp = new GeneralRepairPrice(generalPriceListLineID);
		if (updateMode) {
			pdGeneralRepairPrice.load(grepairp);
		}
		grepairp.setGeneralPriceList(gpl);
		grepairp.setRepairType(new RepairType(repairTypeId));
		grepairp.setStartDate(gpllStartDate);
		if (generalPriceListLineType.getPrice() != null) {
			grepairp.setPrice(generalPriceListLineType.getPrice());
		}
		if (generalPriceListLineType.getPricePerMinute() != null) {
			grepairp.setPricePerMinute(generalPriceListLineType.getPricePerMinute());
		}
		if (updateMode) {
			pdGeneralRepairPrice.store(grepairp);
		}
		if (addMode) {
			pdGeneralRepairPrice.create(grepairp);
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param gpllStartDate
	 * @param weighingCategoryId
	 * @param generalPriceListLineID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateWeightPrice(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Date gpllStartDate,
			long weighingCategoryId, long generalPriceListLineID) throws ServerArchipelException {
		// Same load-then-overwrite pattern as the other line kinds. The weighing category
		// reference is built from the ID resolved earlier.
		GeneralWeightPrice gweightp = new GeneralWeightPrice();
		if (updateMode) {
			gweightp.setID(generalPriceListLineID);
			pdGeneralWeightPrice.load(gweightp);
		}
		gweightp.setGeneralPriceList(gpl);
		gweightp.setWeighingCategory(new WeighingCategory(weighingCategoryId));
		// A null soil would be saved as false, but processGeneralPriceListLine has already
		// defaulted soil to true for weight lines. Soil is part of the lookup key, so it always
		// matches the row that was found.
		gweightp.setSoil(generalPriceListLineType.getSoil() != null && generalPriceListLineType.getSoil());
		gweightp.setStartDate(gpllStartDate);
		if (generalPriceListLineType.getPrice() != null) {
			gweightp.setPrice(generalPriceListLineType.getPrice());
		}
		if (updateMode) {
			pdGeneralWeightPrice.store(gweightp);
		}
		if (addMode) {
			pdGeneralWeightPrice.create(gweightp);
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param product
	 * @param size
	 * @param gpllStartDate
	 * @param generalPriceListLineID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateSalesPrice(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Product product,
			SizeDefinition size, Date gpllStartDate, long generalPriceListLineID) throws ServerArchipelException {
		// Sales lines are keyed on list, product, size and start date, with no finishing method.
		// Only the price is taken from the request beyond those key fields.
		GeneralSalesPrice gsp = new GeneralSalesPrice();
		if (updateMode) {
			gsp.setID(generalPriceListLineID);
			pdGeneralSalesPrice.load(gsp);
		}
		gsp.setGeneralPriceList(gpl);
		gsp.setProduct(product);
		gsp.setSizeDefinition(size);
		gsp.setStartDate(gpllStartDate);
		if (generalPriceListLineType.getPrice() != null) {
			gsp.setPrice(generalPriceListLineType.getPrice());
		}
		if (updateMode) {
			pdGeneralSalesPrice.store(gsp);
		}
		if (addMode) {
			pdGeneralSalesPrice.create(gsp);
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param product
	 * @param size
	 * @param gpllStartDate
	 * @param generalPriceListLineID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateGeneralReplacementPrice(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Product product,
			SizeDefinition size, Date gpllStartDate, long generalPriceListLineID) throws ServerArchipelException {
		// Replacement lines use the same key shape as sales lines: list, product, size and start
		// date.
		GeneralReplacementPrice greplp = new GeneralReplacementPrice();
		if (updateMode) {
			greplp.setID(generalPriceListLineID);
			pdGeneralReplacementPrice.load(greplp);
		}
		greplp.setGeneralPriceList(gpl);
		greplp.setProduct(product);
		greplp.setSizeDefinition(size);
		greplp.setStartDate(gpllStartDate);
		if (generalPriceListLineType.getPrice() != null) {
			greplp.setPrice(generalPriceListLineType.getPrice());
		}
		if (updateMode) {
			pdGeneralReplacementPrice.store(greplp);
		}
		if (addMode) {
			pdGeneralReplacementPrice.create(greplp);
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param product
	 * @param size
	 * @param finishingMethod
	 * @param gpllStartDate
	 * @param generalPriceListLineID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateRentType(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Product product,
			SizeDefinition size, FinishingMethod finishingMethod, Date gpllStartDate, long generalPriceListLineID)
			throws ServerArchipelException {
		// typeOfRent is non-null by now, because validateRentType either filled it or rejected the
		// request.
		GeneralRentPrice grp = new GeneralRentPrice();
		if (updateMode) {
			grp.setID(generalPriceListLineID);
			pdGeneralRentPrice.load(grp);
		}
		grp.setGeneralPriceList(gpl);
		grp.setProduct(product);
		grp.setSizeDefinition(size);
		grp.setFinishingMethod(finishingMethod);
		grp.setTypeOfRent(generalPriceListLineType.getTypeOfRent().intValue());

		// Changes per week is copied only for rent types 2 and 4. validateChangesPerWeek has
		// already defaulted it to 5 and 1 respectively, so the value is non-null here.
		if (generalPriceListLineType.getTypeOfRent().intValue() == 2
				|| generalPriceListLineType.getTypeOfRent().intValue() == 4) {
			grp.setChangesPerWeek(generalPriceListLineType.getChangesPerWeek().intValue());
		}

		// Invoice frequency (invoiceperactivity=8)
		if (generalPriceListLineType.getTypeOfRent().intValue() == 8) {
			// For type 8, validateInvoiceFrequency has limited the frequency to 10, 40 or 110. For
			// other types the stored frequency is left as loaded in update mode, or unset in add
			// mode.
			grp.setInvoiceFrequencyNumber(generalPriceListLineType.getFrequency());
		}
		grp.setStartDate(gpllStartDate);
		if (generalPriceListLineType.getPrice() != null) {
			grp.setPrice(generalPriceListLineType.getPrice());
		}
		if (updateMode) {
			pdGeneralRentPrice.store(grp);
		}
		if (addMode) {
			pdGeneralRentPrice.create(grp);
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param product
	 * @param size
	 * @param finishingMethod
	 * @param gpllStartDate
	 * @param generalPriceListLineID
	 * @throws ServerArchipelException
	 */
	private void createOrUpdateWashType(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Product product,
			SizeDefinition size, FinishingMethod finishingMethod, Date gpllStartDate, long generalPriceListLineID)
			throws ServerArchipelException {
		// validateWashType has already defaulted the wash price type to 1, so the intValue call
		// below always has a value.
		GeneralWashPrice gwp = new GeneralWashPrice();
		if (updateMode) {
			gwp.setID(generalPriceListLineID);
			pdGeneralWashPrice.load(gwp);
		}
		gwp.setGeneralPriceList(gpl);
		gwp.setProduct(product);
		gwp.setSizeDefinition(size);
		gwp.setFinishingMethod(finishingMethod);
		gwp.setPriceType(generalPriceListLineType.getWashPriceType().intValue());
		gwp.setStartDate(gpllStartDate);
		if (generalPriceListLineType.getPrice() != null) {
			gwp.setPrice(generalPriceListLineType.getPrice());
		}
		if (updateMode) {
			pdGeneralWashPrice.store(gwp);
		}
		if (addMode) {
			pdGeneralWashPrice.create(gwp);
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param gpl
	 * @param product
	 * @param size
	 * @param finishingMethod
	 * @param gpllStartDate
	 * @return
	 * @throws RestPreconditionFailedException
	 */
	private long validateInsuranceType(boolean addMode, boolean updateMode, GeneralPriceList gpl, Product product,
			SizeDefinition size, FinishingMethod finishingMethod, Date gpllStartDate)
			throws RestPreconditionFailedException {
		// Looks for a line with the same list, product, size, finishing method and start date. IDs
		// are passed as strings and the date as is. Any exception from the lookup leaves -1,
		// meaning no existing line. Add mode with a positive ID gives GPL039, and update mode with
		// -1 gives GPL040.
		long generalPriceListLineID;
		try {
			generalPriceListLineID = HelperService.getIDByCode("GENERALINSURANCEPRICE", "GENERALINSURANCEPRICE_ID", 5,
					new String[] { "GENERALPRICELIST_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID",
							"STARTDATE" },
					new Object[] { gpl.getID() + "", product.getID() + "", size.getID() + "", finishingMethod.getID() + "",
							gpllStartDate });
		} catch (java.lang.Exception ex) {
			generalPriceListLineID = -1;
		}

		if (addMode && generalPriceListLineID > 0) {
			throw new RestPreconditionFailedException("GPL039");
		}
		if (updateMode && generalPriceListLineID == -1) {
			throw new RestPreconditionFailedException("GPL040");
		}
		return generalPriceListLineID;
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param gpl
	 * @param product
	 * @param size
	 * @param gpllStartDate
	 * @return
	 * @throws RestPreconditionFailedException
	 */
	private long validateEmblemType(boolean addMode, boolean updateMode, GeneralPriceList gpl, Product product,
			SizeDefinition size, Date gpllStartDate) throws RestPreconditionFailedException {
		// Same duplicate and missing-line rules as the insurance check, keyed on list, product,
		// size and start date, without a finishing method.
		long generalPriceListLineID;
		try {
			generalPriceListLineID = HelperService.getIDByCode("GENERALEMBLEMPRICE", "GENERALEMBLEMPRICE_ID", 4,
					new String[] { "GENERALPRICELIST_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STARTDATE" },
					new Object[] { gpl.getID() + "", product.getID() + "", size.getID() + "", gpllStartDate });
		} catch (java.lang.Exception ex) {
			generalPriceListLineID = -1;
		}

		if (addMode && generalPriceListLineID > 0) {
			throw new RestPreconditionFailedException("GPL039");
		}
		if (updateMode && generalPriceListLineID == -1) {
			throw new RestPreconditionFailedException("GPL040");
		}
		return generalPriceListLineID;
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param gpllStartDate
	 * @param repairTypeId
	 * @return
	 * @throws RestWebServicesException
	 */
	private long validateRepairType(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Date gpllStartDate,
			long repairTypeId) throws RestWebServicesException {
		// Repair lines are keyed on list, repair type and start date only; they carry no product.
		long generalPriceListLineID;

		try {
			generalPriceListLineID = HelperService.getIDByCode("GENERALREPAIRPRICE", "GENERALREPAIRPRICE_ID", 3,
					new String[] { "GENERALPRICELIST_ID", "REPAIRTYPE_ID", "STARTDATE" },
					new Object[] { gpl.getID() + "", repairTypeId + "", gpllStartDate });
		} catch (java.lang.Exception ex) {
			generalPriceListLineID = -1;
		}

		// An add must send pricePerMinute (GPL035). This check comes before the duplicate test, so
		// a duplicate add without pricePerMinute reports GPL035 rather than GPL039.
		if (addMode) {
			if (generalPriceListLineType.getPricePerMinute() == null) {
				throw new RestBadRequestException("GPL035");
			}
		}
		if (addMode && generalPriceListLineID > 0) {
			throw new RestPreconditionFailedException("GPL039");
		}
		if (updateMode && generalPriceListLineID == -1) {
			throw new RestPreconditionFailedException("GPL040");
		}
		return generalPriceListLineID;
	}

	/**
	 * @param generalPriceListLineType
	 * @return
	 * @throws RestBadRequestException
	 * @throws RestPreconditionFailedException
	 */
	private long validateRepairType(GeneralPriceListLineDTO generalPriceListLineType)
			throws RestBadRequestException, RestPreconditionFailedException {
		// Resolves the repair type code to an ID. A missing code gives GPL034, more than 6
		// characters gives GPL038, and any failure to find or load the type gives GPL005. An
		// inactive type gives GPL006.
		RepairType rt;
		if (generalPriceListLineType.getRepairTypeCode() != null) {
			if (generalPriceListLineType.getRepairTypeCode().length() > 6) {
				throw new RestBadRequestException("GPL038");
			}
			long repairTypeId;
			try {
				repairTypeId = HelperService.getIDByCode("REPAIRTYPE", "CODE", "REPAIRTYPE_ID",
						generalPriceListLineType.getRepairTypeCode());
				rt = new RepairType(repairTypeId);
				pdRepairType.load(rt);
			} catch (java.lang.Exception ex) {
				throw new RestPreconditionFailedException("GPL005");
			}
			// Check repair type is active
			if (!rt.isActive()) {
				throw new RestPreconditionFailedException("GPL006");
			}
			return repairTypeId;
		} else {
			throw new RestPreconditionFailedException("GPL034");
		}
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param gpllStartDate
	 * @param weighingCategoryId
	 * @return
	 * @throws RestPreconditionFailedException
	 */
	private long validateWeightType(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Date gpllStartDate,
			long weighingCategoryId) throws RestPreconditionFailedException {
		// Soil is part of the key as "Y" or "N", so soiled and clean prices for the same category
		// and start date are separate lines. For example, soil true looks up "Y", while null or
		// false looks up "N".
		long generalPriceListLineID;
		try {
			generalPriceListLineID = HelperService.getIDByCode("GENERALWEIGHTPRICE", "GENERALWEIGHTPRICE_ID", 4,
					new String[] { "GENERALPRICELIST_ID", "WEIGHINGCATEGORY_ID", "SOIL", "STARTDATE" },
					new Object[] { gpl.getID() + "", weighingCategoryId + "",
							(generalPriceListLineType.getSoil() != null && generalPriceListLineType.getSoil() ? "Y"
									: "N"),
							gpllStartDate });
		} catch (java.lang.Exception ex) {
			generalPriceListLineID = -1;
		}

		if (addMode && generalPriceListLineID > 0) {
			throw new RestPreconditionFailedException("GPL039");
		}
		if (updateMode && generalPriceListLineID == -1) {
			throw new RestPreconditionFailedException("GPL040");
		}
		return generalPriceListLineID;
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @return
	 * @throws RestWebServicesException
	 */
	private long validateWeighingCategory(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType) throws RestWebServicesException {
		// The weighing category code is required (PRD038) and may hold at most 6 characters
		// (PRD272). Any failure to resolve or load it gives PRD039, and an inactive category gives
		// PRD200 whenever either mode flag is set.
		WeighingCategory wc;
		if (generalPriceListLineType.getWeighingCategoryCode() == null) {
			throw new RestBadRequestException("PRD038");
		}
		if (generalPriceListLineType.getWeighingCategoryCode().length() > 6) {
			throw new RestBadRequestException("PRD272");
		}
		try {
			long weighingCategoryId = HelperService.getIDByCode("WEIGHINGCATEGORY", "CODE", "WEIGHINGCATEGORY_ID",
					generalPriceListLineType.getWeighingCategoryCode());
			wc = new WeighingCategory(weighingCategoryId);
			pdWeighingCategory.load(wc);
		} catch (java.lang.Exception ex) {
			throw new RestPreconditionFailedException("PRD039");
		}

		if ((updateMode || addMode) && !wc.isActive()) {
			throw new RestPreconditionFailedException("PRD200");
		}
		// Returns the ID of the loaded category rather than the ID from the code lookup.
		return wc.getID();
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param gpl
	 * @param product
	 * @param size
	 * @param gpllStartDate
	 * @return
	 * @throws RestPreconditionFailedException
	 */
	private long validateSalesType(boolean addMode, boolean updateMode, GeneralPriceList gpl, Product product,
			SizeDefinition size, Date gpllStartDate) throws RestPreconditionFailedException {
		// Duplicate and missing-line check for sales lines, keyed on list, product, size and start
		// date.
		long generalPriceListLineID;
		try {
			generalPriceListLineID = HelperService.getIDByCode("GENERALSALESPRICE", "GENERALSALESPRICE_ID", 4,
					new String[] { "GENERALPRICELIST_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STARTDATE" },
					new Object[] { gpl.getID() + "", product.getID() + "", size.getID() + "", gpllStartDate });
		} catch (java.lang.Exception ex) {
			generalPriceListLineID = -1;
		}

		if (addMode && generalPriceListLineID > 0) {
			throw new RestPreconditionFailedException("GPL039");
		}
		if (updateMode && generalPriceListLineID == -1) {
			throw new RestPreconditionFailedException("GPL040");
		}
		return generalPriceListLineID;
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param gpl
	 * @param product
	 * @param size
	 * @param gpllStartDate
	 * @return
	 * @throws RestPreconditionFailedException
	 */
	private long validateReplacementType(boolean addMode, boolean updateMode, GeneralPriceList gpl, Product product,
			SizeDefinition size, Date gpllStartDate) throws RestPreconditionFailedException {
		// Duplicate and missing-line check for replacement lines, using the same four-column key
		// as sales on its own table.
		long generalPriceListLineID;
		try {
			generalPriceListLineID = HelperService.getIDByCode("GENERALREPLACEMENTPRICE",
					"GENERALREPLACEMENTPRICE_ID", 4,
					new String[] { "GENERALPRICELIST_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STARTDATE" },
					new Object[] { gpl.getID() + "", product.getID() + "", size.getID() + "", gpllStartDate });
		} catch (java.lang.Exception ex) {
			generalPriceListLineID = -1;
		}

		if (addMode && generalPriceListLineID > 0) {
			throw new RestPreconditionFailedException("GPL039");
		}
		if (updateMode && generalPriceListLineID == -1) {
			throw new RestPreconditionFailedException("GPL040");
		}
		return generalPriceListLineID;
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param product
	 * @param size
	 * @param finishingMethod
	 * @param gpllStartDate
	 * @return
	 * @throws RestPreconditionFailedException
	 */
	private long validateWashType(boolean addMode, boolean updateMode,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Product product,
			SizeDefinition size, FinishingMethod finishingMethod, Date gpllStartDate) throws RestPreconditionFailedException {
		// A missing wash price type defaults to 1, written onto the DTO. Only 1, 2 and 4 are
		// accepted; for example, 3 gives GPL027.
		if (generalPriceListLineType.getWashPriceType() == null) {
			generalPriceListLineType.setWashPriceType(new BigInteger("1"));
		}
		if (generalPriceListLineType.getWashPriceType().intValue() != 1
				&& generalPriceListLineType.getWashPriceType().intValue() != 2
				&& generalPriceListLineType.getWashPriceType().intValue() != 4) {
			throw new RestPreconditionFailedException("GPL027");
		}
		long generalPriceListLineID;

		try {
			// PRICETYPE is part of the key, so the same product, size and finishing method may
			// have separate lines per wash price type.
			generalPriceListLineID = HelperService.getIDByCode("GENERALWASHPRICE", "GENERALWASHPRICE_ID", 6,
					new String[] { "GENERALPRICELIST_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID",
							"STARTDATE", "PRICETYPE" },
					new Object[] { gpl.getID() + "", product.getID() + "", size.getID() + "", finishingMethod.getID() + "",
							gpllStartDate, generalPriceListLineType.getWashPriceType() });
		} catch (java.lang.Exception ex) {
			generalPriceListLineID = -1;
		}

		if (addMode && generalPriceListLineID > 0) {
			throw new RestPreconditionFailedException("GPL039");
		}
		if (updateMode && generalPriceListLineID == -1) {
			throw new RestPreconditionFailedException("GPL040");
		}
		return generalPriceListLineID;
	}

	/**
	 * @param addMode
	 * @param updateMode
	 * @param sysDefaultRentMethodGarments
	 * @param generalPriceListLineType
	 * @param gpl
	 * @param product
	 * @param size
	 * @param finishingMethod
	 * @param gpllStartDate
	 * @return
	 * @throws RestWebServicesException
	 */
	private long validateRentType(boolean addMode, boolean updateMode, int sysDefaultRentMethodGarments,
			GeneralPriceListLineDTO generalPriceListLineType, GeneralPriceList gpl, Product product,
			SizeDefinition size, FinishingMethod finishingMethod, Date gpllStartDate) throws RestWebServicesException {
		// In update mode the rent type must be sent (GPL041), and type 2 must also send changes
		// per week (GPL042). The defaults below therefore only ever apply in add mode.
		if (updateMode) {
			if (generalPriceListLineType.getTypeOfRent() == null) {
				throw new RestBadRequestException("GPL041");
			}
			if (generalPriceListLineType.getTypeOfRent().intValue() == 2
					&& generalPriceListLineType.getChangesPerWeek() == null) {
				throw new RestBadRequestException("GPL042");
			}
		}
		// The default is only filled in for merchandise types 1 and 2. For any other merchandise
		// type a missing rent type is rejected as not supplied.
		if (generalPriceListLineType.getTypeOfRent() == null) {
			if (product.getTypeOfMerchandise() == 1) { // Home textiles
				generalPriceListLineType.setTypeOfRent(new BigInteger("1"));
			} else if (product.getTypeOfMerchandise() == 2) { // Garments
				// A garment setting of 3 maps to rent type 1, and any other value is used as is.
				// For example, a setting of 0, which is also the fallback when the setting is
				// missing, later fails the range check with GPL030.
				generalPriceListLineType.setTypeOfRent(
						sysDefaultRentMethodGarments == 3 ? new BigInteger("1") : new BigInteger("" + sysDefaultRentMethodGarments));
			} else {
				throw new RestBadRequestException("GPL041");
			}
		}

		// BILL3PRICETYPE is read on every call; if it is missing, that is logged and it counts as
		// 0. Rent type 7 requires a non-zero value, otherwise GPL028.
		int sysBill3PriceType;
		try {
			sysBill3PriceType = systemSettingsAndModulesMgr.getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "BILL3PRICETYPE");
		} catch (java.lang.Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e,
					"Cannot find systemsetting BILL3PRICETYPE for plant " + (getSession().getCurrentBusinessUnit()
							.getPlant() == null ? "null" : getSession().getCurrentBusinessUnit().getPlant().getCode()));
			sysBill3PriceType = 0;
		}
		if (generalPriceListLineType.getTypeOfRent().intValue() == 7 && sysBill3PriceType == 0) {
			throw new RestPreconditionFailedException("GPL028");
		}
		// Rent type 8 requires the plant to have the invoice-per-activity module (GPL029).
		// Otherwise any rent type outside 1..8 gives GPL030.
		boolean hasModuleInvoicePerActivity = systemSettingsAndModulesMgr
				.hasModuleForPlant(getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.INVOICEPERACTIVITY);
		if (!hasModuleInvoicePerActivity && generalPriceListLineType.getTypeOfRent().intValue() == 8) {
			throw new RestPreconditionFailedException("GPL029");
		} else if (generalPriceListLineType.getTypeOfRent().intValue() < 1
				|| generalPriceListLineType.getTypeOfRent().intValue() > 8) {
			throw new RestPreconditionFailedException("GPL030");
		}

		// Both helpers write their defaults onto the DTO before the lookup, so the key below and
		// the row saved later use the same changes per week and frequency.
		validateChangesPerWeek(generalPriceListLineType);

		validateInvoiceFrequency(generalPriceListLineType);

		long generalPriceListLineID;
		try {
			// The key has seven columns. Changes per week counts as 0 when absent, so, for
			// example, a type-1 rent line without changes per week is looked up with 0.
			generalPriceListLineID = HelperService.getIDByCode("GENERALRENTPRICE", "GENERALRENTPRICE_ID", 7,
					new String[] { "GENERALPRICELIST_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID",
							"STARTDATE", "TYPEOFRENT", "CHANGESPERWEEK" },
					new Object[] { gpl.getID() + "", product.getID() + "", size.getID() + "", finishingMethod.getID() + "",
							gpllStartDate, generalPriceListLineType.getTypeOfRent(), (generalPriceListLineType
									.getChangesPerWeek() != null ? generalPriceListLineType.getChangesPerWeek() : 0) });
		} catch (java.lang.Exception ex) {
			generalPriceListLineID = -1;
		}

		if (addMode && generalPriceListLineID > 0) {
			throw new RestPreconditionFailedException("GPL039");
		}
		if (updateMode && generalPriceListLineID == -1) {
			throw new RestPreconditionFailedException("GPL040");
		}
		return generalPriceListLineID;
	}

	/**
	 * @param generalPriceListLineType
	 * @throws RestPreconditionFailedException
	 */
	private void validateInvoiceFrequency(GeneralPriceListLineDTO generalPriceListLineType)
			throws RestPreconditionFailedException {
		// A missing frequency becomes 0 on the DTO. Rent type 8 accepts only 10, 40 or 110, so a
		// type-8 line sent without a frequency fails with GPL033.
		if (generalPriceListLineType.getFrequency() == null) {
			generalPriceListLineType.setFrequency(0);
		}
		if (generalPriceListLineType.getTypeOfRent().intValue() == 8 && generalPriceListLineType.getFrequency() != 10
				&& generalPriceListLineType.getFrequency() != 40 && generalPriceListLineType.getFrequency() != 110) {
			throw new RestPreconditionFailedException("GPL033");
		}
	}

	/**
	 * @param generalPriceListLineType
	 * @throws RestPreconditionFailedException
	 */
	private void validateChangesPerWeek(GeneralPriceListLineDTO generalPriceListLineType)
			throws RestPreconditionFailedException {
		// Rent type 2 defaults to 5 changes and must stay within 1..99 (GPL031). Type 4 defaults
		// to 1. Any value that is present must then also fall within 1..53. For example, 60 with
		// type 2 passes the first check but fails this one with GPL032.
		if (generalPriceListLineType.getTypeOfRent().intValue() == 2) {
			if (generalPriceListLineType.getChangesPerWeek() == null) {
				generalPriceListLineType.setChangesPerWeek(new BigInteger("5"));
			}
			if (generalPriceListLineType.getChangesPerWeek().intValue() < 1
					|| generalPriceListLineType.getChangesPerWeek().intValue() > 99) {
				throw new RestPreconditionFailedException("GPL031");
			}
		}
		if (generalPriceListLineType.getTypeOfRent().intValue() == 4
				&& generalPriceListLineType.getChangesPerWeek() == null) {
			generalPriceListLineType.setChangesPerWeek(BigInteger.ONE);
		}
		if (generalPriceListLineType.getChangesPerWeek() != null
				&& (generalPriceListLineType.getChangesPerWeek().intValue() < 1
						|| generalPriceListLineType.getChangesPerWeek().intValue() > 53)) {
			throw new RestPreconditionFailedException("GPL032");
		}
	}

	///// General wash price services /////

	public PaginableList<GeneralWashPriceDTO> getGeneralWashPrices(
			PaginationRequestParamDTO paginationRequestParamDTO, String priceListCode, Boolean active) {
		// The price list code and active flag are passed to the rest layer as filters, together
		// with the pagination parameters.
		return pdGeneralPriceListRest.getGeneralWashPrices(paginationRequestParamDTO, priceListCode, active);
	}

	///// General rent price services /////

	public PaginableList<GeneralRentPriceDTO> getGeneralRentPrices(
			PaginationRequestParamDTO paginationRequestParamDTO, String priceListCode, Boolean active) {
		return pdGeneralPriceListRest.getGeneralRentPrices(paginationRequestParamDTO, priceListCode, active);
	}

	///// General replacement price services /////

	public PaginableList<GeneralReplacementPriceDTO> getGeneralReplacementPrices(
			PaginationRequestParamDTO paginationRequestParamDTO, String priceListCode, Boolean active) {
		return pdGeneralPriceListRest.getGeneralReplacementPrices(paginationRequestParamDTO, priceListCode, active);
	}

	///// General sales price services /////

	public PaginableList<GeneralSalesPriceDTO> getGeneralSalesPrices(
			PaginationRequestParamDTO paginationRequestParamDTO, String priceListCode, Boolean active) {
		return pdGeneralPriceListRest.getGeneralSalesPrices(paginationRequestParamDTO, priceListCode, active);
	}

	///// General weight price services /////

	public PaginableList<GeneralWeightPriceDTO> getGeneralWeightPrices(
			PaginationRequestParamDTO paginationRequestParamDTO, String priceListCode, Boolean active) {
		return pdGeneralPriceListRest.getGeneralWeightPrices(paginationRequestParamDTO, priceListCode, active);
	}

	///// General repair price services /////

	public PaginableList<GeneralRepairPriceDTO> generalRepairPrices(
			PaginationRequestParamDTO paginationRequestParamDTO, String priceListCode, Boolean active) {
		// Same pass-through for repair lines, with the code and active filters handed on
		// unchanged.
		return pdGeneralPriceListRest.getGeneralRepairPrices(paginationRequestParamDTO, priceListCode, active);
	}

	///// General emblem price services /////

	public PaginableList<GeneralEmblemPriceDTO> getGeneralEmblemPrices(
			PaginationRequestParamDTO paginationRequestParamDTO, String priceListCode, Boolean active) {
		return pdGeneralPriceListRest.getGeneralEmblemPrices(paginationRequestParamDTO, priceListCode, active);
	}

	///// General insurance price services /////

	public PaginableList<GeneralInsurancePriceDTO> getGeneralInsurancePrices(
			PaginationRequestParamDTO paginationRequestParamDTO, String priceListCode, Boolean active) {
		return pdGeneralPriceListRest.getGeneralInsurancePrices(paginationRequestParamDTO, priceListCode, active);
	}

	///// General price list line services /////

	public GeneralPriceListLineDTO getWashGeneralPriceListLine(GeneralWashPriceDTO request) {
		// Copies the wash fields onto a generic line DTO and fixes the price type at 1. The wash
		// price type is converted through a string into a BigInteger; null stays null, so
		// validateWashType can default it. Rent, weight and repair fields are not set.
		GeneralPriceListLineDTO generalPriceListLineDTO = new GeneralPriceListLineDTO();
		generalPriceListLineDTO.setProductCode(request.getProductCode());
		generalPriceListLineDTO.setSizeDefinitionCode(request.getSizeDefinitionCode());
		generalPriceListLineDTO.setFinishingMethodCode(request.getFinishingMethodCode());
		generalPriceListLineDTO.setPrice(request.getPrice());
		generalPriceListLineDTO.setStartDate(request.getStartDate());
		generalPriceListLineDTO
				.setWashPriceType(request.getWashPriceType() != null ? new BigInteger("" + request.getWashPriceType()) : null);
		generalPriceListLineDTO.setPriceListCode(request.getPriceListCode());
		generalPriceListLineDTO.setPriceType(1);
		generalPriceListLineDTO.setChangeStartDate(request.getChangeStartDate());
		return generalPriceListLineDTO;
	}

	public GatewayResponseDTO addGeneralWashPrice(GeneralWashPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Runs with add mode only. A validation or persistence failure leaves as an exception, so
		// "OK" means the line was created.
		processGeneralPriceListLine(getWashGeneralPriceListLine(request), true, false);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO modifyGeneralWashPrice(GeneralWashPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Runs with update mode only. The existing line is found under the request's start date,
		// and a changeStartDate, if sent, moves it to the new date.
		processGeneralPriceListLine(getWashGeneralPriceListLine(request), false, true);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GeneralPriceListLineDTO getRentGeneralPriceListLine(GeneralRentPriceDTO request) {
		// Maps rentPriceType to typeOfRent and invoiceFrequencyNumber to frequency, converting the
		// numeric fields through strings into BigInteger. Null values stay null so rent validation
		// can apply its defaults.
		GeneralPriceListLineDTO generalPriceListLineDTO = new GeneralPriceListLineDTO();
		generalPriceListLineDTO.setProductCode(request.getProductCode());
		generalPriceListLineDTO.setSizeDefinitionCode(request.getSizeDefinitionCode());
		generalPriceListLineDTO.setFinishingMethodCode(request.getFinishingMethodCode());
		generalPriceListLineDTO.setPrice(request.getPrice());
		generalPriceListLineDTO.setStartDate(request.getStartDate());
		generalPriceListLineDTO
				.setTypeOfRent(request.getRentPriceType() != null ? new BigInteger("" + request.getRentPriceType()) : null);
		generalPriceListLineDTO.setPriceListCode(request.getPriceListCode());
		generalPriceListLineDTO
				.setChangesPerWeek(request.getChangesPerWeek() != null ? new BigInteger("" + request.getChangesPerWeek()) : null);
		generalPriceListLineDTO.setPriceType(2);
		generalPriceListLineDTO.setChangeStartDate(request.getChangeStartDate());
		generalPriceListLineDTO.setFrequency(request.getInvoiceFrequencyNumber());
		return generalPriceListLineDTO;
	}

	public GatewayResponseDTO addGeneralRentPrice(GeneralRentPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Add mode only; rent-type defaults and setting checks happen inside
		// processGeneralPriceListLine.
		processGeneralPriceListLine(getRentGeneralPriceListLine(request), true, false);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO modifyGeneralRentPrice(GeneralRentPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Update mode requires typeOfRent, plus changesPerWeek for type 2, because
		// validateRentType does not default them on modify.
		processGeneralPriceListLine(getRentGeneralPriceListLine(request), false, true);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GeneralPriceListLineDTO getReplacementGeneralPriceListLine(GeneralReplacementPriceDTO request) {
		// Replacement lines carry no finishing method, so none is copied, and price type 3 skips
		// that validation.
		GeneralPriceListLineDTO generalPriceListLineDTO = new GeneralPriceListLineDTO();
		generalPriceListLineDTO.setProductCode(request.getProductCode());
		generalPriceListLineDTO.setSizeDefinitionCode(request.getSizeDefinitionCode());
		generalPriceListLineDTO.setPrice(request.getPrice());
		generalPriceListLineDTO.setStartDate(request.getStartDate());
		generalPriceListLineDTO.setPriceListCode(request.getPriceListCode());
		generalPriceListLineDTO.setPriceType(3);
		generalPriceListLineDTO.setChangeStartDate(request.getChangeStartDate());
		return generalPriceListLineDTO;
	}
	
	public GatewayResponseDTO addGeneralReplacementPrice(GeneralReplacementPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Add mode only; an existing line with the same key causes GPL039.
		processGeneralPriceListLine(getReplacementGeneralPriceListLine(request), true, false);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO modifyGeneralReplacementPrice(GeneralReplacementPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		processGeneralPriceListLine(getReplacementGeneralPriceListLine(request), false, true);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GeneralPriceListLineDTO getSalesGeneralPriceListLine(GeneralSalesPriceDTO request) {
		// Sales lines have no finishing method or rent fields; price type 4 accepts any
		// merchandise type of product.
		GeneralPriceListLineDTO generalPriceListLineDTO = new GeneralPriceListLineDTO();
		generalPriceListLineDTO.setProductCode(request.getProductCode());
		generalPriceListLineDTO.setSizeDefinitionCode(request.getSizeDefinitionCode());
		generalPriceListLineDTO.setPrice(request.getPrice());
		generalPriceListLineDTO.setStartDate(request.getStartDate());
		generalPriceListLineDTO.setPriceListCode(request.getPriceListCode());
		generalPriceListLineDTO.setPriceType(4);
		generalPriceListLineDTO.setChangeStartDate(request.getChangeStartDate());
		return generalPriceListLineDTO;
	}
	
	public GatewayResponseDTO addGeneralSalesPrice(GeneralSalesPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Add mode only; any exception from processGeneralPriceListLine propagates before a
		// response is built.
		processGeneralPriceListLine(getSalesGeneralPriceListLine(request), true, false);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO modifyGeneralSalesPrice(GeneralSalesPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		processGeneralPriceListLine(getSalesGeneralPriceListLine(request), false, true);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GeneralPriceListLineDTO getWeightGeneralPriceListLine(GeneralWeightPriceDTO request) {
		// Weight lines carry no product or size, so price type 5 skips product, size and
		// finishing-method validation. Soil is copied as sent and defaulted later.
		GeneralPriceListLineDTO generalPriceListLineDTO = new GeneralPriceListLineDTO();
		generalPriceListLineDTO.setWeighingCategoryCode(request.getWeighingCategoryCode());
		generalPriceListLineDTO.setSoil(request.getSoil());
		generalPriceListLineDTO.setPrice(request.getPrice());
		generalPriceListLineDTO.setStartDate(request.getStartDate());
		generalPriceListLineDTO.setPriceListCode(request.getPriceListCode());
		generalPriceListLineDTO.setPriceType(5);
		generalPriceListLineDTO.setChangeStartDate(request.getChangeStartDate());
		return generalPriceListLineDTO;
	}
	
	public GatewayResponseDTO addGeneralWeightPrice(GeneralWeightPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Add mode only; soil defaults to true during processing when not sent.
		processGeneralPriceListLine(getWeightGeneralPriceListLine(request), true, false);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO modifyGeneralWeightPrice(GeneralWeightPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		processGeneralPriceListLine(getWeightGeneralPriceListLine(request), false, true);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GeneralPriceListLineDTO getRepairGeneralPriceListLine(GeneralRepairPriceDTO request) {
		// Repair lines carry no product; pricePerMinute is copied so add mode can require it and
		// modify can keep it when absent.
		GeneralPriceListLineDTO generalPriceListLineDTO = new GeneralPriceListLineDTO();
		generalPriceListLineDTO.setRepairTypeCode(request.getRepairTypeCode());
		generalPriceListLineDTO.setPrice(request.getPrice());
		generalPriceListLineDTO.setStartDate(request.getStartDate());
		generalPriceListLineDTO.setPriceListCode(request.getPriceListCode());
		generalPriceListLineDTO.setPriceType(6);
		generalPriceListLineDTO.setChangeStartDate(request.getChangeStartDate());
		generalPriceListLineDTO.setPricePerMinute(request.getPricePerMinute());
		return generalPriceListLineDTO;
	}
	
	public GatewayResponseDTO addGeneralRepairPrice(GeneralRepairPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Add mode only; pricePerMinute must be present, or GPL035 is thrown.
		processGeneralPriceListLine(getRepairGeneralPriceListLine(request), true, false);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO modifyGeneralRepairPrice(GeneralRepairPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		processGeneralPriceListLine(getRepairGeneralPriceListLine(request), false, true);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GeneralPriceListLineDTO getEmblemGeneralPriceListLine(GeneralEmblemPriceDTO request) {
		// Emblem lines carry no finishing method. validateSize requires a real size for price type
		// 7.
		GeneralPriceListLineDTO generalPriceListLineDTO = new GeneralPriceListLineDTO();
		generalPriceListLineDTO.setProductCode(request.getProductCode());
		generalPriceListLineDTO.setSizeDefinitionCode(request.getSizeDefinitionCode());
		generalPriceListLineDTO.setPrice(request.getPrice());
		generalPriceListLineDTO.setStartDate(request.getStartDate());
		generalPriceListLineDTO.setPriceListCode(request.getPriceListCode());
		generalPriceListLineDTO.setPriceType(7);
		generalPriceListLineDTO.setChangeStartDate(request.getChangeStartDate());
		return generalPriceListLineDTO;
	}
	
	public GatewayResponseDTO addGeneralEmblemPrice(GeneralEmblemPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Add mode only; the product must have merchandise type 4, checked during processing.
		processGeneralPriceListLine(getEmblemGeneralPriceListLine(request), true, false);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO modifyGeneralEmblemPrice(GeneralEmblemPriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		processGeneralPriceListLine(getEmblemGeneralPriceListLine(request), false, true);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GeneralPriceListLineDTO getInsuranceGeneralPriceListLine(GeneralInsurancePriceDTO request) {
		// Insurance lines copy product, size and finishing method; all three form part of the key,
		// along with list and start date.
		GeneralPriceListLineDTO generalPriceListLineDTO = new GeneralPriceListLineDTO();
		generalPriceListLineDTO.setProductCode(request.getProductCode());
		generalPriceListLineDTO.setSizeDefinitionCode(request.getSizeDefinitionCode());
		generalPriceListLineDTO.setFinishingMethodCode(request.getFinishingMethodCode());
		generalPriceListLineDTO.setPrice(request.getPrice());
		generalPriceListLineDTO.setStartDate(request.getStartDate());
		generalPriceListLineDTO.setPriceListCode(request.getPriceListCode());
		generalPriceListLineDTO.setPriceType(9);
		generalPriceListLineDTO.setChangeStartDate(request.getChangeStartDate());
		return generalPriceListLineDTO;
	}
	
	public GatewayResponseDTO addGeneralInsurancePrice(GeneralInsurancePriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Add mode only; the product must have merchandise type 2, or PRD271 is thrown during
		// processing.
		processGeneralPriceListLine(getInsuranceGeneralPriceListLine(request), true, false);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO modifyGeneralInsurancePrice(GeneralInsurancePriceDTO request)
			throws ServerArchipelException, RestWebServicesException {
		// Update mode only; the line is located by its existing key and start date before any
		// changeStartDate is applied.
		processGeneralPriceListLine(getInsuranceGeneralPriceListLine(request), false, true);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

}
