/*
 * Links a plant to an invoice line type with plant-specific settings, and carries a dbFlag
 * character that it exposes through an overridden getDbFlag as part of being an IPOChild.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * An invoice line type as set up for a plant (table PLANTINVOICELINETYPE): its order on the
 * invoice, whether it is printed and the price increase message.
 */
public class PlantInvoiceLineType extends PersistentObject implements IPOChild {

	private Plant plant;
	private InvoiceLineType invoiceLineType;
	/**
	 * A short, so values must fit in -32768..32767.
	 */
	private short sequenceNumber;
	/**
	 * An int, not a boolean; this class gives its values no meaning.
	 */
	private int suppressPrinting;
	private String priceIncreaseMessage;
	/**
	 * Starts as a space character until setDbFlag is called; this class defines no other values.
	 */
	private char dbFlag = ' ';

	public PlantInvoiceLineType() {
		super();
	}

	public PlantInvoiceLineType(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public InvoiceLineType getInvoiceLineType() {
		return invoiceLineType;
	}

	public void setInvoiceLineType(InvoiceLineType invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getSuppressPrinting() {
		return suppressPrinting;
	}

	public void setSuppressPrinting(int suppressPrinting) {
		this.suppressPrinting = suppressPrinting;
	}

	public String getPriceIncreaseMessage() {
		return priceIncreaseMessage;
	}

	public void setPriceIncreaseMessage(String priceIncreaseMessage) {
		this.priceIncreaseMessage = priceIncreaseMessage;
	}

	/**
	 * Overrides the inherited getDbFlag, so code reading the flag through a supertype gets this
	 * field.
	 */
	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
