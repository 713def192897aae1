package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

/**
 * Base of the generators that make their lines per contract line (product list per customer).
 * Before a contract line is handed over, preparePLPC gives the generator the contract line's
 * price for its line type and the replaced and auto-replaced quantities delivered for it in the
 * invoice period.
 */
public abstract class AbstractInvoiceLineGenerator_PLPCbased extends AbstractInvoiceLineGenerator {

	/**
	 * These fields hold the values of the contract line last given to preparePLPC; they are
	 * overwritten for each contract line, so read them only between preparePLPC and the line
	 * generation that follows it.
	 */
	protected double price;
	protected double replaceAmount;
	protected double autoReplaceAmount;
	protected ArrayList<PackingNote> deliveryNotes;
	protected ArrayList<ProductListPerCustomer> plpcs;
	protected ArrayList<WearerInventory> wearerInventoriesCopyForWash;

	protected AbstractInvoiceLineGenerator_PLPCbased(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	protected abstract void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException;

	protected abstract String getInvoiceLineGeneratorName();

	/**
	 * The direct lines of every contract line of the customer active in the invoice period.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// The contract lines are fetched once, from the customer's initial collection. A list set
		// beforehand is used as it is.
		if (plpcs == null) {
			plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
		}
		if (plpcs == null) {
			return;
		}
		custInvGen.writeDebugMessage(1, "Create " + getInvoiceLineGeneratorName() + " invoice lines");
		// The loop runs over a copy, so a generator may add to plpcs while its lines are being
		// made without breaking the iteration.
		for (ProductListPerCustomer plpc : new ArrayList<>(plpcs)) {
			// A contract line is skipped only when it is inactive on both the end date and the
			// start date of the invoice. Being active on either one is enough.
			if (!plpc.isActive(invoiceHeader.getEndDate()) && !plpc.isActive(invoiceHeader.getStartDate())) {
				continue;
			}
			preparePLPC(plpc, invoiceHeader);
			doGenerateDirectLines(plpc, invoiceHeader);
		}
	}

	/**
	 * Sets the price of the contract line for this generator's line type (rent for type 1, wash
	 * for type 2, the replacement price otherwise) and the quantities replaced and auto-replaced
	 * on the delivery notes of the period.
	 */
	@SuppressWarnings("unchecked")
	public void preparePLPC(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// For types 1 and 2 the price type is the other way round: line type 1 reads price type 2,
		// line type 2 reads price type 1, and any other type reads price type 3.
		int priceType = invoiceLineType == 1 ? 2 : invoiceLineType == 2 ? 1 : 3;
		price = plpc.getCurrentPriceValue(priceType);
		// The amounts are reset for each contract line; without this, the quantities of the
		// previous contract line would be added in.
		replaceAmount = 0;
		autoReplaceAmount = 0;
		if (deliveryNotes == null) {
			deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		}
		if (deliveryNotes == null) {
			return;
		}
		for (PackingNote packingNote : deliveryNotes) {
			// Notes with a free of charge reason, notes without lines and notes delivered on a
			// date the contract line is inactive add nothing.
			if (packingNote.getFreeOfChargeReason() != null || packingNote.getAllPackingNoteLines() == null
					|| !plpc.isActive(packingNote.getDeliveryDate())) {
				continue;
			}
			for (PackingNoteLine line : packingNote.getAllPackingNoteLines()) {
				if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, line.getProduct(), line.getSizeDefinition(), line.getFinishingMethod())) {
					replaceAmount += line.getReplacementQty();
					autoReplaceAmount += line.getAutoReplacementQty();
				}
			}
		}
	}

	public void setWearerInventoriesCopyForWash(ArrayList<WearerInventory> wearerInventoriesCopyForWash) {
		this.wearerInventoriesCopyForWash = wearerInventoriesCopyForWash;
	}
}
