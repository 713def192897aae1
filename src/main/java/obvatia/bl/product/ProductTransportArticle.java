/*
 * Links a product to a transport article with the maximum quantity per cart; the only constructor
 * takes an id.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;

public class ProductTransportArticle extends PersistentObject {

	private Product product;
	private TransportArticle transportArticle;
	/**
	 * An int, 0 when unset; ProductSize keeps its own cart maximum as a long, and nothing here
	 * relates the two.
	 */
	private int maxCartQty;

	public ProductTransportArticle(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public int getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(int maxCartQty) {
		this.maxCartQty = maxCartQty;
	}
}
