/*
 * Holds one transaction type's number, codes, debit or credit marker and flags as plain fields, on
 * top of what PersistentObjectDesc provides.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * A type of accounts-receivable transaction (table ARTRANSACTIONTYPE), debit or credit.
 */
public class ARTransactionType extends PersistentObjectDesc {

	private int typeNumber;
	/**
	 * The setter does not check this string. Transactions also carry their own debitCredit, and
	 * nothing here keeps the two equal.
	 */
	private String debitCredit;
	private String code;
	/**
	 * code and legacyCode are independent strings; neither is checked for uniqueness or kept in
	 * step with the other.
	 */
	private String legacyCode;
	private boolean predefined;
	private String factoryDescription;
	/**
	 * An int code defaulting to 0, stored without a range check.
	 */
	private int usage;

	public ARTransactionType() {
		super();
	}

	public ARTransactionType(long id) {
		super(id);
	}

	public int getTypeNumber() {
		return typeNumber;
	}

	public void setTypeNumber(int typeNumber) {
		this.typeNumber = typeNumber;
	}

	public String getDebitCredit() {
		return debitCredit;
	}

	public void setDebitCredit(String debitCredit) {
		this.debitCredit = debitCredit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public boolean isPredefined() {
		return predefined;
	}

	public void setPredefined(boolean predefined) {
		this.predefined = predefined;
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}
}
