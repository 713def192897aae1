/*
 * Keeps the master data of one product as plain fields on top of ProductLink, which supplies the
 * code and, through its own base, the id. Links to its group, a parent product, supplier, fabric,
 * default sales grade and ten turnover groups are held as object references; the rest are numbers
 * and flags. No method here checks or derives anything: each setter stores its argument as given,
 * so a field nobody has set stays null, 0 or false.
 */
package obvatia.bl.product;

import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.garment.QualityGrade;

/**
 * Extends ProductLink, so getCode and setCode act on the field declared there; each constructor
 * only passes the id up the chain.
 */
public class Product extends ProductLink {

	private String description;
	private String shortDescription;
	/**
	 * Null until set; building a Product from an id alone leaves this and every other reference
	 * empty, so readers of getProductGroup have to allow for null.
	 */
	private ProductGroup productGroup;
	/**
	 * Another Product of the same class; it is stored as given, and nothing here follows the chain
	 * or compares it with this object.
	 */
	private Product parentProduct;
	private Supplier supplier;
	private Fabric fabric;
	private QualityGrade defaultSalesGrade;
	/**
	 * This and the next five ints are numeric codes or counts stored without a range check; an
	 * unset one reads as 0.
	 */
	private int typeOfMerchandise;
	private int soilCountMethod;
	private int exchangeMethod;
	private int packType;
	private int packingSequence;
	private int minimumTurnAround;
	/**
	 * A long holds the digits only as a number, so leading zeros of the barcode are not kept; by
	 * JavaBeans naming, getEANNumber and setEANNumber expose a property named EANNumber, not
	 * eANNumber.
	 */
	private long EANNumber;
	/**
	 * Both doubles are stored exactly as set; no unit or rounding is applied here.
	 */
	private double theoreticalWeight;
	private double autoReplacement;
	/**
	 * All six flags default to false, so a new Product reads as inactive until setActive(true) is
	 * called.
	 */
	private boolean active;
	private boolean model;
	private boolean pack;
	private boolean storeActiveStockLocation;
	private boolean uniquePoolItem;
	private boolean alternativeSizeReservation;
	/**
	 * Ten turnover groups, one per kind of booking given by the field name; each is set and read
	 * on its own and may be null independently, and no getter falls back to another group or to
	 * the product group.
	 */
	private TurnoverGroup washTurnoverGroup;
	private TurnoverGroup washCOGTurnoverGroup;
	private TurnoverGroup rentTurnoverGroup;
	private TurnoverGroup rentNotRetTurnoverGroup;
	private TurnoverGroup salesTurnoverGroup;
	private TurnoverGroup replacementTurnoverGroup;
	private TurnoverGroup lossTurnoverGroup;
	private TurnoverGroup loanTurnoverGroup;
	private TurnoverGroup advanceTurnoverGroup;
	private TurnoverGroup correctionsTurnoverGroup;

	/**
	 * Leaves the id at whatever default the base classes give.
	 */
	public Product() {
		super();
	}

	/**
	 * Sets only the id; all data fields stay at their defaults until the setters run.
	 */
	public Product(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public Product getParentProduct() {
		return parentProduct;
	}

	public void setParentProduct(Product parentProduct) {
		this.parentProduct = parentProduct;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public Fabric getFabric() {
		return fabric;
	}

	public void setFabric(Fabric fabric) {
		this.fabric = fabric;
	}

	public QualityGrade getDefaultSalesGrade() {
		return defaultSalesGrade;
	}

	public void setDefaultSalesGrade(QualityGrade defaultSalesGrade) {
		this.defaultSalesGrade = defaultSalesGrade;
	}

	public int getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(int typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public int getExchangeMethod() {
		return exchangeMethod;
	}

	public void setExchangeMethod(int exchangeMethod) {
		this.exchangeMethod = exchangeMethod;
	}

	public int getPackType() {
		return packType;
	}

	public void setPackType(int packType) {
		this.packType = packType;
	}

	public int getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public int getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public void setMinimumTurnAround(int minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public double getAutoReplacement() {
		return autoReplacement;
	}

	public void setAutoReplacement(double autoReplacement) {
		this.autoReplacement = autoReplacement;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isModel() {
		return model;
	}

	public void setModel(boolean model) {
		this.model = model;
	}

	public boolean isPack() {
		return pack;
	}

	public void setPack(boolean pack) {
		this.pack = pack;
	}

	public boolean isStoreActiveStockLocation() {
		return storeActiveStockLocation;
	}

	public void setStoreActiveStockLocation(boolean storeActiveStockLocation) {
		this.storeActiveStockLocation = storeActiveStockLocation;
	}

	public boolean isUniquePoolItem() {
		return uniquePoolItem;
	}

	public void setUniquePoolItem(boolean uniquePoolItem) {
		this.uniquePoolItem = uniquePoolItem;
	}

	public boolean isAlternativeSizeReservation() {
		return alternativeSizeReservation;
	}

	public void setAlternativeSizeReservation(boolean alternativeSizeReservation) {
		this.alternativeSizeReservation = alternativeSizeReservation;
	}

	public TurnoverGroup getWashTurnoverGroup() {
		return washTurnoverGroup;
	}

	public void setWashTurnoverGroup(TurnoverGroup washTurnoverGroup) {
		this.washTurnoverGroup = washTurnoverGroup;
	}

	public TurnoverGroup getWashCOGTurnoverGroup() {
		return washCOGTurnoverGroup;
	}

	public void setWashCOGTurnoverGroup(TurnoverGroup washCOGTurnoverGroup) {
		this.washCOGTurnoverGroup = washCOGTurnoverGroup;
	}

	public TurnoverGroup getRentTurnoverGroup() {
		return rentTurnoverGroup;
	}

	public void setRentTurnoverGroup(TurnoverGroup rentTurnoverGroup) {
		this.rentTurnoverGroup = rentTurnoverGroup;
	}

	public TurnoverGroup getRentNotRetTurnoverGroup() {
		return rentNotRetTurnoverGroup;
	}

	public void setRentNotRetTurnoverGroup(TurnoverGroup rentNotRetTurnoverGroup) {
		this.rentNotRetTurnoverGroup = rentNotRetTurnoverGroup;
	}

	public TurnoverGroup getSalesTurnoverGroup() {
		return salesTurnoverGroup;
	}

	public void setSalesTurnoverGroup(TurnoverGroup salesTurnoverGroup) {
		this.salesTurnoverGroup = salesTurnoverGroup;
	}

	public TurnoverGroup getReplacementTurnoverGroup() {
		return replacementTurnoverGroup;
	}

	public void setReplacementTurnoverGroup(TurnoverGroup replacementTurnoverGroup) {
		this.replacementTurnoverGroup = replacementTurnoverGroup;
	}

	public TurnoverGroup getLossTurnoverGroup() {
		return lossTurnoverGroup;
	}

	public void setLossTurnoverGroup(TurnoverGroup lossTurnoverGroup) {
		this.lossTurnoverGroup = lossTurnoverGroup;
	}

	public TurnoverGroup getLoanTurnoverGroup() {
		return loanTurnoverGroup;
	}

	public void setLoanTurnoverGroup(TurnoverGroup loanTurnoverGroup) {
		this.loanTurnoverGroup = loanTurnoverGroup;
	}

	public TurnoverGroup getAdvanceTurnoverGroup() {
		return advanceTurnoverGroup;
	}

	public void setAdvanceTurnoverGroup(TurnoverGroup advanceTurnoverGroup) {
		this.advanceTurnoverGroup = advanceTurnoverGroup;
	}

	public TurnoverGroup getCorrectionsTurnoverGroup() {
		return correctionsTurnoverGroup;
	}

	public void setCorrectionsTurnoverGroup(TurnoverGroup correctionsTurnoverGroup) {
		this.correctionsTurnoverGroup = correctionsTurnoverGroup;
	}

	/**
	 * A light product reference; the flag says whether the caller will load it in full later, it
	 * changes nothing here.
	 */
	public Product(long id, boolean loadLater) {
		super(id);
	}

	/**
	 * Returns the stored number, which is 0 when no EAN was set.
	 */
	public long getEANNumber() {
		return EANNumber;
	}

	public void setEANNumber(long eanNumber) {
		this.EANNumber = eanNumber;
	}
}
