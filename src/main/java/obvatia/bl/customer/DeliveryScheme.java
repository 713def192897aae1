/*
 * Persistent delivery scheme: a code, a description in the user's language, a week frequency and
 * offset, and a default flag.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

public class DeliveryScheme extends PersistentObjectDesc {

	private String code;
	private String descriptionUserLang;
	/**
	 * DeliverySchemeProcedures reads the FREQUENCY and OFFSETWEEK columns and delivers in ISO week
	 * w when the frequency is at most 1 or (w minus offset) mod frequency is 0: frequency 2 with
	 * offset 1 gives week 7 (6 mod 2 = 0) but not week 8.
	 */
	private int frequency;
	private int offsetWeek;
	private boolean isDefault;

	public DeliveryScheme() {
		super();
	}

	public DeliveryScheme(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescriptionUserLang() {
		return descriptionUserLang;
	}

	public void setDescriptionUserLang(String descriptionUserLang) {
		this.descriptionUserLang = descriptionUserLang;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getOffsetWeek() {
		return offsetWeek;
	}

	public void setOffsetWeek(int offsetWeek) {
		this.offsetWeek = offsetWeek;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
