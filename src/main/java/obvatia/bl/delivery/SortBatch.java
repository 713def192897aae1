/*
 * Holds one persisted sort batch: its status, date, plant and day, the definition it follows,
 * several garment counts, a percentage and the export, closing, outscan and last-scan times. Every
 * value is a plain field with a getter and setter, and none is derived from another. The counts,
 * the percentage and the timestamps therefore stay consistent only if whoever fills the batch sets
 * them together.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.plant.Plant;

import java.sql.Date;
import java.sql.Timestamp;

public class SortBatch extends PersistentObject {
	private int status;
	/**
	 * A java.sql.Date, so only the day is kept; the export, closing and outscan moments use
	 * Timestamp instead.
	 */
	private Date batchDate;
	private Plant plant;
	private Day day;
	private long batchNumber;
	private String description;
	/**
	 * Both flags default to false; the accessors follow the field spelling (isByPasssorting,
	 * setByPasssorting), so a rename must change both.
	 */
	private boolean sharedBufferRail;
	private boolean byPasssorting;
	/**
	 * Four independent long counts, each 0 until set; the class does not tie them together, so any
	 * relation between the total, inscan and no-inscan counts is up to whoever sets them.
	 */
	private long numberOfGarmentsTotal;
	private long numberOfGarmentsNoInscan;
	private long numberOfGarmentsInscan;
	private long numberOfGarments;
	/**
	 * Stored as given, not computed from the counts above, and 0.0 until set.
	 */
	private double percentage;
	/**
	 * Null until set; as objects rather than primitives, an unset time cannot be mistaken for a
	 * real one.
	 */
	private Timestamp exportTime;
	private Timestamp closingTime;
	private Timestamp outscanTime;
	private Timestamp maxLastScanDateTime;
	/**
	 * Kept as free text; nothing here checks its format.
	 */
	private String color;
	/**
	 * A reference to a SortBatchDefinition, which itself carries only its ID.
	 */
	private SortBatchDefinition sortBatchDefinition;
	/**
	 * A count held apart from the garment counts, 0 until set.
	 */
	private int noOfDistinctWearers;
	/**
	 * Held as a String; the class gives its content no meaning.
	 */
	private String multipleCustomer;

	public SortBatch() {
	}

	/**
	 * Builds a batch for a known ID, which is handed to PersistentObject.
	 */
	public SortBatch(long id) {
		super(id);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Date getBatchDate() {
		return batchDate;
	}

	public void setBatchDate(Date batchDate) {
		this.batchDate = batchDate;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public long getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.batchNumber = batchNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSharedBufferRail() {
		return sharedBufferRail;
	}

	public void setSharedBufferRail(boolean sharedBufferRail) {
		this.sharedBufferRail = sharedBufferRail;
	}

	public boolean isByPasssorting() {
		return byPasssorting;
	}

	public void setByPasssorting(boolean byPasssorting) {
		this.byPasssorting = byPasssorting;
	}

	public long getNumberOfGarmentsTotal() {
		return numberOfGarmentsTotal;
	}

	public void setNumberOfGarmentsTotal(long numberOfGarmentsTotal) {
		this.numberOfGarmentsTotal = numberOfGarmentsTotal;
	}

	public long getNumberOfGarmentsNoInscan() {
		return numberOfGarmentsNoInscan;
	}

	public void setNumberOfGarmentsNoInscan(long numberOfGarmentsNoInscan) {
		this.numberOfGarmentsNoInscan = numberOfGarmentsNoInscan;
	}

	public long getNumberOfGarmentsInscan() {
		return numberOfGarmentsInscan;
	}

	public void setNumberOfGarmentsInscan(long numberOfGarmentsInscan) {
		this.numberOfGarmentsInscan = numberOfGarmentsInscan;
	}

	public long getNumberOfGarments() {
		return numberOfGarments;
	}

	public void setNumberOfGarments(long numberOfGarments) {
		this.numberOfGarments = numberOfGarments;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public Timestamp getExportTime() {
		return exportTime;
	}

	public void setExportTime(Timestamp exportTime) {
		this.exportTime = exportTime;
	}

	public Timestamp getClosingTime() {
		return closingTime;
	}

	public void setClosingTime(Timestamp closingTime) {
		this.closingTime = closingTime;
	}

	public Timestamp getOutscanTime() {
		return outscanTime;
	}

	public void setOutscanTime(Timestamp outscanTime) {
		this.outscanTime = outscanTime;
	}

	public Timestamp getMaxLastScanDateTime() {
		return maxLastScanDateTime;
	}

	public void setMaxLastScanDateTime(Timestamp maxLastScanDateTime) {
		this.maxLastScanDateTime = maxLastScanDateTime;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public SortBatchDefinition getSortBatchDefinition() {
		return sortBatchDefinition;
	}

	public void setSortBatchDefinition(SortBatchDefinition sortBatchDefinition) {
		this.sortBatchDefinition = sortBatchDefinition;
	}

	public int getNoOfDistinctWearers() {
		return noOfDistinctWearers;
	}

	public void setNoOfDistinctWearers(int noOfDistinctWearers) {
		this.noOfDistinctWearers = noOfDistinctWearers;
	}

	public String getMultipleCustomer() {
		return multipleCustomer;
	}

	public void setMultipleCustomer(String multipleCustomer) {
		this.multipleCustomer = multipleCustomer;
	}
}
