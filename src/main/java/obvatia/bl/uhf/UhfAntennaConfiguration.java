/*
 * Settings of one antenna of a UHF reader configuration: its number, whether it is active,
 * transmit power and receive sensitivity each with an index, cable loss, and the antenna model it
 * uses. The fields are plain, with getters and setters. No setter checks a range or derives one
 * value from another.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class UhfAntennaConfiguration extends PersistentObject {
	private int antennaNumber;
	private boolean active;
	/**
	 * Actual and calculated transmit power are kept as separate ints, and nothing in this class
	 * computes either one.
	 */
	private int txPowerActual;
	private int txPowerCalculated;
	/**
	 * This class does not relate either index to the value beside it.
	 */
	private int txPowerIndex;
	private int rxSensitivity;
	private int rxSensitivityIndex;
	/**
	 * A plain int, zero until set; no unit is fixed here.
	 */
	private int cableLoss;
	/**
	 * Null until set; the model carries the name and gain.
	 */
	private UhfAntennaModel uhfAntennaModel;
	/**
	 * Link back to the reader configuration the antenna belongs to; null on a new object until
	 * set.
	 */
	private UhfReaderConfiguration uhfReaderConfiguration;

	public UhfAntennaConfiguration() {
	}

	public UhfAntennaConfiguration(long id) {
		super(id);
	}

	public int getAntennaNumber() {
		return antennaNumber;
	}

	public void setAntennaNumber(int antennaNumber) {
		this.antennaNumber = antennaNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getTxPowerActual() {
		return txPowerActual;
	}

	public void setTxPowerActual(int txPowerActual) {
		this.txPowerActual = txPowerActual;
	}

	public int getTxPowerCalculated() {
		return txPowerCalculated;
	}

	public void setTxPowerCalculated(int txPowerCalculated) {
		this.txPowerCalculated = txPowerCalculated;
	}

	public int getTxPowerIndex() {
		return txPowerIndex;
	}

	public void setTxPowerIndex(int txPowerIndex) {
		this.txPowerIndex = txPowerIndex;
	}

	public int getRxSensitivity() {
		return rxSensitivity;
	}

	public void setRxSensitivity(int rxSensitivity) {
		this.rxSensitivity = rxSensitivity;
	}

	public int getRxSensitivityIndex() {
		return rxSensitivityIndex;
	}

	public void setRxSensitivityIndex(int rxSensitivityIndex) {
		this.rxSensitivityIndex = rxSensitivityIndex;
	}

	public int getCableLoss() {
		return cableLoss;
	}

	public void setCableLoss(int cableLoss) {
		this.cableLoss = cableLoss;
	}

	public UhfAntennaModel getUhfAntennaModel() {
		return uhfAntennaModel;
	}

	public void setUhfAntennaModel(UhfAntennaModel uhfAntennaModel) {
		this.uhfAntennaModel = uhfAntennaModel;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}
}
