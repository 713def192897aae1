/*
 * Serves as the reply type of the linen assistant calls: an error code, an abssoluteVersion
 * string, the web user and six lists of products, departments, counting lists, replenishment days,
 * deliveries and unique items. A reply carries whichever parts were set, and the rest keep their
 * defaults.
 */
package obvatia.dto.la;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the linen assistant's calls: the error code ("OK", "998" app version not
 * compatible, "WU001" unknown user, "WU002" inactive, "WU004" no customers, "WU005" wrong
 * password, "-999" failure) and what the call retrieved.
 */
public class LAResponseDTO {

	/**
	 * A String even for numeric-looking codes such as 998 and -999, so codes must be compared with
	 * equals, not as numbers; it is null until set.
	 */
	private String errorCode;
	private String abssoluteVersion;
	/**
	 * The only payload that is neither a string nor a list; it stays null when no web user is set.
	 */
	private LAWebUserDTO webUser;
	/**
	 * Every list starts empty, so a reply that sets only an error code still returns empty lists,
	 * not null, from its getters.
	 */
	private List<LAProductDTO> products = new ArrayList<>();
	private List<LADepartmentDTO> departments = new ArrayList<>();
	private List<LAProductListPerDPDTO> productListPerDistributionPoints = new ArrayList<>();
	private List<LAReplenishmentDayDTO> replenishmentSchedule = new ArrayList<>();
	private List<LADeliveryDTO> deliveries = new ArrayList<>();
	private List<LAUniqueItemDTO> uniqueItems = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getAbssoluteVersion() {
		return abssoluteVersion;
	}

	public void setAbssoluteVersion(String abssoluteVersion) {
		this.abssoluteVersion = abssoluteVersion;
	}

	public LAWebUserDTO getWebUser() {
		return webUser;
	}

	public void setWebUser(LAWebUserDTO webUser) {
		this.webUser = webUser;
	}

	public List<LAProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<LAProductDTO> products) {
		this.products = products;
	}

	public List<LADepartmentDTO> getDepartments() {
		return departments;
	}

	public void setDepartments(List<LADepartmentDTO> departments) {
		this.departments = departments;
	}

	public List<LAProductListPerDPDTO> getProductListPerDistributionPoints() {
		return productListPerDistributionPoints;
	}

	public void setProductListPerDistributionPoints(List<LAProductListPerDPDTO> productListPerDistributionPoints) {
		this.productListPerDistributionPoints = productListPerDistributionPoints;
	}

	public List<LAReplenishmentDayDTO> getReplenishmentSchedule() {
		return replenishmentSchedule;
	}

	public void setReplenishmentSchedule(List<LAReplenishmentDayDTO> replenishmentSchedule) {
		this.replenishmentSchedule = replenishmentSchedule;
	}

	public List<LADeliveryDTO> getDeliveries() {
		return deliveries;
	}

	public void setDeliveries(List<LADeliveryDTO> deliveries) {
		this.deliveries = deliveries;
	}

	public List<LAUniqueItemDTO> getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(List<LAUniqueItemDTO> uniqueItems) {
		this.uniqueItems = uniqueItems;
	}
}
