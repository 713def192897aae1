/*
 * Holds per-contract settings under the Grm component: a flag for automatic sales, the layout used
 * for name labels, and an int for wearer inventory control. Each setter assigns its field and each
 * getter returns it, with no checks, so a new instance reads false, null and 0.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.LabelLayout;

public class ContractComponentGrmSettings extends PersistentObject {

	private boolean allowAutomaticSales;
	/**
	 * Null until setNameLabelLayout is called; the getter hands back the same reference, so
	 * callers must handle null.
	 */
	private LabelLayout nameLabelLayout;
	private int wearerInventoryControl;

	public ContractComponentGrmSettings(long id) {
		super(id);
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public int getWearerInventoryControl() {
		return wearerInventoryControl;
	}

	public void setWearerInventoryControl(int wearerInventoryControl) {
		this.wearerInventoryControl = wearerInventoryControl;
	}
}
