package obvatia.dto.si;

import obvatia.dto.ga.GACustomerDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The web user logged in to the serial item tag app with the customers the user works for; the
 * error code is "OK", "998" (app version not compatible), "WU001" unknown user, "WU002" inactive,
 * "WU004" no customers, "WU005" wrong password or "-999".
 */
public class SIWebUserDTO {

	private String errorCode;
	/**
	 * The spelling stands as it is; the accessor names follow it, so renaming one means renaming
	 * all three.
	 */
	private String abssoluteVersion;
	private long webUserID;
	private String name;
	/**
	 * Starts empty. "WU004" is the code for a user with no customers.
	 */
	private List<GACustomerDTO> customers = new ArrayList<>();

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

	public List<GACustomerDTO> getCustomers() {
		return customers;
	}

	/**
	 * Keeps the caller's list without copying it.
	 */
	public void setCustomers(List<GACustomerDTO> customers) {
		this.customers = customers;
	}
}
