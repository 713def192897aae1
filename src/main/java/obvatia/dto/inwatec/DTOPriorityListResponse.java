/*
 * Answers a priority list request with an error code and a list of nested PriorityItem entries.
 * Each entry describes one delivery note with its delivery date, customer, route, stop and
 * transport article. The outer class and the nested one are both Serializable, each with its own
 * serialVersionUID.
 */
package obvatia.dto.inwatec;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The delivery notes of a packing department in the order they are to be packed.
 */
public class DTOPriorityListResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String errorCode;
	/**
	 * Starts as an empty ArrayList, and the getter hands out this same list, so callers can add
	 * items to it directly instead of building a new list.
	 */
	private List<PriorityItem> priorityList = new ArrayList<>();

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<PriorityItem> getPriorityList() {
		return priorityList;
	}

	public void setPriorityList(List<PriorityItem> priorityList) {
		this.priorityList = priorityList;
	}

	/**
	 * One delivery note; priority 1 is packed first.
	 */
	public static class PriorityItem implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Nothing here checks that priorities are unique or that the list is sorted by them; the
		 * list keeps whatever order items were added in.
		 */
		private int priority;
		private long deliveryNoteNumber;
		/**
		 * Kept as a string, unlike the numeric dates of the linen assistant DTOs, so its format is
		 * whatever the code that fills it writes.
		 */
		private String deliveryDate;
		private long customerNumber;
		private String customerName;
		private int routeNumber;
		private int stopNumber;
		private String transportArticle;

		public int getPriority() {
			return priority;
		}

		public void setPriority(int priority) {
			this.priority = priority;
		}

		public long getDeliveryNoteNumber() {
			return deliveryNoteNumber;
		}

		public void setDeliveryNoteNumber(long deliveryNoteNumber) {
			this.deliveryNoteNumber = deliveryNoteNumber;
		}

		public String getDeliveryDate() {
			return deliveryDate;
		}

		public void setDeliveryDate(String deliveryDate) {
			this.deliveryDate = deliveryDate;
		}

		public long getCustomerNumber() {
			return customerNumber;
		}

		public void setCustomerNumber(long customerNumber) {
			this.customerNumber = customerNumber;
		}

		public String getCustomerName() {
			return customerName;
		}

		public void setCustomerName(String customerName) {
			this.customerName = customerName;
		}

		public int getRouteNumber() {
			return routeNumber;
		}

		public void setRouteNumber(int routeNumber) {
			this.routeNumber = routeNumber;
		}

		public int getStopNumber() {
			return stopNumber;
		}

		public void setStopNumber(int stopNumber) {
			this.stopNumber = stopNumber;
		}

		public String getTransportArticle() {
			return transportArticle;
		}

		public void setTransportArticle(String transportArticle) {
			this.transportArticle = transportArticle;
		}
	}
}
