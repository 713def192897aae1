/*
 * Holds one production count: a quantity of a product tied to a batch job, a delivered flag and
 * the moment it was registered. ScanProcedures.createOptimaHistory fills it with the session's
 * batch job and the current time. It creates no record at all when no batch job is current.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

import java.sql.Timestamp;

/**
 * A quantity of a product counted in a batch job (the production count), delivered or not.
 */
public class OptimaHistory extends PersistentObject {
	private BatchJob batchJob;
	private Product product;
	private int quantity;
	private boolean delivered;
	private Timestamp registrationTimestamp;

	/**
	 * Leaves every field at its Java default: null references, zero quantity and not delivered.
	 */
	public OptimaHistory() {
	}

	public OptimaHistory(long id) {
		super(id);
	}

	public BatchJob getBatchJob() {
		return batchJob;
	}

	public void setBatchJob(BatchJob batchJob) {
		this.batchJob = batchJob;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public boolean isDelivered() {
		return delivered;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public Timestamp getRegistrationTimestamp() {
		return registrationTimestamp;
	}

	public void setRegistrationTimestamp(Timestamp registrationTimestamp) {
		this.registrationTimestamp = registrationTimestamp;
	}
}
