/*
 * Holds one standard delivery setup for a distribution point: a plant department, transport
 * article and weighing category, a last packing date, a count of transport articles, a sequence
 * number, a truck load position and five yes-or-no options. Every method reads or writes one
 * field; nothing in the class checks values or keeps fields consistent with each other.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.WeighingCategory;
import java.sql.Date;

public class StandardDelivery extends PersistentObject {

	private DistributionPoint distributionPoint;
	private PlantDepartment plantDepartment;
	private TransportArticle transportArticle;
	private WeighingCategory weighingCategory;
	/**
	 * A java.sql.Date that stays null until setLastPackingDate is called.
	 */
	private Date lastPackingDate;
	/**
	 * A byte, so the count runs from -128 to 127; a caller casting 200 to byte stores -56.
	 */
	private byte numberOfTransportArticles;
	/**
	 * Also a byte, with the same -128 to 127 range as the count above.
	 */
	private byte sequenceNumber;
	/**
	 * Free text; no format is checked.
	 */
	private String truckLoadPosition;
	/**
	 * These five flags all start false on a new object and change only through their setters.
	 */
	private boolean deliverSterile;
	private boolean cleanReturn;
	private boolean generatingZeroLines;
	private boolean correctShortages;
	private boolean correctOverDeliveries;

	/**
	 * Creates an object without an id argument, leaving id handling to the PersistentObject no-arg
	 * constructor.
	 */
	public StandardDelivery() {
		super();
	}

	/**
	 * Passes the given id to PersistentObject; every other field keeps its default.
	 */
	public StandardDelivery(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public TransportArticle getTransportArticle() {
		return transportArticle;
	}

	public void setTransportArticle(TransportArticle transportArticle) {
		this.transportArticle = transportArticle;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public Date getLastPackingDate() {
		return lastPackingDate;
	}

	public void setLastPackingDate(Date lastPackingDate) {
		this.lastPackingDate = lastPackingDate;
	}

	public byte getNumberOfTransportArticles() {
		return numberOfTransportArticles;
	}

	public void setNumberOfTransportArticles(byte numberOfTransportArticles) {
		this.numberOfTransportArticles = numberOfTransportArticles;
	}

	public byte getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(byte sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getTruckLoadPosition() {
		return truckLoadPosition;
	}

	public void setTruckLoadPosition(String truckLoadPosition) {
		this.truckLoadPosition = truckLoadPosition;
	}

	public boolean isDeliverSterile() {
		return deliverSterile;
	}

	public void setDeliverSterile(boolean deliverSterile) {
		this.deliverSterile = deliverSterile;
	}

	public boolean isCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(boolean cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public boolean isGeneratingZeroLines() {
		return generatingZeroLines;
	}

	public void setGeneratingZeroLines(boolean generatingZeroLines) {
		this.generatingZeroLines = generatingZeroLines;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}
}
