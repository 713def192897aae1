/*
 * Holds a customer's garment charging options on a persistent record built only with an id. These
 * are two flags named for the first invoice, a default maximum, rent calculation methods for
 * positive and negative moves, and a flag for rent on loss. All values are stored as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class CustomerGarmentCharges extends PersistentObject {

	private boolean noEmblemCharge1stInvoice;
	private boolean noPrepCharge1stInvoice;
	/**
	 * An int with no bound enforced here; it is 0 when unset.
	 */
	private int defaultBM1RentCPWMax;
	/**
	 * The positive and negative moves each have their own method code, so one can change without
	 * the other; no named constants for the codes appear here.
	 */
	private int rentCalcMethodPositiveMove;
	private int rentCalcMethodNegativeMove;
	/**
	 * False until set, as for any boolean field.
	 */
	private boolean chargeRentForLoss;

	public CustomerGarmentCharges(long id) {
		super(id);
	}

	public boolean isNoEmblemCharge1stInvoice() {
		return noEmblemCharge1stInvoice;
	}

	public void setNoEmblemCharge1stInvoice(boolean noEmblemCharge1stInvoice) {
		this.noEmblemCharge1stInvoice = noEmblemCharge1stInvoice;
	}

	public boolean isNoPrepCharge1stInvoice() {
		return noPrepCharge1stInvoice;
	}

	public void setNoPrepCharge1stInvoice(boolean noPrepCharge1stInvoice) {
		this.noPrepCharge1stInvoice = noPrepCharge1stInvoice;
	}

	public int getDefaultBM1RentCPWMax() {
		return defaultBM1RentCPWMax;
	}

	public void setDefaultBM1RentCPWMax(int defaultBM1RentCPWMax) {
		this.defaultBM1RentCPWMax = defaultBM1RentCPWMax;
	}

	public int getRentCalcMethodPositiveMove() {
		return rentCalcMethodPositiveMove;
	}

	public void setRentCalcMethodPositiveMove(int rentCalcMethodPositiveMove) {
		this.rentCalcMethodPositiveMove = rentCalcMethodPositiveMove;
	}

	public int getRentCalcMethodNegativeMove() {
		return rentCalcMethodNegativeMove;
	}

	public void setRentCalcMethodNegativeMove(int rentCalcMethodNegativeMove) {
		this.rentCalcMethodNegativeMove = rentCalcMethodNegativeMove;
	}

	public boolean isChargeRentForLoss() {
		return chargeRentForLoss;
	}

	public void setChargeRentForLoss(boolean chargeRentForLoss) {
		this.chargeRentForLoss = chargeRentForLoss;
	}
}
