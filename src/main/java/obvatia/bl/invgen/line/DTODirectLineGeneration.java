package obvatia.bl.invgen.line;

import obvatia.bl.garment.WorkOrderLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Whether the direct lines of an invoice are made and the sales and credit note lines they are
 * made from.
 */
public class DTODirectLineGeneration {

	private boolean directLineGenerationResult;
	/**
	 * The list starts empty, so the getter returns null only after the setter was given null.
	 */
	private List<WorkOrderLine> salesAndCreditNotesLines = new ArrayList<>();

	public boolean isDirectLineGenerationResult() {
		return directLineGenerationResult;
	}

	public void setDirectLineGenerationResult(boolean directLineGenerationResult) {
		this.directLineGenerationResult = directLineGenerationResult;
	}

	public List<WorkOrderLine> getSalesAndCreditNotesLines() {
		return salesAndCreditNotesLines;
	}

	public void setSalesAndCreditNotesLines(List<WorkOrderLine> salesAndCreditNotesLines) {
		this.salesAndCreditNotesLines = salesAndCreditNotesLines;
	}
}
