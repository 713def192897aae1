package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * The link of a product list line (PLPC) to the contract product it comes from; the ID is the
 * contract product's.
 */
public class ContractProductPLPC extends PersistentObject {

	/**
	 * Null until setPlpc is called. The constructor takes only the ID.
	 */
	private ProductListPerCustomer plpc;

	public ContractProductPLPC(long id) {
		super(id);
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}
}
