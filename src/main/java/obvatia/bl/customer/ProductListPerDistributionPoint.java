/*
 * Holds one product list entry for a distribution point as plain state: the distribution point,
 * the product with its size definition and finishing method, a count sequence, a holiday usage
 * factor, an ordering method code and per-day norm stock amounts. Every accessor reads or writes
 * one field with no checks or side effects.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import java.util.Map;

public class ProductListPerDistributionPoint extends PersistentObject {

	private DistributionPoint distributionPoint;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * A short, so values run from -32768 to 32767; a larger int that a caller narrows to short
	 * wraps around.
	 */
	private short countSequence;
	private int holydayUsageFactor;
	/**
	 * A byte code from -128 to 127; this class does not interpret its values.
	 */
	private byte orderingMethod;
	private Map<Integer, Integer> normStockAmounts;

	public ProductListPerDistributionPoint() {
		super();
	}

	public ProductListPerDistributionPoint(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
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

	public short getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(short countSequence) {
		this.countSequence = countSequence;
	}

	public int getHolydayUsageFactor() {
		return holydayUsageFactor;
	}

	public void setHolydayUsageFactor(int holydayUsageFactor) {
		this.holydayUsageFactor = holydayUsageFactor;
	}

	public byte getOrderingMethod() {
		return orderingMethod;
	}

	public void setOrderingMethod(byte orderingMethod) {
		this.orderingMethod = orderingMethod;
	}

	/**
	 * The norm stock per day number (1 Monday to 7 Sunday) to store with the entry; null keeps the
	 * stored ones.
	 */
	public Map<Integer, Integer> getNormStockAmounts() {
		return normStockAmounts;
	}

	public void setNormStockAmounts(Map<Integer, Integer> normStockAmounts) {
		// Stores the map reference itself, so later changes the caller makes to that map show
		// through getNormStockAmounts.
		this.normStockAmounts = normStockAmounts;
	}
}
