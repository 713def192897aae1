/*
 * Holds a rag reason: its code string, the reason code it maps to and a flag to bypass customer
 * insurance, with plain accessors.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;

/**
 * A reason for ragging items, linked to the reason code it is booked under.
 */
public class RagReason extends PersistentObject {

	private String code;
	private ReasonCode reasonCode;
	private boolean bypassCustomerInsurance;

	/**
	 * The only constructor takes an ID, so every RagReason is built for a known record; there is
	 * no no-argument form.
	 */
	public RagReason(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public boolean isBypassCustomerInsurance() {
		return bypassCustomerInsurance;
	}

	public void setBypassCustomerInsurance(boolean bypassCustomerInsurance) {
		this.bypassCustomerInsurance = bypassCustomerInsurance;
	}
}
