/*
 * Makes the invoice of one customer for one period. newInvoice first stores the period, dates and
 * route control in fields, loads the customer, reads the settings and builds the invoice entities.
 * The customer's collections are loaded lazily, on first use, by loadInitialCollection from those
 * fields, so no collection may be asked for before newInvoice has run. generateLines prepares each
 * line generator with this object and runs them in a fixed order, and they share the collections
 * through it. setTurnoverGroups can abort the run before anything is written; store then writes
 * the header and the lines and marks the charged records from the run's processed entities.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.billing.TurnoverGroupForInvoiceLineProcessing;
import obvatia.bl.billing.TurnoverGroupForInvoiceLineProcessingDTO;
import obvatia.bl.billing.TurnoverGroupKey;
import obvatia.bl.billing.TurnoverGroupValue;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.bl.customer.CustomerGeneral;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceUtilityBean;
import obvatia.bl.invgen.ProcessedInvoiceEntities;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineAutoReplace;
import obvatia.bl.invgen.line.InvoiceLineEmblem;
import obvatia.bl.invgen.line.InvoiceLineLossCharge_oldPLPCforUS;
import obvatia.bl.invgen.line.InvoiceLineMerchandiseBuyoutCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineRemainValue;
import obvatia.bl.invgen.line.InvoiceLineReplace;
import obvatia.bl.invgen.line.InvoiceLineUnderuse;
import obvatia.bl.invgen.line.sales.InvoiceLineSalesOrderPostageTransportCost;
import obvatia.bl.invgen.line.wash.InvoiceEntitiesWash;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.PDCustomerInvoiceData;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dal.billing.PDInvoiceLine;
import obvatia.dal.billing.PDInvoiceLineExtraInfo;
import obvatia.dal.billing.PDInvoiceLineType;
import obvatia.dal.billing.PDPlantInvoiceLineType;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerActivities;
import obvatia.dal.customer.PDCustomerExtraInfo;
import obvatia.dal.customer.PDCustomerGeneral;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.customer.PDPLPCBudgetProtection;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.garment.PDWearerEmploymentLink;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.product.PDProduct;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The invoice run of one customer in the session of the business unit that invoices it: reads the
 * settings and modules, the customer's invoice entities and collections, makes the invoice header
 * for the period, lets the line generators add their lines, gives the lines their turnover group,
 * stores header and lines and marks what was charged as invoiced. A new instance per customer.
 */
@Service
@Scope("prototype")
public class CustomerInvoiceGenerator extends AbstractCustomerInvoiceGenerator<InvoiceEntities> {

	/**
	 * Invoice type set on every header made by newInvoice.
	 */
	private static final int INVOICETYPE_GENERATED = 1;
	/** Status of a made invoice: the one its readers count as invoiced (the contract purchase orders). */
	private static final String INVOICE_STATUS_TYPE = "IN";
	/**
	 * Looked up together with INVOICE_STATUS_TYPE in the application server cache, in the current
	 * locale, to give the status ID of the new header.
	 */
	private static final String INVOICE_STATUS_MADE = "2";

	private PDCustomer pdCustomer;
	private PDCustomerGeneral pdCustomerGeneral;
	private PDCustomerExtraInfo pdCustomerExtraInfo;
	private PDCustomerActivities pdCustomerActivities;
	private PDDistributionPoint pdDistributionPoint;
	private PDInvoiceLineType pdInvoiceLineType;
	private PDPlantInvoiceLineType pdPlantInvoiceLineType;
	private PDProduct pdProduct;
	private PDProductListPerCustomer pdProductListPerCustomer;
	private PricesPDHelper pdPrices;
	private PDPLPCBudgetProtection pdPLPCBudgetProtection;
	private PDPackingNote pdPackingNote;
	private PDPackingNoteLine pdPackingNoteLine;
	private PDWearerInventory pdWearerInventory;
	private PDWearerEmploymentLink pdWearerEmploymentLink;
	private PDCustomerInvoiceData pdCustomerInvoiceData;
	private PDInvoiceHeader pdInvoiceHeader;
	private PDInvoiceLine pdInvoiceLine;
	private PDInvoiceLineExtraInfo pdInvoiceLineExtraInfo;
	private InvoiceUtilityBean invoiceUtilityBean;
	private AppServerCache appServerCache;

	/**
	 * The run's period and route control, set by newInvoice; the lazy loaders of the collections
	 * read them, so they must be set before any collection is used.
	 */
	private Date startDate;
	private Date endDate;
	private Date invoiceDate;
	private RouteControl routeControl;
	/**
	 * The residual values as first loaded, kept apart from the shared collection that generators
	 * shrink; it stays null until the REMAINING_VALUE collection is loaded.
	 */
	private List<OutOfCirculationHistory> loadedRemainingValues;

	/**
	 * Makes and stores the invoice of the customer for the period (of a route control and stop,
	 * when given); null when no line was made.
	 */
	@AbsTransactional(doCommit = true)
	public InvoiceHeader generateInvoice(Customer customer, Date startDate, Date endDate, Date invoiceDate, RouteControl routeControl, Stop stop)
			throws ServerArchipelException {
		// The order matters: newInvoice sets the state that the generators and loaders read, the
		// lines must exist before their turnover groups are set, and storing comes last.
		InvoiceHeader invoiceHeader = newInvoice(customer, startDate, endDate, invoiceDate, routeControl, stop);
		generateLines(invoiceHeader);
		// With no lines nothing is stored and no charged record is marked, even if a generator
		// recorded some.
		if (invoiceHeader.getInvoiceLines().isEmpty()) {
			writeDebugMessage(1, "No invoice lines for customer " + customer.getNumber());
			return null;
		}
		// Set before storing, so that a line lacking an obligatory turnover group throws before
		// the header is created.
		setTurnoverGroups(invoiceHeader);
		store(invoiceHeader);
		return invoiceHeader;
	}

	/**
	 * Reads the customer, the settings and modules and the invoice entities of the run; the
	 * invoice header of the period, without lines yet.
	 */
	public InvoiceHeader newInvoice(Customer customer, Date startDate, Date endDate, Date invoiceDate, RouteControl routeControl, Stop stop)
			throws ServerArchipelException {
		// Set first, because buildInvoiceEntities reads invoiceDate for the special charges and
		// for the billed-on-date flags.
		this.customer = customer;
		this.startDate = startDate;
		this.endDate = endDate;
		this.invoiceDate = invoiceDate;
		this.routeControl = routeControl;
		loadCustomer(customer);
		// Read before buildInvoiceEntities, which asks the settings for the direct-invoice module
		// and the handling-charge setting.
		settingsAndModules = getBean(InvoiceSettingAndModulesReader.class);
		invoiceEntities = buildInvoiceEntities(customer);
		writeDebugMessage(1, "Invoice run customer " + customer.getNumber() + " from " + startDate + " to " + endDate);

		InvoiceHeader invoiceHeader = new InvoiceHeader();
		invoiceHeader.setCustomer(customer);
		invoiceHeader.setDebtor(customer.getDebtor());
		// The status comes from the cache by type and code, not from a fixed ID.
		invoiceHeader.setStatus(new Status(appServerCache.getStatusID(INVOICE_STATUS_TYPE, INVOICE_STATUS_MADE, getCurrentLocale())));
		invoiceHeader.setCurrency(customer.getCurrency());
		invoiceHeader.setInvoiceBusinessUnit(getCurrentBusinessUnit());
		invoiceHeader.setInvoiceFrequency(customer.getInvoiceFrequency());
		invoiceHeader.setInvoiceType(INVOICETYPE_GENERATED);
		invoiceHeader.setCostCenter(invoiceEntities.getDefaultCostCenter(customer.getID()));
		invoiceHeader.setInvoiceDate(invoiceDate);
		invoiceHeader.setStartDate(startDate);
		invoiceHeader.setEndDate(endDate);
		// The end date plus 86,400,000 ms; for example, an end date of 31 March at midnight gives
		// a next period starting on 1 April at midnight.
		invoiceHeader.setNextPeriodStartDate(new Date(endDate.getTime() + 24L * 60 * 60 * 1000));
		invoiceHeader.setRouteControl(routeControl);
		invoiceHeader.setStop(stop);
		return invoiceHeader;
	}

	private void loadCustomer(Customer customer) throws ServerArchipelException {
		pdCustomer.loadCustomerDetails(customer, true);
		if (customer.getCurrency() != null) {
			pdCustomer.genericLoadInfo(customer.getCurrency());
		}
		CustomerGeneral customerGeneral = new CustomerGeneral(customer.getID());
		// Missing general settings still leave an empty CustomerGeneral with only the ID on the
		// customer, so later readers always find one.
		try {
			pdCustomerGeneral.loadInfo(customerGeneral, false);
		} catch (NoDataFoundException e) {
			// no general settings: the defaults
		}
		customer.setCustomerGeneral(customerGeneral);
		CustomerExtraInfo extraInfo = new CustomerExtraInfo(customer.getID());
		try {
			pdCustomerExtraInfo.loadInfo(extraInfo, false);
			customer.setCustomerExtraInfo(extraInfo);
		} catch (NoDataFoundException e) {
			// Missing extra information sets null instead, so readers of the customer's extra
			// information must allow for null.
			customer.setCustomerExtraInfo(null);
		}
	}

	/**
	 * The invoice line types set up for the plant, the customer's special charges by line type,
	 * activities, default cost center and the flags of the direct invoice handling charges.
	 */
	@SuppressWarnings("unchecked")
	private InvoiceEntities buildInvoiceEntities(Customer customer) throws ServerArchipelException {
		InvoiceEntities entities = new InvoiceEntities(pdInvoiceLineType, pdProduct);
		SelectionCriteria sc = new SelectionCriteria();
		// Only the line types set up for the current plant are kept, keyed by type number; a later
		// entry with the same type number replaces an earlier one. isInvoiceLineTypeDefined checks
		// these keys.
		sc.addCondition("plant", 1, Long.valueOf(getCurrentPlant().getID()), SelectionCriteria.AND);
		List<PlantInvoiceLineType> plantLineTypes = pdPlantInvoiceLineType.getCollection(sc);
		if (plantLineTypes != null) {
			for (PlantInvoiceLineType plantLineType : plantLineTypes) {
				InvoiceLineType lineType = plantLineType.getInvoiceLineType();
				entities.getInvoiceLineTypes().put(lineType.getType(), lineType);
			}
		}
		Map<Long, Integer> typePerLineTypeID = new HashMap<>();
		for (InvoiceLineType lineType : entities.getInvoiceLineTypes().values()) {
			typePerLineTypeID.put(lineType.getID(), lineType.getType());
		}
		// For each special charge valid on the invoice date, its amount is kept per charge, and
		// the charge is added to a list per invoice line type; computeIfAbsent creates that list
		// on the first charge of a type.
		for (PDCustomerInvoiceData.CustomerSpecialChargeAmount charge : pdCustomerInvoiceData.getCustomerSpecialCharges(customer.getID(), invoiceDate)) {
			SpecialCharge specialCharge = charge.getSpecialCharge();
			entities.getCustSpecChargeAmounts(customer).put(specialCharge, charge.getAmount());
			entities.getInvLineTypeCustSpecCharges(customer).computeIfAbsent(charge.getInvoiceLineType(), k -> new ArrayList<>()).add(specialCharge);
		}
		SelectionCriteria scCustomer = new SelectionCriteria();
		scCustomer.addCondition("customer", 1, Long.valueOf(customer.getID()), SelectionCriteria.AND);
		entities.setCustomerActivities(pdCustomerActivities.getCollection(scCustomer));
		// Stops at the first active distribution point that has a cost center, so the order the
		// helper returns them in decides which one becomes the default; with none, no default is
		// set here.
		for (DistributionPoint dp : pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(customer.getID(), -1, -1, -1, -1, -1, -1, -1, -1)) {
			if (dp.getCostCenter() != null) {
				entities.setDefaultCostCenter(dp.getCostCenter());
				break;
			}
		}
		entities.setPlantLanguage(getCurrentPlant().getLanguage());
		entities.setDirectInvoiceAllServices(settingsAndModules.hasModuleDirectInvoiceAllServices());
		// Both skip flags can be true only when the handling-charge setting is 1. For example,
		// with setting 1 and a customer billed for linen but not for garments on the invoice date,
		// the flags are (false, true); with any other setting, both are false.
		boolean billingDayOnly = settingsAndModules.getDirectInvoiceHandlingCharges() == 1;
		entities.setSkipFlags(billingDayOnly && !customer.isBilledLinenOnDate(invoiceDate), billingDayOnly && !customer.isBilledGarmOnDate(invoiceDate));
		return entities;
	}

	/**
	 * The generators in the order of the invoice: the periodical lines of each contract line
	 * (underuse), then the direct lines (replace and auto replace: in the US per contract line,
	 * going with a rent or wash line of it, else per price from the delivery notes; merchandise
	 * buy-out, loss of old contract lines), then residual
	 * values, emblems and preparation, and the postage of sales orders.
	 */
	private void generateLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Decides whether residual values and emblems are charged as direct lines or as periodical
		// ones.
		boolean direct = settingsAndModules.isDeliveryDaysUS() || invoiceEntities.isDirectInvoiceAllServices();

		// One underuse generator serves every active contract line; each call gets the number of
		// lines the header has so far.
		InvoiceLineUnderuse underuse = prepared(getBean(InvoiceLineUnderuse.class));
		underuse.setInvoiceEntityWash(new InvoiceEntitiesWash(pdPrices));
		for (ProductListPerCustomer plpc : activePLPCs()) {
			underuse.doGeneratePeriodicalLines(plpc, invoiceHeader, invoiceHeader.getInvoiceLines().size());
		}
		// Prepared once and used in both regional branches and again for the systematic
		// replacements.
		InvoiceLineAutoReplace autoReplace = prepared(getBean(InvoiceLineAutoReplace.class));
		if (settingsAndModules.isDeliveryDaysUS()) {
			prepared(getBean(InvoiceLineReplace.class)).doGenerateDirectLines(invoiceHeader);
			autoReplace.doGenerateDirectLines(invoiceHeader);
		} else {
			// Outside the US branch, replacements are made per active contract line, with that
			// line's type-3 prices keyed by start date.
			for (ProductListPerCustomer plpc : activePLPCs()) {
				autoReplace.doGenerateEULines(plpc, this, invoiceHeader, replacementPricesPerStartDate(plpc));
			}
		}
		// Runs in both branches, after the replacement lines.
		autoReplace.createSystematicReplacementsForPLPCs(invoiceHeader);
		if (settingsAndModules.isModuleMERCHANDISEBUYOUTCHARGE()) {
			prepared(getBean(InvoiceLineMerchandiseBuyoutCharge_Garments.class)).doGenerateDirectLines(invoiceHeader);
		}
		if (settingsAndModules.isDeliveryDaysUS()) {
			prepared(getBean(InvoiceLineLossCharge_oldPLPCforUS.class)).doGenerateDirectLines(invoiceHeader);
		}

		InvoiceLineRemainValue remainValue = prepared(getBean(InvoiceLineRemainValue.class));
		InvoiceLineEmblem emblem = prepared(getBean(InvoiceLineEmblem.class));
		if (direct) {
			remainValue.doGenerateDirectLines(invoiceHeader);
			emblem.doGenerateDirectLines(invoiceHeader);
		} else {
			remainValue.doGeneratePeriodicalLines(this, invoiceHeader);
			emblem.doGeneratePeriodicalLines(invoiceHeader);
		}
		// Postage of sales orders comes last on the invoice.
		prepared(getBean(InvoiceLineSalesOrderPostageTransportCost.class)).doGenerateDirectLines(invoiceHeader);
	}

	/**
	 * init binds the generator to this object, whose shared collections it works on, and to the
	 * customer; every generator passes through here before any generate call.
	 */
	private <T extends AbstractInvoiceLineGenerator> T prepared(T generator) throws ServerArchipelException {
		generator.init(this, customer);
		return generator;
	}

	/**
	 * Reads the shared PLPC collection each time it is called, so its second call sees the
	 * collection as it is after the underuse lines.
	 */
	@SuppressWarnings("unchecked")
	private List<ProductListPerCustomer> activePLPCs() throws ServerArchipelException {
		List<ProductListPerCustomer> active = new ArrayList<>();
		for (ProductListPerCustomer plpc : (List<ProductListPerCustomer>) getInitialCollection(CustomerCollection.PLPC)) {
			// A contract line counts if it is active on either end of the period; for example, one
			// ending mid-period is active on the start date and is included.
			if (plpc.isActive(endDate) || plpc.isActive(startDate)) {
				active.add(plpc);
			}
		}
		return active;
	}

	/**
	 * When two prices share a start date, the one returned later replaces the earlier one in the
	 * map.
	 */
	private HashMap<Date, Double> replacementPricesPerStartDate(ProductListPerCustomer plpc) throws ServerArchipelException {
		HashMap<Date, Double> prices = new HashMap<>();
		for (GenericPrice price : pdPrices.loadCustomerPrices(3, plpc)) {
			prices.put(price.getStartDate(), price.getPrice());
		}
		return prices;
	}

	@Override
	protected ArrayList<?> loadInitialCollection(CustomerCollection collection) throws ServerArchipelException {
		// Called by getInitialCollection only on the first use of each collection; the result is
		// copied there before generators shrink it. Every current constant has its own case, so
		// the default case gives an empty list only to a constant without one.
		switch (collection) {
		case PLPC:
			return loadPLPCs();
		case DELIVERYNOTE:
			return loadDeliveryNotes();
		case OLD_WEARERINV:
			return loadOldWearerInventories();
		case MBYO_UNIQUE_GARMENTS:
			return loadMerchandiseBuyouts(true);
		case MBYO_NONUNIQUE_GARMENTS:
			return loadMerchandiseBuyouts(false);
		case REMAINING_VALUE:
			// The false flag on this query separates residual values from the restocking lines
			// loaded below with true. The loop calls getProductFromList for each entry's product.
			ArrayList<OutOfCirculationHistory> remainingValues = pdCustomerInvoiceData.getOutOfCirculationHistories(customer.getID(), endDate, false);
			for (OutOfCirculationHistory och : remainingValues) {
				invoiceEntities.getProductFromList(och.getProduct());
			}
			// A separate copy, so that removals made later from the shared collection leave it
			// whole for chargedRemainingValues.
			loadedRemainingValues = new ArrayList<>(remainingValues);
			return remainingValues;
		case RESTOCKINGLINES:
			return pdCustomerInvoiceData.getOutOfCirculationHistories(customer.getID(), endDate, true);
		case EMBLEMHISTORY:
			return pdCustomerInvoiceData.getEmblemHistories(customer.getID(), endDate);
		case ISSUEHISTORY:
			return pdCustomerInvoiceData.getIssueHistories(customer.getID(), endDate);
		case PRINTLABELS:
			return pdCustomerInvoiceData.getPrintQueueLines(customer.getID(), endDate);
		default:
			return new ArrayList<>();
		}
	}

	/**
	 * The residual values charged: those the periodical lines handed over and those the direct
	 * lines took out of the collection.
	 */
	@SuppressWarnings("unchecked")
	private List<OutOfCirculationHistory> chargedRemainingValues(ProcessedInvoiceEntities processed) throws ServerArchipelException {
		// For example, with A, B and C loaded, A handed over by the periodical lines, B taken out
		// of the collection by a direct line and C still in it, the result is A and B. contains
		// compares by equals, so nothing is listed twice.
		List<OutOfCirculationHistory> charged = new ArrayList<>(processed.getOutOfCircLines());
		// Null when the collection was never loaded; then only the handed-over values count.
		if (loadedRemainingValues != null) {
			// Already loaded when loadedRemainingValues is set, so this returns the shrunken
			// shared list rather than loading it again.
			List<OutOfCirculationHistory> notCharged = getInitialCollection(CustomerCollection.REMAINING_VALUE);
			for (OutOfCirculationHistory och : loadedRemainingValues) {
				if (!notCharged.contains(och) && !charged.contains(och)) {
					charged.add(och);
				}
			}
		}
		return charged;
	}

	/**
	 * The customer's contract lines with their product, size and finishing method and their
	 * current prices and discounts (wash, rent, replacement) on the invoice date.
	 */
	private ArrayList<ProductListPerCustomer> loadPLPCs() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", 1, Long.valueOf(customer.getID()), SelectionCriteria.AND);
		ArrayList<ProductListPerCustomer> plpcs = pdProductListPerCustomer.getCollection(sc);
		// Each contract line gets the customer, its product and size definition through the
		// entities' lists, and its finishing method loaded when it has one.
		for (ProductListPerCustomer plpc : plpcs) {
			plpc.setCustomer(customer);
			invoiceEntities.getProductFromList(plpc.getProduct());
			invoiceEntities.getSizeDefinitionFromList(plpc.getSizeDefinition());
			if (plpc.getFinishingMethod() != null) {
				pdProduct.genericLoadInfo(plpc.getFinishingMethod());
			}
			// Price types 1 to 3 inclusive, each with the price and the customer discount found
			// for the invoice date.
			for (int priceType = 1; priceType <= 3; priceType++) {
				plpc.setCurrentPrice(priceType, pdPrices.findPrice(priceType, plpc, invoiceDate, false));
				plpc.setCurrentDiscount(priceType, pdPrices.findCustomerDiscount(priceType, plpc, invoiceDate));
			}
			// Budget protection is only read when its module is on.
			if (settingsAndModules.isModuleBudgetProtection()) {
				plpc.setPlpcBudgetProtection(pdPLPCBudgetProtection.getPLPCBudgetProtection(plpc.getID()));
			}
		}
		return plpcs;
	}

	/**
	 * The customer's delivery notes of the route control, or delivered in the period, with their
	 * lines and the cost center of their distribution point.
	 */
	private ArrayList<PackingNote> loadDeliveryNotes() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customer", 1, Long.valueOf(customer.getID()), SelectionCriteria.AND);
		// With a route control, only its notes are taken, with no date condition; without one, the
		// delivery date is bounded by startDate and endDate.
		if (routeControl != null) {
			sc.addCondition("routeControl", 1, Long.valueOf(routeControl.getID()), SelectionCriteria.AND);
		} else {
			sc.addCondition("deliveryDate", 6, startDate, SelectionCriteria.AND);
			sc.addCondition("deliveryDate", 4, endDate, SelectionCriteria.AND);
		}
		ArrayList<PackingNote> notes = pdPackingNote.getCollection(sc);
		for (PackingNote note : notes) {
			note.setAllPackingNoteLines(pdPackingNoteLine.getPackingNoteLines(note.getID()));
			if (note.getDistributionPoint() != null) {
				pdDistributionPoint.loadInfo(note.getDistributionPoint());
			}
			// A note without a process business unit gets the current one.
			if (note.getProcessBU() == null) {
				note.setProcessBU(getCurrentBusinessUnit());
			}
		}
		return notes;
	}

	private ArrayList<WearerInventory> loadOldWearerInventories() throws ServerArchipelException {
		ArrayList<WearerInventory> inventories = new ArrayList<>();
		// Each old wearer inventory is loaded on its own, with its employment details for the
		// invoice.
		for (Long id : pdCustomerInvoiceData.getOldWearerInventoryIDs(customer.getID(), invoiceDate)) {
			inventories.add(loadWearerInventory(id));
		}
		return inventories;
	}

	/**
	 * The bought out garments as the merchandise buy-out lines take them: one map of wearer
	 * inventory to its garments.
	 */
	private ArrayList<Map<WearerInventory, ArrayList<Object>>> loadMerchandiseBuyouts(boolean unique) throws ServerArchipelException {
		// A LinkedHashMap keeps the inventories in the order the query returns them.
		Map<WearerInventory, ArrayList<Object>> perInventory = new LinkedHashMap<>();
		for (Map.Entry<Long, List<Object>> entry : pdCustomerInvoiceData.getMerchandiseBuyouts(customer.getID(), invoiceDate, unique).entrySet()) {
			perInventory.put(loadWearerInventory(entry.getKey()), new ArrayList<>(entry.getValue()));
		}
		ArrayList<Map<WearerInventory, ArrayList<Object>>> result = new ArrayList<>();
		// The result is empty when there are no buy-outs, else it holds exactly one map.
		if (!perInventory.isEmpty()) {
			result.add(perInventory);
		}
		return result;
	}

	private WearerInventory loadWearerInventory(long wearerInventoryID) throws ServerArchipelException {
		WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
		pdWearerInventory.loadInfo(wearerInventory);
		pdWearerEmploymentLink.loadRelatedInfoForInvoice(wearerInventory.getWearerEmployment());
		return wearerInventory;
	}

	/**
	 * Gives every line its turnover group; a line without one where the settings oblige one stops
	 * the run.
	 */
	private void setTurnoverGroups(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The array lets a turnover group be read by line type number: its length is the highest
		// type plus 1. For example, types 1 and 4 give length 5, with slots 0, 2 and 3 null; an
		// empty map gives length 1.
		TurnoverGroupForInvoiceLineProcessing processing = getBean(TurnoverGroupForInvoiceLineProcessing.class);
		Map<Integer, TurnoverGroup> perLineType = invoiceUtilityBean.retrieveTurnoverGroupPerInvoiceLineType();
		TurnoverGroup[] perLineTypeNumber = new TurnoverGroup[perLineType.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1];
		perLineType.forEach((type, group) -> perLineTypeNumber[type] = group);
		// These caches are shared by all lines of this call only, so each product, weighing
		// category and turnover group key is looked up once per invoice.
		Map<String, TurnoverGroup> taxes = new HashMap<>();
		Map<Long, Product> cachedProducts = new HashMap<>();
		Map<Long, WeighingCategory> cachedWeighingCategories = new HashMap<>();
		Map<TurnoverGroupKey, TurnoverGroupValue> cachedTurnoverGroups = new HashMap<>();
		for (Object o : invoiceHeader.getInvoiceLines()) {
			InvoiceLine line = (InvoiceLine) o;
			TurnoverGroupForInvoiceLineProcessingDTO data = new TurnoverGroupForInvoiceLineProcessingDTO();
			data.setInvoiceline(line);
			data.setCustomer(customer);
			data.setCurrency(invoiceHeader.getCurrency());
			data.setTurnoverGroupsPerLineTypes(perLineType);
			data.setTurnoverGroups(perLineTypeNumber);
			data.setTaxes(taxes);
			// The tax definition counts as US whatever its letter case.
			data.setTaxDefinitionUS("US".equalsIgnoreCase(settingsAndModules.getTaxDefinition()));
			data.setTurnoverGroupObligated(settingsAndModules.isUseTurnoverGroup());
			StringBuilder message = new StringBuilder();
			StringBuilder lineType = new StringBuilder();
			// The two builders are passed to the processing, and their text makes the message of
			// the exception below.
			boolean skip = processing.processInvoiceLineForTurnoverGroup(data, cachedProducts, cachedWeighingCategories, cachedTurnoverGroups,
					message, lineType);
			// The run stops only for a line that was not skipped, when the settings oblige a
			// turnover group, and that still has none after processing.
			if (!skip && data.isTurnoverGroupObligated() && line.getTurnoverGroup() == null) {
				throw new ServerArchipelException(message + " " + lineType + ".", message + " " + lineType + ".");
			}
		}
	}

	/**
	 * Stores the header (its number is its ID), its lines numbered in the order of the invoice (with
	 * their product part and extra information) and the totals of the lines, and marks what the
	 * generators charged as invoiced.
	 */
	private void store(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The header must be created first, because its ID becomes the invoice number and the
		// lines refer to the header.
		pdInvoiceHeader.create(invoiceHeader);
		invoiceHeader.setInvoiceNumber(invoiceHeader.getID());
		// The number is written back in a separate update, as it is only known once the header has
		// been created.
		pdInvoiceHeader.updateColumn("INVOICEHEADER", "INVOICENUMBER", invoiceHeader.getID(), Long.valueOf(invoiceHeader.getID()), Types.NUMERIC);
		int lineNumber = 0;
		for (Object o : invoiceHeader.getInvoiceLines()) {
			InvoiceLine line = (InvoiceLine) o;
			line.setInvoiceHeader(invoiceHeader);
			// Lines are numbered from 1 in the order the generators added them.
			line.setLineNumber(++lineNumber);
			pdInvoiceLine.create(line);
			// Product lines also get their product part stored, and the EXTEND column set to Y
			// when flagged.
			if (line instanceof InvoiceLineProduct) {
				pdCustomerInvoiceData.createInvoiceLineProduct((InvoiceLineProduct) line);
				if (((InvoiceLineProduct) line).isExtend()) {
					pdInvoiceLine.updateColumn("INVOICELINE", "EXTEND", line.getID(), "Y");
				}
			}
			InvoiceLineExtraInfo extraInfo = line.getInvoiceLineExtraInfo();
			if (extraInfo != null) {
				// The extra information takes the line's ID, so it can only be created after the
				// line.
				extraInfo.setID(line.getID());
				pdInvoiceLineExtraInfo.create(extraInfo);
			}
		}
		// The totals are updated only after every line has been stored.
		pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, true, true, false);
		ProcessedInvoiceEntities processed = invoiceEntities.getProcessedInvoiceEntities();
		long invoiceHeaderID = invoiceHeader.getID();
		// Residual values, restocking lines, emblems and issues are marked with the header ID;
		// print queue entries and buy-outs are marked without it, and loss-charged inventories
		// lower the circulating inventory.
		pdCustomerInvoiceData.markOutOfCirculationHistoriesInvoiced(chargedRemainingValues(processed), invoiceHeaderID);
		pdCustomerInvoiceData.markOutOfCirculationHistoriesInvoiced(processed.getRestockingLines(), invoiceHeaderID);
		pdCustomerInvoiceData.markEmblemHistoriesInvoiced(processed.getEmblemHistories(), invoiceHeaderID);
		pdCustomerInvoiceData.markIssueHistoriesInvoiced(processed.getIssueHistories(), invoiceHeaderID);
		pdCustomerInvoiceData.markPrintQueueInvoiced(processed.getPrintLabelLines());
		pdCustomerInvoiceData.markMerchandiseBuyoutsInvoiced(processed.getProcessedUniqueItemMBYO(), true);
		pdCustomerInvoiceData.markMerchandiseBuyoutsInvoiced(processed.getProcessedNonUniqueItemMBYO(), false);
		pdCustomerInvoiceData.reduceCirculatingInventoryByLossCharged(processed.getProcessedLossWearerInventories());
		pdCustomerInvoiceData.reduceCirculatingInventoryByLossCharged(processed.getProcessedLossWearerInventoriesR());
		// Logged at debug level 1, after everything for the invoice has been written.
		writeDebugMessage(1, "Invoice " + invoiceHeaderID + " of customer " + customer.getNumber() + ": " + invoiceHeader.getInvoiceLines().size()
				+ " lines");
	}
}
