/*
 * Pairs a supplier with a number of days held as an int; the setter accepts any value, zero and
 * negative included.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Supplier;

public class SupplierDelDays extends PersistentObject {

	private Supplier supplier;
	private int days;

	public SupplierDelDays() {
	}

	public SupplierDelDays(long id) {
		super(id);
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public int getDays() {
		return days;
	}

	public void setDays(int days) {
		this.days = days;
	}
}
