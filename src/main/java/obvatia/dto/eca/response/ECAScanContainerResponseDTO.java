/*
 * Answers a cart scan with the error code, the cart's ID code and type, the customer name, the
 * distribution point's ID and description, and the products counted there. The product list starts
 * as an empty ArrayList, so getProducts returns a list unless setProducts was given null. Callers
 * can add to it directly because the getter returns the list itself.
 */
package obvatia.dto.eca.response;

import obvatia.dto.eca.ECAProductDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart scanned: its type, the distribution point it serves and what is counted there. Error
 * codes: "OK", "ECA001" unknown cart, "ECA002" the cart serves no distribution point.
 */
public class ECAScanContainerResponseDTO {

	private String errorCode;
	private String containerIDCode;
	private String containerType;
	private String customerName;
	/**
	 * Stays 0 when no distribution point is set.
	 */
	private long distributionPointID;
	private String distributionPointDescription;
	/**
	 * setProducts replaces this list rather than copying into it, so later changes to the passed
	 * list show here.
	 */
	private List<ECAProductDTO> products = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getContainerIDCode() {
		return containerIDCode;
	}

	public void setContainerIDCode(String containerIDCode) {
		this.containerIDCode = containerIDCode;
	}

	public String getContainerType() {
		return containerType;
	}

	public void setContainerType(String containerType) {
		this.containerType = containerType;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public String getDistributionPointDescription() {
		return distributionPointDescription;
	}

	public void setDistributionPointDescription(String distributionPointDescription) {
		this.distributionPointDescription = distributionPointDescription;
	}

	public List<ECAProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<ECAProductDTO> products) {
		this.products = products;
	}
}
