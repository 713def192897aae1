/*
 * Gathers, for one invoice run, what the line generators charged or chose not to charge, with one
 * list per kind of record. Generators fill the lists through the getters, which hand out the live
 * lists, or put in a whole list through the three setters. Once the invoice is stored, the
 * customer invoice generator reads several of these lists and marks their records as invoiced,
 * most of them with the new header's ID. Every list starts empty, so a run that charged nothing of
 * a kind marks nothing of that kind.
 */
package obvatia.bl.invgen;

import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.NotChargedInvoiceLine;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.bl.scan.UniqueItemMBYO;

import java.util.ArrayList;
import java.util.List;

/**
 * What the line generators of an invoice run charged (or decided not to charge), so that the run
 * can mark it as invoiced once the invoice is stored.
 */
public class ProcessedInvoiceEntities {

	/**
	 * The first nine lists are final and are only filled in place by callers of their getters; the
	 * last three can also be replaced whole through their setters.
	 */
	private final List<NotChargedInvoiceLine> notChargedInvoiceLineCollection = new ArrayList<>();
	private final List<DTONotChargedPeriodicalInvoiceLine> processedNotChargedPeriodicalInvoiceLines = new ArrayList<>();
	private final List<WearerInventory> processedLossWearerInventories = new ArrayList<>();
	private final List<WearerInventory> processedLossWearerInventoriesBasedOnMax = new ArrayList<>();
	private final List<WearerInventory> processedLossWearerInventoriesR = new ArrayList<>();
	private final List<UniqueItemMBYO> processedUniqueItemMBYO = new ArrayList<>();
	private final List<NonUniqueItemMBYO> processedNonUniqueItemMBYO = new ArrayList<>();
	private final List<EmblemHistory> emblemHistories = new ArrayList<>();
	private final List<IssueHistory> issueHistories = new ArrayList<>();
	/**
	 * Read by the customer invoice generator as the residual values that the periodical lines
	 * handed over; it adds to them those the direct lines took out of the shared collection.
	 */
	private List<OutOfCirculationHistory> outOfCircLines = new ArrayList<>();
	/**
	 * Marked as invoiced with the header ID after the invoice is stored.
	 */
	private List<OutOfCirculationHistory> restockingLines = new ArrayList<>();
	/**
	 * Print queue entries are marked invoiced without a header ID.
	 */
	private List<PrintQueue> printLabelLines = new ArrayList<>();

	/**
	 * Returns the live list, not a copy, so a generator adds to it directly.
	 */
	public List<NotChargedInvoiceLine> getNotChargedInvoiceLineCollection() {
		return notChargedInvoiceLineCollection;
	}

	public List<DTONotChargedPeriodicalInvoiceLine> getProcessedNotChargedPeriodicalInvoiceLines() {
		return processedNotChargedPeriodicalInvoiceLines;
	}

	public List<WearerInventory> getProcessedLossWearerInventories() {
		return processedLossWearerInventories;
	}

	public List<WearerInventory> getProcessedLossWearerInventoriesBasedOnMax() {
		return processedLossWearerInventoriesBasedOnMax;
	}

	public List<WearerInventory> getProcessedLossWearerInventoriesR() {
		return processedLossWearerInventoriesR;
	}

	public List<UniqueItemMBYO> getProcessedUniqueItemMBYO() {
		return processedUniqueItemMBYO;
	}

	public List<NonUniqueItemMBYO> getProcessedNonUniqueItemMBYO() {
		return processedNonUniqueItemMBYO;
	}

	public List<EmblemHistory> getEmblemHistories() {
		return emblemHistories;
	}

	public List<IssueHistory> getIssueHistories() {
		return issueHistories;
	}

	public List<OutOfCirculationHistory> getOutOfCircLines() {
		return outOfCircLines;
	}

	/**
	 * The cast is unchecked, so a list of another element type is accepted here and fails with a
	 * ClassCastException only where an element is read as OutOfCirculationHistory. The list itself
	 * is kept, not copied, so later changes made by the caller show up here.
	 */
	@SuppressWarnings("unchecked")
	public void setOutOfCircLines(List<?> outOfCircLines) {
		this.outOfCircLines = (List<OutOfCirculationHistory>) outOfCircLines;
	}

	public List<OutOfCirculationHistory> getRestockingLines() {
		return restockingLines;
	}

	/**
	 * The same unchecked cast: the caller's list is kept as it is and replaces the empty one.
	 */
	@SuppressWarnings("unchecked")
	public void setRestockingLines(List<?> restockingLines) {
		this.restockingLines = (List<OutOfCirculationHistory>) restockingLines;
	}

	public List<PrintQueue> getPrintLabelLines() {
		return printLabelLines;
	}

	/**
	 * The same unchecked cast, here to a list of PrintQueue.
	 */
	@SuppressWarnings("unchecked")
	public void setPrintLabelLines(List<?> printLabelLines) {
		this.printLabelLines = (List<PrintQueue>) printLabelLines;
	}
}
