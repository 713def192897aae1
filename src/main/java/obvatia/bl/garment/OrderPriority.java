package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * A priority of orders of one order type; one priority per type is the default.
 */
public class OrderPriority extends PersistentObjectDesc {

	private String code;
	private OrderType orderType;
	/**
	 * The class comment allows one default per order type, but nothing in this class enforces it.
	 */
	private boolean defaultPriority;
	private boolean active;

	public OrderPriority() {
	}

	public OrderPriority(long id) {
		super(id);
	}

	/**
	 * The kinds of orders that have priorities; stored as the ordinal (column ORDERTYPE).
	 */
	public enum OrderType {
		WORKORDER
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public boolean isDefaultPriority() {
		return defaultPriority;
	}

	public void setDefaultPriority(boolean defaultPriority) {
		this.defaultPriority = defaultPriority;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
