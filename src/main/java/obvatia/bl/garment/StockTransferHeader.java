/*
 * Links a transfer to a WorkOrder, a source BusinessUnit, a source StockRoom and a
 * PurchaseOrderHeader, all held by reference and null until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;

/**
 * A transfer of stock between stock rooms: the work order it delivers, where it comes from and the
 * internal purchase order it fills.
 */
public class StockTransferHeader extends PersistentObject {
	private WorkOrder stockDeliveryWorkOrder;
	/**
	 * The source business unit and the source stock room are set separately, and nothing here
	 * checks that the stock room belongs to that unit.
	 */
	private BusinessUnit sourceBusinessUnit;
	private StockRoom sourceStockroom;
	/**
	 * Held alongside stockDeliveryWorkOrder, but nothing here links the two, so either can be set
	 * without the other.
	 */
	private PurchaseOrderHeader internalPurchaseOrderHeader;

	public StockTransferHeader() {
	}

	public StockTransferHeader(long id) {
		super(id);
	}

	public WorkOrder getStockDeliveryWorkOrder() {
		return stockDeliveryWorkOrder;
	}

	public void setStockDeliveryWorkOrder(WorkOrder stockDeliveryWorkOrder) {
		this.stockDeliveryWorkOrder = stockDeliveryWorkOrder;
	}

	public BusinessUnit getSourceBusinessUnit() {
		return sourceBusinessUnit;
	}

	public void setSourceBusinessUnit(BusinessUnit sourceBusinessUnit) {
		this.sourceBusinessUnit = sourceBusinessUnit;
	}

	public StockRoom getSourceStockroom() {
		return sourceStockroom;
	}

	public void setSourceStockroom(StockRoom sourceStockroom) {
		this.sourceStockroom = sourceStockroom;
	}

	public PurchaseOrderHeader getInternalPurchaseOrderHeader() {
		return internalPurchaseOrderHeader;
	}

	public void setInternalPurchaseOrderHeader(PurchaseOrderHeader internalPurchaseOrderHeader) {
		this.internalPurchaseOrderHeader = internalPurchaseOrderHeader;
	}
}
