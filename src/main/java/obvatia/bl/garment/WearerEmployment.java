/*
 * Holds one employment of a Wearer with its sequence number, DistributionPoint, Locker and
 * GarmentDispenser, and owns a list of WearerInventory lines.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;

import java.util.ArrayList;
import java.util.List;

public class WearerEmployment extends PersistentObject {
	private Wearer wearer;
	/**
	 * Zero until set; nothing here keeps it unique or consecutive across a wearer's employments.
	 */
	private int sequenceNumber;
	private DistributionPoint distributionPoint;
	private Locker locker;
	private GarmentDispenser garmentDispenser;
	/**
	 * Starts as an empty ArrayList. The getter hands out this list and the setter replaces it,
	 * both by reference without copying, so changes made through either show up here. Adding a
	 * line does not set that line's wearerEmployment field.
	 */
	private List<WearerInventory> wearerInventories = new ArrayList<>();

	public WearerEmployment() {
	}

	public WearerEmployment(long id) {
		super(id);
	}

	public Wearer getWearer() {
		return wearer;
	}

	public void setWearer(Wearer wearer) {
		this.wearer = wearer;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public GarmentDispenser getGarmentDispenser() {
		return garmentDispenser;
	}

	public void setGarmentDispenser(GarmentDispenser garmentDispenser) {
		this.garmentDispenser = garmentDispenser;
	}

	public List<WearerInventory> getWearerInventories() {
		return wearerInventories;
	}

	public void setWearerInventories(List<WearerInventory> wearerInventories) {
		this.wearerInventories = wearerInventories;
	}
}
