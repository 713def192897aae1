/*
 * Stores and loads the per-weekday delivery factors at five levels (product group, product, plant
 * product, plant product group and contract product). All of these go through one data-access
 * object and a level constant, with -1 passed where a level has no plant. For a contract line it
 * gathers the stored values and takes the factors from the most specific level that has any. It
 * also reruns the standard delivery recalculation for each billing method 6 line of a customer and
 * writes one history row per line, whatever the outcome.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.GenericService;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.billing.bm6.PDPLPCBM6;
import obvatia.dal.billing.bm6.PDProductGroupBM6;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Billing method 6: the factors per delivery day of product groups, products, plants and contract
 * products, the stored values of a contract line and the recalculation of the standard deliveries
 * from the weekly usage, kept in the line's history.
 */
@Service
public class BM6Service extends GenericService {

	/**
	 * Nothing in this class assigns these three fields, yet every method dereferences at least one
	 * of them.
	 */
	private PDProductGroupBM6 pdProductGroupBM6;
	private PDPLPCBM6 pdplpcBM6;
	private PDProductListPerCustomer pdProductListPerCustomer;

	/**
	 * Writes the factors at product-group level, with -1 in the slot that the plant-level calls
	 * fill with a plant ID.
	 */
	public void createOrStoreProductGroupBM6(ProductGroupBM6 productGroupBM6, boolean create) throws ServerArchipelException {
		pdProductGroupBM6.storeDeliveryDays(PDProductGroupBM6.LEVEL_PRODUCTGROUP, productGroupBM6.getID(), -1, productGroupBM6.getDelDaysPerWeek());
	}

	/**
	 * Replaces the object's factor list with what is stored for its ID and returns the same
	 * object, not a copy.
	 */
	public ProductGroupBM6 loadProductGroupBM6(ProductGroupBM6 productGroupBM6) throws ServerArchipelException {
		productGroupBM6.setDelDaysPerWeek(pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PRODUCTGROUP, productGroupBM6.getID(), -1));
		return productGroupBM6;
	}

	public void createOrStoreProductBM6(ProductBM6 productBM6, boolean create) throws ServerArchipelException {
		pdProductGroupBM6.storeDeliveryDays(PDProductGroupBM6.LEVEL_PRODUCT, productBM6.getID(), -1, productBM6.getDelDaysPerWeek());
	}

	public ProductBM6 loadProductBM6(ProductBM6 productBM6) throws ServerArchipelException {
		productBM6.setDelDaysPerWeek(pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PRODUCT, productBM6.getID(), -1));
		return productBM6;
	}

	/**
	 * The product gets the factors of its product group.
	 */
	public ProductBM6 loadDefaultFactorsForProductBM6(ProductBM6 productBM6, long productGroupId) throws ServerArchipelException {
		// Reads at product-group level with the given group ID instead of the product's own ID.
		// The product's list is overwritten with the group's factors even if factors are stored
		// for the product itself.
		productBM6.setDelDaysPerWeek(pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PRODUCTGROUP, productGroupId, -1));
		return productBM6;
	}

	public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException {
		return pdProductGroupBM6.getStandardDeliveryAmount(sdlId);
	}

	public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 settings) throws ServerArchipelException {
		// The plant-level settings pass their plant ID where the product and product-group calls
		// pass -1, so one product can carry different factors per plant.
		pdProductGroupBM6.storeDeliveryDays(PDProductGroupBM6.LEVEL_PLANT_PRODUCT, settings.getID(), settings.getPlantID(), settings.getDelDaysPerWeek());
	}

	public PlantProdSettingsBM6 loadPlantProductSettingsBM6(PlantProdSettingsBM6 settings) throws ServerArchipelException {
		settings.setDelDaysPerWeek(pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PLANT_PRODUCT, settings.getID(), settings.getPlantID()));
		return settings;
	}

	public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 settings) throws ServerArchipelException {
		pdProductGroupBM6.storeDeliveryDays(PDProductGroupBM6.LEVEL_PLANT_PRODUCTGROUP, settings.getID(), settings.getPlantID(),
				settings.getDelDaysPerWeek());
	}

	public PlantPGSettingsBM6 loadPlantPGSettingsBM6(PlantPGSettingsBM6 settings) throws ServerArchipelException {
		settings.setDelDaysPerWeek(pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PLANT_PRODUCTGROUP, settings.getID(),
				settings.getPlantID()));
		return settings;
	}

	public List<PLPCBM6History> retrieveBM6History(long productListPerCustomerID) throws ServerArchipelException {
		return pdProductGroupBM6.getHistory(productListPerCustomerID);
	}

	public boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException {
		// True only when factors exist at product-group level for this ID; no other level is
		// checked.
		return pdProductGroupBM6.existsDeliveryDays(PDProductGroupBM6.LEVEL_PRODUCTGROUP, productGroupId, -1);
	}

	/**
	 * The stored values of the contract line: weekly usage and inventory maintenance percentage,
	 * the number of its delivery days today and the factors that apply to it (those of its plant
	 * product, else its plant product group, else its product, else its product group).
	 */
	public DTOPLPCBM6Values loadValuesFromDatabase(ProductListPerCustomer plpc) throws ServerArchipelException {
		DTOPLPCBM6Values values = new DTOPLPCBM6Values();
		values.setPlpcID(plpc.getID());
		FactorsBM6 factors = pdProductListPerCustomer.getBM6CurrentFactors(plpc.getID());
		// When no current factors are found, weekly usage stays 0 and the inventory percentage
		// stays null, the defaults of the value object.
		if (factors != null) {
			values.setWeeklyUsage(factors.getLevelBM6().getWeeklyUsage());
			values.setInventoryMaintPerc(factors.getLevelBM6().getInventoryMaintPerc());
		}
		// The number of days is taken as of today on the server's clock;
		// refreshDeliveryDaysNoFromDBIfEndDateModified can take it again for an earlier end date.
		values.setDeliveryDaysNo(pdProductGroupBM6.getDeliveryDaysNo(plpc.getID(), Date.valueOf(LocalDate.now())));
		values.setDelDaysPerWeek(applicableDeliveryDays(plpc));
		return values;
	}

	private List<DeliveryDayBM6> applicableDeliveryDays(ProductListPerCustomer plpc) throws ServerArchipelException {
		// A line without a product gets an empty list instead of a lookup, so callers always
		// receive a list.
		if (plpc.getProduct() == null) {
			return new ArrayList<>();
		}
		// The plant comes from the session's current business unit, not from the contract line, so
		// the same line can resolve to different factors in different plants.
		long plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
		long productID = plpc.getProduct().getID();
		// A product with no group uses -1 as the group ID, and both group-level lookups below run
		// with that ID.
		long productGroupID = plpc.getProduct().getProductGroup() == null ? -1 : plpc.getProduct().getProductGroup().getID();
		// Falls through four levels, most specific first: plant product, plant product group,
		// product, product group. The first non-empty list wins, and an empty list is returned
		// when no level has factors. For example, with nothing stored at either plant level but
		// factors on the product itself, the third lookup supplies them.
		List<DeliveryDayBM6> days = pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PLANT_PRODUCT, productID, plantID);
		if (days.isEmpty()) {
			days = pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PLANT_PRODUCTGROUP, productGroupID, plantID);
		}
		if (days.isEmpty()) {
			days = pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PRODUCT, productID, -1);
		}
		if (days.isEmpty()) {
			days = pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_PRODUCTGROUP, productGroupID, -1);
		}
		return days;
	}

	/**
	 * Recalculates the standard deliveries (and delivery variations) of every billing method 6
	 * contract line of the customer from its weekly usage; each recalculation is kept in the
	 * line's history.
	 */
	public void recalculateBM6(long customerID) throws ServerArchipelException {
		// Each line is loaded, recalculated and logged before the next one is started.
		for (Long plpcID : pdProductGroupBM6.getBM6ProductListPerCustomerIDs(customerID)) {
			PLPCBM6 plpcBM6 = new PLPCBM6(plpcID);
			pdplpcBM6.loadInfo(plpcBM6);
			String message = pdProductListPerCustomer.callRecalculation(plpcBM6);
			// The delivery variations are recalculated only when the returned message equals the
			// OK message; any other message skips that step but is still recorded. Because equals
			// is called on the constant, a null message counts as not OK instead of throwing.
			if (PDProductListPerCustomer.BM6RecalculationMessage.OK.returnedMessage().equals(message)) {
				pdProductListPerCustomer.callRecalculationDeliveryVariations(plpcBM6, "recalculateBM6");
			}
			// A history row is written for every line, whether or not the recalculation succeeded,
			// with the weekly usage read from the line after the recalculation calls.
			PLPCBM6History history = new PLPCBM6History();
			history.setProductListPerCustomerID(plpcID);
			history.setWeeklyUsage(plpcBM6.getWeeklyUsage());
			// The recalculation time is the server's local date and time.
			history.setRecalculationDate(Timestamp.valueOf(LocalDateTime.now()));
			history.setMessage(message);
			pdProductGroupBM6.createHistory(history);
		}
	}

	public ContractProductBM6 loadContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException {
		// Same pattern as the other loads, at contract-product level with no plant.
		contractProductBM6.setDelDaysPerWeek(pdProductGroupBM6.loadDeliveryDays(PDProductGroupBM6.LEVEL_CONTRACTPRODUCT, contractProductBM6.getID(), -1));
		return contractProductBM6;
	}

	public boolean isContractProductBM6(long id) throws ServerArchipelException {
		return pdProductGroupBM6.existsDeliveryDays(PDProductGroupBM6.LEVEL_CONTRACTPRODUCT, id, -1);
	}

	/**
	 * With an end date (milliseconds) other than the contract line's, the number of delivery days
	 * is read again for that end date.
	 */
	public DTOPLPCBM6Values refreshDeliveryDaysNoFromDBIfEndDateModified(DTOPLPCBM6Values plpcBM6Values, ProductListPerCustomer plpc, Long plcEndDate)
			throws ServerArchipelException {
		// Reads the number again only when an end date is given and the line has no inactive date
		// or one that differs in milliseconds. For example, with the line inactive at 1000, an end
		// date of 1000 leaves the values as they are, while 2000 triggers a new read.
		if (plcEndDate != null && (plpc.getDateInactive() == null || plpc.getDateInactive().getTime() != plcEndDate.longValue())) {
			Date endDate = ABSDateUtils.fromLongToDate(plcEndDate);
			Date today = Date.valueOf(LocalDate.now());
			// Counts up to the earlier of the end date and today, so a future end date still
			// counts only up to today. For example, an end date of yesterday counts to yesterday,
			// while one a month ahead counts to today.
			plpcBM6Values.setDeliveryDaysNo(pdProductGroupBM6.getDeliveryDaysNo(plpc.getID(), endDate.before(today) ? endDate : today));
		}
		return plpcBM6Values;
	}
}
