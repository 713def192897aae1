/*
 * A persistent row for a department's goods in one batch job, with a bulk switch, a planned
 * delivery date, a status and a string naming another batch linked to the department.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;

import java.sql.Date;

/**
 * A department's goods in a batch job, planned for a delivery date (status 1 open, 2 released).
 */
public class BatchJobContent extends PersistentObject {
	private BatchJob batchJob;
	private Department department;
	private boolean bulk;
	/**
	 * A java.sql.Date, so it holds a date without a time of day; null until set.
	 */
	private Date plannedDeliveryDate;
	/**
	 * Reads 0 until set, which is neither of the two status values named above.
	 */
	private int status;
	/**
	 * Kept as a string, not as a BatchJob reference like batchJob.
	 */
	private String otherBatchLinkedToDepartment;

	/**
	 * An empty content, not stored (ID -1): what a lookup that finds none answers.
	 */
	public BatchJobContent() {
		// Passing -1 marks a no-argument instance as not stored; check the ID against -1 before
		// treating a lookup result as found.
		super(-1);
	}

	public BatchJobContent(long id) {
		super(id);
	}

	public BatchJob getBatchJob() {
		return batchJob;
	}

	public void setBatchJob(BatchJob batchJob) {
		this.batchJob = batchJob;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public boolean isBulk() {
		return bulk;
	}

	public void setBulk(boolean bulk) {
		this.bulk = bulk;
	}

	public Date getPlannedDeliveryDate() {
		return plannedDeliveryDate;
	}

	public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
		this.plannedDeliveryDate = plannedDeliveryDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOtherBatchLinkedToDepartment() {
		return otherBatchLinkedToDepartment;
	}

	public void setOtherBatchLinkedToDepartment(String otherBatchLinkedToDepartment) {
		this.otherBatchLinkedToDepartment = otherBatchLinkedToDepartment;
	}
}
