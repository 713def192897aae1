/*
 * Holds how much of one packing note line falls under one delivery scheme from a start date: the
 * quantity to deliver and the quantity delivered, as plain get/set state.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DeliveryScheme;

import java.sql.Date;

public class PackingNoteLinePerDelScheme extends PersistentObject {
	private PackingNoteLine packingNoteLine;
	private DeliveryScheme deliveryScheme;
	private Date startDate;
	/**
	 * The two counts are set independently; nothing here keeps deliveredQty at or below
	 * toBeDeliveredQty or ties either to the line's own amounts.
	 */
	private int toBeDeliveredQty;
	private int deliveredQty;

	/**
	 * All fields start null or 0.
	 */
	public PackingNoteLinePerDelScheme() {
	}

	public PackingNoteLinePerDelScheme(long id) {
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

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getToBeDeliveredQty() {
		return toBeDeliveredQty;
	}

	public void setToBeDeliveredQty(int toBeDeliveredQty) {
		this.toBeDeliveredQty = toBeDeliveredQty;
	}

	public int getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(int deliveredQty) {
		this.deliveredQty = deliveredQty;
	}
}
