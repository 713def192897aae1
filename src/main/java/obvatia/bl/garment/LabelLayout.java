/*
 * Describes a label layout: a code and description, an int label type, four flags for default use,
 * receiving on stock, pool use and sterile items, and links to its prices and engines. There is no
 * logic; the lists and the single price stay null until their setters are called, so callers must
 * check for null.
 */
package obvatia.bl.garment;

import java.util.List;

import obvatia.bl.PersistentObject;

public class LabelLayout extends PersistentObject {
	private String code;
	private String description;
	/**
	 * A bare int; nothing in this class limits which values it may take.
	 */
	private int labelType;
	private boolean defaultLayout;
	private boolean layoutReceiveOnStock;
	private boolean usedForPool;
	private boolean sterile;
	/**
	 * One price kept apart from allPrices; nothing here keeps it in step with that list, so
	 * whoever loads the layout has to fill both.
	 */
	private LabelLayoutPrice actualPrice;
	/**
	 * Returned and stored as the same list object, so changes made by a caller show in the layout.
	 */
	private List<LabelLayoutPrice> allPrices;
	private List<LabelLayoutEngine> allEngines;

	public LabelLayout() {
	}

	public LabelLayout(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getLabelType() {
		return labelType;
	}

	public void setLabelType(int labelType) {
		this.labelType = labelType;
	}

	public boolean isDefaultLayout() {
		return defaultLayout;
	}

	public void setDefaultLayout(boolean defaultLayout) {
		this.defaultLayout = defaultLayout;
	}

	public boolean isLayoutReceiveOnStock() {
		return layoutReceiveOnStock;
	}

	public void setLayoutReceiveOnStock(boolean layoutReceiveOnStock) {
		this.layoutReceiveOnStock = layoutReceiveOnStock;
	}

	public boolean isUsedForPool() {
		return usedForPool;
	}

	public void setUsedForPool(boolean usedForPool) {
		this.usedForPool = usedForPool;
	}

	public boolean isSterile() {
		return sterile;
	}

	public void setSterile(boolean sterile) {
		this.sterile = sterile;
	}

	public LabelLayoutPrice getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(LabelLayoutPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public List<LabelLayoutPrice> getAllPrices() {
		return allPrices;
	}

	public void setAllPrices(List<LabelLayoutPrice> allPrices) {
		this.allPrices = allPrices;
	}

	public List<LabelLayoutEngine> getAllEngines() {
		return allEngines;
	}

	public void setAllEngines(List<LabelLayoutEngine> allEngines) {
		this.allEngines = allEngines;
	}
}
