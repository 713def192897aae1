package obvatia.dto.pwb;

import obvatia.dto.customer.DTOCustomerInfo;
import java.sql.Timestamp;
import obvatia.dto.DTOCodeDesc;

/**
 * Describes one box of a sorting cabinet: the workstation it stands at, its box, row and position
 * numbers, the customer assigned to it, the quantity in it, two timestamps and a system user ID.
 * Unlike the product DTOs, it is not Serializable.
 */
public class DTOSortingCabinetBox {
	private long id;
	private DTOCodeDesc workstation;
	private int boxNumber;
	private int rowNumber;
	private int position;
	private DTOCustomerInfo customer;
	private int quantity;
	/**
	 * java.sql.Timestamp is mutable and is kept by reference, as is the timestamp field below;
	 * nothing here relates the two times.
	 */
	private Timestamp lastInTimestamp;
	private long systemUserID;
	private Timestamp timestamp;

	/**
	 * Leaves id at 0 until setId is called.
	 */
	public DTOSortingCabinetBox() {
	}

	/**
	 * Sets only the ID; every other field stays 0 or null.
	 */
	public DTOSortingCabinetBox(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public DTOCodeDesc getWorkstation() {
		return workstation;
	}

	public void setWorkstation(DTOCodeDesc workstation) {
		this.workstation = workstation;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public DTOCustomerInfo getCustomer() {
		return customer;
	}

	public void setCustomer(DTOCustomerInfo customer) {
		this.customer = customer;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public Timestamp getLastInTimestamp() {
		return lastInTimestamp;
	}

	public void setLastInTimestamp(Timestamp lastInTimestamp) {
		this.lastInTimestamp = lastInTimestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}
}
