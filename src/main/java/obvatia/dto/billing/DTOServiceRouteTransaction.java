/*
 * Adds the fields listed for one service route transaction to RouteTransaction, which keeps the
 * transaction itself. Each field is set and read through a plain accessor with no logic or checks.
 * The products ordered and delivered have separate descriptions and quantities, so the two can
 * differ. Both constructors only hand over to the parent.
 */
package obvatia.dto.billing;

import obvatia.bl.billing.RouteTransaction;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;

import java.sql.Timestamp;

/**
 * A service route transaction as the check-in screen shows it: the transaction with its approval
 * status, the product ordered and delivered, the delivery note and when the item was serviced.
 */
public class DTOServiceRouteTransaction extends RouteTransaction {

	/**
	 * A plain int; no range of statuses is checked here.
	 */
	private int approvalStatus;
	private String locationOfServiceItem;
	private String temporaryIdCode;
	/**
	 * The product is held by ID and code, while size and finishing method below are held as whole
	 * objects.
	 */
	private long productId;
	private String productCode;
	/**
	 * Either reference may be null until set; nothing here loads it.
	 */
	private SizeDefinition sizeDef;
	private FinishingMethod finMeth;
	/**
	 * Both quantities are long and unchecked, so delivered may be above, equal to or below
	 * ordered, e.g. 5 ordered and 3 delivered.
	 */
	private long qtyOrdered;
	private long qtyDelivered;
	private long deliveryNoteNumber;
	/**
	 * Three descriptions are kept apart: the product's own, the one ordered and the one delivered.
	 */
	private String productDescription;
	private String productOrderedDescription;
	private String productDeliveredDescription;
	private String uniqueId;
	/**
	 * A String rather than a boolean, so it holds whatever text the caller stores.
	 */
	private String serviced;
	/**
	 * Null until set, as for an item with no service recorded.
	 */
	private Timestamp serviceTime;

	/**
	 * Leaves the ID to RouteTransaction's default constructor.
	 */
	public DTOServiceRouteTransaction() {
		super();
	}

	/**
	 * Passes the ID to RouteTransaction; this class keeps no ID field of its own.
	 */
	public DTOServiceRouteTransaction(long id) {
		super(id);
	}

	public int getApprovalStatus() {
		return approvalStatus;
	}

	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}

	public String getLocationOfServiceItem() {
		return locationOfServiceItem;
	}

	public void setLocationOfServiceItem(String locationOfServiceItem) {
		this.locationOfServiceItem = locationOfServiceItem;
	}

	public String getTemporaryIdCode() {
		return temporaryIdCode;
	}

	public void setTemporaryIdCode(String temporaryIdCode) {
		this.temporaryIdCode = temporaryIdCode;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public SizeDefinition getSizeDef() {
		return sizeDef;
	}

	public void setSizeDef(SizeDefinition sizeDef) {
		this.sizeDef = sizeDef;
	}

	public FinishingMethod getFinMeth() {
		return finMeth;
	}

	public void setFinMeth(FinishingMethod finMeth) {
		this.finMeth = finMeth;
	}

	public long getQtyOrdered() {
		return qtyOrdered;
	}

	public void setQtyOrdered(long qtyOrdered) {
		this.qtyOrdered = qtyOrdered;
	}

	public long getQtyDelivered() {
		return qtyDelivered;
	}

	public void setQtyDelivered(long qtyDelivered) {
		this.qtyDelivered = qtyDelivered;
	}

	public long getDeliveryNoteNumber() {
		return deliveryNoteNumber;
	}

	public void setDeliveryNoteNumber(long deliveryNoteNumber) {
		this.deliveryNoteNumber = deliveryNoteNumber;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public String getProductOrderedDescription() {
		return productOrderedDescription;
	}

	public void setProductOrderedDescription(String productOrderedDescription) {
		this.productOrderedDescription = productOrderedDescription;
	}

	public String getProductDeliveredDescription() {
		return productDeliveredDescription;
	}

	public void setProductDeliveredDescription(String productDeliveredDescription) {
		this.productDeliveredDescription = productDeliveredDescription;
	}

	public String getUniqueId() {
		return uniqueId;
	}

	public void setUniqueId(String uniqueId) {
		this.uniqueId = uniqueId;
	}

	public String getServiced() {
		return serviced;
	}

	public void setServiced(String serviced) {
		this.serviced = serviced;
	}

	public Timestamp getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(Timestamp serviceTime) {
		this.serviceTime = serviceTime;
	}
}
