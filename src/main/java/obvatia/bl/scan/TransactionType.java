/*
 * Keeps a transaction type as a persistent object with a factory description, a legacy code and a
 * description, each reached only through a plain getter and setter.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObjectDesc;

public class TransactionType extends PersistentObjectDesc {
	private String factoryDescription;
	private String legacyCode;
	private String description;

	public TransactionType() {
	}

	/**
	 * Takes only the ID, as UniqueItem.makeScan does when it stamps a scan with its type, so the
	 * three texts stay null.
	 */
	public TransactionType(long id) {
		super(id);
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
