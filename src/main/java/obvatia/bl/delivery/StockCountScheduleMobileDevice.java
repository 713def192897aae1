/*
 * Pairs a StockCountSchedule with a MobileDevice as a persisted row; it holds the same two
 * references as StockCountDevice but exposes the device through getDevice and setDevice.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;

public class StockCountScheduleMobileDevice extends PersistentObject {
	private StockCountSchedule stockCountSchedule;
	private MobileDevice device;

	public StockCountScheduleMobileDevice() {
	}

	public StockCountScheduleMobileDevice(long id) {
		super(id);
	}

	public StockCountSchedule getStockCountSchedule() {
		return stockCountSchedule;
	}

	public void setStockCountSchedule(StockCountSchedule stockCountSchedule) {
		this.stockCountSchedule = stockCountSchedule;
	}

	public MobileDevice getDevice() {
		return device;
	}

	public void setDevice(MobileDevice device) {
		this.device = device;
	}
}
