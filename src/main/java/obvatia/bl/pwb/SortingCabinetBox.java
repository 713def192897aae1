/*
 * A box in a sorting cabinet, placed at a workstation by box, row and position numbers, with the
 * customer it serves, a count and the time of the last entry; allContent holds its content rows,
 * which are SortingCabinetBoxContents objects.
 */
package obvatia.bl.pwb;

import java.util.List;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Customer;

public class SortingCabinetBox extends PersistentObject {
	/**
	 * The list is stored and returned as the same reference, not copied, so changes a caller makes
	 * to it show through here; it is null until set.
	 */
	private List<SortingCabinetBoxContents> allContent;
	private Workstation workstation;
	/**
	 * The box, row and position numbers each default to 0 until set, and nothing here ties them to
	 * each other or checks their range.
	 */
	private int boxNumber;
	private int rowNumber;
	private int position;
	private Customer customer;
	/**
	 * Kept apart from allContent; nothing here keeps quantity equal to the size of the list.
	 */
	private int quantity;
	/**
	 * A java.sql.Timestamp that stays null until the first set.
	 */
	private Timestamp lastInTimestamp;

	public SortingCabinetBox() {
	}

	public SortingCabinetBox(long id) {
		super(id);
	}

	public List<SortingCabinetBoxContents> getAllContent() {
		return allContent;
	}

	public void setAllContent(List<SortingCabinetBoxContents> allContent) {
		this.allContent = allContent;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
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

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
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
}
