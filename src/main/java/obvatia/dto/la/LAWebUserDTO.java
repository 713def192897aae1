package obvatia.dto.la;

import java.util.ArrayList;
import java.util.List;

/**
 * The web user logged in to the linen assistant with the customers the user works for.
 */
public class LAWebUserDTO {

	private long webUserID;
	private String name;
	/**
	 * Defaults to false, so a user reads as able to change data unless this is set.
	 */
	private boolean readOnly;
	/**
	 * Starts empty. The getter returns this list itself, not a copy.
	 */
	private List<LACustomerDTO> customers = new ArrayList<>();

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public List<LACustomerDTO> getCustomers() {
		return customers;
	}

	public void setCustomers(List<LACustomerDTO> customers) {
		this.customers = customers;
	}
}
