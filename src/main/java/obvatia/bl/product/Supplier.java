/*
 * Holds one supplier's business number, name, currency, type and active period as plain fields;
 * Product and SupplierProduct point to it.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import java.sql.Date;

public class Supplier extends PersistentObject {

	/**
	 * A business number kept apart from the persistent id; nothing here keeps the two in step.
	 */
	private int supplierNumber;
	private String name;
	private Currency currency;
	private int supplierType;
	/**
	 * These java.sql.Date values are null until set; nothing here checks that the inactive date
	 * follows the active one.
	 */
	private Date dateactive;
	private Date dateinactive;

	public Supplier(long id) {
		super(id);
	}

	public int getSupplierNumber() {
		return supplierNumber;
	}

	public void setSupplierNumber(int supplierNumber) {
		this.supplierNumber = supplierNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public int getSupplierType() {
		return supplierType;
	}

	public void setSupplierType(int supplierType) {
		this.supplierType = supplierType;
	}

	public Date getDateactive() {
		return dateactive;
	}

	public void setDateactive(Date dateactive) {
		this.dateactive = dateactive;
	}

	public Date getDateinactive() {
		return dateinactive;
	}

	public void setDateinactive(Date dateinactive) {
		this.dateinactive = dateinactive;
	}
}
