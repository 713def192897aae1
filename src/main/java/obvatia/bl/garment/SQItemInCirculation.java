package obvatia.bl.garment;

import java.io.Serializable;

/**
 * The garments of a contract line in circulation in a week (year * 100 + week), with standard
 * quantity billing: those beyond their lifetime and those rented per piece.
 */
public class SQItemInCirculation implements Serializable {

	/**
	 * Year Y, week 7 is Y * 100 + 7, so weeks compare in time order as plain ints, across year
	 * ends too.
	 */
	private int yearWeek;
	private int beyondLifeTimeCirc;
	private int qtyRentedPerPiece;

	public int getYearWeek() {
		return yearWeek;
	}

	public void setYearWeek(int yearWeek) {
		this.yearWeek = yearWeek;
	}

	public int getBeyondLifeTimeCirc() {
		return beyondLifeTimeCirc;
	}

	public void setBeyondLifeTimeCirc(int beyondLifeTimeCirc) {
		this.beyondLifeTimeCirc = beyondLifeTimeCirc;
	}

	public int getQtyRentedPerPiece() {
		return qtyRentedPerPiece;
	}

	public void setQtyRentedPerPiece(int qtyRentedPerPiece) {
		this.qtyRentedPerPiece = qtyRentedPerPiece;
	}
}
