/*
 * Adds a code and a lost flag to what PersistentObjectDesc provides.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

/**
 * A reason why business was gained or lost.
 */
public class GainLostReason extends PersistentObjectDesc {

	private String code;
	/**
	 * False by default, so a new reason is not marked lost until set.
	 */
	private boolean lostReason;

	public GainLostReason() {
	}

	public GainLostReason(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isLostReason() {
		return lostReason;
	}

	public void setLostReason(boolean lostReason) {
		this.lostReason = lostReason;
	}
}
