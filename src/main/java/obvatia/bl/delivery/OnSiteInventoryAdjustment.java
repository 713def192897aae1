/*
 * Carries one on-site stock count as plain get/set state, and no setter checks or derives
 * anything. PackingNoteProcessor fills one per delivered line through the no-ID constructor and
 * passes it to PDOnSiteInventoryAdjustment.create.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;

/**
 * A count of the stock on site of a product list entry of a distribution point on a date; origin 1
 * is the gateway.
 */
public class OnSiteInventoryAdjustment extends PersistentObject {

	/**
	 * PackingNoteProcessor sets this to a new ProductListPerDistributionPoint built from just the
	 * ID it finds by distribution point, product, size and finishing method.
	 */
	private ProductListPerDistributionPoint productListPerDistribPoint;
	private Date inventoryDate;
	private int quantity;
	/**
	 * Entries from a processed delivery note get 2, which is
	 * PackingNoteProcessor.ORIGIN_DELIVERY_NOTE.
	 */
	private int origin;
	/**
	 * For delivery note entries this holds the note number as text, so note 1234 gives "1234".
	 */
	private String reference;

	public OnSiteInventoryAdjustment() {
	}

	public OnSiteInventoryAdjustment(long id) {
		super(id);
	}

	public ProductListPerDistributionPoint getProductListPerDistribPoint() {
		return productListPerDistribPoint;
	}

	public void setProductListPerDistribPoint(ProductListPerDistributionPoint productListPerDistribPoint) {
		this.productListPerDistribPoint = productListPerDistribPoint;
	}

	public Date getInventoryDate() {
		return inventoryDate;
	}

	public void setInventoryDate(Date inventoryDate) {
		this.inventoryDate = inventoryDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
