/*
 * Holds one sales note request. The header values are stockroom, department, consumption point,
 * business unit, route, reason, sales employee and reference, followed by dates, priority,
 * delivery and invoicing options, a remark and a list of SalesNoteLineDTO lines. It extends
 * GatewayRequestDTO, and every accessor only stores or returns its field, so no value is validated
 * or defaulted here.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

public class SalesNoteDTO extends GatewayRequestDTO  {
	private String stockroomCode;
	private Long departmentNumber;
	private Long consumptionPointNumber;
	private String creationBusinessUnitCode;
	/**
	 * The route number is an Integer here but a Long in RouteStopTimeTypeDTO, so copying between
	 * the two needs an explicit conversion.
	 */
	private Integer routeNumber;
	private String reasonCode;
	private Long salesEmployeeNumber;
	private String referenceNumber;
	/**
	 * Both dates are boxed Long values with no unit or conversion applied in this class, and a
	 * missing date is null.
	 */
	private Long orderDate;
	private Long requestedDeliveryDate;
	private String priorityCode;
	private Integer deliverFrom;
	/**
	 * The two flags are Boolean objects, so each has three states: true, false, or null when not
	 * given. Unboxing a null flag in a condition throws NullPointerException.
	 */
	private Boolean directInvoice;
	private Boolean allowPhasedDelivery;
	private String remark;
	/**
	 * The lines of the note, each a SalesNoteLineDTO. The getter hands back the same list object,
	 * so changes made through it change this DTO.
	 */
	private List<SalesNoteLineDTO> workOrderLines;
	
	
	public String getStockroomCode() {
		return stockroomCode;
	}
	public void setStockroomCode(String stockroomCode) {
		this.stockroomCode = stockroomCode;
	}
	public Long getDepartmentNumber() {
		return departmentNumber;
	}
	public void setDepartmentNumber(Long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}
	public Long getConsumptionPointNumber() {
		return consumptionPointNumber;
	}
	public void setConsumptionPointNumber(Long consumptionPointNumber) {
		this.consumptionPointNumber = consumptionPointNumber;
	}
	public String getCreationBusinessUnitCode() {
		return creationBusinessUnitCode;
	}
	public void setCreationBusinessUnitCode(String creationBusinessUnitCode) {
		this.creationBusinessUnitCode = creationBusinessUnitCode;
	}
	public Integer getRouteNumber() {
		return routeNumber;
	}
	public void setRouteNumber(Integer routeNumber) {
		this.routeNumber = routeNumber;
	}
	public String getReasonCode() {
		return reasonCode;
	}
	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}
	public Long getSalesEmployeeNumber() {
		return salesEmployeeNumber;
	}
	public void setSalesEmployeeNumber(Long salesEmployeeNumber) {
		this.salesEmployeeNumber = salesEmployeeNumber;
	}
	public String getReferenceNumber() {
		return referenceNumber;
	}
	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}
	public Long getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(Long orderDate) {
		this.orderDate = orderDate;
	}
	public Long getRequestedDeliveryDate() {
		return requestedDeliveryDate;
	}
	public void setRequestedDeliveryDate(Long requestedDeliveryDate) {
		this.requestedDeliveryDate = requestedDeliveryDate;
	}
	public String getPriorityCode() {
		return priorityCode;
	}
	public void setPriorityCode(String priorityCode) {
		this.priorityCode = priorityCode;
	}
	public Integer getDeliverFrom() {
		return deliverFrom;
	}
	public void setDeliverFrom(Integer deliverFrom) {
		this.deliverFrom = deliverFrom;
	}
	public Boolean getDirectInvoice() {
		return directInvoice;
	}
	public void setDirectInvoice(Boolean directInvoice) {
		this.directInvoice = directInvoice;
	}
	public Boolean getAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}
	public void setAllowPhasedDelivery(Boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public List<SalesNoteLineDTO> getWorkOrderLines() {
		return workOrderLines;
	}
	public void setWorkOrderLines(List<SalesNoteLineDTO> workOrderLines) {
		this.workOrderLines = workOrderLines;
	}

	
}
