/*
 * Carries the parameters for a clean-count delivery query: the delivery date, the distribution
 * point, and the processing and internal IDs of business unit, plant department and plant. Apart
 * from the constructor, it has only plain getters and setters, and every field can change after
 * construction.
 */
package obvatia.bl.delivery;

import obvatia.bl.customer.DistributionPoint;

import java.sql.Date;

public class DTOCleanCountDeliveryParametersForSQL {

	private Date deliveryDate;
	private DistributionPoint distributionPoint;

	private long processingBusinessUnitId;
	private long internalBusinessUnitId;
	private long processingPlantDepartmentId;
	private long internalPlantDepartmentId;
	/**
	 * The constructor does not set either plant ID. Both stay 0 until their setters are called, so
	 * callers that need them must set them separately.
	 */
	private long processingPlantID; 
	private long internalPlantID; 

	/**
	 * The constructor takes the distribution point before the date, which is not the order the
	 * fields are declared in. Arguments must follow this parameter order.
	 */
	public DTOCleanCountDeliveryParametersForSQL(DistributionPoint distributionPoint, Date deliveryDate, long processingBusinessUnitId,
			long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) {
		this.distributionPoint = distributionPoint;
		this.deliveryDate = deliveryDate;
		this.processingBusinessUnitId = processingBusinessUnitId;
		this.internalBusinessUnitId = internalBusinessUnitId;
		this.processingPlantDepartmentId = processingPlantDepartmentId;
		this.internalPlantDepartmentId = internalPlantDepartmentId;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public long getProcessingBusinessUnitId() {
		return processingBusinessUnitId;
	}

	public void setProcessingBusinessUnitId(long processingBusinessUnitId) {
		this.processingBusinessUnitId = processingBusinessUnitId;
	}

	public long getInternalBusinessUnitId() {
		return internalBusinessUnitId;
	}

	public void setInternalBusinessUnitId(long internalBusinessUnitId) {
		this.internalBusinessUnitId = internalBusinessUnitId;
	}

	public long getProcessingPlantDepartmentId() {
		return processingPlantDepartmentId;
	}

	public void setProcessingPlantDepartmentId(long processingPlantDepartmentId) {
		this.processingPlantDepartmentId = processingPlantDepartmentId;
	}

	public long getInternalPlantDepartmentId() {
		return internalPlantDepartmentId;
	}

	public void setInternalPlantDepartmentId(long internalPlantDepartmentId) {
		this.internalPlantDepartmentId = internalPlantDepartmentId;
	}

	public long getProcessingPlantID() {
		return processingPlantID;
	}

	public void setProcessingPlantID(long processingPlantID) {
		this.processingPlantID = processingPlantID;
	}

	public long getInternalPlantID() {
		return internalPlantID;
	}

	public void setInternalPlantID(long internalPlantID) {
		this.internalPlantID = internalPlantID;
	}

}
