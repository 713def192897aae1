package obvatia.bl.customer;

/**
 * Short names of the companies whose databases get company-specific behaviour; compared with the
 * company short name setting.
 */
public enum CustomerCode {
	ARW, BDE, BNL, EUP, EUT, HUE, LLG, PCO, SGS, SMG, URM, WMU;

	/**
	 * Returns the constant's name, so renaming a constant changes the code it is compared with.
	 */
	public String getCode() {
		return name();
	}
}
