package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineExtraInfo;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.NotChargedInvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dal.billing.PDInvoiceLine;
import obvatia.dal.billing.PDTaxGroup;
import obvatia.dal.customer.PDCustomerActivities;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDRentalQuantityAdjustment;
import obvatia.dal.customer.PDStandardDeliveryLine;
import obvatia.dal.customer.PDTemporaryDeliveryStop;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.garment.PDWearerEmploymentLink;
import obvatia.dal.garment.PDWearerInventory;
import obvatia.dal.scan.PDRagReason;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the invoice line generators. A generator is a prototype bean made for one line type and
 * subtype; the invoice run hands it the customer's generator (custInvGen) with its settings and
 * entities, the customer and its special charges before it asks it for lines. The factory
 * methods here build the invoice lines the generators fill in.
 */
public abstract class AbstractInvoiceLineGenerator {

	/**
	 * The invoice line generators by name, as they appear in the log of an invoice run.
	 */
	public enum InvoiceLineGenerator {
		/**
		 * The text after each constant is the name that getName returns for the log.
		 */
		REPLACE("Replace"),
		AUTOREPLACE("Auto replace"),
		UNDERUSE("Underuse"),
		RENTAL_CHARGE_FOR_LOST_GARMENTS("Rental charge for lost garments"),
		MERCHANDISE_BUYOUT_CHARGE_GARMENTS("Merchandise buy-out charge garments");

		private final String name;

		InvoiceLineGenerator(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	protected AbstractCustomerInvoiceGenerator<?> custInvGen;
	protected InvoiceSettingAndModulesReader settingsAndModules;
	protected InvoiceEntities invoiceEntities;
	protected Customer customer;
	protected TaxGroup taxGroup;
	/**
	 * These defaults stand until init replaces them.
	 */
	protected ArrayList<SpecialCharge> specialCharges = new ArrayList<>();
	protected HashMap<SpecialCharge, Double> custSpecChargeAmounts = new HashMap<>();
	protected int invoiceLineType;
	protected int invoiceLineSubType;

	/**
	 * Both fields are set when the generator is constructed, so a current session must exist then;
	 * res uses that session's language for the whole life of the generator.
	 */
	protected Session session = ServerSessionMgr.getCurrentSession();
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
			ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));

	protected CostCenterReportProcess ccrp;
	protected CostCenterInvoiceLineProcess ccil;
	protected GarmentService garmentService;
	protected InvoiceLineUtilityBean invoiceLineUtilityBean;
	protected InvoiceLineRentUtilityBean invoiceLineRentUtilityBean;
	protected SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	protected PDInvoiceLine pdInvoiceLine;
	protected PDInvoiceHeader pdInvoiceHeader;
	protected PricesPDHelper pdPrices;
	protected PDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	protected PDWearerInventory pdWearerInventory;
	protected PDWearerEmploymentLink pdWearerEmploymentLink;
	protected PDPackingNote pdPackingNote;
	protected PDTaxGroup pdTaxGroup;
	protected PDDistributionPoint pdDistributionPoint;
	protected PDStandardDeliveryLine pdStandardDeliveryLine;
	protected PDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	protected PDProductListPerCustomer pdProductListPerCustomer;
	protected PDCustomerActivities pdCustomerActivities;
	protected PDRagReason pdRagReason;

	/**
	 * The type and subtype are fixed per instance; init fills in everything that belongs to the
	 * customer.
	 */
	protected AbstractInvoiceLineGenerator(int invoiceLineType, int invoiceLineSubType) {
		this.invoiceLineType = invoiceLineType;
		this.invoiceLineSubType = invoiceLineSubType;
	}

	/**
	 * Hands the generator what the run knows of the customer being invoiced: the special charges
	 * the customer pays on every line (those of no particular line type) with their amounts, and
	 * the tax group of this generator's line type.
	 */
	public void init(AbstractCustomerInvoiceGenerator<?> custInvGen, Customer customer) throws ServerArchipelException {
		this.custInvGen = custInvGen;
		this.settingsAndModules = custInvGen.getSettingOrModule();
		this.invoiceEntities = custInvGen.getInvoiceEntities();
		this.customer = customer;
		this.custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);
		// The list is copied, so charges this generator adds or removes don't change the list held
		// by the invoice entities. A missing entry gives an empty list.
		List<SpecialCharge> allLineTypes = invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(0);
		this.specialCharges = allLineTypes == null ? new ArrayList<>() : new ArrayList<>(allLineTypes);
		// invoiceLineUtilityBean must be set before init is called.
		this.taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer, invoiceLineType, -1);
	}

	/**
	 * Adds the lines this generator makes directly for the invoice to its header.
	 */
	public abstract void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	protected boolean isInvoiceLineTypeDefined(int type) throws ServerArchipelException {
		return custInvGen.isInvoiceLineTypeDefined(type);
	}

	protected boolean hasModule(ABSModules module) {
		return settingsAndModules.hasModule(module);
	}

	/**
	 * The line type of the invoice entities with the given type number.
	 */
	protected InvoiceLineType getInvoiceLineType(int type) {
		return invoiceEntities.getInvoiceLineTypes().get(type);
	}

	// ------------------------------------------------------------------ line factories

	/**
	 * A product line as the US invoicing makes it, charged at the price (originalPrice is the
	 * contract line's own price before special size or budget protection); the caller numbers it
	 * and adds it to the invoice.
	 */
	protected InvoiceLineProduct createProductInvoiceLineUS(InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String customCode, String customDescription, int billingMethod, int soilCountMethod, double price,
			double discount, double deliveredQty, double billedQty, int circInventory, boolean extend, TaxGroup lineTaxGroup,
			List<SpecialCharge> lineSpecialCharges, HashMap<SpecialCharge, Double> lineSpecialChargeAmounts, double originalPrice,
			boolean generated, long processBusinessUnitID, ProductListPerCustomer plpc, boolean priceIncludesDiscount)
			throws ServerArchipelException {
		// This method receives deliveredQty before billedQty, but newProductLine takes billedQty
		// first; the call passes them in the right order. The line is neither added to the header
		// nor given a subtype other than the generator's.
		InvoiceLineProduct line = newProductLine(getInvoiceLineType(invoiceLineType), invoiceHeader, product, sizeDefinition, finishingMethod,
				customCode, customDescription, billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, circInventory, plpc,
				processBusinessUnitID);
		line.setExtend(extend);
		line.setGenerated(generated);
		// A line's own tax group wins; without one the line takes the generator's.
		line.setTaxGroup(lineTaxGroup != null ? lineTaxGroup : taxGroup);
		double amount = 0;
		// A price of -999 leaves the amount at 0, while the line still carries -999 as its price;
		// calculateRoundAmount treats it the same way.
		if (price != -999) {
			// Example: price 10 with discount 20 gives a line price of 8; with
			// priceIncludesDiscount the 10 is taken as already discounted.
			double linePrice = priceIncludesDiscount ? price : price * (100.0 - discount) / 100.0;
			// Example: billed 3 at a line price of 8 with a price factor of 2 gives 3 * 8 / 2 =
			// 12. priceFactor never returns 0, so this never divides by zero.
			amount = billedQty * linePrice / priceFactor(finishingMethod);
		}
		line.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		// This runs after the rounded amount is set, so the special charges see that amount.
		invoiceLineUtilityBean.addSpecialChargesToInvLine(line, lineSpecialCharges, lineSpecialChargeAmounts, settingsAndModules.isSettlementActive());
		return line;
	}

	/**
	 * A product line of this generator's line type, added to the invoice.
	 */
	protected InvoiceLineProduct createProductInvoiceLine(InvoiceHeader invoiceHeader, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, String code, String description, int billingMethod, int soilCountMethod, double price,
			double discount, double billedQty, int deliveredQty, int circInventory, double notRoundedAmount, long processBusinessUnitID,
			int subType, String remark, ProductListPerCustomer plpc, int delayedEvenExchange, double minQuantity) throws ServerArchipelException {
		return createProductInvoiceLine(getInvoiceLineType(invoiceLineType), invoiceHeader, product, sizeDefinition, finishingMethod, code,
				description, billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, circInventory, notRoundedAmount,
				processBusinessUnitID, subType, remark, plpc, delayedEvenExchange, minQuantity);
	}

	/**
	 * A product line of the given line type, added to the invoice; its amount is the
	 * not rounded amount the caller worked out, rounded to the currency.
	 */
	protected InvoiceLineProduct createProductInvoiceLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product,
			SizeDefinition sizeDefinition, FinishingMethod finishingMethod, String code, String description, int billingMethod,
			int soilCountMethod, double price, double discount, double billedQty, int deliveredQty, int circInventory, double notRoundedAmount,
			long processBusinessUnitID, int subType, String remark, ProductListPerCustomer plpc, int delayedEvenExchange, double minQuantity)
			throws ServerArchipelException {
		InvoiceLineProduct line = newProductLine(lineType, invoiceHeader, product, sizeDefinition, finishingMethod, code, description,
				billingMethod, soilCountMethod, price, discount, billedQty, deliveredQty, circInventory, plpc, processBusinessUnitID);
		line.setAmount(ABSNumberUtils.round(notRoundedAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		// A subType of 0 keeps the generator's own subtype; the same rule applies in every
		// factory.
		line.setInvoiceLineSubType(subType != 0 ? subType : invoiceLineSubType);
		if (remark != null && !remark.isEmpty()) {
			line.setRemark(remark);
		}
		line.setDelayedEvenExchange(delayedEvenExchange);
		// Math.round rounds half up to a whole number, so 2.5 becomes 3.
		line.setMinQuantity(Math.round(minQuantity));
		// Unlike the US factory, this line always takes the generator's tax group.
		line.setTaxGroup(taxGroup);
		addLine(invoiceHeader, line);
		return line;
	}

	/**
	 * A product line for a wearer without a contract line (emblems, preparation charges); the
	 * caller numbers it and adds it to the invoice.
	 */
	protected InvoiceLine createProductInvoiceLineDummyPLPC(InvoiceHeader invoiceHeader, WearerEmployment wearerEmployment, String code,
			String description, int deliveredQty, double price, double discount, int circInventory, int billedQty, double amount,
			boolean generated, Product product, SizeDefinition sizeDefinition, FinishingMethod finishingMethod, int subType,
			long processBusinessUnitID, boolean extend) throws ServerArchipelException {
		InvoiceLineProduct line = newProductLine(getInvoiceLineType(invoiceLineType), invoiceHeader, product, sizeDefinition, finishingMethod,
				code, description, 0, 0, price, discount, billedQty, deliveredQty, circInventory, null, processBusinessUnitID);
		line.setWearerEmployment(wearerEmployment);
		line.setGenerated(generated);
		line.setExtend(extend);
		line.setInvoiceLineSubType(subType != 0 ? subType : invoiceLineSubType);
		// The line is not added to the header here; the caller does that.
		line.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
		line.setTaxGroup(taxGroup);
		return line;
	}

	/**
	 * A line that is no product line (code and description only), added to the invoice.
	 */
	protected InvoiceLine createVariousInvoiceLine(InvoiceHeader invoiceHeader, String code, String description, double billedQty,
			int deliveredQty, int subType, double amount, double price, long processBusinessUnitID, String remark, double discount,
			double taxPercentage, int taxAuthorityType, double minQuantity) throws ServerArchipelException {
		return createVariousInvoiceLine(getInvoiceLineType(invoiceLineType), invoiceHeader, code, description, billedQty, deliveredQty, subType,
				amount, price, processBusinessUnitID, remark, discount, taxPercentage, taxAuthorityType, minQuantity);
	}

	protected InvoiceLine createVariousInvoiceLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, String code, String description,
			double billedQty, int deliveredQty, int subType, double amount, double price, long processBusinessUnitID, String remark,
			double discount, double taxPercentage, int taxAuthorityType, double minQuantity) throws ServerArchipelException {
		InvoiceLineVarious line = new InvoiceLineVarious();
		line.setInvoiceHeader(invoiceHeader);
		line.setInvoiceLineType(lineType);
		line.setInvoiceLineSubType(subType != 0 ? subType : invoiceLineSubType);
		line.setCode(code);
		line.setDescription(description);
		line.setBilledQty(billedQty);
		line.setDeliveredQty(deliveredQty);
		// The amount is stored as given, without rounding to the currency.
		line.setAmount(amount);
		line.setPrice(price);
		// The processing business unit is referred to by its ID only.
		line.setProcessingBusinessUnit(new BusinessUnit(processBusinessUnitID));
		if (remark != null && !remark.isEmpty()) {
			line.setRemark(remark);
		}
		line.setTaxAuthorityType(taxAuthorityType);
		// Lines of this kind are always marked generated.
		line.setGenerated(true);
		line.setTaxGroup(taxGroup);
		addLine(invoiceHeader, line);
		return line;
	}

	private InvoiceLineProduct newProductLine(InvoiceLineType lineType, InvoiceHeader invoiceHeader, Product product,
			SizeDefinition sizeDefinition, FinishingMethod finishingMethod, String code, String description, int billingMethod,
			int soilCountMethod, double price, double discount, double billedQty, double deliveredQty, int circInventory,
			ProductListPerCustomer plpc, long processBusinessUnitID) {
		InvoiceLineProduct line = new InvoiceLineProduct();
		line.setInvoiceHeader(invoiceHeader);
		line.setInvoiceLineType(lineType);
		// These defaults are generator subtype and generated = true; the calling factories
		// overwrite them where they have their own value.
		line.setInvoiceLineSubType(invoiceLineSubType);
		line.setProduct(product);
		line.setSizeDefinition(sizeDefinition);
		line.setFinishingMethod(finishingMethod);
		// An empty or null code falls back to the product code, and to null when there is no
		// product either.
		line.setCode(code != null && !code.isEmpty() ? code : (product != null ? product.getCode() : null));
		line.setDescription(description);
		line.setBillingMethod(billingMethod);
		line.setSoilCountMethod(soilCountMethod);
		line.setPrice(price);
		line.setDiscount(discount);
		line.setBilledQty(billedQty);
		line.setDeliveredQty(deliveredQty);
		line.setCircInventory(circInventory);
		line.setProductListPerCustomer(plpc);
		line.setProcessingBusinessUnit(new BusinessUnit(processBusinessUnitID));
		line.setGenerated(true);
		return line;
	}

	/** Adds the line to the invoice; the lines are numbered in their order when the invoice is stored. */
	private void addLine(InvoiceHeader invoiceHeader, InvoiceLine line) {
		invoiceHeader.getInvoiceLines().add(line);
	}

	/**
	 * A missing finishing method, or a price factor of 0 or less, counts as 1, so the price is
	 * used as it stands.
	 */
	private static int priceFactor(FinishingMethod finishingMethod) {
		return finishingMethod != null && finishingMethod.getPriceFactor() > 0 ? finishingMethod.getPriceFactor() : 1;
	}

	/**
	 * The amount of a quantity at a price and discount (percent), rounded to the invoice currency.
	 */
	protected double calculateRoundAmount(InvoiceHeader invoiceHeader, FinishingMethod finishingMethod, double price, double discount,
			double quantity) {
		if (price == -999) {
			return 0;
		}
		// Only the result is rounded. Example: quantity 4, price 12, factor 3 and discount 25 give
		// 4 * 4 * 75 / 100 = 12.
		return ABSNumberUtils.round(quantity * (price / priceFactor(finishingMethod)) * (100.0 - discount) / 100.0,
				invoiceHeader.getCurrency().getInvoiceAmountDecimals());
	}

	/**
	 * A not charged line from its input: the product of the contract line, the wearer of the
	 * wearer inventory, quantities and amounts.
	 */
	protected NotChargedInvoiceLine createNotChargedInvoiceLine(DTONotChargedInvoiceLineInput input) {
		NotChargedInvoiceLine line = new NotChargedInvoiceLine();
		line.setInvoiceHeader(input.getInvoiceHeader());
		line.setInvoiceLineTypeID(input.getInvoiceLineType());
		line.setInvoiceLineSubType(input.getInvoiceLineSubType());
		line.setNoChargeReasonType(input.getNoChargeReason());
		if (input.getPlpc() != null) {
			line.setProduct(input.getPlpc().getProduct());
			line.setSizeDefinition(input.getPlpc().getSizeDefinition());
			line.setFinishingMethod(input.getPlpc().getFinishingMethod());
		}
		WearerInventory wearerInventory = input.getWearerInventory();
		if (wearerInventory != null) {
			line.setWearerEmployment(wearerInventory.getWearerEmployment());
			// The wearer's own size is set after the contract line's and takes precedence over it;
			// a wearer without a size keeps the contract line's size.
			if (wearerInventory.getSizeDefinition() != null) {
				line.setSizeDefinition(wearerInventory.getSizeDefinition());
			}
		}
		line.setBilledQty(input.getBillQuantity());
		line.setPrice(input.getPrice());
		line.setAmount(input.getAmount());
		return line;
	}

	/**
	 * Why the customer is not charged: 1 when the customer's residual value is not charged, else
	 * 2.
	 */
	protected int getNoChargeReasonForCustomer(InvoiceHeader invoiceHeader) {
		return invoiceHeader.getCustomer().isChargeResidualValue() ? 2 : 1;
	}

	// ------------------------------------------------------------------ related info

	/**
	 * Hands the cost center lines and (with more than one business unit) the activities per
	 * processing business unit to the line.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void setAllRelatedInfo(List costCenterReportLines, List costCenterInvoiceLines, List invoiceLineActivities, InvoiceLine invLine) {
		// The lists are copied, and null becomes an empty list, so later changes to the caller's
		// lists don't reach the line.
		invLine.setAllCostCenterReportLines(costCenterReportLines == null ? new ArrayList<>() : new ArrayList<>(costCenterReportLines));
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines == null ? new ArrayList<>() : new ArrayList<>(costCenterInvoiceLines));
		// With a single business unit, or none, the line's activities are left untouched.
		if (hasMoreBU(invoiceLineActivities)) {
			invLine.setAllInvoiceLineActivities(new ArrayList<InvoiceLineActivity>(invoiceLineActivities));
		}
	}

	/**
	 * Whether the activities are spread over more than one processing business unit.
	 */
	@SuppressWarnings("rawtypes")
	protected boolean hasMoreBU(List invoiceLineActivities) {
		if (invoiceLineActivities == null) {
			return false;
		}
		// -1 stands both for "no reference unit yet" and for an activity without a business unit.
		// [none, A] gives false, [A, none] gives true, and an empty list gives false.
		long firstBU = -1;
		for (Object o : invoiceLineActivities) {
			InvoiceLineActivity activity = (InvoiceLineActivity) o;
			long bu = activity.getProcessingBusinessUnit() == null ? -1 : activity.getProcessingBusinessUnit().getID();
			// If the first activity has no business unit, the next activity becomes the reference,
			// so a missing unit only counts as different after a real one.
			if (firstBU == -1) {
				firstBU = bu;
			} else if (bu != firstBU) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether both are the same object by ID, or both are missing.
	 */
	protected boolean equals(PersistentObject first, PersistentObject second) {
		// Two missing objects count as equal, and one missing object counts as different. This is
		// a separate two-argument method, not Object.equals.
		if (first == null || second == null) {
			return first == second;
		}
		return first.getID() == second.getID();
	}

	protected boolean existsCostCenter(List<CostCenter> costCenters, long costCenterID) {
		// An empty list gives false; the list itself must not be null.
		return costCenters.stream().anyMatch(c -> c.getID() == costCenterID);
	}

	/**
	 * The value of selectColumn in the row of the table whose whereColumn is value.
	 */
	protected long getIDByCode(String tableName, String whereColumn, String selectColumn, long value) throws ServerArchipelException {
		return HelperService.getIDByCode(tableName, whereColumn, selectColumn, value);
	}

	/**
	 * The description of this generator's line type in the customer's language, else in the
	 * plant's.
	 */
	protected String getInvLineDescription(Language customerLanguage, Language plantLanguage) throws ServerArchipelException {
		// When no plant language is given, the plant language of the invoice entities is used.
		return invoiceLineUtilityBean.getInvLineDescription(getInvoiceLineType(invoiceLineType), customerLanguage,
				plantLanguage != null ? plantLanguage : invoiceEntities.getPlantLanguage(), invoiceEntities);
	}

	// ------------------------------------------------------------------ prices and audit

	/**
	 * The price a replacement of the contract line is charged at: its current replacement price
	 * (price type 3).
	 */
	protected double retrieveChargeReplacementBasedRVPrice(ProductListPerCustomer plpc) throws ServerArchipelException {
		// plpc must not be null.
		return plpc.getCurrentPriceValue(3);
	}

	/**
	 * With special size charging the line of a "*" contract line gets the price of the size
	 * actually charged and is marked as such.
	 */
	protected void setSpecialSizeGroupPrice(InvoiceLineProduct invLine, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			int priceType) throws ServerArchipelException {
		// The price only changes for a "*" contract line whose invoice line has a different,
		// concrete size, and only when special size charging is on.
		if (!settingsAndModules.isModuleChargeSpecialSize() || plpc.getSizeDefinition() == null
				|| !"*".equals(plpc.getSizeDefinition().getCode()) || invLine.getSizeDefinition() == null
				|| invLine.getSizeDefinition().getID() == plpc.getSizeDefinition().getID()) {
			return;
		}
		// The lookup uses the line's size; plpc's own size is not set here.
		ProductListPerCustomer sized = plpc.makeCopy();
		sized.setSizeDefinition(invLine.getSizeDefinition());
		GenericPrice price = pdPrices.findPrice(priceType, sized, invoiceHeader.getInvoiceDate(), false);
		// If no price exists for that size, the line keeps its price and amount and is not marked.
		if (price != null) {
			invLine.setPrice(price.getPrice());
			// The amount is recalculated from the new price, with the line's own discount and
			// billed quantity.
			invLine.setAmount(calculateRoundAmount(invoiceHeader, invLine.getFinishingMethod(), price.getPrice(), invLine.getDiscount(),
					invLine.getBilledQty()));
			invLine.setSpecialSizeGroupPrice(true);
		}
	}

	/**
	 * Keeps on the line where its price came from (price list type, general price list).
	 */
	protected void setInvoiceLineExtraInfoPriceInformation(InvoiceLine invLine, int priceListType, long generalPriceListID) {
		InvoiceLineExtraInfo extraInfo = invLine.getInvoiceLineExtraInfo();
		// The extra info is created on first use, so the price audit and other callers share one
		// object per line.
		if (extraInfo == null) {
			extraInfo = new InvoiceLineExtraInfo();
			invLine.setInvoiceLineExtraInfo(extraInfo);
		}
		extraInfo.setPriceListType(priceListType);
		extraInfo.setGeneralPriceListId(generalPriceListID);
	}

	/**
	 * With the invoice price audit the line keeps that its price is the customer's own.
	 */
	protected void addDefaultAuditInvoiceLineExtraInfo(InvoiceLine invLine) {
		// Price information already on the line is never overwritten by this default.
		if (settingsAndModules.isModuleInvoicePriceAudit() && invLine.getInvoiceLineExtraInfo() == null) {
			setInvoiceLineExtraInfoPriceInformation(invLine, 0, -1L);
		}
	}

	/**
	 * With the invoice price audit the line keeps the price list its price came from.
	 */
	protected void createInvoicePriceAuditInfoProduct(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, InvoiceLineProduct invLine,
			double price, int priceType) throws ServerArchipelException {
		// Without a contract line there is no price to trace, so nothing is recorded.
		if (!settingsAndModules.isModuleInvoicePriceAudit() || plpc == null) {
			return;
		}
		createInvoicePriceAuditInfoProduct(invoiceHeader, plpc, invLine,
				pdPrices.findPrice(priceType, plpc, invoiceHeader.getInvoiceDate(), false), price);
	}

	protected void createInvoicePriceAuditInfoProduct(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, InvoiceLineProduct invLine,
			GenericPrice genericPrice, double price) {
		if (!settingsAndModules.isModuleInvoicePriceAudit()) {
			return;
		}
		if (genericPrice != null && genericPrice.getGeneralPriceList() != null) {
			// Type 1 with the general price list's ID marks a list price; anything else is
			// recorded as type 0 with ID -1.
			setInvoiceLineExtraInfoPriceInformation(invLine, 1, genericPrice.getGeneralPriceList().getID());
		} else {
			setInvoiceLineExtraInfoPriceInformation(invLine, 0, -1L);
		}
		// The line must already have its line type, or this message fails.
		custInvGen.writeDebugMessage(4, "Price audit: line type " + invLine.getInvoiceLineType().getType() + ", price " + price);
	}

	protected void createInvoicePriceAuditInfoPrepCharge(InvoiceHeader invoiceHeader, ReasonCode reasonCode, double price) {
		if (settingsAndModules.isModuleInvoicePriceAudit()) {
			custInvGen.writeDebugMessage(4, "Price audit: preparation charge, reason code "
					+ (reasonCode == null ? "-" : String.valueOf(reasonCode.getID())) + ", price " + price);
		}
	}

	protected void createInvoicePriceAuditInfoEmblem(InvoiceHeader invoiceHeader, EmblemTemplateLine emblemTemplateLine, double price) {
		if (settingsAndModules.isModuleInvoicePriceAudit()) {
			custInvGen.writeDebugMessage(4, "Price audit: emblem template line "
					+ (emblemTemplateLine == null ? "-" : String.valueOf(emblemTemplateLine.getID())) + ", price " + price);
		}
	}

	/**
	 * What the direct lines of the invoice are made from: whether direct lines are due on the
	 * invoice date and the sales and credit note lines delivered in its period.
	 */
	protected DTODirectLineGeneration prepareDirectLineGeneration(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		DTODirectLineGeneration dto = new DTODirectLineGeneration();
		// The && short-circuits: line type 16 is checked only when skipping is off and this
		// generator's own type is defined.
		boolean due = !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES() && isInvoiceLineTypeDefined(invoiceLineType)
				&& isInvoiceLineTypeDefined(16);
		dto.setDirectLineGenerationResult(due);
		// When nothing is due, the sales and credit note lines are left unset rather than fetched.
		if (due) {
			dto.setSalesAndCreditNotesLines(garmentService.getSalesAndCreditNoteLinesToInvoice(invoiceHeader.getCustomer().getID(),
					invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));
		}
		return dto;
	}
}
