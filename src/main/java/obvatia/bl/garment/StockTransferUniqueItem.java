/*
 * Records one uniquely identified item within a transfer: its header and line, the UniqueItem, a
 * primaryId string, whether it was accepted, when and by whom it was processed, and a system user.
 * The fields are independent, and their setters check nothing.
 */
package obvatia.bl.garment;

import obvatia.bl.scan.UniqueItem;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;

public class StockTransferUniqueItem extends PersistentObject {
	/**
	 * The header and the line are both stored directly, and nothing here forces this header to
	 * match the line's own header, so the two can disagree when set separately.
	 */
	private StockTransferHeader stockTransferHeader;
	private StockTransferLine stockTransferLine;
	private UniqueItem uniqueItemLink;
	private String primaryId;
	/**
	 * Starts false, so an item that has not yet been processed reads the same as a refused one
	 * here; only dateProcessed, which is null until set, differs between the two.
	 */
	private boolean accepted;
	private Date dateProcessed;
	private SysUserProfile processingUser;
	private SysUserProfile systemUser;

	public StockTransferUniqueItem() {
	}

	public StockTransferUniqueItem(long id) {
		super(id);
	}

	public StockTransferHeader getStockTransferHeader() {
		return stockTransferHeader;
	}

	public void setStockTransferHeader(StockTransferHeader stockTransferHeader) {
		this.stockTransferHeader = stockTransferHeader;
	}

	public StockTransferLine getStockTransferLine() {
		return stockTransferLine;
	}

	public void setStockTransferLine(StockTransferLine stockTransferLine) {
		this.stockTransferLine = stockTransferLine;
	}

	public UniqueItem getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItem uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public Date getDateProcessed() {
		return dateProcessed;
	}

	public void setDateProcessed(Date dateProcessed) {
		this.dateProcessed = dateProcessed;
	}

	public SysUserProfile getProcessingUser() {
		return processingUser;
	}

	public void setProcessingUser(SysUserProfile processingUser) {
		this.processingUser = processingUser;
	}

	public SysUserProfile getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(SysUserProfile systemUser) {
		this.systemUser = systemUser;
	}
}
