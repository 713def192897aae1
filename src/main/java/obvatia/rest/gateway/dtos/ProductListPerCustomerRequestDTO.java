/*
 * Holds one customer product entry as a mutable bean that extends GatewayRequestDTO and adds a
 * long run of product settings plus eight lists of nested price, discount, delivery-day and colour
 * records. No method validates, converts or defaults a value: each setter stores exactly what it
 * receives, and the matching getter hands it back. Callers can therefore fill the object through
 * setters and read it through getters in any order. Boxed fields start as null, primitive boolean
 * fields start as false, and the lists stay null until they are set.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

/**
 * Nothing here overrides or calls into GatewayRequestDTO, so the fields below are all the state
 * this class adds to whatever the parent declares.
 */
public class ProductListPerCustomerRequestDTO extends GatewayRequestDTO {


	/**
	 * Code-valued fields such as this one are plain strings with no format, length or existence
	 * check, and they stay null until a setter stores a value.
	 */
	private String productCode;
	private String sizeDefinitionCode;
	private String finishingMethodCode;
	/**
	 * Both dates are boxed Long values with no unit or ordering applied here, so dateInactive may
	 * be earlier than dateActive, or null, and both are stored as given.
	 */
	private Long dateActive;
	private Long dateInactive;
	/**
	 * Integer settings like this one are boxed, so an unset value reads back as null; assigning
	 * that result to an int local unboxes it and throws NullPointerException.
	 */
	private Integer billingMethod;
	/**
	 * Primitive boolean flags such as this one cannot be null, so an instance whose setter was
	 * never called reports false, and "not supplied" looks the same as false to any reader.
	 */
	private boolean changesPerWeek;
	private boolean rentPricePerFrequency;
	/**
	 * This is typed as Integer rather than boolean, so it can hold any int or be left null instead
	 * of only true or false.
	 */
	private Integer chargeWashOnlyForCOG;
	private Integer minTurnAround;
	private Integer minimumQuantity;
	private Integer minimumFrequency;
	private boolean autoReplacementDifference;
	private Integer priceUsage;
	private Integer inventoryBillingType;
	private boolean chargeOveruse;
	/**
	 * No range check applies, so any int, negative values included, passes through the setter and
	 * getter unchanged.
	 */
	private Integer percAfterDepreciation;
	private Integer chargeWashesPack;
	private boolean invoiceFrequencyRelatedRentPrice;
	private boolean invWashOnSoilCount;
	private boolean returnStockAllowed;
	/**
	 * This is an Integer, while straightEvenExchange below is a primitive boolean; the two are
	 * separate fields, and nothing here keeps their values consistent with each other.
	 */
	private Integer delayedEvenExchange;
	private String seasonTypeCode;
	private boolean chargeRentInActiveSeason;
	private boolean straightEvenExchange;
	private String residualValueSchemeCode;
	private String deeDeliverySchemeCode;
	private Integer soilCountMethod;
	private boolean cleanCount;
	private boolean codeUniquely;
	private boolean automaticSales;
	private boolean customerRelated;
	private boolean autoReplAfterLifeTime;
	/**
	 * The custom code, description and location strings are stored exactly as given, with empty
	 * strings and null kept distinct.
	 */
	private String customCode;
	private String customDescription;
	private String location;
	private Integer customBundleQuantity;
	private Integer maxWashes;
	private Integer specificPutUpType;
	private String washingProcessCode;
	private String finishingCode;
	private Integer numberWashesSpecialTreatment;
	private Integer qtyFreeOfCharge;
	private Integer freeQtyFrequency;
	/**
	 * Float fields hold single-precision values, so a decimal like 0.1 comes back as the nearest
	 * float rather than the exact decimal.
	 */
	private Float soilWeight;
	private String emblemTemplateCode;
	/**
	 * Long identifiers such as this one accept any 64-bit value or null, and no check here ties
	 * them to an existing record.
	 */
	private Long salesEmployeeNumber;
	private boolean budgetRelevant;
	private Integer wearerGarmentsBudgetValue;
	/**
	 * Because this is held as a Long, leading zeros are not kept: a code written as 0123 is stored
	 * and returned as 123.
	 */
	private Long eanNumber;
	/**
	 * The src fields mix Integer, Float and boolean types; each is set and read on its own, and
	 * nothing here links one to another.
	 */
	private Integer srcMethod;
	private Float srcPercSoilCount;
	private Float srcPercInventory;
	private Integer srcQuantity;
	private boolean deliverReplacementQty;
	private Integer srcFrequency;
	private Integer srcChargeRent;
	private boolean onSiteInventoryCount;
	private boolean chargeResValueNewOnly;
	/**
	 * The fields from here through matColorPaletteBackground share the mat prefix but are
	 * independent values, and nothing requires them to be set together.
	 */
	private Integer matOrderingInfoType;
	private Integer matCustomizationReason;
	private String matGradeCode;
	private Long matSupplierNumber;
	private Integer matBacking;
	private Integer matBorderWidth;
	private String matBorderMaterial;
	private Integer matThickness;
	/**
	 * No unit is recorded with these dimensions, and the getter returns exactly the integer the
	 * setter received.
	 */
	private Integer matActualWidth;
	private Integer matActualLength;
	private Integer matShape;
	/**
	 * File paths are plain strings; nothing here checks that the file exists or that the path is
	 * well formed.
	 */
	private String matLogoFilePathOriginal;
	private String matLogoFilePathProduction;
	private Integer matDirection;
	private String matColorPaletteLogo;
	private String matColorPaletteBackground;
	/**
	 * The gain and loss code pairs are independent strings, so all four may be set at once,
	 * because nothing here makes them exclusive.
	 */
	private String gainReasonCode;
	private String gainCompetitorCode;
	private String lossReasonCode;
	private String lossCompetitorCode;
	/**
	 * depositStockLocation and depositStockChargePercentage are stored even when this flag is
	 * false, so any dependency between them is left to the code that reads this object.
	 */
	private boolean depositStockAllowed;
	private String depositStockLocation;
	private Integer depositStockChargePercentage;
	private String remark;
	private Integer seasonalRent;
	private Integer weeklyUsage;
	private Integer imageCare;
	private Float imageCarePrice;
	
	/**
	 * Each list field starts null, not empty, so a reader that iterates one without a null check
	 * throws NullPointerException when that list was never set.
	 */
	private List<RentPriceTypeDTO> rentPriceType;
	private List<WashPriceTypeDTO> washPriceType;
	private List<ReplacementPriceTypeDTO> replacementPriceType;
	private List<SalesPriceTypeDTO> salesPriceType;
	private List<RentDiscountTypeDTO> rentDiscountType;
	private List<WashDiscountTypeDTO> washDiscountType;
	private List<ProductDeliveryDayTypeDTO> productDeliveryDayType;
	private List<MatColorTypeDTO> matColorType;
	
	
	
	/**
	 * Accessors follow the get/set naming convention, so bean introspection maps getProductCode
	 * and setProductCode to a property named productCode.
	 */
	public String getProductCode() {
		return productCode;
	}
	/**
	 * There is no trimming or null check, so an empty string and null are stored as given and stay
	 * distinct.
	 */
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}
	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}
	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}
	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}
	/**
	 * This returns the boxed Long as stored; assigning it to a long local throws
	 * NullPointerException when the date was never set.
	 */
	public Long getDateActive() {
		return dateActive;
	}
	public void setDateActive(Long dateActive) {
		this.dateActive = dateActive;
	}
	public Long getDateInactive() {
		return dateInactive;
	}
	public void setDateInactive(Long dateInactive) {
		this.dateInactive = dateInactive;
	}
	public Integer getBillingMethod() {
		return billingMethod;
	}
	public void setBillingMethod(Integer billingMethod) {
		this.billingMethod = billingMethod;
	}
	/**
	 * Boolean properties use the is prefix because the backing field is a primitive boolean.
	 */
	public boolean isChangesPerWeek() {
		return changesPerWeek;
	}
	public void setChangesPerWeek(boolean changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}
	public boolean isRentPricePerFrequency() {
		return rentPricePerFrequency;
	}
	public void setRentPricePerFrequency(boolean rentPricePerFrequency) {
		this.rentPricePerFrequency = rentPricePerFrequency;
	}
	/**
	 * This returns null when unset, so comparing the result with == against a number unboxes it
	 * and can throw.
	 */
	public Integer getChargeWashOnlyForCOG() {
		return chargeWashOnlyForCOG;
	}
	public void setChargeWashOnlyForCOG(Integer chargeWashOnlyForCOG) {
		this.chargeWashOnlyForCOG = chargeWashOnlyForCOG;
	}
	public Integer getMinTurnAround() {
		return minTurnAround;
	}
	public void setMinTurnAround(Integer minTurnAround) {
		this.minTurnAround = minTurnAround;
	}
	public Integer getMinimumQuantity() {
		return minimumQuantity;
	}
	public void setMinimumQuantity(Integer minimumQuantity) {
		this.minimumQuantity = minimumQuantity;
	}
	public Integer getMinimumFrequency() {
		return minimumFrequency;
	}
	public void setMinimumFrequency(Integer minimumFrequency) {
		this.minimumFrequency = minimumFrequency;
	}
	public boolean isAutoReplacementDifference() {
		return autoReplacementDifference;
	}
	public void setAutoReplacementDifference(boolean autoReplacementDifference) {
		this.autoReplacementDifference = autoReplacementDifference;
	}
	public Integer getPriceUsage() {
		return priceUsage;
	}
	public void setPriceUsage(Integer priceUsage) {
		this.priceUsage = priceUsage;
	}
	public Integer getInventoryBillingType() {
		return inventoryBillingType;
	}
	public void setInventoryBillingType(Integer inventoryBillingType) {
		this.inventoryBillingType = inventoryBillingType;
	}
	public boolean isChargeOveruse() {
		return chargeOveruse;
	}
	public void setChargeOveruse(boolean chargeOveruse) {
		this.chargeOveruse = chargeOveruse;
	}
	public Integer getPercAfterDepreciation() {
		return percAfterDepreciation;
	}
	public void setPercAfterDepreciation(Integer percAfterDepreciation) {
		this.percAfterDepreciation = percAfterDepreciation;
	}
	public Integer getChargeWashesPack() {
		return chargeWashesPack;
	}
	public void setChargeWashesPack(Integer chargeWashesPack) {
		this.chargeWashesPack = chargeWashesPack;
	}
	public boolean isInvoiceFrequencyRelatedRentPrice() {
		return invoiceFrequencyRelatedRentPrice;
	}
	public void setInvoiceFrequencyRelatedRentPrice(boolean invoiceFrequencyRelatedRentPrice) {
		this.invoiceFrequencyRelatedRentPrice = invoiceFrequencyRelatedRentPrice;
	}
	public boolean isInvWashOnSoilCount() {
		return invWashOnSoilCount;
	}
	public void setInvWashOnSoilCount(boolean invWashOnSoilCount) {
		this.invWashOnSoilCount = invWashOnSoilCount;
	}
	public boolean isReturnStockAllowed() {
		return returnStockAllowed;
	}
	public void setReturnStockAllowed(boolean returnStockAllowed) {
		this.returnStockAllowed = returnStockAllowed;
	}
	public Integer getDelayedEvenExchange() {
		return delayedEvenExchange;
	}
	public void setDelayedEvenExchange(Integer delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}
	public String getSeasonTypeCode() {
		return seasonTypeCode;
	}
	public void setSeasonTypeCode(String seasonTypeCode) {
		this.seasonTypeCode = seasonTypeCode;
	}
	public boolean isChargeRentInActiveSeason() {
		return chargeRentInActiveSeason;
	}
	public void setChargeRentInActiveSeason(boolean chargeRentInActiveSeason) {
		this.chargeRentInActiveSeason = chargeRentInActiveSeason;
	}
	public boolean isStraightEvenExchange() {
		return straightEvenExchange;
	}
	public void setStraightEvenExchange(boolean straightEvenExchange) {
		this.straightEvenExchange = straightEvenExchange;
	}
	public String getResidualValueSchemeCode() {
		return residualValueSchemeCode;
	}
	public void setResidualValueSchemeCode(String residualValueSchemeCode) {
		this.residualValueSchemeCode = residualValueSchemeCode;
	}
	public String getDeeDeliverySchemeCode() {
		return deeDeliverySchemeCode;
	}
	public void setDeeDeliverySchemeCode(String deeDeliverySchemeCode) {
		this.deeDeliverySchemeCode = deeDeliverySchemeCode;
	}
	public Integer getSoilCountMethod() {
		return soilCountMethod;
	}
	public void setSoilCountMethod(Integer soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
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
	public boolean isAutomaticSales() {
		return automaticSales;
	}
	public void setAutomaticSales(boolean automaticSales) {
		this.automaticSales = automaticSales;
	}
	public boolean isCustomerRelated() {
		return customerRelated;
	}
	public void setCustomerRelated(boolean customerRelated) {
		this.customerRelated = customerRelated;
	}
	public boolean isAutoReplAfterLifeTime() {
		return autoReplAfterLifeTime;
	}
	public void setAutoReplAfterLifeTime(boolean autoReplAfterLifeTime) {
		this.autoReplAfterLifeTime = autoReplAfterLifeTime;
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
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Integer getCustomBundleQuantity() {
		return customBundleQuantity;
	}
	public void setCustomBundleQuantity(Integer customBundleQuantity) {
		this.customBundleQuantity = customBundleQuantity;
	}
	public Integer getMaxWashes() {
		return maxWashes;
	}
	public void setMaxWashes(Integer maxWashes) {
		this.maxWashes = maxWashes;
	}
	public Integer getSpecificPutUpType() {
		return specificPutUpType;
	}
	public void setSpecificPutUpType(Integer specificPutUpType) {
		this.specificPutUpType = specificPutUpType;
	}
	public String getWashingProcessCode() {
		return washingProcessCode;
	}
	public void setWashingProcessCode(String washingProcessCode) {
		this.washingProcessCode = washingProcessCode;
	}
	public String getFinishingCode() {
		return finishingCode;
	}
	public void setFinishingCode(String finishingCode) {
		this.finishingCode = finishingCode;
	}
	public Integer getNumberWashesSpecialTreatment() {
		return numberWashesSpecialTreatment;
	}
	public void setNumberWashesSpecialTreatment(Integer numberWashesSpecialTreatment) {
		this.numberWashesSpecialTreatment = numberWashesSpecialTreatment;
	}
	public Integer getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}
	public void setQtyFreeOfCharge(Integer qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}
	public Integer getFreeQtyFrequency() {
		return freeQtyFrequency;
	}
	public void setFreeQtyFrequency(Integer freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}
	/**
	 * This returns the same Float object that was set; Float is immutable, so the caller cannot
	 * change the stored value through it.
	 */
	public Float getSoilWeight() {
		return soilWeight;
	}
	public void setSoilWeight(Float soilWeight) {
		this.soilWeight = soilWeight;
	}
	public String getEmblemTemplateCode() {
		return emblemTemplateCode;
	}
	public void setEmblemTemplateCode(String emblemTemplateCode) {
		this.emblemTemplateCode = emblemTemplateCode;
	}
	public Long getSalesEmployeeNumber() {
		return salesEmployeeNumber;
	}
	public void setSalesEmployeeNumber(Long salesEmployeeNumber) {
		this.salesEmployeeNumber = salesEmployeeNumber;
	}
	public boolean isBudgetRelevant() {
		return budgetRelevant;
	}
	public void setBudgetRelevant(boolean budgetRelevant) {
		this.budgetRelevant = budgetRelevant;
	}
	public Integer getWearerGarmentsBudgetValue() {
		return wearerGarmentsBudgetValue;
	}
	public void setWearerGarmentsBudgetValue(Integer wearerGarmentsBudgetValue) {
		this.wearerGarmentsBudgetValue = wearerGarmentsBudgetValue;
	}
	/**
	 * A null result means no number was stored, which is distinct from the value 0.
	 */
	public Long getEanNumber() {
		return eanNumber;
	}
	public void setEanNumber(Long eanNumber) {
		this.eanNumber = eanNumber;
	}
	public Integer getSrcMethod() {
		return srcMethod;
	}
	public void setSrcMethod(Integer srcMethod) {
		this.srcMethod = srcMethod;
	}
	public Float getSrcPercSoilCount() {
		return srcPercSoilCount;
	}
	public void setSrcPercSoilCount(Float srcPercSoilCount) {
		this.srcPercSoilCount = srcPercSoilCount;
	}
	public Float getSrcPercInventory() {
		return srcPercInventory;
	}
	public void setSrcPercInventory(Float srcPercInventory) {
		this.srcPercInventory = srcPercInventory;
	}
	public Integer getSrcQuantity() {
		return srcQuantity;
	}
	public void setSrcQuantity(Integer srcQuantity) {
		this.srcQuantity = srcQuantity;
	}
	public boolean isDeliverReplacementQty() {
		return deliverReplacementQty;
	}
	public void setDeliverReplacementQty(boolean deliverReplacementQty) {
		this.deliverReplacementQty = deliverReplacementQty;
	}
	public Integer getSrcFrequency() {
		return srcFrequency;
	}
	public void setSrcFrequency(Integer srcFrequency) {
		this.srcFrequency = srcFrequency;
	}
	public Integer getSrcChargeRent() {
		return srcChargeRent;
	}
	public void setSrcChargeRent(Integer srcChargeRent) {
		this.srcChargeRent = srcChargeRent;
	}
	public boolean isOnSiteInventoryCount() {
		return onSiteInventoryCount;
	}
	public void setOnSiteInventoryCount(boolean onSiteInventoryCount) {
		this.onSiteInventoryCount = onSiteInventoryCount;
	}
	public boolean isChargeResValueNewOnly() {
		return chargeResValueNewOnly;
	}
	public void setChargeResValueNewOnly(boolean chargeResValueNewOnly) {
		this.chargeResValueNewOnly = chargeResValueNewOnly;
	}
	public Integer getMatOrderingInfoType() {
		return matOrderingInfoType;
	}
	public void setMatOrderingInfoType(Integer matOrderingInfoType) {
		this.matOrderingInfoType = matOrderingInfoType;
	}
	public Integer getMatCustomizationReason() {
		return matCustomizationReason;
	}
	public void setMatCustomizationReason(Integer matCustomizationReason) {
		this.matCustomizationReason = matCustomizationReason;
	}
	public String getMatGradeCode() {
		return matGradeCode;
	}
	public void setMatGradeCode(String matGradeCode) {
		this.matGradeCode = matGradeCode;
	}
	public Long getMatSupplierNumber() {
		return matSupplierNumber;
	}
	public void setMatSupplierNumber(Long matSupplierNumber) {
		this.matSupplierNumber = matSupplierNumber;
	}
	public Integer getMatBacking() {
		return matBacking;
	}
	public void setMatBacking(Integer matBacking) {
		this.matBacking = matBacking;
	}
	public Integer getMatBorderWidth() {
		return matBorderWidth;
	}
	public void setMatBorderWidth(Integer matBorderWidth) {
		this.matBorderWidth = matBorderWidth;
	}
	public String getMatBorderMaterial() {
		return matBorderMaterial;
	}
	public void setMatBorderMaterial(String matBorderMaterial) {
		this.matBorderMaterial = matBorderMaterial;
	}
	public Integer getMatThickness() {
		return matThickness;
	}
	public void setMatThickness(Integer matThickness) {
		this.matThickness = matThickness;
	}
	public Integer getMatActualWidth() {
		return matActualWidth;
	}
	public void setMatActualWidth(Integer matActualWidth) {
		this.matActualWidth = matActualWidth;
	}
	public Integer getMatActualLength() {
		return matActualLength;
	}
	public void setMatActualLength(Integer matActualLength) {
		this.matActualLength = matActualLength;
	}
	public Integer getMatShape() {
		return matShape;
	}
	public void setMatShape(Integer matShape) {
		this.matShape = matShape;
	}
	public String getMatLogoFilePathOriginal() {
		return matLogoFilePathOriginal;
	}
	public void setMatLogoFilePathOriginal(String matLogoFilePathOriginal) {
		this.matLogoFilePathOriginal = matLogoFilePathOriginal;
	}
	public String getMatLogoFilePathProduction() {
		return matLogoFilePathProduction;
	}
	public void setMatLogoFilePathProduction(String matLogoFilePathProduction) {
		this.matLogoFilePathProduction = matLogoFilePathProduction;
	}
	public Integer getMatDirection() {
		return matDirection;
	}
	public void setMatDirection(Integer matDirection) {
		this.matDirection = matDirection;
	}
	public String getMatColorPaletteLogo() {
		return matColorPaletteLogo;
	}
	public void setMatColorPaletteLogo(String matColorPaletteLogo) {
		this.matColorPaletteLogo = matColorPaletteLogo;
	}
	public String getMatColorPaletteBackground() {
		return matColorPaletteBackground;
	}
	public void setMatColorPaletteBackground(String matColorPaletteBackground) {
		this.matColorPaletteBackground = matColorPaletteBackground;
	}
	public String getGainReasonCode() {
		return gainReasonCode;
	}
	public void setGainReasonCode(String gainReasonCode) {
		this.gainReasonCode = gainReasonCode;
	}
	public String getGainCompetitorCode() {
		return gainCompetitorCode;
	}
	public void setGainCompetitorCode(String gainCompetitorCode) {
		this.gainCompetitorCode = gainCompetitorCode;
	}
	public String getLossReasonCode() {
		return lossReasonCode;
	}
	public void setLossReasonCode(String lossReasonCode) {
		this.lossReasonCode = lossReasonCode;
	}
	public String getLossCompetitorCode() {
		return lossCompetitorCode;
	}
	public void setLossCompetitorCode(String lossCompetitorCode) {
		this.lossCompetitorCode = lossCompetitorCode;
	}
	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}
	public void setDepositStockAllowed(boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}
	public String getDepositStockLocation() {
		return depositStockLocation;
	}
	public void setDepositStockLocation(String depositStockLocation) {
		this.depositStockLocation = depositStockLocation;
	}
	/**
	 * The field holds whole numbers only, so a value like 12.5 cannot be held and has to be
	 * rounded by the caller before the setter is called.
	 */
	public Integer getDepositStockChargePercentage() {
		return depositStockChargePercentage;
	}
	public void setDepositStockChargePercentage(Integer depositStockChargePercentage) {
		this.depositStockChargePercentage = depositStockChargePercentage;
	}
	public String getRemark() {
		return remark;
	}
	/**
	 * The text is stored as given, with no length limit applied here.
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Integer getSeasonalRent() {
		return seasonalRent;
	}
	public void setSeasonalRent(Integer seasonalRent) {
		this.seasonalRent = seasonalRent;
	}
	public Integer getWeeklyUsage() {
		return weeklyUsage;
	}
	public void setWeeklyUsage(Integer weeklyUsage) {
		this.weeklyUsage = weeklyUsage;
	}
	public Integer getImageCare() {
		return imageCare;
	}
	public void setImageCare(Integer imageCare) {
		this.imageCare = imageCare;
	}
	public Float getImageCarePrice() {
		return imageCarePrice;
	}
	/**
	 * Unlike the Integer settings, this keeps fractional parts, so 19.99 is held as the nearest
	 * single-precision value.
	 */
	public void setImageCarePrice(Float imageCarePrice) {
		this.imageCarePrice = imageCarePrice;
	}
	/**
	 * This returns the stored list itself rather than a copy, so adding or removing entries
	 * through the returned reference changes this object's list.
	 */
	public List<RentPriceTypeDTO> getRentPriceType() {
		return rentPriceType;
	}
	/**
	 * The caller's list reference is stored directly, so later changes the caller makes to that
	 * list show up here, and passing null clears the field.
	 */
	public void setRentPriceType(List<RentPriceTypeDTO> rentPriceType) {
		this.rentPriceType = rentPriceType;
	}
	public List<WashPriceTypeDTO> getWashPriceType() {
		return washPriceType;
	}
	public void setWashPriceType(List<WashPriceTypeDTO> washPriceType) {
		this.washPriceType = washPriceType;
	}
	public List<ReplacementPriceTypeDTO> getReplacementPriceType() {
		return replacementPriceType;
	}
	public void setReplacementPriceType(List<ReplacementPriceTypeDTO> replacementPriceType) {
		this.replacementPriceType = replacementPriceType;
	}
	public List<SalesPriceTypeDTO> getSalesPriceType() {
		return salesPriceType;
	}
	public void setSalesPriceType(List<SalesPriceTypeDTO> salesPriceType) {
		this.salesPriceType = salesPriceType;
	}
	public List<RentDiscountTypeDTO> getRentDiscountType() {
		return rentDiscountType;
	}
	public void setRentDiscountType(List<RentDiscountTypeDTO> rentDiscountType) {
		this.rentDiscountType = rentDiscountType;
	}
	public List<WashDiscountTypeDTO> getWashDiscountType() {
		return washDiscountType;
	}
	public void setWashDiscountType(List<WashDiscountTypeDTO> washDiscountType) {
		this.washDiscountType = washDiscountType;
	}
	public List<ProductDeliveryDayTypeDTO> getProductDeliveryDayType() {
		return productDeliveryDayType;
	}
	public void setProductDeliveryDayType(List<ProductDeliveryDayTypeDTO> productDeliveryDayType) {
		this.productDeliveryDayType = productDeliveryDayType;
	}
	/**
	 * This returns null when setMatColorType was never called.
	 */
	public List<MatColorTypeDTO> getMatColorType() {
		return matColorType;
	}
	/**
	 * Like the other list setters, this replaces the whole list at once; there is no method here
	 * that appends a single entry.
	 */
	public void setMatColorType(List<MatColorTypeDTO> matColorType) {
		this.matColorType = matColorType;
	}
	
	
	
}
