package obvatia.dto.contract;

/**
 * Whether a customer of a contract is compliant with billing method 6: the number of its billing
 * method 6 contract lines and how many of them lack a weekly usage or an active standard delivery.
 */
public class DTOCustomerContractCompliancy {

	private long customerID;
	private long customerNumber;
	private String customerName;
	private int bm6Lines;
	/**
	 * Stored as set, not counted here from the lines.
	 */
	private int notCompliantLines;
	/**
	 * Not derived from notCompliantLines. Whoever fills the DTO keeps the two in step.
	 */
	private boolean compliant;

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

	public int getBm6Lines() {
		return bm6Lines;
	}

	public void setBm6Lines(int bm6Lines) {
		this.bm6Lines = bm6Lines;
	}

	public int getNotCompliantLines() {
		return notCompliantLines;
	}

	public void setNotCompliantLines(int notCompliantLines) {
		this.notCompliantLines = notCompliantLines;
	}

	public boolean isCompliant() {
		return compliant;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}
}
