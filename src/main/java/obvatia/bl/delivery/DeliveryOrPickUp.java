package obvatia.bl.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.ProductListPerCustomer;

/**
 * What a route control delivered of a straight-even-exchange product on a packing note line (per
 * delivery scheme when the line has them) and what it picked up in return (DELIVERYORPICKUP). ID
 * -1: not stored yet. dbFlag tells what the save does with the row, dbFlagPNLPDS with the returned
 * quantity of the line's delivery scheme row ('U' update).
 */
public class DeliveryOrPickUp extends PersistentObject implements IPOChild {
	private PackingNoteLine packingNoteLine;
	private DeliveryScheme deliveryScheme;
	/**
	 * Product list entry of the customer; null until set.
	 */
	private ProductListPerCustomer plpc;
	private int qtyDelivered;
	private int qtyReturned;
	/**
	 * A blank flag until set. The save reads it to decide what to do with the row.
	 */
	private char dbFlag = ' ';
	/**
	 * Set apart from dbFlag, for the returned quantity on the line's delivery scheme row.
	 */
	private char dbFlagPNLPDS = ' ';

	/**
	 * Only an ID constructor is offered; the class comment gives -1 for a row not yet stored.
	 */
	public DeliveryOrPickUp(long id) {
		super(id);
	}

	public PackingNoteLine getPackingNoteLine() {
		return packingNoteLine;
	}

	public void setPackingNoteLine(PackingNoteLine packingNoteLine) {
		this.packingNoteLine = packingNoteLine;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public void setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public int getQtyDelivered() {
		return qtyDelivered;
	}

	public void setQtyDelivered(int qtyDelivered) {
		this.qtyDelivered = qtyDelivered;
	}

	public int getQtyReturned() {
		return qtyReturned;
	}

	public void setQtyReturned(int qtyReturned) {
		this.qtyReturned = qtyReturned;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public char getDbFlagPNLPDS() {
		return dbFlagPNLPDS;
	}

	public void setDbFlagPNLPDS(char dbFlagPNLPDS) {
		this.dbFlagPNLPDS = dbFlagPNLPDS;
	}
}
