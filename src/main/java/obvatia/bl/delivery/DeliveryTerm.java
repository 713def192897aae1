/*
 * A persistent delivery term holding a code and a maximum net order value, read and written
 * through plain accessors.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObjectDesc;

public class DeliveryTerm extends PersistentObjectDesc {
	private String code;
	/**
	 * Stays 0.0 until set, since the no-argument constructor leaves it at the default.
	 */
	private double maxNetOrderValue;

	public DeliveryTerm() {
	}

	public DeliveryTerm(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public double getMaxNetOrderValue() {
		return maxNetOrderValue;
	}

	public void setMaxNetOrderValue(double maxNetOrderValue) {
		this.maxNetOrderValue = maxNetOrderValue;
	}
}
