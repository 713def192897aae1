/*
 * One customer entry for a product: the customer, product, size and finishing, active period,
 * billing and replacement settings, and the prices and discounts that apply. Most members are
 * plain accessors; the logic sits in isActive, in the price maps, in the invoicing helpers
 * shouldInvoice, getMinQuantityToInvoice and getRentType, and in the two copy methods. Prices and
 * discounts are kept per integer price type in two layers: a full list per type in
 * allPrices/allDiscounts, and a single current entry per type in currentPrices/currentDiscounts.
 * The value getters read only the current layer, so callers must fill it through setCurrentPrice
 * and setCurrentDiscount first; until then the getters report 0.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.contract.Competitor;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WashingProcess;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cloneable marks the class for the super.clone() call in makeCopy.
 */
public class ProductListPerCustomer extends PersistentObject implements Cloneable {

	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * isActive needs both bounds set. An entry whose dateInactive is null never counts as active
	 * by that test, even if dateActive has passed.
	 */
	private Date dateActive;
	private Date dateInactive;
	/**
	 * getRentType compares this code with 2 only; every other code leads to plain rent there.
	 */
	private int billingMethod;
	private int priceUsage;
	private int chargeWashesOnlyForCOG;
	private int chargeWashesPack;
	private int customBundleSize;
	private String customCode;
	private String customDescription;
	private DeliveryScheme deeDeliveryScheme;
	private int delayedEvenExchange;
	/**
	 * May stay null. isBilledOnDate hands it unchanged, together with the date, to
	 * Customer.isDeliveryDayOn.
	 */
	private List<DeliveryDay> deliveryDays;
	private boolean depositStockAllowed;
	private double depositStockChargePercentage;
	private String depositStockLocation;
	private DepreciationLossScheme depreciationLossScheme;
	private MyDummyGroup dummyGroup;
	private int EANNumber;
	private EmblemTemplate emblemTemplate;
	private FinishingCode finishingCode;
	private int freeQtyFrequency;
	private GainLostReason gainReason;
	private Competitor gainedFrom;
	private GainLostReason lostReason;
	private Competitor lostTo;
	private int imageCare;
	private int inventoryBillingType;
	/**
	 * Feeds getMinQuantityToInvoice together with minimumTurnAround.
	 */
	private int inventoryInCirc;
	private String location;
	private int maxWashes;
	private int minFrequency;
	private int minimumQuantity;
	/**
	 * Read by getMinQuantityToInvoice as a percentage of inventoryInCirc per week, so 25 means a
	 * quarter of the circulating inventory each week.
	 */
	private int minimumTurnAround;
	private int numberWashesSpecialTreatment;
	private int percentageAfterDepreciation;
	private PLPCBM6 plpcBM6;
	private PLPCBudgetProtection plpcBudgetProtection;
	private long processBU_ID;
	private int qtyFreeOfCharge;
	private String remark;
	private ResidualValueScheme residualValueScheme;
	private Employee salesPerson;
	private SeasonType seasonType;
	private int seasonalRent;
	private int soilCountMethod;
	private float soilWeight;
	private int specificPutUpType;
	private double srChargePercentage;
	private int srcChargeRent;
	private int srcFrequency;
	/**
	 * shouldInvoice only tests this against 0, so every non-zero code behaves the same there.
	 */
	private int srcMethod;
	private float srcPercentageDeliveredQty;
	private float srcPercentageInventory;
	private float srcPercentageSoilCount;
	private int srcQuantity;
	private WashingProcess washProcess;
	private int wearerGarmentsBudgetValue;
	private int allowReturnToStock;
	private double autoSoilPercentage;
	private int budgetUsage;
	/**
	 * Typed only as PersistentObject; this class stores and returns it without looking into it.
	 */
	private PersistentObject customerBudegetDef;
	private StockRoom defaultStockroom;
	private int quantityReturned;
	private int serviceQty;
	private boolean reactivate;
	private boolean autoReplAfterLifeTime;
	private boolean autoReplacementDifference;
	private boolean automaticSales;
	private boolean budgetRelevant;
	private boolean changesPerWeek;
	private boolean chargeOverUse;
	private boolean chargeRentInactiveSeason;
	private boolean chargeResValueNewOnly;
	private boolean cleanCount;
	private boolean codeUniquely;
	private boolean customerRelated;
	/**
	 * Read by shouldInvoice for replacement lines (type 7), together with srcMethod.
	 */
	private boolean deliverReplaceQty;
	private boolean invWashBasedOnSoil;
	private boolean invoiceFreqRelatedRentPrice;
	private boolean minResidualValueAmount;
	private boolean onSiteInventoryCount;
	private boolean rentPriceFrequency;
	private boolean returnStockAllowed;
	private boolean straightEvenExchange;
	/**
	 * These four maps are created with the instance and are never null, so the lookups below
	 * cannot fail on a missing map. A price type with nothing stored yields null from get.
	 */
	private Map<Integer,List<GenericPrice>> allPrices = new HashMap<>();
	private Map<Integer,List<GenericDiscount>> allDiscounts = new HashMap<>();
	/**
	 * One entry per price type, independent of the lists above: setCurrentPrice does not require
	 * the price to appear in allPrices for that type.
	 */
	private Map<Integer,GenericPrice> currentPrices = new HashMap<>();
	private Map<Integer,GenericDiscount> currentDiscounts = new HashMap<>();

	public ProductListPerCustomer() {
		super();
	}

	/**
	 * Passes the key to PersistentObject. The price maps come from their field initialisers, which
	 * run after super(id) returns, so they exist before any setter is called.
	 */
	public ProductListPerCustomer(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public int getPriceUsage() {
		return priceUsage;
	}

	public void setPriceUsage(int priceUsage) {
		this.priceUsage = priceUsage;
	}

	public int getChargeWashesOnlyForCOG() {
		return chargeWashesOnlyForCOG;
	}

	public void setChargeWashesOnlyForCOG(int chargeWashesOnlyForCOG) {
		this.chargeWashesOnlyForCOG = chargeWashesOnlyForCOG;
	}

	public int getChargeWashesPack() {
		return chargeWashesPack;
	}

	public void setChargeWashesPack(int chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}

	public int getCustomBundleSize() {
		return customBundleSize;
	}

	public void setCustomBundleSize(int customBundleSize) {
		this.customBundleSize = customBundleSize;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public DeliveryScheme getDeeDeliveryScheme() {
		return deeDeliveryScheme;
	}

	public void setDeeDeliveryScheme(DeliveryScheme deeDeliveryScheme) {
		this.deeDeliveryScheme = deeDeliveryScheme;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public List<DeliveryDay> getDeliveryDays() {
		return deliveryDays;
	}

	public void setDeliveryDays(List<DeliveryDay> deliveryDays) {
		this.deliveryDays = deliveryDays;
	}

	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public void setDepositStockAllowed(boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}

	public double getDepositStockChargePercentage() {
		return depositStockChargePercentage;
	}

	public void setDepositStockChargePercentage(double depositStockChargePercentage) {
		this.depositStockChargePercentage = depositStockChargePercentage;
	}

	public String getDepositStockLocation() {
		return depositStockLocation;
	}

	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}

	public DepreciationLossScheme getDepreciationLossScheme() {
		return depreciationLossScheme;
	}

	public void setDepreciationLossScheme(DepreciationLossScheme depreciationLossScheme) {
		this.depreciationLossScheme = depreciationLossScheme;
	}

	public MyDummyGroup getDummyGroup() {
		return dummyGroup;
	}

	public void setDummyGroup(MyDummyGroup dummyGroup) {
		this.dummyGroup = dummyGroup;
	}

	public EmblemTemplate getEmblemTemplate() {
		return emblemTemplate;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public FinishingCode getFinishingCode() {
		return finishingCode;
	}

	public void setFinishingCode(FinishingCode finishingCode) {
		this.finishingCode = finishingCode;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public void setFreeQtyFrequency(int freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public GainLostReason getGainReason() {
		return gainReason;
	}

	public void setGainReason(GainLostReason gainReason) {
		this.gainReason = gainReason;
	}

	public Competitor getGainedFrom() {
		return gainedFrom;
	}

	public void setGainedFrom(Competitor gainedFrom) {
		this.gainedFrom = gainedFrom;
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public Competitor getLostTo() {
		return lostTo;
	}

	public void setLostTo(Competitor lostTo) {
		this.lostTo = lostTo;
	}

	public int getImageCare() {
		return imageCare;
	}

	public void setImageCare(int imageCare) {
		this.imageCare = imageCare;
	}

	public int getInventoryBillingType() {
		return inventoryBillingType;
	}

	public void setInventoryBillingType(int inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}

	public int getInventoryInCirc() {
		return inventoryInCirc;
	}

	public void setInventoryInCirc(int inventoryInCirc) {
		this.inventoryInCirc = inventoryInCirc;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getMaxWashes() {
		return maxWashes;
	}

	public void setMaxWashes(int maxWashes) {
		this.maxWashes = maxWashes;
	}

	public int getMinFrequency() {
		return minFrequency;
	}

	public void setMinFrequency(int minFrequency) {
		this.minFrequency = minFrequency;
	}

	public int getMinimumQuantity() {
		return minimumQuantity;
	}

	public void setMinimumQuantity(int minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}

	public int getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public void setMinimumTurnAround(int minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public int getNumberWashesSpecialTreatment() {
		return numberWashesSpecialTreatment;
	}

	public void setNumberWashesSpecialTreatment(int numberWashesSpecialTreatment) {
		this.numberWashesSpecialTreatment = numberWashesSpecialTreatment;
	}

	public int getPercentageAfterDepreciation() {
		return percentageAfterDepreciation;
	}

	public void setPercentageAfterDepreciation(int percentageAfterDepreciation) {
		this.percentageAfterDepreciation = percentageAfterDepreciation;
	}

	public PLPCBM6 getPlpcBM6() {
		return plpcBM6;
	}

	public void setPlpcBM6(PLPCBM6 plpcBM6) {
		this.plpcBM6 = plpcBM6;
	}

	public PLPCBudgetProtection getPlpcBudgetProtection() {
		return plpcBudgetProtection;
	}

	public void setPlpcBudgetProtection(PLPCBudgetProtection plpcBudgetProtection) {
		this.plpcBudgetProtection = plpcBudgetProtection;
	}

	public int getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public void setQtyFreeOfCharge(int qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public Employee getSalesPerson() {
		return salesPerson;
	}

	public void setSalesPerson(Employee salesPerson) {
		this.salesPerson = salesPerson;
	}

	public SeasonType getSeasonType() {
		return seasonType;
	}

	public void setSeasonType(SeasonType seasonType) {
		this.seasonType = seasonType;
	}

	public int getSeasonalRent() {
		return seasonalRent;
	}

	public void setSeasonalRent(int seasonalRent) {
		this.seasonalRent = seasonalRent;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public float getSoilWeight() {
		return soilWeight;
	}

	public void setSoilWeight(float soilWeight) {
		this.soilWeight = soilWeight;
	}

	public int getSpecificPutUpType() {
		return specificPutUpType;
	}

	public void setSpecificPutUpType(int specificPutUpType) {
		this.specificPutUpType = specificPutUpType;
	}

	public double getSrChargePercentage() {
		return srChargePercentage;
	}

	public void setSrChargePercentage(double srChargePercentage) {
		this.srChargePercentage = srChargePercentage;
	}

	public int getSrcChargeRent() {
		return srcChargeRent;
	}

	public void setSrcChargeRent(int srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}

	public int getSrcFrequency() {
		return srcFrequency;
	}

	public void setSrcFrequency(int srcFrequency) {
		this.srcFrequency = srcFrequency;
	}

	public int getSrcMethod() {
		return srcMethod;
	}

	public void setSrcMethod(int srcMethod) {
		this.srcMethod = srcMethod;
	}

	public float getSrcPercentageDeliveredQty() {
		return srcPercentageDeliveredQty;
	}

	public void setSrcPercentageDeliveredQty(float srcPercentageDeliveredQty) {
		this.srcPercentageDeliveredQty = srcPercentageDeliveredQty;
	}

	public float getSrcPercentageInventory() {
		return srcPercentageInventory;
	}

	public void setSrcPercentageInventory(float srcPercentageInventory) {
		this.srcPercentageInventory = srcPercentageInventory;
	}

	public float getSrcPercentageSoilCount() {
		return srcPercentageSoilCount;
	}

	public void setSrcPercentageSoilCount(float srcPercentageSoilCount) {
		this.srcPercentageSoilCount = srcPercentageSoilCount;
	}

	public int getSrcQuantity() {
		return srcQuantity;
	}

	public void setSrcQuantity(int srcQuantity) {
		this.srcQuantity = srcQuantity;
	}

	public WashingProcess getWashProcess() {
		return washProcess;
	}

	public void setWashProcess(WashingProcess washProcess) {
		this.washProcess = washProcess;
	}

	public int getWearerGarmentsBudgetValue() {
		return wearerGarmentsBudgetValue;
	}

	public void setWearerGarmentsBudgetValue(int wearerGarmentsBudgetValue) {
		this.wearerGarmentsBudgetValue = wearerGarmentsBudgetValue;
	}

	public int getAllowReturnToStock() {
		return allowReturnToStock;
	}

	public void setAllowReturnToStock(int allowReturnToStock) {
		this.allowReturnToStock = allowReturnToStock;
	}

	public double getAutoSoilPercentage() {
		return autoSoilPercentage;
	}

	public void setAutoSoilPercentage(double autoSoilPercentage) {
		this.autoSoilPercentage = autoSoilPercentage;
	}

	public int getBudgetUsage() {
		return budgetUsage;
	}

	public void setBudgetUsage(int budgetUsage) {
		this.budgetUsage = budgetUsage;
	}

	public PersistentObject getCustomerBudegetDef() {
		return customerBudegetDef;
	}

	public void setCustomerBudegetDef(PersistentObject customerBudegetDef) {
		this.customerBudegetDef = customerBudegetDef;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public int getQuantityReturned() {
		return quantityReturned;
	}

	public void setQuantityReturned(int quantityReturned) {
		this.quantityReturned = quantityReturned;
	}

	public int getServiceQty() {
		return serviceQty;
	}

	public void setServiceQty(int serviceQty) {
		this.serviceQty = serviceQty;
	}

	public boolean isReactivate() {
		return reactivate;
	}

	public void setReactivate(boolean reactivate) {
		this.reactivate = reactivate;
	}

	public boolean isAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime;
	}

	public void setAutoReplAfterLifeTime(boolean autoReplAfterLifeTime) {
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
	}

	public boolean isAutoReplacementDifference() {
		return autoReplacementDifference;
	}

	public void setAutoReplacementDifference(boolean autoReplacementDifference) {
		this.autoReplacementDifference = autoReplacementDifference;
	}

	public boolean isAutomaticSales() {
		return automaticSales;
	}

	public void setAutomaticSales(boolean automaticSales) {
		this.automaticSales = automaticSales;
	}

	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}

	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}

	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public boolean isChargeOverUse() {
		return chargeOverUse;
	}

	public void setChargeOverUse(boolean chargeOverUse) {
		this.chargeOverUse = chargeOverUse;
	}

	public boolean isChargeRentInactiveSeason() {
		return chargeRentInactiveSeason;
	}

	public void setChargeRentInactiveSeason(boolean chargeRentInactiveSeason) {
		this.chargeRentInactiveSeason = chargeRentInactiveSeason;
	}

	public boolean isChargeResValueNewOnly() {
		return chargeResValueNewOnly;
	}

	public void setChargeResValueNewOnly(boolean chargeResValueNewOnly) {
		this.chargeResValueNewOnly = chargeResValueNewOnly;
	}

	public boolean isCleanCount() {
		return cleanCount;
	}

	public void setCleanCount(boolean cleanCount) {
		this.cleanCount = cleanCount;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public boolean isCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}

	public boolean isDeliverReplaceQty() {
		return deliverReplaceQty;
	}

	public void setDeliverReplaceQty(boolean deliverReplaceQty) {
		this.deliverReplaceQty = deliverReplaceQty;
	}

	public boolean isInvWashBasedOnSoil() {
		return invWashBasedOnSoil;
	}

	public void setInvWashBasedOnSoil(boolean invWashBasedOnSoil) {
		this.invWashBasedOnSoil = invWashBasedOnSoil;
	}

	public boolean isInvoiceFreqRelatedRentPrice() {
		return invoiceFreqRelatedRentPrice;
	}

	public void setInvoiceFreqRelatedRentPrice(boolean invoiceFreqRelatedRentPrice) {
		this.invoiceFreqRelatedRentPrice = invoiceFreqRelatedRentPrice;
	}

	public boolean isMinResidualValueAmount() {
		return minResidualValueAmount;
	}

	public void setMinResidualValueAmount(boolean minResidualValueAmount) {
		this.minResidualValueAmount = minResidualValueAmount;
	}

	public boolean isOnSiteInventoryCount() {
		return onSiteInventoryCount;
	}

	public void setOnSiteInventoryCount(boolean onSiteInventoryCount) {
		this.onSiteInventoryCount = onSiteInventoryCount;
	}

	public boolean isRentPriceFrequency() {
		return rentPriceFrequency;
	}

	public void setRentPriceFrequency(boolean rentPriceFrequency) {
		this.rentPriceFrequency = rentPriceFrequency;
	}

	public boolean isReturnStockAllowed() {
		return returnStockAllowed;
	}

	public void setReturnStockAllowed(boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}

	public boolean isStraightEvenExchange() {
		return straightEvenExchange;
	}

	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}

	public int getEANNumber() {
		return EANNumber;
	}

	public void setEANNumber(int eanNumber) {
		this.EANNumber = eanNumber;
	}

	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public void setProcessBU_ID(long processBUID) {
		this.processBU_ID = processBUID;
	}

	/**
	 * Replaces the customer reference with a new Customer built from the key alone. Any customer
	 * object set earlier through setCustomer is dropped from this entry, not updated.
	 */
	public void setCustomerID(long customerID) {
		this.customer = new Customer(customerID);
	}

	/**
	 * The test is inclusive on both ends: a date equal to dateActive or to dateInactive counts as
	 * active. It returns false as soon as the date or either bound is null, with no open-ended
	 * period.
	 */
	public boolean isActive(Date date) {
		return date != null && dateActive != null && dateInactive != null
				&& dateActive.compareTo(date) <= 0 && dateInactive.compareTo(date) >= 0;
	}

	/**
	 * Price types: 1 wash, 2 rent, 3 replacement, 4 sales, ... (the numbering the price lookups use).
	 */
	public List<GenericPrice> getAllPrices(int priceType) {
		// Returns null, not an empty list, for a type that was never set, so callers must check
		// before iterating.
		return allPrices.get(priceType);
	}

	/**
	 * Replaces any list held for the type. The list is stored by reference, so later changes to
	 * the caller's list show up here.
	 */
	public void setAllPrices(int priceType, List<GenericPrice> prices) {
		allPrices.put(priceType, prices);
	}

	public List<GenericDiscount> getAllDiscounts(int priceType) {
		return allDiscounts.get(priceType);
	}

	/**
	 * Same replace-by-reference behaviour as setAllPrices, kept in the separate discount map.
	 */
	public void setAllDiscounts(int priceType, List<GenericDiscount> discounts) {
		allDiscounts.put(priceType, discounts);
	}

	/**
	 * Overwrites any earlier current price for the type. Passing null stores a null entry, which
	 * the value getters treat the same as no price.
	 */
	public void setCurrentPrice(int priceType, GenericPrice price) {
		currentPrices.put(priceType, price);
	}

	public void setCurrentDiscount(int priceType, GenericDiscount discount) {
		currentDiscounts.put(priceType, discount);
	}

	/**
	 * The current price of the type, 0 when none was found.
	 */
	public double getCurrentPriceValue(int priceType) {
		// Reads the current layer only; the allPrices lists are never consulted here.
		GenericPrice price = currentPrices.get(priceType);
		// For example, no current entry for type 2 gives 0, and a current entry priced 12.5 gives
		// 12.5. A result of 0 cannot tell a missing price from a real zero price, which is why
		// isPriceZero exists.
		return price == null ? 0 : price.getPrice();
	}

	public double getCurrentDiscountValue(int priceType) {
		// As with prices, 0 means either no current discount or a zero discount. There is no
		// separate test to tell the two apart.
		GenericDiscount discount = currentDiscounts.get(priceType);
		return discount == null ? 0 : discount.getDiscount();
	}

	/**
	 * True when a current price of the type was found and it is 0.
	 */
	public boolean isPriceZero(int priceType) {
		// For example, with no current entry for the type this gives false, although
		// getCurrentPriceValue gives 0 for it. A stored entry priced 0 gives true.
		GenericPrice price = currentPrices.get(priceType);
		return price != null && price.getPrice() == 0;
	}

	/**
	 * Whether an invoice line of the type is made for this entry: auto-replacement lines (8) only
	 * for an entry with an auto-replacement method, replacement lines (7) unless the entry's
	 * replacements are delivered as auto-replacements; other types always.
	 */
	public boolean shouldInvoice(int invoiceLineType, int invoiceLineSubType) {
		// Trace with srcMethod 3: if deliverReplaceQty is true, type 7 gives false and type 8
		// gives true; if it is false, both give true. With srcMethod 0, type 7 gives true and type
		// 8 gives false, whatever deliverReplaceQty is.
		switch (invoiceLineType) {
		case 7:
			return !deliverReplaceQty || srcMethod == 0;
		case 8:
			return srcMethod != 0;
		default:
			return true;
		}
	}

	/**
	 * Without own delivery days every date is a billing date.
	 */
	public boolean isBilledOnDate(Date date) {
		// The result comes entirely from Customer.isDeliveryDayOn applied to this entry's own
		// deliveryDays list.
		return Customer.isDeliveryDayOn(deliveryDays, date);
	}

	/**
	 * The minimum quantity for underuse: the minimum turnaround (percentage of the inventory in
	 * circulation per week) over the number of weeks.
	 */
	public long getMinQuantityToInvoice(int underUseMethod, int numberOfWeeks) {
		// The integer product inventoryInCirc * minimumTurnAround is formed first, then divided by
		// 100.0 as a double, and the week count is clamped to at least 1. Example: 120 in
		// circulation at 25 gives 3000 / 100.0 = 30.0; over 4 weeks that is 120, and over 0 weeks
		// 30. With 7 and 15 over 3 weeks, 105 / 100.0 * 3 = 3.15 rounds to 3.
		return Math.round(inventoryInCirc * minimumTurnAround / 100.0 * Math.max(numberOfWeeks, 1));
	}

	/**
	 * Rent type of a rent price/discount: 2 for rent billed with underuse, 1 for plain rent.
	 */
	public int getRentType(boolean hasUnderuse) {
		// Both conditions are needed. Underuse with billingMethod 2 gives 2; underuse with
		// billingMethod 3, or billingMethod 2 without underuse, gives 1.
		return hasUnderuse && billingMethod == 2 ? 2 : 1;
	}

	/**
	 * A copy of the entry without its ID, for a new entry built from this one.
	 */
	public ProductListPerCustomer copyPLPC() {
		// Starts from makeCopy, so the copy already has its own price and discount maps.
		ProductListPerCustomer copy = makeCopy();
		// Clearing the key, the system user and the timestamp means the copy carries none of the
		// source's stored identity or audit values.
		copy.setID(0);
		copy.setSystemUserID(0);
		copy.setTimestamp(null);
		return copy;
	}

	/**
	 * A field-by-field copy; the price and discount lists are copied, the prices themselves
	 * shared.
	 */
	public ProductListPerCustomer makeCopy() {
		ProductListPerCustomer copy;
		try {
			// super.clone() produces the field-by-field copy; every reference field, including
			// deliveryDays and the linked objects, is shared with the source.
			copy = (ProductListPerCustomer) super.clone();
		} catch (CloneNotSupportedException e) {
			// The checked exception is rethrown unchecked, so callers of makeCopy and copyPLPC
			// need no try block.
			throw new IllegalStateException(e);
		}
		// The maps are rebuilt because clone would otherwise share them: putting a price type into
		// the copy would change the source too. The lists and price objects inside the maps stay
		// shared.
		copy.allPrices = new HashMap<>(allPrices);
		copy.allDiscounts = new HashMap<>(allDiscounts);
		copy.currentPrices = new HashMap<>(currentPrices);
		copy.currentDiscounts = new HashMap<>(currentDiscounts);
		return copy;
	}
}
