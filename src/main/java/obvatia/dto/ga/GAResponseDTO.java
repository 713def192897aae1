package obvatia.dto.ga;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of the garment assistant's calls: the error code ("OK", "998" app version not
 * compatible, "WU001" unknown user, "WU002" inactive, "WU003" read-only, "WU004" no customers,
 * "WU005" wrong password, "-999" failure) and what the call retrieved.
 */
public class GAResponseDTO {

	/**
	 * Kept as a string because codes like "WU001" are not numbers. So "998" and "-999" must also
	 * be compared as text, not parsed.
	 */
	private String errorCode;
	private String abssoluteVersion;
	private GAWebUserDTO webUser;
	/**
	 * The lists start empty, so an answer that retrieved nothing still carries empty lists. A
	 * setter given null replaces that.
	 */
	private List<GAProductDTO> products = new ArrayList<>();
	private List<GAUniqueItemDTO> uniqueItems = new ArrayList<>();
	private List<GALockerDTO> lockers = new ArrayList<>();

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

	public GAWebUserDTO getWebUser() {
		return webUser;
	}

	public void setWebUser(GAWebUserDTO webUser) {
		this.webUser = webUser;
	}

	public List<GAProductDTO> getProducts() {
		return products;
	}

	public void setProducts(List<GAProductDTO> products) {
		this.products = products;
	}

	public List<GAUniqueItemDTO> getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(List<GAUniqueItemDTO> uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public List<GALockerDTO> getLockers() {
		return lockers;
	}

	public void setLockers(List<GALockerDTO> lockers) {
		this.lockers = lockers;
	}
}
