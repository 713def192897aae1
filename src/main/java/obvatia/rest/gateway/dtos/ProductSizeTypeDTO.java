/*
 * Describes one product size by its code, description, special-size flag, area, packing amount and
 * theoretical weight, on top of ABSRestReponseEntity.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

public class ProductSizeTypeDTO extends ABSRestReponseEntity {
	private String code;
	/**
	 * All fields are wrappers, so each can be null when unset; getSpecialSize returns a Boolean,
	 * so unboxing a null result throws a NullPointerException.
	 */
	private Boolean specialSize;
	/**
	 * Float holds area and weight in single precision.
	 */
	private Float squareMeters;
	private Long packingAmount;
	private Float theoreticalWeight;
	private String description;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public Boolean getSpecialSize() {
		return specialSize;
	}
	public void setSpecialSize(Boolean specialSize) {
		this.specialSize = specialSize;
	}
	public Float getSquareMeters() {
		return squareMeters;
	}
	public void setSquareMeters(Float squareMeters) {
		this.squareMeters = squareMeters;
	}
	public Long getPackingAmount() {
		return packingAmount;
	}
	public void setPackingAmount(Long packingAmount) {
		this.packingAmount = packingAmount;
	}
	public Float getTheoreticalWeight() {
		return theoreticalWeight;
	}
	public void setTheoreticalWeight(Float theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
