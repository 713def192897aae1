/*
 * Ties a workstation to a product, size, finishing method, sterilization run and delivery point,
 * with a quantity, as a persistent object whose id comes from PersistentObject. Each setter stores
 * the reference it is given, so the object shares those instances with its caller. Every reference
 * stays null until it is set.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class OrLabelsPerWorkstation extends PersistentObject {
	private Workstation workstation;
	private Product product;
	private SizeDefinition size;
	private FinishingMethod finishingMethod;
	/**
	 * Uses this package's SterilizationRun, the same type that UniqueItemsPerSterilizationRun
	 * points to.
	 */
	private SterilizationRun sterilizationRun;
	private DeliveryPoint deliveryPoint;
	/**
	 * No check is made here, so zero and negative quantities are stored as given.
	 */
	private int quantity;

	public OrLabelsPerWorkstation() {
	}

	public OrLabelsPerWorkstation(long id) {
		super(id);
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSize() {
		return size;
	}

	public void setSize(SizeDefinition size) {
		this.size = size;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
