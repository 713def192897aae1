/*
 * Holds the values of a residual value scheme: a code, calculation basis and weeks, declining
 * balance factor, interval and minimum, a flag delay, internal value limits on washes and weeks, a
 * replacement price type and a list of definitions. All methods but one are plain accessors;
 * isDecliningBalanceChecked derives a yes-or-no answer from the factor instead of a stored flag.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;
import java.util.List;

public class ResidualValueScheme extends PersistentObjectDesc {

	private String code;
	private int calculationBasis;
	private int calculationWeeks;
	private double decliningBalanceFactor;
	private int decliningBalanceInterval;
	private double decliningBalanceMinimum;
	private int flagDelay;
	private int internalValueMaxWashes;
	private int internalValueMaxWeeks;
	private int replacementPriceType;
	/**
	 * A raw List with no element type, so callers cast each element they read; the setter keeps
	 * the reference it is given.
	 */
	private List definitions;

	/**
	 * The only constructor needs an id; there is no no-argument form.
	 */
	public ResidualValueScheme(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCalculationBasis() {
		return calculationBasis;
	}

	public void setCalculationBasis(int calculationBasis) {
		this.calculationBasis = calculationBasis;
	}

	public int getCalculationWeeks() {
		return calculationWeeks;
	}

	public void setCalculationWeeks(int calculationWeeks) {
		this.calculationWeeks = calculationWeeks;
	}

	public double getDecliningBalanceFactor() {
		return decliningBalanceFactor;
	}

	public void setDecliningBalanceFactor(double decliningBalanceFactor) {
		this.decliningBalanceFactor = decliningBalanceFactor;
	}

	public int getDecliningBalanceInterval() {
		return decliningBalanceInterval;
	}

	public void setDecliningBalanceInterval(int decliningBalanceInterval) {
		this.decliningBalanceInterval = decliningBalanceInterval;
	}

	public double getDecliningBalanceMinimum() {
		return decliningBalanceMinimum;
	}

	public void setDecliningBalanceMinimum(double decliningBalanceMinimum) {
		this.decliningBalanceMinimum = decliningBalanceMinimum;
	}

	public int getFlagDelay() {
		return flagDelay;
	}

	public void setFlagDelay(int flagDelay) {
		this.flagDelay = flagDelay;
	}

	public int getInternalValueMaxWashes() {
		return internalValueMaxWashes;
	}

	public void setInternalValueMaxWashes(int internalValueMaxWashes) {
		this.internalValueMaxWashes = internalValueMaxWashes;
	}

	public int getInternalValueMaxWeeks() {
		return internalValueMaxWeeks;
	}

	public void setInternalValueMaxWeeks(int internalValueMaxWeeks) {
		this.internalValueMaxWeeks = internalValueMaxWeeks;
	}

	public int getReplacementPriceType() {
		return replacementPriceType;
	}

	public void setReplacementPriceType(int replacementPriceType) {
		this.replacementPriceType = replacementPriceType;
	}

	public List getDefinitions() {
		return definitions;
	}

	public void setDefinitions(List definitions) {
		this.definitions = definitions;
	}

	/**
	 * True only when the factor is above zero: a factor of 0.25 gives true, while 0, a negative
	 * value or NaN gives false, because any comparison with NaN is false.
	 */
	public boolean isDecliningBalanceChecked() {
		return decliningBalanceFactor > 0;
	}
}
