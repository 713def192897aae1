package obvatia.dto.id;

import obvatia.dto.ga.GACustomerDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to the synchronization of the item dispense app: the web user with the customers the
 * user works for, and the dispensed items taken over and refused (unknown, or of a customer the
 * user does not work for). Error codes: "OK", "WU001" unknown user, "WU002" inactive, "WU004" no
 * customers, "WU005" wrong password, "-999".
 */
public class ItemDispenseWebUserDTO {

	/**
	 * Uses the same code strings as GAResponseDTO, but without "998" and "WU003".
	 */
	private String errorCode;
	private long webUserID;
	private String name;
	/**
	 * Reuses GACustomerDTO from the garment assistant, so both apps get customers in the same
	 * shape.
	 */
	private List<GACustomerDTO> customers = new ArrayList<>();
	/**
	 * A count only. Refused dispenses are listed by ID code in rejectedIdCodes, and this reads 0
	 * when nothing was taken over.
	 */
	private int numberOfDispensesProcessed;
	private List<String> rejectedIdCodes = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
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

	public void setCustomers(List<GACustomerDTO> customers) {
		this.customers = customers;
	}

	public int getNumberOfDispensesProcessed() {
		return numberOfDispensesProcessed;
	}

	public void setNumberOfDispensesProcessed(int numberOfDispensesProcessed) {
		this.numberOfDispensesProcessed = numberOfDispensesProcessed;
	}

	public List<String> getRejectedIdCodes() {
		return rejectedIdCodes;
	}

	public void setRejectedIdCodes(List<String> rejectedIdCodes) {
		this.rejectedIdCodes = rejectedIdCodes;
	}
}
