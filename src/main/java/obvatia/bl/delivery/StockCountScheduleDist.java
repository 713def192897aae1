/*
 * Places one DistributionPoint in a StockCountSchedule at a sequence number, stored as its own
 * persisted row.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

public class StockCountScheduleDist extends PersistentObject {
	private StockCountSchedule stockCountSchedule;
	private DistributionPoint distributionPoint;
	/**
	 * A short, so values above 32767 cannot be held; casting a larger int wraps it, for example
	 * 40000 becomes -25536. Nothing here checks uniqueness within a schedule.
	 */
	private short sequenceNumber;

	public StockCountScheduleDist() {
	}

	public StockCountScheduleDist(long id) {
		super(id);
	}

	public StockCountSchedule getStockCountSchedule() {
		return stockCountSchedule;
	}

	public void setStockCountSchedule(StockCountSchedule stockCountSchedule) {
		this.stockCountSchedule = stockCountSchedule;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
}
