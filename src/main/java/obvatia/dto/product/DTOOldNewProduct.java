/*
 * Holds one conversion row as plain fields. Each side, old and new, keeps the product, the size
 * and the Fm both as a numeric ID and as a code, and a flag marks the row inactive. Only the ID is
 * fixed at construction; every other field is filled through setters and starts at 0, null or
 * false.
 */
package obvatia.dto.product;

import java.io.Serializable;

/**
 * One pending row of the old-to-new item conversion: the old product, size and finishing method
 * and the new ones they are converted to.
 */
public class DTOOldNewProduct implements Serializable {

	/**
	 * Keeping this value fixed lets instances written by one build be read by another; changing it
	 * makes earlier serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Set only by the constructor and has no setter, so a row keeps the ID it was built with.
	 */
	private long id;
	private long oldProdId;
	private long oldSizeId;
	private long oldFmId;
	/**
	 * IDs and codes are set separately, and nothing here keeps a code matching its ID.
	 */
	private String oldProdCode;
	private String oldSizeCode;
	private String oldFmCode;
	private long newProdId;
	private long newSizeId;
	private long newFmId;
	private String newProdCode;
	private String newSizeCode;
	private String newFmCode;
	/**
	 * Starts false; only setMarkedAsInactive changes it.
	 */
	private boolean markedAsInactive;

	public DTOOldNewProduct(long id) {
		this.id = id;
	}

	public long getID() {
		return id;
	}

	public long getOldProdId() {
		return oldProdId;
	}

	public void setOldProdId(long oldProdId) {
		this.oldProdId = oldProdId;
	}

	public long getOldSizeId() {
		return oldSizeId;
	}

	public void setOldSizeId(long oldSizeId) {
		this.oldSizeId = oldSizeId;
	}

	public long getOldFmId() {
		return oldFmId;
	}

	public void setOldFmId(long oldFmId) {
		this.oldFmId = oldFmId;
	}

	public String getOldProdCode() {
		return oldProdCode;
	}

	public void setOldProdCode(String oldProdCode) {
		this.oldProdCode = oldProdCode;
	}

	public String getOldSizeCode() {
		return oldSizeCode;
	}

	public void setOldSizeCode(String oldSizeCode) {
		this.oldSizeCode = oldSizeCode;
	}

	public String getOldFmCode() {
		return oldFmCode;
	}

	public void setOldFmCode(String oldFmCode) {
		this.oldFmCode = oldFmCode;
	}

	public long getNewProdId() {
		return newProdId;
	}

	public void setNewProdId(long newProdId) {
		this.newProdId = newProdId;
	}

	public long getNewSizeId() {
		return newSizeId;
	}

	public void setNewSizeId(long newSizeId) {
		this.newSizeId = newSizeId;
	}

	public long getNewFmId() {
		return newFmId;
	}

	public void setNewFmId(long newFmId) {
		this.newFmId = newFmId;
	}

	public String getNewProdCode() {
		return newProdCode;
	}

	public void setNewProdCode(String newProdCode) {
		this.newProdCode = newProdCode;
	}

	public String getNewSizeCode() {
		return newSizeCode;
	}

	public void setNewSizeCode(String newSizeCode) {
		this.newSizeCode = newSizeCode;
	}

	public String getNewFmCode() {
		return newFmCode;
	}

	public void setNewFmCode(String newFmCode) {
		this.newFmCode = newFmCode;
	}

	public boolean isMarkedAsInactive() {
		return markedAsInactive;
	}

	public void setMarkedAsInactive(boolean markedAsInactive) {
		this.markedAsInactive = markedAsInactive;
	}
}
