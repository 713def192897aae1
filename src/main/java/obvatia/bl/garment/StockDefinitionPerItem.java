/*
 * Pairs one StockRoom with one Product by reference. Both start null, and neither setter checks
 * the other, so a record can hold a stock room without a product or a product without a stock
 * room.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

/**
 * The stock definition of a product in a stock room.
 */
public class StockDefinitionPerItem extends PersistentObject {
	private StockRoom stockRoom;
	private Product product;

	public StockDefinitionPerItem() {
	}

	public StockDefinitionPerItem(long id) {
		super(id);
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}
}
