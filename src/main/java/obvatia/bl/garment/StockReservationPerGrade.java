/*
 * Keeps the quantities for one stock definition and quality grade as separate long counters, and
 * none of them is computed from the others. Each counter starts at zero and changes only through
 * its own setter, which accepts any value, negative ones included. No method here adds, subtracts
 * or checks the totals.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * The stock of a stock definition per quality grade: reserved and ordered quantities (unique and
 * non-unique), the quantity in stock and its first location.
 */
public class StockReservationPerGrade extends PersistentObject {
	/**
	 * Together with qualityGrade, this says which stock the counters describe; both references are
	 * null until set.
	 */
	private StockDefinitionPerItem stockDefinitionPerItem;
	private QualityGrade qualityGrade;
	/**
	 * The three reserved counters (unique, non-unique and unique-with-Modif) are kept apart, so a
	 * total reserved figure has to be summed outside this class, for example 4 + 6 + 1 = 11.
	 */
	private long qtyUniqueReserved;
	private long qtyNonUniqueReserved;
	private long qtyUniqueWithModifReserved;
	/**
	 * The ordered counters come as a plain pair and a direct-issue pair; the direct-issue values
	 * are their own fields and are not derived from the plain ones.
	 */
	private long qtyUniqueOrdered;
	private long qtyNonUniqueOrdered;
	private long qtyUniqueOrderedDirectIssue;
	private long qtyNonUniqueOrderedDirectIssue;
	/**
	 * Only a non-unique in-stock quantity is held here; there is no matching unique in-stock
	 * field.
	 */
	private long qtyNonUnique;
	/**
	 * Null until set, and it holds a single location rather than a list.
	 */
	private StockRoomLocation firstLocation;

	public StockReservationPerGrade() {
	}

	public StockReservationPerGrade(long id) {
		super(id);
	}

	public StockDefinitionPerItem getStockDefinitionPerItem() {
		return stockDefinitionPerItem;
	}

	public void setStockDefinitionPerItem(StockDefinitionPerItem stockDefinitionPerItem) {
		this.stockDefinitionPerItem = stockDefinitionPerItem;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public long getQtyUniqueReserved() {
		return qtyUniqueReserved;
	}

	public void setQtyUniqueReserved(long qtyUniqueReserved) {
		this.qtyUniqueReserved = qtyUniqueReserved;
	}

	public long getQtyNonUniqueReserved() {
		return qtyNonUniqueReserved;
	}

	public void setQtyNonUniqueReserved(long qtyNonUniqueReserved) {
		this.qtyNonUniqueReserved = qtyNonUniqueReserved;
	}

	public long getQtyUniqueWithModifReserved() {
		return qtyUniqueWithModifReserved;
	}

	public void setQtyUniqueWithModifReserved(long qtyUniqueWithModifReserved) {
		this.qtyUniqueWithModifReserved = qtyUniqueWithModifReserved;
	}

	public long getQtyUniqueOrdered() {
		return qtyUniqueOrdered;
	}

	public void setQtyUniqueOrdered(long qtyUniqueOrdered) {
		this.qtyUniqueOrdered = qtyUniqueOrdered;
	}

	public long getQtyNonUniqueOrdered() {
		return qtyNonUniqueOrdered;
	}

	public void setQtyNonUniqueOrdered(long qtyNonUniqueOrdered) {
		this.qtyNonUniqueOrdered = qtyNonUniqueOrdered;
	}

	public long getQtyUniqueOrderedDirectIssue() {
		return qtyUniqueOrderedDirectIssue;
	}

	public void setQtyUniqueOrderedDirectIssue(long qtyUniqueOrderedDirectIssue) {
		this.qtyUniqueOrderedDirectIssue = qtyUniqueOrderedDirectIssue;
	}

	public long getQtyNonUniqueOrderedDirectIssue() {
		return qtyNonUniqueOrderedDirectIssue;
	}

	public void setQtyNonUniqueOrderedDirectIssue(long qtyNonUniqueOrderedDirectIssue) {
		this.qtyNonUniqueOrderedDirectIssue = qtyNonUniqueOrderedDirectIssue;
	}

	public long getQtyNonUnique() {
		return qtyNonUnique;
	}

	public void setQtyNonUnique(long qtyNonUnique) {
		this.qtyNonUnique = qtyNonUnique;
	}

	public StockRoomLocation getFirstLocation() {
		return firstLocation;
	}

	public void setFirstLocation(StockRoomLocation firstLocation) {
		this.firstLocation = firstLocation;
	}
}
