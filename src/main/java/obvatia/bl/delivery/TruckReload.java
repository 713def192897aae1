package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The reload stock of a product and size in a truck (TRUCKRELOAD): the standard quantity, the
 * quantity virtually in the truck and the last variation. Base line type 0 with no base line link
 * is the truck's own reload.
 */
public class TruckReload extends PersistentObject {
	private Truck truck;
	private Product product;
	private SizeDefinition sizeDefinition;
	private int baseLineType;
	/**
	 * A Long, so null means there is no base line link. Together with base line type 0, this marks
	 * the truck's own reload.
	 */
	private Long baseLineTableLinkID;
	private int standardQtyInTruck;
	private int virtualQtyInTruck;
	/**
	 * Kept as set; nothing here derives it from the standard or virtual quantity.
	 */
	private int variationQtyInTruck;

	/**
	 * This is the only constructor. Unlike the other entities here, none takes an ID, so a reload
	 * is built without one.
	 */
	public TruckReload() {
	}

	public Truck getTruck() {
		return truck;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getBaseLineType() {
		return baseLineType;
	}

	public void setBaseLineType(int baseLineType) {
		this.baseLineType = baseLineType;
	}

	public Long getBaseLineTableLinkID() {
		return baseLineTableLinkID;
	}

	public void setBaseLineTableLinkID(Long baseLineTableLinkID) {
		this.baseLineTableLinkID = baseLineTableLinkID;
	}

	public int getStandardQtyInTruck() {
		return standardQtyInTruck;
	}

	public void setStandardQtyInTruck(int standardQtyInTruck) {
		this.standardQtyInTruck = standardQtyInTruck;
	}

	public int getVirtualQtyInTruck() {
		return virtualQtyInTruck;
	}

	public void setVirtualQtyInTruck(int virtualQtyInTruck) {
		this.virtualQtyInTruck = virtualQtyInTruck;
	}

	public int getVariationQtyInTruck() {
		return variationQtyInTruck;
	}

	public void setVariationQtyInTruck(int variationQtyInTruck) {
		this.variationQtyInTruck = variationQtyInTruck;
	}
}
