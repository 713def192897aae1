package obvatia.bl.billing;

import java.io.Serializable;

/**
 * A row of the billing method 6 weekly usage grid of a customer: the contract line, its product,
 * size and finishing method codes, the weekly usage and the message of its last recalculation.
 */
public class BM6WeeklyUsageManagement implements Serializable {

	/**
	 * The ID the row is keyed by. It is 0 until set.
	 */
	private long plpcID;
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
	/**
	 * Whole units per week. It is 0 until set, so a row that was never filled reads as no usage.
	 */
	private int weeklyUsage;
	/**
	 * The message of the last recalculation of the row. It is null when none has been set.
	 */
	private String messageQMG;

	public long getPlpcID() {
		return plpcID;
	}

	public void setPlpcID(long plpcID) {
		this.plpcID = plpcID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public int getWeeklyUsage() {
		return weeklyUsage;
	}

	public void setWeeklyUsage(int weeklyUsage) {
		this.weeklyUsage = weeklyUsage;
	}

	public String getMessageQMG() {
		return messageQMG;
	}

	public void setMessageQMG(String messageQMG) {
		this.messageQMG = messageQMG;
	}
}
