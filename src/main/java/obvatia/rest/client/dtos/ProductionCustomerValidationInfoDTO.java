/*
 * Carries one production customer's identifiers, labels and active flags as plain fields, grouped
 * by the distribution point, department, customer and delivery point they describe. Every value
 * has its own getter and setter pair. There are no checks and no links between fields, so callers
 * must keep related IDs, numbers and flags consistent themselves. Fields never set read as 0,
 * false or null, and being Serializable lets the filled object travel as one unit.
 */
package obvatia.rest.client.dtos;

import java.io.Serializable;

/**
 * A flat representation of a ProductionCustomer for performing the validation and update actions
 * at the customers level.
 *
 * These field values could be modified.
 */

public class ProductionCustomerValidationInfoDTO implements Serializable
{
	
	/**
	 * The code stores internalCustomerNumber, customerNumber and customerID independently and
	 * derives none of them from another. A step that fills one must also fill any of the others it
	 * needs.
	 */
	private long internalCustomerNumber;
	
	private long businessUnitID;
	private long productionCustomerID;
	/**
	 * businessUnitCode is the only business-unit text, and it stays null until set, while
	 * businessUnitID beside it defaults to 0.
	 */
	private String businessUnitCode;
	/**
	 * Both distributionPointID and distributionPointNumber are held. A caller that changes the
	 * point must update both, because each setter touches only its own field.
	 */
	private long distributionPointID;
	
	//DistributionPoint properties
	private long distributionPointNumber;
	private String distributionPointDescription;
	/**
	 * The active flags for distribution point, department and customer are separate booleans, each
	 * false until set. An unfilled object therefore reads as wholly inactive at every level.
	 */
	private boolean distributionPointActive;
	
	//Department properties...
	private long departmentNumber;
	private String departmentDescription;
	private boolean departmentActive;
	
	//Customer properties...
	private long customerID;	
	private long customerNumber;
	private String customerName;
	private boolean customerActive;
	//Status of the customer associated with the ProductionCustomer.
	private int customerRelated;	 
	
	/**
	 * Like the other IDs, this stays 0 unless its setter is called, so a reader cannot tell an
	 * unset machine from one whose ID is 0.
	 */
	private long plantDepartmentMachineID;
	
	//Delivery Point properties
	private boolean deliveryPointActive;
	/**
	 * deliveryPointActive, directLoad and printUBSticker are independent flags, and setting one
	 * does not change the others.
	 */
	private boolean directLoad;
	private boolean printUBSticker;
	
	
	
	
	public long getInternalCustomerNumber() {
		return internalCustomerNumber;
	}
	public void setInternalCustomerNumber(long internalCustomerNumber) {
		this.internalCustomerNumber = internalCustomerNumber;
	}
	public long getBusinessUnitID() {
		return businessUnitID;
	}
	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}
	
	public boolean isDistributionPointActive() {
		return distributionPointActive;
	}
	public void setDistributionPointActive(boolean distributionPointActive) {
		this.distributionPointActive = distributionPointActive;
	}
	public boolean isDepartmentActive() {
		return departmentActive;
	}
	public void setDepartmentActive(boolean departmentActive) {
		this.departmentActive = departmentActive;
	}
	public boolean isCustomerActive() {
		return customerActive;
	}
	public void setCustomerActive(boolean customerActive) {
		this.customerActive = customerActive;
	}
	/**
	 * Any int is accepted and returned as stored. The code defines no range for it, and an unset
	 * object reports 0.
	 */
	public int getCustomerRelated() {
		return customerRelated;
	}
	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}
	public String getBusinessUnitCode() {
		return businessUnitCode;
	}
	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}
	public long getDistributionPointNumber() {
		return distributionPointNumber;
	}
	public void setDistributionPointNumber(long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}
	public long getDepartmentNumber() {
		return departmentNumber;
	}
	public void setDepartmentNumber(long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}
	public long getCustomerNumber() {
		return customerNumber;
	}
	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}
	public String getDistributionPointDescription() {
		return distributionPointDescription;
	}
	public void setDistributionPointDescription(String distributionPointDescription) {
		this.distributionPointDescription = distributionPointDescription;
	}
	public String getDepartmentDescription() {
		return departmentDescription;
	}
	public void setDepartmentDescription(String departmentDescription) {
		this.departmentDescription = departmentDescription;
	}
	public String getCustomerName() {
		return customerName;
	}
	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}
	public long getProductionCustomerID() {
		return productionCustomerID;
	}
	public void setProductionCustomerID(long productionCustomerID) {
		this.productionCustomerID = productionCustomerID;
	}
	public long getPlantDepartmentMachineID() {
		return plantDepartmentMachineID;
	}
	public void setPlantDepartmentMachineID(long plantDepartmentMachineID) {
		this.plantDepartmentMachineID = plantDepartmentMachineID;
	}
	public long getDistributionPointID() {
		return distributionPointID;
	}
	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}
	public boolean isDeliveryPointActive() {
		return deliveryPointActive;
	}
	public void setDeliveryPointActive(boolean deliveryPointActive) {
		this.deliveryPointActive = deliveryPointActive;
	}
	public boolean isDirectLoad() {
		return directLoad;
	}
	public void setDirectLoad(boolean directLoad) {
		this.directLoad = directLoad;
	}
	public boolean isPrintUBSticker() {
		return printUBSticker;
	}
	public void setPrintUBSticker(boolean printUBSticker) {
		this.printUBSticker = printUBSticker;
	}
	public long getCustomerID() {
		return customerID;
	}
	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}	
		
  }
