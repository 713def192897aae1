/*
 * Links one StockCountSchedule to one MobileDevice as a persisted row; both references start null,
 * are set independently and are not checked.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;

public class StockCountDevice extends PersistentObject {
	private StockCountSchedule stockCountSchedule;
	/**
	 * StockCountScheduleMobileDevice holds the same pair but names this field device.
	 */
	private MobileDevice mobileDevice;

	public StockCountDevice() {
	}

	public StockCountDevice(long id) {
		super(id);
	}

	public StockCountSchedule getStockCountSchedule() {
		return stockCountSchedule;
	}

	public void setStockCountSchedule(StockCountSchedule stockCountSchedule) {
		this.stockCountSchedule = stockCountSchedule;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public void setMobileDevice(MobileDevice mobileDevice) {
		this.mobileDevice = mobileDevice;
	}
}
