package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;
import java.util.ArrayList;

/**
 * The soil count of a distribution point on a count date for a processing business unit
 * (SOILCOUNT), with its lines per product, size and finishing method.
 */
public class SoilCount extends PersistentObject {
	/**
	 * Required for a count to belong to a processing unit; nothing here checks that it is set.
	 */
	private BusinessUnit processBusinessUnit;
	private DistributionPoint distributionPoint;
	private Date countDate;
	/**
	 * Null until setAllSoilLines is called. The getter returns this list itself, so adding to it
	 * changes the count.
	 */
	private ArrayList<SoilCountLine> allSoilLines;

	public SoilCount() {
	}

	/**
	 * Only sets the ID. The fields stay null until they are set or loaded.
	 */
	public SoilCount(long id) {
		super(id);
	}

	public BusinessUnit getProcessBusinessUnit() {
		return processBusinessUnit;
	}

	public void setProcessBusinessUnit(BusinessUnit processBusinessUnit) {
		this.processBusinessUnit = processBusinessUnit;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public ArrayList<SoilCountLine> getAllSoilLines() {
		return allSoilLines;
	}

	public void setAllSoilLines(ArrayList<SoilCountLine> allSoilLines) {
		this.allSoilLines = allSoilLines;
	}
}
