/*
 * Holds one purchase order as a flat record: the supplier, stockroom and delivery address, its
 * status, and the date and user for each approval, confirmation and cancellation step. It extends
 * ABSRestReponseEntity and adds only fields with a getter and setter each, so no state is shared
 * and no call order is needed.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

public class PurchaseOrderDTO extends ABSRestReponseEntity {
	/**
	 * The business unit code and purchase order number form the same pair that
	 * PurchaseOrderRequestDTO carries.
	 */
	private String businessUnitCode;
	/**
	 * Numbers and dates use Long wrappers, so an unset value is null rather than 0.
	 */
	private Long purchaseOrderNumber;
	private Long orderPriority;
	/**
	 * Both the supplier number and its name are kept; setting one does not update the other.
	 */
	private Long supplierNumber; 
	private String supplierName;
	/**
	 * Stockroom code and description sit side by side in the same way, as do the status code and
	 * description further on.
	 */
	private String stockroomCode;
	private String stockroomDescription;
	private String buyerCode;
	/**
	 * The delivery address is split into street, city and zip code strings, with no format check.
	 */
	private String deliveryStreet;
	private String deliveryCity;
	private String deliveryZipcode;
	/**
	 * All dates are Long values with no unit fixed here; a step that has not happened, such as a
	 * cancellation, can simply stay null.
	 */
	private Long orderDate;
	private Long requestedDate;
	private String statusCode;
	private String statusDescription;
	/**
	 * Approval, confirmation and cancellation each pair a date with a user name; the class does
	 * not require both halves of a pair to be set together.
	 */
	private Long approvalDate;
	private String approvalUserName;
	private Long confirmedDate;
	private String confirmedUserName;
	private Long cancelledDate;
	private String cancelledUserName;
	
	/**
	 * First and last receiving dates are set independently; nothing checks that the first is not
	 * after the last.
	 */
	private Long firstReceivingDate;
	private Long lastReceivingDate;
	/**
	 * origin and purchaseOrderType are Integer codes whose values are not defined in this class.
	 */
	private Integer origin;
	private Integer purchaseOrderType;
	private String remark;
	/**
	 * Currency is held as a code string; no amount field is part of this DTO.
	 */
	private String currencyCode;
	
	public String getBusinessUnitCode() {
		return businessUnitCode;
	}
	public void setBusinessUnitCode(String businessUnitCode) {
		this.businessUnitCode = businessUnitCode;
	}
	public Long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}
	public void setPurchaseOrderNumber(Long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}
	public Long getOrderPriority() {
		return orderPriority;
	}
	public void setOrderPriority(Long orderPriority) {
		this.orderPriority = orderPriority;
	}
	public Long getSupplierNumber() {
		return supplierNumber;
	}
	public void setSupplierNumber(Long supplierNumber) {
		this.supplierNumber = supplierNumber;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	public String getStockroomCode() {
		return stockroomCode;
	}
	public void setStockroomCode(String stockroomCode) {
		this.stockroomCode = stockroomCode;
	}
	public String getStockroomDescription() {
		return stockroomDescription;
	}
	public void setStockroomDescription(String stockroomDescription) {
		this.stockroomDescription = stockroomDescription;
	}
	public String getBuyerCode() {
		return buyerCode;
	}
	public void setBuyerCode(String buyerCode) {
		this.buyerCode = buyerCode;
	}
	public String getDeliveryStreet() {
		return deliveryStreet;
	}
	public void setDeliveryStreet(String deliveryStreet) {
		this.deliveryStreet = deliveryStreet;
	}
	public String getDeliveryCity() {
		return deliveryCity;
	}
	public void setDeliveryCity(String deliveryCity) {
		this.deliveryCity = deliveryCity;
	}
	public String getDeliveryZipcode() {
		return deliveryZipcode;
	}
	public void setDeliveryZipcode(String deliveryZipcode) {
		this.deliveryZipcode = deliveryZipcode;
	}
	public Long getOrderDate() {
		return orderDate;
	}
	public void setOrderDate(Long orderDate) {
		this.orderDate = orderDate;
	}
	public Long getRequestedDate() {
		return requestedDate;
	}
	public void setRequestedDate(Long requestedDate) {
		this.requestedDate = requestedDate;
	}
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public String getStatusDescription() {
		return statusDescription;
	}
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	public Long getApprovalDate() {
		return approvalDate;
	}
	public void setApprovalDate(Long approvalDate) {
		this.approvalDate = approvalDate;
	}
	public String getApprovalUserName() {
		return approvalUserName;
	}
	public void setApprovalUserName(String approvalUserName) {
		this.approvalUserName = approvalUserName;
	}
	public Long getConfirmedDate() {
		return confirmedDate;
	}
	public void setConfirmedDate(Long confirmedDate) {
		this.confirmedDate = confirmedDate;
	}
	public String getConfirmedUserName() {
		return confirmedUserName;
	}
	public void setConfirmedUserName(String confirmedUserName) {
		this.confirmedUserName = confirmedUserName;
	}
	public Long getCancelledDate() {
		return cancelledDate;
	}
	public void setCancelledDate(Long cancelledDate) {
		this.cancelledDate = cancelledDate;
	}
	public String getCancelledUserName() {
		return cancelledUserName;
	}
	public void setCancelledUserName(String cancelledUserName) {
		this.cancelledUserName = cancelledUserName;
	}
	public Long getFirstReceivingDate() {
		return firstReceivingDate;
	}
	public void setFirstReceivingDate(Long firstReceivingDate) {
		this.firstReceivingDate = firstReceivingDate;
	}
	public Long getLastReceivingDate() {
		return lastReceivingDate;
	}
	public void setLastReceivingDate(Long lastReceivingDate) {
		this.lastReceivingDate = lastReceivingDate;
	}
	public Integer getOrigin() {
		return origin;
	}
	public void setOrigin(Integer origin) {
		this.origin = origin;
	}
	public Integer getPurchaseOrderType() {
		return purchaseOrderType;
	}
	public void setPurchaseOrderType(Integer purchaseOrderType) {
		this.purchaseOrderType = purchaseOrderType;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getCurrencyCode() {
		return currencyCode;
	}
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	

	
}
