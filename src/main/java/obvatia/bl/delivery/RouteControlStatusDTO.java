/*
 * Holds four int status values, each 0 until set, with no logic or checks of its own.
 */
package obvatia.bl.delivery;

import java.io.Serializable;

/**
 * The packing, invoice, tax and handheld statuses of a route control.
 */
public class RouteControlStatusDTO implements Serializable {

	/**
	 * Fixed at 1; Java serialization compares it when reading an instance back, so it must change
	 * when the fields change incompatibly.
	 */
	private static final long serialVersionUID = 1L;

	private int packingStatus;
	private int invoicesGenerated;
	private int taxStatus;
	private int pocketPcStatus;

	public int getPackingStatus() {
		return packingStatus;
	}

	public void setPackingStatus(int packingStatus) {
		this.packingStatus = packingStatus;
	}

	public int getInvoicesGenerated() {
		return invoicesGenerated;
	}

	public void setInvoicesGenerated(int invoicesGenerated) {
		this.invoicesGenerated = invoicesGenerated;
	}

	public int getTaxStatus() {
		return taxStatus;
	}

	public void setTaxStatus(int taxStatus) {
		this.taxStatus = taxStatus;
	}

	public int getPocketPcStatus() {
		return pocketPcStatus;
	}

	public void setPocketPcStatus(int pocketPcStatus) {
		this.pocketPcStatus = pocketPcStatus;
	}
}
