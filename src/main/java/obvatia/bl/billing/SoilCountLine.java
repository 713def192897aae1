/*
 * Holds one line of a soil count: the product, size and finishing method counted, the numbers
 * recorded for them, and a back-reference to the SoilCount that owns it. No accessor checks or
 * derives a value. Any rule between the fields, such as how countKeyPad and counted relate, is
 * kept by the code that fills and reads the line.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * What was counted of a product, size and finishing method in a soil count (SOILCOUNTLINE).
 * countKeyPad -999 means not counted; abused is what was counted as abused when the line was read
 * (countAbused).
 */
public class SoilCountLine extends PersistentObject {
	/**
	 * Back-reference to the owning count. The count also keeps its lines in its own list, and
	 * nothing here keeps the two sides in step, so adding a line means setting both.
	 */
	private SoilCount soilCount;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * As a plain int this defaults to 0, so a line built with the no-argument constructor reads as
	 * a count of zero until it is set, not as the not-counted marker.
	 */
	private int countKeyPad;
	private int counted;
	private int countAbused;
	private int abused;
	private int delayedEvenExchange;
	private boolean unrelatedLoan;

	public SoilCountLine() {
	}

	/**
	 * Passes the ID on to PersistentObject, for a line that already has one.
	 */
	public SoilCountLine(long id) {
		super(id);
	}

	public SoilCount getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(SoilCount soilCount) {
		this.soilCount = soilCount;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public int getCountKeyPad() {
		return countKeyPad;
	}

	public void setCountKeyPad(int countKeyPad) {
		this.countKeyPad = countKeyPad;
	}

	public int getCounted() {
		return counted;
	}

	public void setCounted(int counted) {
		this.counted = counted;
	}

	public int getCountAbused() {
		return countAbused;
	}

	public void setCountAbused(int countAbused) {
		this.countAbused = countAbused;
	}

	public int getAbused() {
		return abused;
	}

	public void setAbused(int abused) {
		this.abused = abused;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public boolean isUnrelatedLoan() {
		return unrelatedLoan;
	}

	public void setUnrelatedLoan(boolean unrelatedLoan) {
		this.unrelatedLoan = unrelatedLoan;
	}
}
