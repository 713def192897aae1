/*
 * Persistent currency record: a code and a description, a double exchange rate and four int
 * settings for decimals and rounding, each behind a plain getter and setter. It can be built empty
 * or with an ID passed to PersistentObject.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class Currency extends PersistentObject {

	private String code;
	private String description;
	private double exchangeRate;
	/**
	 * These four ints are only stored; nothing in this class rounds an amount with them, and
	 * roundTotalInvoiceAmount is an int rather than a boolean, so it can hold more than two
	 * settings.
	 */
	private int decimals;
	private int invoiceAmountDecimals;
	private int roundTotalInvoiceAmount;
	private int roundingMethod;

	public Currency() {
		super();
	}

	public Currency(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public int getInvoiceAmountDecimals() {
		return invoiceAmountDecimals;
	}

	public void setInvoiceAmountDecimals(int invoiceAmountDecimals) {
		this.invoiceAmountDecimals = invoiceAmountDecimals;
	}

	public int getRoundTotalInvoiceAmount() {
		return roundTotalInvoiceAmount;
	}

	public void setRoundTotalInvoiceAmount(int roundTotalInvoiceAmount) {
		this.roundTotalInvoiceAmount = roundTotalInvoiceAmount;
	}

	public int getRoundingMethod() {
		return roundingMethod;
	}

	public void setRoundingMethod(int roundingMethod) {
		this.roundingMethod = roundingMethod;
	}
}
