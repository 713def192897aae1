/*
 * Gathers a scanned item's identity, product, customer, flags and repairs into one answer beside
 * the inherited error code. The single values are plain fields, and both lists start empty; their
 * setters keep the list given without copying it.
 */
package obvatia.dto.rere.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The scanned residential item with its customer, its flags and its repairs.
 */
public class REREScanIDResponseDTO extends RestBasicResponseDTO {

	/**
	 * 0 by default; each repair in repairs holds its own uniqueItemID, and nothing here checks it
	 * against this one.
	 */
	private long uniqueItemID;
	private String idCode;
	private String productCode;
	private String productDescription;
	/**
	 * Customer ID and customer number are separate longs, both 0 until set.
	 */
	private long customerID;
	private long customerNumber;
	private String customerName;
	/**
	 * Uses REREFlagDTO, so each entry's linked field separates flags on the item from those it
	 * could take.
	 */
	private List<REREFlagDTO> flags = new ArrayList<>();
	/**
	 * The getters return the live lists, so a builder can add entries in place instead of calling
	 * a setter.
	 */
	private List<REREResidentialRepairDTO> repairs = new ArrayList<>();

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public List<REREFlagDTO> getFlags() {
		return flags;
	}

	public void setFlags(List<REREFlagDTO> flags) {
		this.flags = flags;
	}

	public List<REREResidentialRepairDTO> getRepairs() {
		return repairs;
	}

	public void setRepairs(List<REREResidentialRepairDTO> repairs) {
		this.repairs = repairs;
	}
}
