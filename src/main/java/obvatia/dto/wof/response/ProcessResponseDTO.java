/*
 * Answers the issue of one garment: the unique item's ID and ID code, the line it was issued on,
 * the counts of that line, whether the whole work order is complete, and the layouts to print.
 * UniqueItemIssueResponseDTO extends it with a secondary ID code.
 */
package obvatia.dto.wof.response;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The garment issued on a work order line, how far the line is filled, and the label layouts to
 * print for it.
 */
public class ProcessResponseDTO extends RestBasicResponseDTO {

	private long uniqueItemID;
	private String idCode;
	private long workOrderLineID;
	/**
	 * The filled and open counts are stored separately, and this class does not derive one from
	 * the other.
	 */
	private int quantityFilled;
	private int quantityOpen;
	private boolean workOrderCompleted;
	/**
	 * The list starts empty, and the getter hands out this same list so layouts can be added in
	 * place; setLabelLayouts swaps in the caller's list.
	 */
	private List<LabelLayoutDTO> labelLayouts = new ArrayList<>();

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public long getWorkOrderLineID() {
		return workOrderLineID;
	}

	public void setWorkOrderLineID(long workOrderLineID) {
		this.workOrderLineID = workOrderLineID;
	}

	public int getQuantityFilled() {
		return quantityFilled;
	}

	public void setQuantityFilled(int quantityFilled) {
		this.quantityFilled = quantityFilled;
	}

	public int getQuantityOpen() {
		return quantityOpen;
	}

	public void setQuantityOpen(int quantityOpen) {
		this.quantityOpen = quantityOpen;
	}

	public boolean isWorkOrderCompleted() {
		return workOrderCompleted;
	}

	public void setWorkOrderCompleted(boolean workOrderCompleted) {
		this.workOrderCompleted = workOrderCompleted;
	}

	public List<LabelLayoutDTO> getLabelLayouts() {
		return labelLayouts;
	}

	public void setLabelLayouts(List<LabelLayoutDTO> labelLayouts) {
		this.labelLayouts = labelLayouts;
	}
}
