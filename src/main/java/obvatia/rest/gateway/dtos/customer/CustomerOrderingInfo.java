/*
 * Carries a customer's ordering settings as a serializable bean with one getter and setter per
 * field, documented in the API schema as "OrderingInfo". No setter checks or converts its value,
 * so whatever the caller or deserializer supplies is stored unchanged.
 */
package obvatia.rest.gateway.dtos.customer;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

@Schema(description = "OrderingInfo")
public class CustomerOrderingInfo implements Serializable {

	/**
	 * The flags here are primitive booleans, so any flag that is not set reads as false rather
	 * than null.
	 */
	private boolean soilCount;
	/**
	 * These int settings are plain numbers with no range check in this class; unset ones read as
	 * 0, so a reader cannot tell "not sent" from an explicit 0.
	 */
	private int returnLinen;
	private int standardQuantityDefinition;
	private int standardsBasedOn;
	/**
	 * The code fields are Strings and stay null when not set, unlike the primitive fields around
	 * them.
	 */
	private String communicationMethodCode;
	private boolean importOccupancyHHT;
	private int customerRelated;
	private String orderingStockroomCode;
	private boolean inscanBasedForecast;
	
	public CustomerOrderingInfo(){
		
	}
	public boolean isSoilCount() {
		return soilCount;
	}
	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}
	public int getReturnLinen() {
		return returnLinen;
	}
	public void setReturnLinen(int returnLinen) {
		this.returnLinen = returnLinen;
	}
	public int getStandardQuantityDefinition() {
		return standardQuantityDefinition;
	}
	public void setStandardQuantityDefinition(int standardQuantityDefinition) {
		this.standardQuantityDefinition = standardQuantityDefinition;
	}
	public int getStandardsBasedOn() {
		return standardsBasedOn;
	}
	public void setStandardsBasedOn(int standardsBasedOn) {
		this.standardsBasedOn = standardsBasedOn;
	}
	public String getCommunicationMethodCode() {
		return communicationMethodCode;
	}
	public void setCommunicationMethodCode(String communicationMethodCode) {
		this.communicationMethodCode = communicationMethodCode;
	}
	public boolean isImportOccupancyHHT() {
		return importOccupancyHHT;
	}
	public void setImportOccupancyHHT(boolean importOccupancyHHT) {
		this.importOccupancyHHT = importOccupancyHHT;
	}
	public int getCustomerRelated() {
		return customerRelated;
	}
	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}
	public String getOrderingStockroomCode() {
		return orderingStockroomCode;
	}
	public void setOrderingStockroomCode(String orderingStockroomCode) {
		this.orderingStockroomCode = orderingStockroomCode;
	}
	public boolean isInscanBasedForecast() {
		return inscanBasedForecast;
	}
	public void setInscanBasedForecast(boolean inscanBasedForecast) {
		this.inscanBasedForecast = inscanBasedForecast;
	}
	
	
}
