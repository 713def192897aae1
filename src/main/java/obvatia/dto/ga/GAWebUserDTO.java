package obvatia.dto.ga;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * The web user logged in to the garment assistant, with the customers and departments the user
 * works for and the UHF tag filters of the reader. The stored password and its encryption are only
 * for the login check and are not sent to the app.
 */
public class GAWebUserDTO {

	private long webUserID;
	private String userName;
	private String name;
	@JsonIgnore
	private String password;
	@JsonIgnore
	private int passwordEncryption;
	/**
	 * Primitive booleans default to false. A user whose active flag was never set counts as
	 * inactive, while readOnly stays off.
	 */
	private boolean active;
	private boolean readOnly;
	private List<GACustomerDTO> customers = new ArrayList<>();
	/**
	 * Each department carries its customerID, so this list can be grouped by the entries of
	 * customers. All three lists start empty rather than null.
	 */
	private List<GADepartmentDTO> webUserDepartments = new ArrayList<>();
	private List<GAUhfTagReaderConfigurationDTO> uhfTagReaderConfiguration = new ArrayList<>();

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getPasswordEncryption() {
		return passwordEncryption;
	}

	public void setPasswordEncryption(int passwordEncryption) {
		this.passwordEncryption = passwordEncryption;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public List<GACustomerDTO> getCustomers() {
		return customers;
	}

	public void setCustomers(List<GACustomerDTO> customers) {
		this.customers = customers;
	}

	public List<GADepartmentDTO> getWebUserDepartments() {
		return webUserDepartments;
	}

	public void setWebUserDepartments(List<GADepartmentDTO> webUserDepartments) {
		this.webUserDepartments = webUserDepartments;
	}

	public List<GAUhfTagReaderConfigurationDTO> getUhfTagReaderConfiguration() {
		return uhfTagReaderConfiguration;
	}

	public void setUhfTagReaderConfiguration(List<GAUhfTagReaderConfigurationDTO> uhfTagReaderConfiguration) {
		this.uhfTagReaderConfiguration = uhfTagReaderConfiguration;
	}
}
