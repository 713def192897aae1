/*
 * Holds one line of a stock transfer: the StockTransferHeader it belongs to, the source location,
 * product, size, grade and customer, a piece value with its currency, and the shipped, accepted
 * and rejected quantities with the user behind each. Each field is set through its own setter with
 * no check. The line never computes or balances its quantities.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class StockTransferLine extends PersistentObject {
	/**
	 * A back-reference only. Setting it does not add this line anywhere on the header, because
	 * StockTransferHeader holds no list of lines.
	 */
	private StockTransferHeader stockTransferHeader;
	private StockRoomLocation sourceStockroomLocation;
	private Product productLink;
	private SizeDefinition sizeDefinitionLink;
	private QualityGrade qualityGrade;
	private Customer customerLink;
	private Currency pieceValueCurrency;
	private SysUserProfile shippingUser;
	/**
	 * An int rather than a boolean like customerOwned, so it can hold more than two values; it is
	 * zero until set.
	 */
	private int uniquelyCoded;
	private boolean customerOwned;
	/**
	 * The quantities are doubles, so fractional amounts are accepted, and no setter compares them.
	 * For example, shipped 10, accepted 7 and rejected 2 is stored with 1 unaccounted for, and
	 * shipped 10, accepted 8 and rejected 5 is not refused either.
	 */
	private double qtyShipped;
	/**
	 * A bare number whose currency is held in pieceValueCurrency; a value with a null currency is
	 * not refused.
	 */
	private double pieceValue;
	private double qtyAccepted;
	/**
	 * The accepting and rejecting users are separate references, so a line with both accepted and
	 * rejected quantities can name two users; each is null until set.
	 */
	private SysUserProfile acceptingUser;
	private SysUserProfile rejectingUser;
	private double qtyRejected;
	/**
	 * Null until set; nothing here checks that this line belongs to the internal purchase order
	 * named on the header.
	 */
	private PurchaseOrderLine purchaseOrderLine;
	/**
	 * A long kept apart from the id passed to the constructor; nothing here keeps the two equal.
	 */
	private long stockTransferLineID;
	private SysUserProfile systemUser;
	private String idCode;

	public StockTransferLine() {
	}

	public StockTransferLine(long id) {
		super(id);
	}

	public StockTransferHeader getStockTransferHeader() {
		return stockTransferHeader;
	}

	public void setStockTransferHeader(StockTransferHeader stockTransferHeader) {
		this.stockTransferHeader = stockTransferHeader;
	}

	public StockRoomLocation getSourceStockroomLocation() {
		return sourceStockroomLocation;
	}

	public void setSourceStockroomLocation(StockRoomLocation sourceStockroomLocation) {
		this.sourceStockroomLocation = sourceStockroomLocation;
	}

	public Product getProductLink() {
		return productLink;
	}

	public void setProductLink(Product productLink) {
		this.productLink = productLink;
	}

	public SizeDefinition getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinition sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public Customer getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(Customer customerLink) {
		this.customerLink = customerLink;
	}

	public Currency getPieceValueCurrency() {
		return pieceValueCurrency;
	}

	public void setPieceValueCurrency(Currency pieceValueCurrency) {
		this.pieceValueCurrency = pieceValueCurrency;
	}

	public SysUserProfile getShippingUser() {
		return shippingUser;
	}

	public void setShippingUser(SysUserProfile shippingUser) {
		this.shippingUser = shippingUser;
	}

	public int getUniquelyCoded() {
		return uniquelyCoded;
	}

	public void setUniquelyCoded(int uniquelyCoded) {
		this.uniquelyCoded = uniquelyCoded;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public double getQtyShipped() {
		return qtyShipped;
	}

	public void setQtyShipped(double qtyShipped) {
		this.qtyShipped = qtyShipped;
	}

	public double getPieceValue() {
		return pieceValue;
	}

	public void setPieceValue(double pieceValue) {
		this.pieceValue = pieceValue;
	}

	public double getQtyAccepted() {
		return qtyAccepted;
	}

	public void setQtyAccepted(double qtyAccepted) {
		this.qtyAccepted = qtyAccepted;
	}

	public SysUserProfile getAcceptingUser() {
		return acceptingUser;
	}

	public void setAcceptingUser(SysUserProfile acceptingUser) {
		this.acceptingUser = acceptingUser;
	}

	public SysUserProfile getRejectingUser() {
		return rejectingUser;
	}

	public void setRejectingUser(SysUserProfile rejectingUser) {
		this.rejectingUser = rejectingUser;
	}

	public double getQtyRejected() {
		return qtyRejected;
	}

	public void setQtyRejected(double qtyRejected) {
		this.qtyRejected = qtyRejected;
	}

	public PurchaseOrderLine getPurchaseOrderLine() {
		return purchaseOrderLine;
	}

	public void setPurchaseOrderLine(PurchaseOrderLine purchaseOrderLine) {
		this.purchaseOrderLine = purchaseOrderLine;
	}

	public long getStockTransferLineID() {
		return stockTransferLineID;
	}

	public void setStockTransferLineID(long stockTransferLineID) {
		this.stockTransferLineID = stockTransferLineID;
	}

	public SysUserProfile getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(SysUserProfile systemUser) {
		this.systemUser = systemUser;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}
}
