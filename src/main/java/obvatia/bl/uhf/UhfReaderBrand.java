/*
 * A UHF reader brand: a name and a brand number held as a long, separate from the persistent ID.
 * Both are plain fields with no checks.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class UhfReaderBrand extends PersistentObject {
	private long brandNumber;
	private String name;

	public UhfReaderBrand() {
	}

	public UhfReaderBrand(long id) {
		super(id);
	}

	public long getBrandNumber() {
		return brandNumber;
	}

	public void setBrandNumber(long brandNumber) {
		this.brandNumber = brandNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
