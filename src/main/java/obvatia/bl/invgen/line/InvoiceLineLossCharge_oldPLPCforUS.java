/*
 * Generates direct loss-charge invoice lines for one product-list entry from the customer's old
 * wearer inventory. After the guard checks pass, the code picks the items to process, which may be
 * the depreciation subset of the wash copy instead of the full collection. For each matching item
 * it chooses a subtype and an end date, then writes lines through one of three paths. Items that
 * produced a line are removed from the working list before the customer collection is reduced with
 * that list.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineLossCharge_oldPLPCforUS extends InvoiceLineLossCharge_Garments {

	/**
	 * Passes 9 and 33 to the superclass, the same line type checked and default subtype used in
	 * doGenerateDirectLines.
	 */
	InvoiceLineLossCharge_oldPLPCforUS() {
		super(9, 33);
	}

	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// The && conditions bind tighter than ||, so the buyout exclusion needs all four of its
		// terms: the module, extra info present with the buyout flag, and return-to-stock value 4.
		if (!custInvGen.isInvoiceLineTypeDefined(9)
				|| settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE) && invoiceHeader.getCustomer().getCustomerExtraInfo() != null
				&& invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge()
				&& plpc.getAllowReturnToStock() == 4)
			return;

		if (plpc.getProduct().getTypeOfMerchandise() == 2) {
			custInvGen.writeDebugMessage(2,
					"CREATE LOSS CHARGE LINES ");
			custInvGen.writeDebugMessage(3,
					"Process old " + plpc.getProduct().getCode() + ", "
					+ plpc.getSizeDefinition().getCode() + ", "
					+ plpc.getFinishingMethod().getCode() + ", Billing method "
					+ plpc.getBillingMethod());

			// Billing method 5 stops processing after the debug messages are written and before
			// any line is created.
			if (plpc.getBillingMethod() == 5)
				return;

			int oldlastLineNumber = invoiceEntities.getLastLineNumber();
			// A warning line is needed when loss isn't charged, the insurance warning setting is 1
			// and garment insurance is 2, 3, 6 or 7; such customers still take the creation path
			// below.
			boolean needsWarningOnLossLine = (!customer.isChargeLossCharge()
					&& settingsAndModules.getInsuranceLossWarningSS() == 1
					&& (customer.getGarmentInsurance() == 2
					|| customer.getGarmentInsurance() == 3
					|| customer.getGarmentInsurance() == 6
					|| customer.getGarmentInsurance() == 7));
			if (customer.isChargeLossCharge() || hasModule(ABSModules.AUSCUSTOM)
					|| needsWarningOnLossLine) {
				// Starts from the whole old wearer-inventory collection. When depreciation
				// applies, the depreciation subset replaces it and is taken out of the wash copy
				// so those items aren't reused there.
				ArrayList<WearerInventory> wInvLinesDepreciation = (ArrayList<WearerInventory>) custInvGen.getInitialCollection(CustomerCollection.OLD_WEARERINV);
				if (customer.isDepreciationLossCharge()
						&& plpc.getDepreciationLossScheme() != null
						&& wearerInventoriesCopyForWash != null) {
					wInvLinesDepreciation = (ArrayList<WearerInventory>) pdWearerInventory.getWearerInventoryToInvoiceDepreciationLoss(wearerInventoriesCopyForWash, invoiceHeader.getEndDate(), plpc.getDepreciationLossScheme().getID(), plpc);
					wearerInventoriesCopyForWash.removeAll(wInvLinesDepreciation);
				}
				if (wInvLinesDepreciation != null) {
					Iterator it = wInvLinesDepreciation.iterator();
					while (it.hasNext()) {
						WearerInventory wInv = (WearerInventory) it.next();

						// Max-based charging lets an item through with nothing in circulation, as
						// long as a max exists and no max-based loss line is linked yet.
						boolean basedOnMax = settingsAndModules.getlossChargeInventoryType()
								== 2
								&& wInv.getCircInventory() == 0
								&& wInv.getMaxInventory() > 0
								&& wInv.getLossChargeMaxInvoiceLine() == null;

						// Resetting the charged quantity first means the check and the normal line
						// use circulation minus COG, e.g. circ 5 and COG 2 give 3.
						wInv.setLossChargedQty(0);
						if (invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(),
								wInv.getSizeDefinition(), wInv.getFinishingMethod()) && 
								(wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG()
								> 0 || basedOnMax)) {

							// Taking the snapshot per item lets the comparison after creation tell
							// whether this item produced a line.
							oldlastLineNumber = invoiceEntities.getLastLineNumber();
							long invoiceLineSubType = 33l; //normal loss charge
							Date endDate = wInv.getWearerEmployment().getWearer().getDateInactive();
							Date endDateWearerInv = wInv.getDateInActive();
							// Checks run in order (PLPC, then wearer, then wearer inventory) and
							// the first inactive date on or before the invoice date sets the
							// subtype; otherwise 33 stays.
							if (ABSDateUtils.compareSQLDates(plpc.getDateInactive(),
									invoiceHeader.getInvoiceDate()) <= 0) {
								//Normals lost when plpc inactive
								invoiceLineSubType = 33;
							} else if (ABSDateUtils.compareSQLDates(wInv.getWearerEmployment().getWearer().getDateInactive(),
									invoiceHeader.getInvoiceDate()) <= 0) {
								invoiceLineSubType = 35; //inactive wearer
							} else if (ABSDateUtils.compareSQLDates(wInv.getDateInActive(),
									invoiceHeader.getInvoiceDate()) <= 0) {
								invoiceLineSubType = 34; //inactive wearer inventory
							} 

							// End date defaults to the wearer's inactive date, then takes the
							// wearer-inventory inactive date when it is earlier than both the
							// wearer and PLPC dates, keeps the wearer's date when it is earlier
							// than the PLPC date, or takes the wearer-inventory date when it is
							// earlier than the PLPC date alone; otherwise the PLPC inactive date
							// is used.
							if (ABSDateUtils.compareSQLDates(endDate, plpc.getDateInactive()) < 0
									&& ABSDateUtils.compareSQLDates(endDateWearerInv, endDate) < 0) {
								endDate = endDateWearerInv;
							} else if (ABSDateUtils.compareSQLDates(endDate, plpc.getDateInactive()) < 0) {
								// keep the wearer's inactive date
							} else if (ABSDateUtils.compareSQLDates(endDateWearerInv, plpc.getDateInactive()) < 0) {
								endDate = endDateWearerInv;
							} else {
								endDate = plpc.getDateInactive();
							}

							// The inactive-wearer map takes precedence over the inactive-PLPC map,
							// and a single normal line is written only when both are null or
							// empty.
							if (wInv.getHashLossInactiveWearer() != null
									&& wInv.getHashLossInactiveWearer().size() > 0) {
								createDirectLossInactiveWearerLine(plpc, invoiceHeader, wInv, invoiceLineSubType, endDate);
							} else if (wInv.getHashLossInactivePLPC() != null
									&& wInv.getHashLossInactivePLPC().size() > 0) {
								createDirectLossInactivePlpcLine(plpc, invoiceHeader, wInv, invoiceLineSubType, endDate);
							} else {
								createDirectLossInvoiceLine(customer, plpc, wInv,
										wInv.getCircInventory() - wInv.getLossChargedQty() - wInv.getCircInvCOG(), endDate,
										invoiceHeader, taxGroup, custSpecChargeAmounts,
										invoiceLineSubType, false, 0.0);
							}

							// Removing items that produced a line keeps them out of the list
							// passed to reduceDataToProcess below.
							if (oldlastLineNumber != invoiceEntities.getLastLineNumber()) {
								it.remove();
							}

							// Processed items are recorded whether or not a line was created;
							// max-based ones go to their own list, and the others go to the
							// regular list for subtypes 33, 34 or 35.
							if (basedOnMax)
								invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesBasedOnMax().add(wInv);
							else if (invoiceLineSubType == 33 || invoiceLineSubType == 34 || invoiceLineSubType == 35)
								invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventories().add(wInv);
							if (invoiceLineSubType == 36)
								invoiceEntities.getProcessedInvoiceEntities().getProcessedLossWearerInventoriesR().add(wInv);
						}
					}
					custInvGen.reduceDataToProcess(CustomerCollection.OLD_WEARERINV, wInvLinesDepreciation);
				}
			}
		}
	}
	
	private void createDirectLossInactivePlpcLine(ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, WearerInventory wInv,
			long invoiceLineSubType, Date endDate) throws ServerArchipelException {

		// Each entry yields one line flagged true, using its value as the quantity and its key as
		// the percentage; an empty map yields none.
		for (Map.Entry<Double, Integer> entryLossInactiveWearer : wInv.getHashLossInactivePLPC().entrySet()) {

			// Each percentage key gets a line for the quantity held in its map value.
			createDirectLossInvoiceLine(customer, plpc, wInv,
					entryLossInactiveWearer.getValue(), endDate,
					invoiceHeader, taxGroup, custSpecChargeAmounts, invoiceLineSubType, true, entryLossInactiveWearer.getKey());

		}
	}

	private void createDirectLossInactiveWearerLine(ProductListPerCustomer plpc,
			InvoiceHeader invoiceHeader, WearerInventory wInv,
			long invoiceLineSubType, Date endDate) throws ServerArchipelException {

		// Follows the same steps as the inactive-PLPC method, but reads the inactive-wearer map
		// instead.
		for (Map.Entry<Double, Integer> entryLossInactiveWearer : wInv.getHashLossInactiveWearer().entrySet()) {
			double percentage = entryLossInactiveWearer.getKey();
			int qty = entryLossInactiveWearer.getValue();
			createDirectLossInvoiceLine(customer, plpc, wInv, qty, endDate,
					invoiceHeader, taxGroup, custSpecChargeAmounts, invoiceLineSubType, true, percentage);
		}
	}
}
