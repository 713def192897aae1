/*
 * Builds auto-replacement invoice lines for a ProductListPerCustomer (plpc) by three routes, and
 * on the delivery-note route it also builds replace lines. doGenerateDirectLines prices one line
 * from the inherited autoReplaceAmount and adds it to the invoice header. doGenerateEULines walks
 * the delivery notes and feeds each matching packing-note line into per-price maps through
 * updateReplaceAndAuto. It then turns each price bucket into a line through
 * createReplaceAndAutoReplaceInvoiceLines and clears the maps.
 * createSystematicReplacementsForPLPCs derives quantities as a percentage of delivered amounts for
 * plpcs with SRC method 5 and reuses the same bucketing; delivery notes, plpcs and the price
 * helper are loaded lazily into inherited fields and reused by later calls on the same instance.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means each container lookup returns a fresh instance, so the lazily filled
 * deliveryNotes, plpcs and pdPrices fields and the inherited autoReplaceAmount are not shared
 * between instances.
 */
@Service
@Scope("prototype")
public class InvoiceLineAutoReplace extends AbstractInvoiceLineGenerator_PLPCbased {

	/**
	 * No arguments constructor
	 */
	InvoiceLineAutoReplace() {
		// Passes 8 and 0 to the parent, the same pair this class passes to plpc.shouldInvoice on
		// its auto-replacement paths.
		super(8, 0);
	}

	@Override
	public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// Nothing is produced unless line type 8 is configured. SRC method 4 exits at once. The
		// line is only built when autoReplaceAmount is non-zero, isPriceZero(3) is false and
		// shouldInvoice(8, 0) holds.
		if (custInvGen.isInvoiceLineTypeDefined(8)) {
			if (plpc.getSrcMethod() == 4) {
					return;
			} else if (autoReplaceAmount != 0 && !plpc.isPriceZero(3)
					&& plpc.shouldInvoice(8, 0)) {
				// Each rejection in this chain only logs a warning, and no line is built.
				// Merchandise type must be 1, and existsWashOrRentLine must find a matching line
				// on this same invoiceHeader.
				if (plpc.getProduct().getTypeOfMerchandise() != 1) {
					custInvGen.writeWarningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber()
							+ ": Auto replacement ignored. This is not linen. Quantity = " + autoReplaceAmount);
				} else if (!invoiceLineUtilityBean.existsWashOrRentLine(plpc, invoiceHeader)) {
					custInvGen.writeWarningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber()
							+ ": Auto Replacement ignored. Neither rent nor wash created.");
				} else {
					if (custInvGen.getSettingOrModule().isModuleUNFCustom()) {
						boolean tempDelStopDefined = false;
						// The temporary delivery stop is only checked for billing method 2 when
						// the temporary-stop rent setting is 1 and US delivery days are on. A stop
						// found for this product, size and finishing method on the invoice date
						// suppresses the line entirely.
						if (plpc.getBillingMethod() == 2 && custInvGen.getSettingOrModule().getBm2TemporaryStopRentSetting() == 1
								&& custInvGen.getSettingOrModule().isDeliveryDaysUS()) {
							tempDelStopDefined = pdTemporaryDeliveryStop.hasTempDelStopForRent(customer.getID(),
									plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
									plpc.getFinishingMethod().getID(), -1L, invoiceHeader.getInvoiceDate());
							if (tempDelStopDefined) {
								custInvGen.writeWarningLOG("\t\t\tCustomer "
										+ invoiceHeader.getCustomer().getNumber() + ": Auto Replacement ignored for module UNFCUSTOM.");
								return;
							}
						}
					}
					double price = plpc.getCurrentPriceValue(3);
					// Price 3 is scaled by the SRC percentage before validation. The checked
					// price, the line price and the audit price therefore all use the adjusted
					// value, while the discount is taken unscaled.
					price = recalculatePriceBasedOnSrcPercentage(plpc, price);
					double discount = plpc.getCurrentDiscountValue(3);
					if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(),
							plpc.getFinishingMethod(), price, autoReplaceAmount, "Replace",
							invoiceHeader.getCustomer().getNumber())) {
						// The first quantity argument is autoReplaceAmount only when the plpc has
						// auto-replacement difference or deliver-replace quantity set, and 0
						// otherwise. The next argument carries autoReplaceAmount in both cases.
						// Customer-specific charges registered for line type 8 are attached.
						InvoiceLineProduct autoReplaceInvoiceLine = createProductInvoiceLineUS(invoiceHeader,
								plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(),
								plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(),
								plpc.getSoilCountMethod(), price, discount,
								(plpc.isAutoReplacementDifference() || plpc.isDeliverReplaceQty()) ? autoReplaceAmount : 0,
								autoReplaceAmount, 0, true, null,
								(List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(Integer.valueOf(8)),
								custSpecChargeAmounts, price, true, plpc.getProcessBU_ID(),
								plpc, false);
						// Takes the next number from the counter in invoiceEntities, which also
						// advances it for the next line created.
						autoReplaceInvoiceLine
								.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
						autoReplaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
						setSpecialSizeGroupPrice(autoReplaceInvoiceLine, plpc, invoiceHeader, 3);
						invoiceHeader.getInvoiceLines().add(autoReplaceInvoiceLine);
						// Looks for a header line of type 1 tied to the same plpc ID. If one is
						// found, the parent type is entry 1 of the line-type map; otherwise it is
						// entry 2.
						boolean rentLineCreated = invoiceHeader.getInvoiceLines().stream()
								.filter(t -> ((InvoiceLine) t).getInvoiceLineType().getType() == 1)
								.filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer() != null)
								.anyMatch(t -> ((InvoiceLineProduct) t).getProductListPerCustomer().getID() == plpc.getID());
						if (rentLineCreated) {
							autoReplaceInvoiceLine
									.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
						} else {
							autoReplaceInvoiceLine
									.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(2));
						}
						
						// This lookup must come after the parent assignment. It copies the extend
						// flag from the first header line whose type is the identical line-type
						// object chosen as parent and whose plpc ID matches, and defaults to false
						// when none matches.
						Optional<InvoiceLineProduct> ilp = invoiceHeader.getInvoiceLines().stream()
						.filter(t -> ((InvoiceLine) t).getInvoiceLineType() == autoReplaceInvoiceLine.getParentInvoiceLineType())
						.filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer() != null)
						.filter(t -> ((InvoiceLineProduct) t).getProductListPerCustomer().getID() == plpc.getID())
						.findFirst();
						autoReplaceInvoiceLine.setExtend(ilp.isPresent() ? ilp.get().isExtend() : false);
						
						// The audit record uses price type 3 and the SRC-adjusted price, matching
						// what was put on the line.
						createInvoicePriceAuditInfoProduct(invoiceHeader, plpc, autoReplaceInvoiceLine, price, 3);
					}
				}
			}
		}
	}

	/**
	 * Returns the price unchanged when the SRCHARGEPERCENTAGE module is absent or the price is
	 * -999. Otherwise it returns percentageLoss percent of the price: for example, 12.00 at 25
	 * gives 3.00, and at 100 the price stays the same.
	 */
	private double recalculatePriceBasedOnSrcPercentage(ProductListPerCustomer plpc, double price)
			throws ServerArchipelException {
		if (settingsAndModules.hasModule(ABSModules.SRCHARGEPERCENTAGE)) {
			double percentageLoss = plpc.getSrChargePercentage();
			// -999 means that the percentage is not defined on PLPC level -> take from the
			// system settings
			if (percentageLoss == -999) {
				// The fallback is read as an integer system setting, so a percentage taken from
				// there has no fractional part.
				percentageLoss = settingsAndModules.getIntSystemSetting("SRCHARGEPERCENTAGE");
			}
			if (price != -999) {
				price = (percentageLoss * price) / 100;
			}
		}
		return price;
	}

	@Override
	protected String getInvoiceLineGeneratorName() {
		return InvoiceLineGenerator.AUTOREPLACE.getName();
	}

	/**
	 * The custInvGen parameter shadows the inherited field here and is only used to load delivery
	 * notes when none are cached yet. An empty or missing collection ends the method with no lines
	 * built.
	 */
	public void doGenerateEULines(final ProductListPerCustomer plpc, final AbstractCustomerInvoiceGenerator<?> custInvGen,
			InvoiceHeader invoiceHeader, final HashMap<?, ?> allActiveREPLACEMENTPricesPerDate)
			throws ServerArchipelException {
		if (deliveryNotes == null)
			deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		if (deliveryNotes == null || deliveryNotes.isEmpty())
			return;
		// These are six maps keyed by Double price. The replace side and the auto-replacement side
		// each keep cost-center report lines, cost-center invoice lines and business-unit
		// activities, so deliveries at different prices end up on separate invoice lines.
		HashMap costCenterReportLinesReplacePerPrice = new HashMap();
		HashMap costCenterInvoiceLinesReplacePerPrice = new HashMap();
		HashMap costCenterReportLinesAutoPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesAutoPerPrice = new HashMap();
		HashMap invoiceLineActivitiesReplacePerPrice = new HashMap();
		HashMap invoiceLineActivitiesAutoPerPrice = new HashMap();

		Iterator it = deliveryNotes.iterator();
		while (it.hasNext()) {
			PackingNote packingNote = (PackingNote) it.next();
			// Free-of-charge notes have their lines removed. Later passes and
			// createSystematicReplacement then skip them as well, because both ignore notes whose
			// line list is null.
			if (packingNote.getFreeOfChargeReason() != null) {
				packingNote.setAllPackingNoteLines(null);
				continue;
			} else if (!plpc.isActive(packingNote.getDeliveryDate()))
				continue;
			else if (packingNote.getAllPackingNoteLines() == null)
				continue;
			Iterator itLines = packingNote.getAllPackingNoteLines().iterator();
			while (itLines.hasNext()) {
				PackingNoteLine pnLine = (PackingNoteLine) itLines.next();
				// The 'D' flag set at the end of this loop marks a packing-note line as consumed.
				// Once a line has matched one plpc, any later plpc with the same product, such as
				// one with size '*', skips it.
				if (pnLine.getDbFlag() == 'D')
					continue;
				// Product and finishing method must match by ID. Size must match too, unless the
				// plpc size code is '*', which accepts every size.
				if (plpc.getProduct().getID() != pnLine.getProduct().getID()
						|| (plpc.getSizeDefinition().getID() != pnLine.getSizeDefinition().getID()
								&& !plpc.getSizeDefinition().getCode().equals("*"))
						|| plpc.getFinishingMethod().getID() != pnLine.getFinishingMethod().getID())
					continue;
				// The price is looked up per delivery date from the supplied map. For example, two
				// deliveries priced 1.50 and 1.60 fall into two buckets and later two lines.
				double replacementPrice = invoiceLineRentUtilityBean.getPriceAtWeekend(packingNote.getDeliveryDate(),
						allActiveREPLACEMENTPricesPerDate, false);  
				updateReplaceAndAuto(plpc, packingNote, pnLine, costCenterReportLinesReplacePerPrice,
						costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice,
						costCenterInvoiceLinesAutoPerPrice, replacementPrice, invoiceLineActivitiesReplacePerPrice,
						invoiceLineActivitiesAutoPerPrice);
				pnLine.setDbFlag('D');
			}
		}
		// All buckets are turned into lines before the release calls clear the cost-center maps.
		// The lists already handed to the invoice lines stay referenced by those lines.
		createReplaceAndAutoReplaceInvoiceLines(plpc, invoiceHeader, costCenterReportLinesReplacePerPrice,
				costCenterInvoiceLinesReplacePerPrice, costCenterReportLinesAutoPerPrice,
				costCenterInvoiceLinesAutoPerPrice, invoiceLineActivitiesReplacePerPrice,
				invoiceLineActivitiesAutoPerPrice);
		releaseReplaceDataStructures(costCenterReportLinesReplacePerPrice, costCenterInvoiceLinesReplacePerPrice);
		releaseAutoReplaceDataStructures(costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice);
	}

	/**
	 * Clearing empties the caller's maps. Assigning null here only changes the local parameters.
	 */
	private void releaseReplaceDataStructures(HashMap<Double, List<CostCenterReport>> costCenterReportLinesReplacePerPrice,
			HashMap<Double, List<CostCenterInvoiceLine>> costCenterInvoiceLinesReplacePerPrice) {
		costCenterReportLinesReplacePerPrice.clear();
		costCenterInvoiceLinesReplacePerPrice.clear();
		costCenterReportLinesReplacePerPrice = null;
		costCenterInvoiceLinesReplacePerPrice = null;
	}

	/**
	 * Works the same as the replace release, but for the auto-replacement report and invoice maps.
	 */
	private void releaseAutoReplaceDataStructures(
			HashMap<Double, List<CostCenterReport>> costCenterReportLinesAutoPerPrice,
			HashMap<Double, List<CostCenterInvoiceLine>> costCenterInvoiceLinesAutoPerPrice) {
		costCenterReportLinesAutoPerPrice.clear();
		costCenterInvoiceLinesAutoPerPrice.clear();
		costCenterReportLinesAutoPerPrice = null;
		costCenterInvoiceLinesAutoPerPrice = null;
	}

	/**
	 * @param plpc
	 * @param packingNote
	 * @param pnLine
	 * @param costCenterReportLinesReplacePerPrice
	 * @param costCenterInvoiceLinesReplacePerPrice
	 * @param costCenterReportLinesAutoPerPrice
	 * @param costCenterInvoiceLinesAutoPerPrice
	 * @param price
	 * @param invoiceLineActivitiesReplacePerPrice
	 * @param invoiceLineActivitiesAutoPerPrice
	 */
	public void updateReplaceAndAuto(final ProductListPerCustomer plpc, PackingNote packingNote, PackingNoteLine pnLine,
			HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice,
			HashMap costCenterReportLinesAutoPerPrice, HashMap costCenterInvoiceLinesAutoPerPrice, double price,
			HashMap invoiceLineActivitiesReplacePerPrice, HashMap invoiceLineActivitiesAutoPerPrice) {
		// Feeds one packing-note line into the replace side and the auto-replacement side
		// independently. A line with both quantities non-zero, where both types are invoiceable,
		// lands in both sides at the same price.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilpr = Main.getBean(InvoiceLineActivityProcess.class);
		// REPLACE
		if (plpc.shouldInvoice(7, 0) && pnLine.getReplacementQty() != 0) {
			// All three maps of a side are updated together under the same price key. This keeps
			// their keys aligned for the lookups done in the create methods.
			ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesReplacePerPrice,
					packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(),
					pnLine.getReplacementQty(), price, false, 0.0);
			ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesReplacePerPrice,
					packingNote.getDistributionPoint().getCostCenter(), pnLine.getReplacementQty(), price);
			ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesReplacePerPrice,
					packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getReplacementQty(), price);
		}
		// AUTO-REPLACEMENT
		if (plpc.shouldInvoice(8, 0) && pnLine.getAutoReplacementQty() != 0) {
			// The auto-replacement side uses the same cost center, delivery date, process business
			// unit and price as the replace side, only with the auto-replacement quantity.
			ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesAutoPerPrice,
					packingNote.getDistributionPoint().getCostCenter(), packingNote.getDeliveryDate(),
					pnLine.getAutoReplacementQty(), price, false, 0.0);
			ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesAutoPerPrice,
					packingNote.getDistributionPoint().getCostCenter(), pnLine.getAutoReplacementQty(), price);
			ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesAutoPerPrice,
					packingNote.getProcessBU(), null, packingNote.getDeliveryDate(), pnLine.getAutoReplacementQty(),
					price);
		}
	}

	/**
	 * Replace lines are built before auto-replacement lines. Each helper returns on its own when
	 * its line type is undefined or its report map is empty.
	 */
	public void createReplaceAndAutoReplaceInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice,
			HashMap costCenterReportLinesAutoPerPrice, HashMap costCenterInvoiceLinesAutoPerPrice,
			HashMap invoiceLineActivitiesReplacePerPrice, HashMap invoiceLineActivitiesAutoPerPrice)
			throws ServerArchipelException {
		createReplaceInvoiceLines(plpc, invoiceHeader, costCenterReportLinesReplacePerPrice,
				costCenterInvoiceLinesReplacePerPrice, invoiceLineActivitiesReplacePerPrice);
		createAutoReplaceInvoiceLines(plpc, invoiceHeader, costCenterReportLinesAutoPerPrice,
				costCenterInvoiceLinesAutoPerPrice, invoiceLineActivitiesAutoPerPrice);
	}

	private void createAutoReplaceInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			HashMap costCenterReportLinesAutoPerPrice, HashMap costCenterInvoiceLinesAutoPerPrice,
			HashMap invoiceLineActivitiesAutoPerPrice) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(8))
			return;
		else if (costCenterReportLinesAutoPerPrice == null || costCenterReportLinesAutoPerPrice.isEmpty())
			return;
		else {
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineActivityProcess ilpr = Main.getBean(InvoiceLineActivityProcess.class);
			// Each price key in the report map yields one invoice line. The invoice list and the
			// activity list are fetched with the same key.
			Iterator itCostCenterReportLinesAutoPerPrice = costCenterReportLinesAutoPerPrice.keySet().iterator();
			while (itCostCenterReportLinesAutoPerPrice.hasNext()) {
				Double dPrice = (Double) itCostCenterReportLinesAutoPerPrice.next();
				double price = dPrice.doubleValue();
				ArrayList costCenterReportLinesAuto = (ArrayList) costCenterReportLinesAutoPerPrice.get(dPrice);
				ArrayList costCenterInvoiceLinesAuto = (ArrayList) costCenterInvoiceLinesAutoPerPrice.get(dPrice);
				ArrayList invoiceLineActivitiesAuto = (ArrayList) invoiceLineActivitiesAutoPerPrice.get(dPrice);
				// Bill quantity comes from the report lines at invoice decimals plus 2, using the
				// finishing method's price factor. The amount stays 0 when the price is -999, and
				// activities are processed at plain invoice decimals.
				double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesAuto, price, 0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, plpc.getFinishingMethod().getPriceFactor(), 1);
				double notRoundedAmount = 0;
				if (price != -999)
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesAuto, price, 0,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor(), 1);
				ilpr.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesAuto, price, 0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals(), plpc.getFinishingMethod().getPriceFactor(), 1);
				// The discount is 0. The deliver-replace argument truncates billQuantity to int,
				// so 3.75 becomes 3, and it is 0 unless isDeliverReplaceQty is set.
				InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
						plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0,
						billQuantity, plpc.isDeliverReplaceQty() ? (int) billQuantity : 0, 0, notRoundedAmount,
						plpc.getProcessBU_ID(),0, "", plpc, 0, 0);
				// For SRC method 5 no parent type is set, and cost-center lines are attached only
				// when the customer's split-invoices value is 2. For every other method the parent
				// is entry 1 and the cost-center lines are attached.
				if (plpc.getSrcMethod() != 5) {
					invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
				}		
				if (plpc.getSrcMethod() != 5 || invoiceHeader.getCustomer().getSplitInvoices() == 2) {
					invLine.setAllCostCenterReportLines(costCenterReportLinesAuto);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesAuto);
				}
				// Business-unit activity lines are created for the new line only when hasMoreBU
				// returns true for this bucket.
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesAuto);
				if (hasMoreBU) {
					ilpr.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesAuto, invLine);
				}
			}
		}
	}

	/**
	 * Follows the auto-replacement builder with these differences: line type 7 is passed
	 * explicitly, a price factor of 1 replaces the finishing method's, activities use decimals
	 * plus 2, the deliver quantity is always the truncated bill quantity, the parent is always
	 * entry 1 and the cost-center lines are always attached.
	 */
	private void createReplaceInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader,
			HashMap costCenterReportLinesReplacePerPrice, HashMap costCenterInvoiceLinesReplacePerPrice,
			HashMap invoiceLineActivitiesReplacePerPrice) throws ServerArchipelException {
		if (!isInvoiceLineTypeDefined(7))
			return;
		else if (costCenterReportLinesReplacePerPrice == null || costCenterReportLinesReplacePerPrice.isEmpty())
			return;
		else {
			CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineActivityProcess ilpr = Main.getBean(InvoiceLineActivityProcess.class);
			Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesReplacePerPrice.keySet().iterator();
			while (itCostCenterReportLinesPerPrice.hasNext()) {
				Double dPrice = (Double) itCostCenterReportLinesPerPrice.next();
				double price = dPrice.doubleValue();
				ArrayList costCenterReportLinesReplace = (ArrayList) costCenterReportLinesReplacePerPrice.get(dPrice);
				ArrayList costCenterInvoiceLinesReplace = (ArrayList) costCenterInvoiceLinesReplacePerPrice.get(dPrice);
				ArrayList invoiceLineActivitiesReplace = (ArrayList) invoiceLineActivitiesReplacePerPrice.get(dPrice);
				double billQuantity = ccrp.processCostCenterReport(costCenterReportLinesReplace, price, 0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2);
				double notRoundedAmount = 0;
				// A -999 price leaves notRoundedAmount at 0, and the line creation below guards
				// the amount again with the same check.
				if (price != -999)
					notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLinesReplace, price, 0,
							invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1);
				ilpr.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesReplace, price, 0,
						invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1);
				InvoiceLineProduct invLine = createProductInvoiceLine(
						invoiceEntities.getInvoiceLineTypes().get(Integer.valueOf(7)), invoiceHeader, plpc.getProduct(),
						plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
						plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0,
						billQuantity, (int) billQuantity, 0, (price != -999 ? notRoundedAmount : 0),
						plpc.getProcessBU_ID(),0, "", plpc, 0, 0);
				invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
				invLine.setAllCostCenterReportLines(costCenterReportLinesReplace);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLinesReplace);
				boolean hasMoreBU = hasMoreBU(invoiceLineActivitiesReplace);
				if (hasMoreBU) {
					ilpr.createInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesReplace, invLine);
				}
			}
		}
	}

	
	/**
	 * Creates the auto replacement lines for all PLPCs with systematic replacement (SRC method 5).
	 * @param invoiceHeader
	 * @throws ServerArchipelException
	 */
	public void createSystematicReplacementsForPLPCs( InvoiceHeader invoiceHeader) throws ServerArchipelException {			
		// Loads delivery notes and plpcs only if they are not cached yet. It stops when there are
		// no delivery notes, because each systematic amount is a share of delivered quantity.
		if (!isInvoiceLineTypeDefined(8)) {
			return;
		}
		if (deliveryNotes == null) {
			deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
		}
		if (deliveryNotes == null || deliveryNotes.isEmpty())
			return;
		if (plpcs == null)
			plpcs = (ArrayList<ProductListPerCustomer>) custInvGen.getInitialCollection(CustomerCollection.PLPC);
		ArrayList<ProductListPerCustomer> plpcSRCMethodSystematicRepl = 
				(ArrayList<ProductListPerCustomer>) plpcs.stream().filter(plpc -> plpc.getSrcMethod() == 5).collect(Collectors.toList());
		if(plpcSRCMethodSystematicRepl!=null && !plpcSRCMethodSystematicRepl.isEmpty()) {
			// pdPrices is filled here before createSystematicReplacement, its only caller path,
			// dereferences it.
			if (pdPrices == null) {
				pdPrices = Main.getBean(PricesPDHelper.class);
			}
			// Type-3 price lists active at the invoice end date are fetched once and shared by
			// every plpc in the loop.
			ArrayList<PriceListPerCustomer> replacementPriceLists = (ArrayList<PriceListPerCustomer>) pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getEndDate(), PriceListPerCustomer.class);
			custInvGen.writeDebugMessage(1, "Create AUTO_REPLACEMENT Invoice Lines");
			for (ProductListPerCustomer plpc:plpcSRCMethodSystematicRepl) {
				custInvGen.writeDebugMessage(2, "PROCESS PLPC " + plpc.getProduct().getCode() + "," + plpc.getSizeDefinition().getCode()
						+ "," + plpc.getFinishingMethod().getCode() + " SrcPercentageDeliveredQty= " + plpc.getSrcPercentageDeliveredQty());
				createSystematicReplacement(plpc,invoiceHeader,replacementPriceLists);
			}
		}
	}

	/**
	 * Creates the auto replacement lines for one PLPC based on a percentage of the delivered quantity.
	 * @param plpc
	 * @param invoiceHeader
	 * @param replacementPriceLists
	 * @throws ServerArchipelException
	 */
	private void createSystematicReplacement(ProductListPerCustomer plpc,InvoiceHeader invoiceHeader, ArrayList<PriceListPerCustomer> replacementPriceLists) throws ServerArchipelException {
		// A note is eligible when it has lines, has no free-of-charge reason and falls on a
		// delivery date when the plpc is active.
		List<PackingNote> packingNoteListForSystematicRepl = deliveryNotes.stream()
				.filter(dn -> dn.getAllPackingNoteLines() != null && dn.getFreeOfChargeReason()==null && plpc.isActive(dn.getDeliveryDate()))
				.collect(Collectors.toList());
		HashMap costCenterReportLinesAutoPerPrice = new HashMap();
		HashMap costCenterInvoiceLinesAutoPerPrice = new HashMap();
		HashMap invoiceLineActivitiesAutoPerPrice = new HashMap();
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ilpr = Main.getBean(InvoiceLineActivityProcess.class);
		double autoReplaceAmount = 0;
		int totalDeliveredQty = 0;
		// One replacement price, taken at the invoice end date, applies to every bucket of this
		// plpc. When no price is found it is -999, and createAutoReplaceInvoiceLines then leaves
		// the amount at 0.
		GenericPrice gp = pdPrices.findPriceForPriceLists(3,replacementPriceLists, plpc, invoiceHeader.getEndDate(), false);
		double replacementPrice = gp == null? -999:gp.getPrice();
		HashMap deliveredQtyPerCC = new HashMap();
		for (PackingNote packingNote:packingNoteListForSystematicRepl) {
			// Lines that already carry an auto-replacement quantity, or that delivered nothing,
			// are ignored. Product, '*' size and finishing method are matched as on the
			// delivery-note path.
			List<PackingNoteLine>  pnlListForSystematicReplacement = packingNote.getAllPackingNoteLines().stream()
			.filter(pnLine -> pnLine.getAutoReplacementQty()==0 && pnLine.getDeliveredAmount()!=0 && plpc.getProduct().getID() == pnLine.getProduct().getID()
					&& (plpc.getSizeDefinition().getID() == pnLine.getSizeDefinition().getID()
							|| plpc.getSizeDefinition().getCode().equals("*"))
					&& plpc.getFinishingMethod().getID() == pnLine.getFinishingMethod().getID())
					.collect(Collectors.toList());
			totalDeliveredQty = totalDeliveredQty + pnlListForSystematicReplacement.stream().mapToInt(PackingNoteLine::getDeliveredAmount).sum();
			// With split-invoices value 2, delivered amounts are also summed per cost center of
			// each note's distribution point. The overall total is accumulated in either case.
			if (invoiceHeader.getCustomer().getSplitInvoices()==2) {  //one auto replace line per cost center
				for (PackingNoteLine pnLine:pnlListForSystematicReplacement) {
					int qty = 0;
					if (deliveredQtyPerCC.containsKey(packingNote.getDistributionPoint().getCostCenter())) {
						qty = (int)deliveredQtyPerCC.get(packingNote.getDistributionPoint().getCostCenter());
					}
					deliveredQtyPerCC.put(packingNote.getDistributionPoint().getCostCenter(), qty+pnLine.getDeliveredAmount());
				}
			}
		}
		custInvGen.writeDebugMessage(4, "total DeliveredQty used to calculate autoReplace line= " + totalDeliveredQty);
		if (invoiceHeader.getCustomer().getSplitInvoices()==2) { //one auto replace line per cost center
			Iterator itd = deliveredQtyPerCC.keySet().iterator();
			while (itd.hasNext()) {
				CostCenter costCenter = (CostCenter)itd.next();
				// Each cost center gets the percentage times its delivered quantity, divided by
				// 100 in float arithmetic and rounded to 2 decimals; for example, 5 and 130 give
				// 6.5. Zero amounts are skipped, and entries are booked on the invoice end date
				// under the invoice business unit.
				autoReplaceAmount = ABSNumberUtils.round((plpc.getSrcPercentageDeliveredQty()  * (int)deliveredQtyPerCC.get(costCenter)) / 100.0F, 2);	
				if(autoReplaceAmount>0) {
					ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesAutoPerPrice, costCenter , invoiceHeader.getEndDate(), autoReplaceAmount, replacementPrice, false, 0.0);
					
					ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesAutoPerPrice, costCenter  , autoReplaceAmount, replacementPrice);
					
					ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesAutoPerPrice,invoiceHeader.getInvoiceBusinessUnit(),null,invoiceHeader.getEndDate(), autoReplaceAmount, replacementPrice);
				}
			}
		} else if (totalDeliveredQty>0){
			// Without the per-cost-center split, a single amount for the whole total is booked
			// against the cost center of the first eligible note; for example, 2.5 and 410 give
			// 10.25. This branch needs a total above 0, which guarantees that first note exists.
			autoReplaceAmount = ABSNumberUtils.round((plpc.getSrcPercentageDeliveredQty()  * totalDeliveredQty) / 100.0F, 2);
			CostCenter defaultCostCenter = packingNoteListForSystematicRepl.get(0).getDistributionPoint().getCostCenter();   //for system level, only one autoReplace line
			ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesAutoPerPrice, defaultCostCenter , invoiceHeader.getEndDate(), autoReplaceAmount, replacementPrice, false, 0.0);
			
			ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesAutoPerPrice, defaultCostCenter  , autoReplaceAmount, replacementPrice);
			
			ilpr.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoiceLineActivitiesAutoPerPrice,invoiceHeader.getInvoiceBusinessUnit(),null,invoiceHeader.getEndDate(), autoReplaceAmount, replacementPrice);
		}
		// When neither branch booked anything, the maps are empty and
		// createAutoReplaceInvoiceLines returns without building a line.
		createAutoReplaceInvoiceLines(plpc, invoiceHeader, costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice,
				invoiceLineActivitiesAutoPerPrice);
		releaseAutoReplaceDataStructures(costCenterReportLinesAutoPerPrice, costCenterInvoiceLinesAutoPerPrice);
	}


}
