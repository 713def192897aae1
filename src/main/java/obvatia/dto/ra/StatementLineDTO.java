/*
 * One statement line; statementID names its statement, even though the lines already sit inside
 * StatementDTO's list.
 */
package obvatia.dto.ra;

/**
 * A line of a statement for the route assistant: its transaction date, debit (D) or credit (C),
 * amount and description.
 */
public class StatementLineDTO {

	private long id;
	private long statementID;
	private long transactionDate;
	/**
	 * Any string is accepted: the "D" and "C" values are not enforced, and nothing here decides
	 * whether amount is signed.
	 */
	private String debitCredit;
	/**
	 * A double, so it is subject to binary rounding.
	 */
	private double amount;
	private String statementLineDesc;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getStatementID() {
		return statementID;
	}

	public void setStatementID(long statementID) {
		this.statementID = statementID;
	}

	public long getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(long transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getStatementLineDesc() {
		return statementLineDesc;
	}

	public void setStatementLineDesc(String statementLineDesc) {
		this.statementLineDesc = statementLineDesc;
	}
}
