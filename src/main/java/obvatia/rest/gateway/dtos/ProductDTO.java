/*
 * Describes one product as a flat set of nullable fields: codes, flags, quantities and a nested
 * emblem specification, each exposed by a getter and setter that store or return the value
 * unchanged. Nothing is validated or derived, and no setter touches another field, so setters may
 * be called in any order. Every field is a boxed type, so null marks a value that was never set,
 * distinct from false or zero.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

/**
 * Extends ABSRestReponseEntity like the other entity DTOs here and adds only the product fields;
 * it declares no constructor, so it has the implicit no-argument one.
 */
public class ProductDTO extends ABSRestReponseEntity {

	/**
	 * code is a String with no format or uniqueness check in this class.
	 */
	private String code;
	private String description;
	private String longDescription;
	private String shortDescription;
	/**
	 * Boolean rather than boolean, so active can be true, false or null; unboxing a null into a
	 * primitive throws a NullPointerException.
	 */
	private Boolean active;
	private String legacyCode;
	/**
	 * The field name starts with capitals and its accessors are getEANNumber and setEANNumber;
	 * being a Long, it keeps no leading zeros of a number.
	 */
	private Long EANNumber;
	private String registrationUnitCode;
	private String productGroupCode;
	private String weighingCategoryCode;
	/**
	 * A bare Integer code; this class defines no allowed values.
	 */
	private Integer typeOfMerchandize;
	private String colorCode;
	private String fabricCode;
	private String washingProcessCode;
	/**
	 * supplierNumber is a Long, so it holds the number itself rather than a supplier object.
	 */
	private Long supplierNumber;
	/**
	 * autoReplacement and minimumTurnAround are Float while volumeUnits below is Double, so
	 * converting a Double value into one of these can lose precision.
	 */
	private Float autoReplacement;
	private Float minimumTurnAround;
	private String taxGroupCode;
	private Integer invoiceColumn;
	/**
	 * packingSequence is a Long, unlike the Integer ordering and type fields around it.
	 */
	private Long packingSequence;
	private Double volumeUnits;
	private Integer exchangeMethod;
	private String finishingCode;

	/**
	 * soilCountMethod, putUpType and maxWashes are Integer codes or counts with no range check;
	 * null means unset.
	 */
	private Integer soilCountMethod;
	private Integer putUpType;
	private Integer maxWashes;
	private String treatmentCheckSchemeCode;
	private Boolean recordPassiveStock;
	private Boolean occupancyRelated;
	private Boolean uniquePoolAllowed;
	/**
	 * sizeTypeCode, specialSizeAllowed and alternativeSizeReservation are separate fields; setting
	 * one does not change the others.
	 */
	private String sizeTypeCode;
	private Boolean specialSizeAllowed;
	private Float squareMeters;
	private Boolean alternativeSizeReservation;
	/**
	 * Three modification-group codes are kept as separate numbered fields rather than a list, each
	 * with its own accessor pair.
	 */
	private String modificationGroup1Code;
	private String modificationGroup2Code;
	private String modificationGroup3Code;
	/**
	 * The field is capitalised Weight; its accessors are getWeight and setWeight.
	 */
	private Float Weight;
	private Long packingAmount;
	private String returnGradeCode;
	private Long fulfillmentGroup;
	private String productRankingCode;
	/**
	 * confirmProductOnPDA is an Integer, not a Boolean, so it can carry more than two states as
	 * well as null.
	 */
	private Integer confirmProductOnPDA;
	private Integer packingProductType;
	/**
	 * Holds the nested EmblemSpecificationDTO by reference; the getter returns that same object,
	 * so changes made through it show in this product.
	 */
	private EmblemSpecificationDTO emblemSpecification;

	/**
	 * packType sits apart from the field group above but is read and written by getPackType and
	 * setPackType like the others.
	 */
	private Integer packType;
	/**
	 * orPackContentAllowed is an Integer, while allowOrPackAsPackContent below is a Boolean; the
	 * two are independent fields.
	 */
	private Integer orPackContentAllowed;
	private Boolean sterile;
	private String sterilizationProcessCode;
	private String expirationCode;
	/**
	 * An Integer with no bound check; negative values are stored as given.
	 */
	private Integer minActiveStockLevel;
	
	/**
	 * orPackLabelLayoutCode is a String code stored without any lookup.
	 */
	private String orPackLabelLayoutCode;
	private Boolean lotNumberRequired;
	/**
	 * Its accessors are declared early, next to the colour code accessors, not at the end with the
	 * other late fields.
	 */
	private Boolean allowOrPackAsPackContent;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLongDescription() {
		return longDescription;
	}
	public void setLongDescription(String longDescription) {
		this.longDescription = longDescription;
	}
	public String getShortDescription() {
		return shortDescription;
	}
	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}
	/**
	 * The Boolean wrapper uses the get prefix; the JavaBeans is prefix applies to primitive
	 * boolean.
	 */
	public Boolean getActive() {
		return active;
	}
	public void setActive(Boolean active) {
		this.active = active;
	}
	public String getLegacyCode() {
		return legacyCode;
	}
	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}
	public Long getEANNumber() {
		return EANNumber;
	}
	/**
	 * The parameter eANNumber differs from the field EANNumber, so the assignment without this
	 * reaches the field.
	 */
	public void setEANNumber(Long eANNumber) {
		EANNumber = eANNumber;
	}
	public String getRegistrationUnitCode() {
		return registrationUnitCode;
	}
	public void setRegistrationUnitCode(String registrationUnitCode) {
		this.registrationUnitCode = registrationUnitCode;
	}
	public String getProductGroupCode() {
		return productGroupCode;
	}
	public void setProductGroupCode(String productGroupCode) {
		this.productGroupCode = productGroupCode;
	}
	public String getWeighingCategoryCode() {
		return weighingCategoryCode;
	}
	public void setWeighingCategoryCode(String weighingCategoryCode) {
		this.weighingCategoryCode = weighingCategoryCode;
	}
	public Integer getTypeOfMerchandize() {
		return typeOfMerchandize;
	}
	public void setTypeOfMerchandize(Integer typeOfMerchandize) {
		this.typeOfMerchandize = typeOfMerchandize;
	}
	public String getColorCode() {
		return colorCode;
	}
	public void setColorCode(String colorCode) {
		this.colorCode = colorCode;
	}
	
	/**
	 * Placed out of field order; it accesses allowOrPackAsPackContent, declared last.
	 */
	public Boolean getAllowOrPackAsPackContent() {
		return allowOrPackAsPackContent;
	}
	public void setAllowOrPackAsPackContent(Boolean allowOrPackAsPackContent) {
		this.allowOrPackAsPackContent = allowOrPackAsPackContent;
	}
	public String getFabricCode() {
		return fabricCode;
	}
	public void setFabricCode(String fabricCode) {
		this.fabricCode = fabricCode;
	}
	public String getWashingProcessCode() {
		return washingProcessCode;
	}
	public void setWashingProcessCode(String washingProcessCode) {
		this.washingProcessCode = washingProcessCode;
	}
	public Long getSupplierNumber() {
		return supplierNumber;
	}
	public void setSupplierNumber(Long supplierNumber) {
		this.supplierNumber = supplierNumber;
	}
	public Float getAutoReplacement() {
		return autoReplacement;
	}
	public void setAutoReplacement(Float autoReplacement) {
		this.autoReplacement = autoReplacement;
	}
	public Float getMinimumTurnAround() {
		return minimumTurnAround;
	}
	public void setMinimumTurnAround(Float minimumTurnAround) {
		this.minimumTurnAround = minimumTurnAround;
	}
	public String getTaxGroupCode() {
		return taxGroupCode;
	}
	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}
	public Integer getInvoiceColumn() {
		return invoiceColumn;
	}
	public void setInvoiceColumn(Integer invoiceColumn) {
		this.invoiceColumn = invoiceColumn;
	}
	public Long getPackingSequence() {
		return packingSequence;
	}
	public void setPackingSequence(Long packingSequence) {
		this.packingSequence = packingSequence;
	}
	/**
	 * Returns the Double as stored, which may be null.
	 */
	public Double getVolumeUnits() {
		return volumeUnits;
	}
	public void setVolumeUnits(Double volumeUnits) {
		this.volumeUnits = volumeUnits;
	}
	public Integer getExchangeMethod() {
		return exchangeMethod;
	}
	public void setExchangeMethod(Integer exchangeMethod) {
		this.exchangeMethod = exchangeMethod;
	}
	public String getFinishingCode() {
		return finishingCode;
	}
	public void setFinishingCode(String finishingCode) {
		this.finishingCode = finishingCode;
	}
	public Integer getSoilCountMethod() {
		return soilCountMethod;
	}
	public void setSoilCountMethod(Integer soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}
	public Integer getPutUpType() {
		return putUpType;
	}
	public void setPutUpType(Integer putUpType) {
		this.putUpType = putUpType;
	}
	public Integer getMaxWashes() {
		return maxWashes;
	}
	public void setMaxWashes(Integer maxWashes) {
		this.maxWashes = maxWashes;
	}
	public String getTreatmentCheckSchemeCode() {
		return treatmentCheckSchemeCode;
	}
	public void setTreatmentCheckSchemeCode(String treatmentCheckSchemeCode) {
		this.treatmentCheckSchemeCode = treatmentCheckSchemeCode;
	}
	public Boolean getRecordPassiveStock() {
		return recordPassiveStock;
	}
	public void setRecordPassiveStock(Boolean recordPassiveStock) {
		this.recordPassiveStock = recordPassiveStock;
	}
	public Boolean getOccupancyRelated() {
		return occupancyRelated;
	}
	public void setOccupancyRelated(Boolean occupancyRelated) {
		this.occupancyRelated = occupancyRelated;
	}
	public Boolean getUniquePoolAllowed() {
		return uniquePoolAllowed;
	}
	public void setUniquePoolAllowed(Boolean uniquePoolAllowed) {
		this.uniquePoolAllowed = uniquePoolAllowed;
	}
	public String getSizeTypeCode() {
		return sizeTypeCode;
	}
	public void setSizeTypeCode(String sizeTypeCode) {
		this.sizeTypeCode = sizeTypeCode;
	}
	public Boolean getSpecialSizeAllowed() {
		return specialSizeAllowed;
	}
	public void setSpecialSizeAllowed(Boolean specialSizeAllowed) {
		this.specialSizeAllowed = specialSizeAllowed;
	}
	public Float getSquareMeters() {
		return squareMeters;
	}
	public void setSquareMeters(Float squareMeters) {
		this.squareMeters = squareMeters;
	}
	public Boolean getAlternativeSizeReservation() {
		return alternativeSizeReservation;
	}
	public void setAlternativeSizeReservation(Boolean alternativeSizeReservation) {
		this.alternativeSizeReservation = alternativeSizeReservation;
	}
	public String getModificationGroup1Code() {
		return modificationGroup1Code;
	}
	public void setModificationGroup1Code(String modificationGroup1Code) {
		this.modificationGroup1Code = modificationGroup1Code;
	}
	public String getModificationGroup2Code() {
		return modificationGroup2Code;
	}
	public void setModificationGroup2Code(String modificationGroup2Code) {
		this.modificationGroup2Code = modificationGroup2Code;
	}
	public String getModificationGroup3Code() {
		return modificationGroup3Code;
	}
	public void setModificationGroup3Code(String modificationGroup3Code) {
		this.modificationGroup3Code = modificationGroup3Code;
	}
	public Float getWeight() {
		return Weight;
	}
	/**
	 * As with setEANNumber, the lowercase parameter weight differs from the capitalised field, so
	 * the bare assignment targets the field.
	 */
	public void setWeight(Float weight) {
		Weight = weight;
	}
	public Integer getPackType() {
		return packType;
	}
	/**
	 * The parameter is named pack, but it sets packType.
	 */
	public void setPackType(Integer pack) {
		this.packType = pack;
	}
	public Long getPackingAmount() {
		return packingAmount;
	}
	public void setPackingAmount(Long packingAmount) {
		this.packingAmount = packingAmount;
	}
	public String getReturnGradeCode() {
		return returnGradeCode;
	}
	public void setReturnGradeCode(String returnGradeCode) {
		this.returnGradeCode = returnGradeCode;
	}
	public Long getFulfillmentGroup() {
		return fulfillmentGroup;
	}
	public void setFulfillmentGroup(Long fulfillmentGroup) {
		this.fulfillmentGroup = fulfillmentGroup;
	}
	public String getProductRankingCode() {
		return productRankingCode;
	}
	public void setProductRankingCode(String productRankingCode) {
		this.productRankingCode = productRankingCode;
	}
	public Integer getConfirmProductOnPDA() {
		return confirmProductOnPDA;
	}
	public void setConfirmProductOnPDA(Integer confirmProductOnPDA) {
		this.confirmProductOnPDA = confirmProductOnPDA;
	}
	public Integer getPackingProductType() {
		return packingProductType;
	}
	public void setPackingProductType(Integer packingProductType) {
		this.packingProductType = packingProductType;
	}
	public EmblemSpecificationDTO getEmblemSpecification() {
		return emblemSpecification;
	}
	public void setEmblemSpecification(EmblemSpecificationDTO emblemSpecification) {
		this.emblemSpecification = emblemSpecification;
	}
	/**
	 * Returns the Integer as stored; zero and null stay distinct.
	 */
	public Integer getOrPackContentAllowed() {
		return orPackContentAllowed;
	}
	public void setOrPackContentAllowed(Integer orPackContentAllowed) {
		this.orPackContentAllowed = orPackContentAllowed;
	}
	public Boolean getSterile() {
		return sterile;
	}
	public void setSterile(Boolean sterile) {
		this.sterile = sterile;
	}
	public String getSterilizationProcessCode() {
		return sterilizationProcessCode;
	}
	public void setSterilizationProcessCode(String sterilizationProcessCode) {
		this.sterilizationProcessCode = sterilizationProcessCode;
	}
	public String getExpirationCode() {
		return expirationCode;
	}
	public void setExpirationCode(String expirationCode) {
		this.expirationCode = expirationCode;
	}
	public Integer getMinActiveStockLevel() {
		return minActiveStockLevel;
	}
	public void setMinActiveStockLevel(Integer minActiveStockLevel) {
		this.minActiveStockLevel = minActiveStockLevel;
	}
	public String getOrPackLabelLayoutCode() {
		return orPackLabelLayoutCode;
	}
	public void setOrPackLabelLayoutCode(String orPackLabelLayoutCode) {
		this.orPackLabelLayoutCode = orPackLabelLayoutCode;
	}
	/**
	 * Returns null when no lot-number requirement was set, so callers must treat null apart from
	 * false.
	 */
	public Boolean getLotNumberRequired() {
		return lotNumberRequired;
	}
	public void setLotNumberRequired(Boolean lotNumberRequired) {
		this.lotNumberRequired = lotNumberRequired;
	}

}
