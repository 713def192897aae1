/*
 * Adds a code to the described persistent base; Product extends this class, so a product's code is
 * kept here.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

public class ProductLink extends PersistentObjectDesc {

	private String code;

	public ProductLink() {
		super();
	}

	public ProductLink(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
