/*
 * A customer's statement with its lines nested inside it, unlike the flat lists of
 * MobileDeviceDataDTO; customerID ties it to the stops' customers.
 */
package obvatia.dto.ra;

import java.util.ArrayList;
import java.util.List;

/**
 * A statement of a customer for the route assistant: number, date, the amount billed before it
 * and its lines.
 */
public class StatementDTO {

	private long customerID;
	private long invoiceID;
	private long statementNumber;
	/**
	 * A long, like the other dates in these DTOs; its encoding is not fixed here.
	 */
	private long statementDate;
	/**
	 * A double, so sums of amounts can carry binary rounding error; nothing here rounds.
	 */
	private double prebilledAmount;
	/**
	 * Starts empty, and the getter returns the live list, so lines can be added in place.
	 */
	private List<StatementLineDTO> statementLineList = new ArrayList<>();

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getInvoiceID() {
		return invoiceID;
	}

	public void setInvoiceID(long invoiceID) {
		this.invoiceID = invoiceID;
	}

	public long getStatementNumber() {
		return statementNumber;
	}

	public void setStatementNumber(long statementNumber) {
		this.statementNumber = statementNumber;
	}

	public long getStatementDate() {
		return statementDate;
	}

	public void setStatementDate(long statementDate) {
		this.statementDate = statementDate;
	}

	public double getPrebilledAmount() {
		return prebilledAmount;
	}

	public void setPrebilledAmount(double prebilledAmount) {
		this.prebilledAmount = prebilledAmount;
	}

	public List<StatementLineDTO> getStatementLineList() {
		return statementLineList;
	}

	public void setStatementLineList(List<StatementLineDTO> statementLineList) {
		this.statementLineList = statementLineList;
	}
}
