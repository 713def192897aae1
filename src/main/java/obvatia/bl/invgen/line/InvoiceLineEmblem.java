/*
 * Builds the emblem-related invoice lines of a customer invoice: prep charges for issue histories,
 * emblem charges for emblem histories, restocking fees and printed label charges. The direct path,
 * doGenerateDirectLines, loads issue and emblem histories into fields and splits them into wearer
 * employment groups according to the customer's emblem specification. For each group it prices
 * every record and adds up quantities and amounts per processing business unit in maps that the
 * prep charge pass and the emblem pass share, then adds lines to the invoice header. The
 * periodical path, doGeneratePeriodicalLines, works on local lists instead and fills cost center
 * report, cost center invoice and activity buffers, producing one line per cost center when the
 * customer's split setting is 2. Quantities excluded by budget protection go to separate
 * not-charged lines, and the fields poPrice and ssPREPANDEMBCHARGEON1STINV carry state from one
 * call to the next within a run.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PrintQueue;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.EmblemHistory;
import obvatia.bl.scan.IssueHistory;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.customer.PDCustomerPrepCharge;
import obvatia.dal.customer.PDCustomerRestockingFeePrice;
import obvatia.dal.customer.PDPLPCBudgetProtection;
import obvatia.dal.garment.PDLabelLayoutPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the container build a new instance on each lookup; this matters because
 * the history lists, poPrice and the first-invoice setting are instance fields that a run
 * overwrites.
 */
@Service
@Scope(value = "prototype")

public class InvoiceLineEmblem extends AbstractInvoiceLineGenerator {

	/**
	 * Gives the customer prep charge price for a customer, an end date and a reason code id;
	 * findPrice, findIPOPrice and the periodical issue history pass use it.
	 */
	private PDCustomerPrepCharge pdCustomerPrepCharge;
	/**
	 * Gives label layout prices by layout id and invoice end date; used for curtain labels and for
	 * labels whose layout the customer lacks.
	 */
	private PDLabelLayoutPrice pdLabelLayoutPrice;
	/**
	 * Gives the single restocking fee price per customer and invoice end date that
	 * createRestockingInvoiceLines applies to every record.
	 */
	private PDCustomerRestockingFeePrice pdCustomerRestockingFeePrice;
	/**
	 * Gives the budget protection flags of a product-list entry, which both budget protection
	 * exclusion checks compare with the distribution point's flags.
	 */
	private PDPLPCBudgetProtection pdPLPCBudgetProtection;
	/**
	 * Plant setting PREPANDEMBCHARGEON1STINV, read again for each wearer group in the direct path
	 * before either pass runs; only hasToDiscardPrepOrEmblemChargeOnFirstInvoice reads it, and
	 * only the value 0 lets stored invoices decide.
	 */
	private int ssPREPANDEMBCHARGEON1STINV;
	/**
	 * Filled by getDataToInvoice; when the customer is not invoiced per wearer, the direct path
	 * nulls each history's wearer employment in place so that all histories fall into one group.
	 */
	List<EmblemHistory> emblemHistories;
	/**
	 * Filled by getDataToInvoice or setIssueHistories and read by the grouping and filtering
	 * helpers; entries are changed in place (status, amount, prep charge).
	 */
	List<IssueHistory> issueHistories;

	/**
	 * Read by the special-size audit in createIssueHistoryPrepCharge; this class never assigns it.
	 */
	protected GenericPrice genericPrice;
	/**
	 * Last prep charge price object looked up; the reason code audit reads it right after
	 * getPriceForIssueHistory, so that lookup must run before the audit for the same history.
	 */
	protected IPOPrice poPrice;

	protected InvoiceLineEmblem() {
		// Passes 12 and 0 to the superclass; 12 is the same value lineIsDefined and the special
		// charge lookup use.
		this(12, 0);
	}

	public InvoiceLineEmblem(final int customGarmentCharge, final int subtypeSpecialSizeCharge) {
		super(customGarmentCharge, subtypeSpecialSizeCharge);
	}

	@Override
	public void doGenerateDirectLines(final InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// Nothing happens when line type 12 is not defined for the customer invoice generator.
		if (!lineIsDefined())
			return;
		// Must run before the emptiness check, because it fills the two fields that the check
		// reads.
		getDataToInvoice();

		// Stops only when both lists are null or empty; one non-empty list is enough to go on.
		if ((emblemHistories == null || emblemHistories.isEmpty()) && (issueHistories == null || issueHistories.isEmpty()))
			return;

		custInvGen.writeDebugMessage(2, "CREATE EMBLEM LINES ");

		// When the invoice entities report that direct handling charges are skipped, the customer
		// gets a warning in the log and no emblem or prep charge lines at all.
		if (invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
			custInvGen.writeWarningLOG("\t\tCustomer " + invoiceHeader.getCustomer()
					+ ":  has no linen billing day. No EMBLEM lines will be created!");
		} else {
			// Per-customer special charge amounts, later applied to every created line together
			// with the special charge list.
			HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities
					.getCustSpecChargeAmounts(invoiceHeader.getCustomer());
			// The value stored under key 12 is cast unchecked to a list of SpecialCharge and
			// passed on untouched to every line this run creates.
			@SuppressWarnings("unchecked")
			ArrayList<SpecialCharge> custSpecialCharges = (ArrayList<SpecialCharge>) invoiceEntities
					.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(12);

			createEmblemLines(invoiceHeader, custSpecialCharges, custSpecChargeAmounts);

		}
	}

	/**
	 * Runs the per-wearer processing for one customer: it logs the settings, may force the emblem
	 * specification, computes the free-period end once, and then handles each wearer employment
	 * group in turn with the same special charges.
	 */
	private void createEmblemLines(InvoiceHeader invoiceHeader, ArrayList specialCharges,
			HashMap<SpecialCharge, Double> custSpecChargeAmounts) throws ServerArchipelException {

		custInvGen.writeDebugMessage(2, "US=" + settingsAndModules.isDeliveryDaysUS());

		Customer customer = invoiceHeader.getCustomer();
		custInvGen.writeDebugMessage(2, "EmblemSpecification=" + customer.getEmblemSpecification());
		// Outside US delivery-day mode the specification is forced to 4 on the Customer object
		// itself, so neither per-wearer grouping (1 or 2) nor detailed lines (1 or 3) apply, and
		// later readers of this customer see 4.
		if (!settingsAndModules.isDeliveryDaysUS()) {
			customer.setEmblemSpecification(4);
		}

		// Computed once per customer and used by every group; issue histories assigned before this
		// date get status 4.
		Date endFreeDate = setEndFreeDate(customer);

		// The list holds a single null entry when invoicing is not per wearer; a null group skips
		// loadRelatedInfoForInvoice but still goes through both passes.
		for (WearerEmployment wEmployment : setWearerEmployments(customer)) {
			if (wEmployment != null) {
				pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmployment);
			}
			createEmblemLines(invoiceHeader, wEmployment, endFreeDate, specialCharges, custSpecChargeAmounts);
		}
	}

	/**
	 * Builds the groups to iterate. With specification 1 or 2 it collects each distinct wearer
	 * employment seen in the issue histories and then the emblem histories, in first-seen order;
	 * otherwise it returns only null and clears the link on every history. Example: specification
	 * 4 with histories for employments A and B gives [null], and all histories are then handled
	 * together.
	 */
	private List<WearerEmployment> setWearerEmployments(Customer customer) {
		List<WearerEmployment> wearerEmployments = new ArrayList<WearerEmployment>();
		boolean perWearer = (customer.getEmblemSpecification() == 2
				|| customer.getEmblemSpecification() == 1);
		if (!perWearer) {
			wearerEmployments.add((WearerEmployment) null);
		}
		// Issue histories are scanned first, so their employments come first in the resulting
		// group order.
		setWearerEmploymentForIssueHistory(issueHistories, wearerEmployments, perWearer);
		setWearerEmploymentEmblemLines(wearerEmployments, perWearer);
		return wearerEmployments;

	}

	/**
	 * Adds each emblem history's wearer employment that is not yet in the list (List.contains, so
	 * by equals); when not per wearer it instead nulls the link on every emblem history. A null
	 * field leaves everything as it is.
	 */
	private void setWearerEmploymentEmblemLines(List<WearerEmployment> wearerEmployments, boolean perWearer) {
		if (emblemHistories != null) {
			if (perWearer) {
				emblemHistories.stream().forEach(t -> {
					if (!wearerEmployments.contains(t.getWearerEmployment())) {
						wearerEmployments.add(t.getWearerEmployment());
					}
				});
			} else {
				emblemHistories.stream().forEach(t -> t.setWearerEmployment(null));
			}
		}
	}

	/**
	 * Same rule as for emblem histories, but it works on the list passed in rather than on the
	 * field directly; a null list changes nothing.
	 */
	private void setWearerEmploymentForIssueHistory(List<IssueHistory> issueHistory,
			List<WearerEmployment> wearerEmployments, boolean perWearer) {
		if (issueHistory != null) {
			if (perWearer) {
				issueHistory.stream().forEach(t -> {
					if (!wearerEmployments.contains(t.getWearerEmployment())) {
						wearerEmployments.add(t.getWearerEmployment());
					}
				});
			} else {
				issueHistory.stream().forEach(t -> t.setWearerEmployment(null));
			}
		}
	}

	/**
	 * Handles one wearer group. It reads the first-invoice setting from the plant of the
	 * customer's default business unit and then runs the prep charge pass and the emblem pass with
	 * the same two maps. In non-detailed mode the prep charge pass writes no line itself; its
	 * per-unit totals stay in the maps and are emitted with the emblem totals by the emblem pass,
	 * which runs only when the emblem history list is not null.
	 */
	private void createEmblemLines(InvoiceHeader invoiceHeader, WearerEmployment wEmployment, Date endFreeDate,
			ArrayList specialCharges, HashMap<SpecialCharge, Double> custSpecChargeAmounts)
			throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();

		if (wEmployment == null) {
			custInvGen.writeDebugMessage(2, "Wearer=null");
		} else {
			custInvGen.writeDebugMessage(2,
					"Wearer=" + wEmployment.getWearer().getWearerNumber() + ", employment=" + wEmployment.getSequenceNumber());
		}

		// Resolves the plant id from the customer's default business unit; it is used only to read
		// the setting below.
		long plantID = getIDByCode("BUSINESSUNIT", "BUSINESSUNIT_ID", "PLANT_ID", customer.getDefaultBU().getID());

		// Must be set before both passes, because hasToDiscardPrepOrEmblemChargeOnFirstInvoice
		// reads it during each of them.
		ssPREPANDEMBCHARGEON1STINV = systemSettingsAndModulesMgr.getIntSettingValue(new Plant(plantID),
				"PREPANDEMBCHARGEON1STINV");

		// New for each wearer group and keyed by processing business unit id, so totals never leak
		// from one group to another.
		Map<Long, Integer> billedQtyForProcessBU = new HashMap<>();
		Map<Long, Double> amountForProcessBU = new HashMap<>();
		createIssueHistoryPrepCharge(invoiceHeader, wEmployment, endFreeDate, specialCharges, custSpecChargeAmounts,
				billedQtyForProcessBU, amountForProcessBU);
		if (emblemHistories != null) {
			createEmblemPrepCharge(invoiceHeader, wEmployment, emblemHistories, specialCharges, custSpecChargeAmounts,
					billedQtyForProcessBU, amountForProcessBU);
		}
	}

	protected boolean isDetailed(Customer customer) {
		// Specifications 1 and 3 give detailed lines: per business unit for prep charges and per
		// emblem type, price and unit for emblems; any other value gives combined lines per unit.
		return (customer.getEmblemSpecification() == 3
				|| customer.getEmblemSpecification() == 1);
	}

	/**
	 * Prices each issue history of the group with the customer prep charge for its reason code,
	 * sets its status and amount, and adds status-0 quantities and amounts per processing business
	 * unit to the shared maps. In detailed mode a line is written whenever the unit changes
	 * between consecutive histories and once at the end, each only when its rounded amount is
	 * non-zero. Budget protection exclusions are totalled apart and become a not-charged line with
	 * subtype 9.
	 */
	public void createIssueHistoryPrepCharge(InvoiceHeader invoiceHeader, WearerEmployment wEmployment, Date endFreeDate,
			List<SpecialCharge> specialCharges, Map<SpecialCharge, Double> custSpecChargeAmounts,
			Map<Long, Integer> billedQtyForProcessBU, Map<Long, Double> amountForProcessBU)
			throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		BusinessUnit processBU = null;

		// True only when the budget protection module is on and the customer's protection covers
		// garment setup; otherwise excludeBP stays false for every history.
		boolean excludeBudgetProtection = verifyIfExcludeBugdetProtection(customer);
		// Running totals of the current processing unit; in detailed mode they are what becomes
		// the line when the unit changes.
		int billQty = 0;
		double amount = 0;
		boolean detailed = isDetailed(customer);
		// -999 marks "no price found" throughout this class. Because getPriceForIssueHistory keeps
		// the previous price when none is found, a history without a prep charge reuses the last
		// found one. Example: histories priced 2.50 and then unpriced both carry 2.50.
		double price = -999;

		// Start at -1, so the first history counts as a change unless all three of its ids are -1.
		long prevProductId = -1;
		long prevSizeId = -1;
		long prevFmId = -1;

		boolean excludeBP = false;
		int billQtyBP = 0;
		double amountBP = 0.00;
		// Asked once per pass, with false from this prep charge pass; it only consults stored
		// invoices when the plant setting is 0.
		boolean hasToDiscardCharge = hasToDiscardPrepOrEmblemChargeOnFirstInvoice(invoiceHeader.getCustomer().getID(),
				false);

		// audit implementation
		HashMap<Long, ReasonCode> distinctReasonCodes = new HashMap<Long, ReasonCode>();
		// Gates the special-size audit records at the end: they are written only if this pass
		// created at least one line.
		boolean invoiceLineCreated = false;
		// Keys join wearer employment id, product id and size id with underscores, for example
		// 15_200_7; createInvoicePriceAuditRecords splits them back apart.
		Map<String, GenericPrice> distinctWeProductSize = new HashMap<String, GenericPrice>();

		// A change of unit is detected only between consecutive histories, so the list order
		// decides where detailed lines are split.
		for (IssueHistory ih : getIssueHistoryList(wEmployment)) {
			// The first history only fixes the unit; no line can be due yet.
			if (processBU == null) {
				processBU = getProcessBU(ih);
			} else if (detailed && processBU.getID() != getProcessBU(ih).getID()) {
				// Example: an amount of 0.004 with two invoice decimals rounds to 0, so no line is
				// written for the finished unit.
				if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
					InvoiceLine invLine = createInvoiceLineIssueHistoryPrepCharge(invoiceHeader, wEmployment, billQty,
							amount, processBU, price);

					// Add special charges to Invoice Line
					invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts,
							custInvGen.getSettingOrModule().isSettlementActive());
					invoiceLineCreated = true;
				}
				// Totals restart for the new unit. The price falls back to 0 unless it was never
				// found, so an unpriced history in the new unit gets 0 instead of the previous
				// unit's price.
				billQty = 0;
				amount = 0;
				if (price != -999)
					price = 0;
				processBU = getProcessBU(ih);
			}

			// Also overwrites poPrice, which the reason code audit just below reads.
			price = getPriceForIssueHistory(invoiceHeader, price, ih);

			// Reason code price audit
			if (shouldAuditForReasonCodes()) {
				// Id 0 stands for "no reason code": a price object that is not a
				// CustomerPrepCharge, or has no reason code, is audited once with a null reason
				// code.
				ReasonCode rc = new ReasonCode(0);
				if ((poPrice) instanceof CustomerPrepCharge) {
					if (((CustomerPrepCharge) poPrice).getReasonCode() != null) {
						rc = ((CustomerPrepCharge) poPrice).getReasonCode();
					}
				}
				// One audit entry per distinct reason code id in this pass, recorded with the
				// price of the first history that had it.
				if (!distinctReasonCodes.containsKey(rc.getID())) {
					distinctReasonCodes.put(rc.getID(), rc);
					createInvoicePriceAuditInfoPrepCharge(invoiceHeader, (rc.getID() == 0) ? null : rc, price);
				}
			}

			// Special size charge audit
			if (shouldAuditForSpecialSizeCharge()) {
				// Disabled here, since shouldAuditForSpecialSizeCharge returns false; when a
				// subclass enables it, the last genericPrice value seen for a key wins.
				String key = ih.getWearerEmployment().getID() + "_" + ih.getProduct().getID() + "_"
						+ ih.getSizeDefinition().getID();
				distinctWeProductSize.put(key, genericPrice);
			}

			// The price, possibly -999, is stored on the history before its status is derived,
			// because setStatusAndAmountOnIssueHistory may reset it to 0.
			setPrepCharge(price, ih);

			if (excludeBudgetProtection) {
				// The exclusion is looked up again only when product, size or finishing method
				// differs from the previous history; otherwise the earlier result is reused.
				excludeBP = (!isDifferentPLPCForIssueHistory(prevProductId, prevSizeId, prevFmId, ih)) ? excludeBP
						: shouldExcludeBPForIssueHistory(customer, invoiceHeader, ih);
				// Add the same price only if the amount is not exclude from budget protection
				// but has generic price but it is status is void or used the amount then the
				// amount will be exclude from the inv line
				if (excludeBP && ((ih.getIssueStatus() == 0) && price != -999) && !hasToDiscardCharge) {
					// The status 0 test here sees the status before
					// setStatusAndAmountOnIssueHistory updates it below; the not-charged amount
					// uses the same rounding a charged amount would.
					billQtyBP += ih.getQuantity();
					amountBP += ABSNumberUtils.round(price * ih.getQuantity(),
							invoiceHeader.getCurrency().getInvoiceAmountDecimals());
				}
			}

			// Updated after the exclusion check, so the next history is compared against this one.
			prevProductId = ih.getProduct().getID();
			prevSizeId = ih.getSizeDefinition().getID();
			prevFmId = getFinishingMethodId(ih);

			// Sets the amount to 0 when the history is unpriced, excluded or discarded, then
			// derives the status; it must run before setBillQtyAndAmount, which counts only status
			// 0 and adds the amount set here.
			setStatusAndAmountOnIssueHistory(invoiceHeader, endFreeDate, price, ih, excludeBP, hasToDiscardCharge);

			// Adds this history to the running totals of its unit in the shared maps.
			setBillQtyAndAmount(processBU, billedQtyForProcessBU, amountForProcessBU, ih, excludeBP, price);

			// Marks the history as processed, even when it adds nothing to a line.
			addToProcessedEntitiesIssueHistory(ih);

			// 1 customer can have lines from 2 BUs.. We need to keep track of data
			// of each BU

			if (billedQtyForProcessBU.get(processBU.getID()) != null) {
				billQty = billedQtyForProcessBU.get(processBU.getID());
				amount = amountForProcessBU.get(processBU.getID());
			}

		}

		// Final detailed line for the last unit; processBU is null only when the group had no
		// issue histories.
		if (detailed && ((processBU != null) && (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0))) {
			InvoiceLine invLine = createInvoiceLineIssueHistoryPrepCharge(invoiceHeader, wEmployment, billQty, amount,
					processBU, price);

			// Add special charges to Invoice Line
			invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts,
					custInvGen.getSettingOrModule().isSettlementActive());
			invoiceLineCreated = true;
		}

		// Not charged line for the quantity excluded from budget protection
		createNotChargedEmblemLine(invoiceHeader, billQtyBP, amountBP, wEmployment, 9L);

		// The map is never null here; it is empty whenever the special-size audit is off.
		if (invoiceLineCreated && (distinctWeProductSize != null && distinctWeProductSize.size() > 0)) {
			createInvoicePriceAuditRecords(invoiceHeader, distinctWeProductSize);
		}
	}

	private void createInvoicePriceAuditRecords(InvoiceHeader invoiceHeader, Map<String, GenericPrice> distinctWeProductSize) {
		// One placeholder product line of type 34 and subtype 1 is reused for all keys, with only
		// its product and size reset each time.
		InvoiceLineProduct dummyInvLine = new InvoiceLineProduct();
		dummyInvLine.setInvoiceLineType(new InvoiceLineType());
		dummyInvLine.getInvoiceLineType().setType(34);
		dummyInvLine.setInvoiceLineSubType(1L);
		for (Map.Entry<String, GenericPrice> elem : distinctWeProductSize.entrySet()) {
			// The limit of 3 splits the key into wearer employment, product and size; only the
			// last two are used. Example: 15_200_7 audits product 200 and size 7.
			String[] keyWinvProdSize = elem.getKey().split("_", 3);
			GenericPrice genericPriceForKey = elem.getValue();
			dummyInvLine.setProduct(new Product(Long.parseLong(keyWinvProdSize[1])));
			dummyInvLine.setSizeDefinition(new SizeDefinition(Long.parseLong(keyWinvProdSize[2])));
			// A key without a generic price is audited with price -999.
			double pricePerProdSz = (genericPriceForKey != null) ? genericPriceForKey.getPrice() : -999;
			createInvoicePriceAuditInfoProduct(invoiceHeader, null, dummyInvLine, genericPriceForKey, pricePerProdSz);
		}

	}

	/**
	 * Matches histories to the group by wearer employment id, or both null for the catch-all
	 * group; a null field yields an empty list.
	 */
	private List<IssueHistory> getIssueHistoryList(WearerEmployment wEmployment) {
		if (issueHistories == null)
			return new ArrayList<IssueHistory>();
		return issueHistories.stream()
				.filter(ih -> (ih.getWearerEmployment() == null && wEmployment == null)
						|| (ih.getWearerEmployment() != null && wEmployment != null
								&& ih.getWearerEmployment().getID() == wEmployment.getID()))
				.collect(Collectors.toList());
	}

	/**
	 * Returns the found prep charge, or the incoming price when none is found, so -999 lasts only
	 * until a first price turns up.
	 */
	protected double getPriceForIssueHistory(InvoiceHeader invoiceHeader, double price, final IssueHistory ih)
			throws ServerArchipelException {
		double priceFound = findPrice(invoiceHeader, ih);
		if (priceFound != -999)
			price = priceFound;
		return price;
	}

	// Checks whether product, size or finishing method differ from the previous issue history
	private boolean isDifferentPLPCForIssueHistory(long prevProductId, long prevSizeId, long prevFmId, IssueHistory ih) {
		return prevProductId != ih.getProduct().getID() || prevSizeId != ih.getSizeDefinition().getID() || prevFmId != getFinishingMethodId(ih);
	}

	/**
	 * -1 when the history has no unique item or the item has no finishing method, the same value
	 * the previous-id variables start with.
	 */
	private long getFinishingMethodId(IssueHistory ih) {
		return ih.getUniqueItem() != null && ih.getUniqueItem().getFinishingMethod() != null
				? ih.getUniqueItem().getFinishingMethod().getID()
				: -1L;
	}

	/**
	 * Adds a not charged line for the quantity excluded from budget protection.
	 *
	 * @param invoiceHeader
	 * @param qtyBP
	 * @param amounBP
	 * @throws ServerArchipelException
	 */
	private void createNotChargedEmblemLine(InvoiceHeader invoiceHeader, int qtyBP, double amounBP,
			WearerEmployment wearerEmployment, long invoiceLineSubtype) throws ServerArchipelException {
		// No line for zero or negative quantities. The placeholder inventory carries only the
		// wearer employment, null for the catch-all group; the line uses an empty product-list
		// entry, line type 12's id, the given subtype (9 from prep charges, 10 from emblems) and
		// no-charge reason 3, and goes to the processed not-charged collection rather than onto
		// the invoice header.
		if (qtyBP <= 0)
			return;
		WearerInventory dummyWearerInventory = new WearerInventory();
		dummyWearerInventory.setWearerEmployment(wearerEmployment);
		DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();
		dtoNotChargedInvoiceLine.setWearerInventory(dummyWearerInventory).setPlpc(new ProductListPerCustomer()).setBillQuantity(qtyBP)
				.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(12).getID())
				.setInvoiceLineSubType(invoiceLineSubtype).setInvoiceHeader(invoiceHeader).setAmount(amounBP)
				.setNoChargeReason(3);
		invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection()
				.add(createNotChargedInvoiceLine(dtoNotChargedInvoiceLine));
	}

	/**
	 * If the distribution point of the issue history has budget protection with
	 * garment setup and the product list per customer entry has garment setup
	 * too, this product size is excluded from budget protection.
	 *
	 * @param customer
	 * @param invoiceHeader
	 * @param ih
	 * @return boolean
	 * @throws ServerArchipelException
	 */
	private boolean shouldExcludeBPForIssueHistory(Customer customer, InvoiceHeader invoiceHeader, IssueHistory ih)
			throws ServerArchipelException {
		// Only a distribution point whose budget protection covers garment setup can exclude
		// anything.
		if (ih.getDistributionPoint() != null && ih.getDistributionPoint().getDistribPointBgProtection() != null
				&& ih.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup()) {
			// The product-list entry is resolved by customer, product, size, finishing method and
			// invoice date; an id of 0 or less means none, and then nothing is excluded.
			long plpcId = pdProductListPerCustomer.getPlpcId(customer.getID(), ih.getProduct().getID(), ih.getSizeDefinition().getID(),
					getFinishingMethodId(ih), invoiceHeader.getInvoiceDate());
			if (plpcId <= 0)
				return false;
			PLPCBudgetProtection plpcBP = pdPLPCBudgetProtection.getPLPCBudgetProtection(plpcId);
			return plpcBP != null && plpcBP.isGarmentSetup();
		} else {
			return false;
		}
	}

	/**
	 * Builds a PREP CHARGE line on a placeholder product-list entry for the group and processing
	 * unit. It is then given a line number, subtype 9 and code through
	 * setInvoiceLineTypeAndSubtype, added to the header, and given audit extra info; the caller
	 * still adds special charges.
	 */
	protected InvoiceLine createInvoiceLineIssueHistoryPrepCharge(InvoiceHeader invoiceHeader, WearerEmployment wEmployment,
			int billQty, double amount, BusinessUnit processBU, double price) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();
		InvoiceLine invLine = createProductInvoiceLineDummyPLPC(invoiceHeader, wEmployment, "PREP CHARGE",
				getInvLineDescription(customer.getLanguage(), null), 0, price, 0, 0, billQty, 0, true, null, null, null, 0,
				processBU.getID(), false);
		// The unit price is 0 when a price was found and -999 when not, because one line can total
		// histories with different prices; the amount carries the rounded total.
		invLine.setPrice(price == -999 ? -999 : 0.00);
		invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

		// Per-wearer specifications 1 and 2 link the line under the line type stored at key 1.
		if (customer.getEmblemSpecification() == 1
				|| customer.getEmblemSpecification() == 2) {
			invLine.setParentInvoiceLineType(
					invoiceEntities.getInvoiceLineTypes().get(1));
		}

		// The caller uses invoiceLineUtilityBean as soon as this returns, so the bean is fetched
		// from the application context here if the field is still null.
		if (invoiceLineUtilityBean == null)
			invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
		setInvoiceLineTypeAndSubtype(invLine, customer);
		invoiceHeader.getInvoiceLines().add(invLine);

		// Add More Info for the Invoice Line
		addAuditInvoiceLineExtraInfo(invLine);
		return invLine;
	}

	/**
	 * Overridable source of the unit used for grouping and line creation.
	 */
	protected BusinessUnit getProcessBU(IssueHistory ih) {
		return ih.getProcessBusinessUnit();
	}

	protected boolean lineIsDefined() throws ServerArchipelException {
		// Line type 12 must be defined for the customer invoice generator; otherwise the direct
		// path does nothing.
		return custInvGen.isInvoiceLineTypeDefined(12);
	}

	/**
	 * Fills both history fields; every direct-path helper that reads them depends on this running
	 * first.
	 */
	protected void getDataToInvoice() throws ServerArchipelException {
		emblemHistories = custInvGen.getInitialCollection(CustomerCollection.EMBLEMHISTORY);
		issueHistories = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY);
	}

	protected Date setEndFreeDate(Customer customer) {
		// Adds the customer's free prep-charge days to its active date; issue histories assigned
		// before the result are free.
		Date endFreeDate = ABSDateUtils.getDatePlusDays(customer.getDateActive(), customer.getDaysNoPrepCharge());
		custInvGen.writeDebugMessage(2, "End Free Date=" + endFreeDate);
		return endFreeDate;
	}

	/**
	 * Only histories with status 0 after setStatusAndAmountOnIssueHistory count. The history
	 * amount is always added, and it is already 0 when excluded, while the quantity of an excluded
	 * history is left out. Example: unit totals 3 and 7.50 plus an included history of quantity 2
	 * at 5.00 become 5 and 12.50.
	 */
	protected void setBillQtyAndAmount(BusinessUnit processBU, Map<Long, Integer> billedQtyForProcessBU,
			Map<Long, Double> amountForProcessBU, final IssueHistory ih, boolean excludeBP, double price) {
		custInvGen.writeDebugMessage(3,
				"Issue History ID=" + ih.getID() + ", QTY=" + ih.getQuantity() + ", Price=" + price + ", ReasonCodeID="
						+ (ih.getReasonCode() == null ? -999 : ih.getReasonCode().getID()) + ", STATUS=" + ih.getIssueStatus()
						+ ", ASSIGNDATE=" + String.valueOf(ih.getAssignDate()));
		int billQty = 0;
		double amount = 0;
		if (ih.getIssueStatus() == 0) {
			if (billedQtyForProcessBU.get(processBU.getID()) != null) {
				billQty = billedQtyForProcessBU.get(processBU.getID());
				amount = amountForProcessBU.get(processBU.getID());

			}
			amount += ih.getAmount();
			billQty += (excludeBP ? 0 : ih.getQuantity());
			billedQtyForProcessBU.put(processBU.getID(), billQty);
			amountForProcessBU.put(processBU.getID(), amount);
		}
	}

	/**
	 * Overridable hook; setStatusAndAmountOnIssueHistory may later set the prep charge to 0 for
	 * statuses 1 and 2 without a price.
	 */
	protected void setPrepCharge(double price, IssueHistory ih) {
		ih.setPrepCharge(price);
	}

	/**
	 * Prices each emblem history of the group, by emblem product and size or else by template
	 * line, through pdPrices.findPrice with first argument 7, and groups open histories by emblem
	 * type and unit charge. Non-detailed mode adds to the shared maps, which already hold the prep
	 * charge totals, and writes one line per unit. Detailed mode keeps per-type maps and writes
	 * one line per type, price and unit for types 1 to 4. Excluded quantities become a not-charged
	 * line with subtype 10.
	 */
	public void createEmblemPrepCharge(InvoiceHeader invoiceHeader, WearerEmployment wEmployment,
			List<EmblemHistory> emblemLines, List<SpecialCharge> specialCharges,
			Map<SpecialCharge, Double> custSpecChargeAmounts, Map<Long, Integer> billedQtyForProcessBU,
			Map<Long, Double> amountForProcessBU) throws ServerArchipelException {
		Customer customer = invoiceHeader.getCustomer();

		// price and globalPrice turn to -999 once any history lacks a charge and never return to
		// 0, so the non-detailed lines then show -999.
		double globalPrice = 0;
		boolean excludeBudgetProtection = verifyIfExcludeBugdetProtectionForEmblems(customer);
		double price = 0;

		boolean detailed = isDetailed(customer);

		// initializeMaps fills only indexes 1 to 4, so emblem types here must be 1 to 4: type 0
		// would hit a null map, and a type above 4 would fall outside the array.
		int nrOfTypes = 5;
		Map<Double, List<EmblemHistory>>[] prices = new HashMap[nrOfTypes];
		Map<Long, Integer>[] billedQtyForProcessBUDetail = new HashMap[nrOfTypes];
		Map<Long, Double>[] amountForProcessBUDetail = new HashMap[nrOfTypes];

		// ************************
		// EMBLEM AUDIT (CUSTOMER,COMPANY & NAME CHARGES)
		Map<Long, EmblemTemplateLine> distinctEmblemTemplateLines = new HashMap<Long, EmblemTemplateLine>();
		// ************************
		long prevProductId = -1;
		long prevSizeId = -1;
		long prevFmId = -1;

		boolean excludeBP = false;
		int billQtyBP = 0;
		double amountBP = 0.00;
		// Passes true from this emblem pass; with a non-zero plant setting the result is always
		// false.
		boolean hasToDiscardCharge = hasToDiscardPrepOrEmblemChargeOnFirstInvoice(invoiceHeader.getCustomer().getID(), true);

		initializeMaps(nrOfTypes, prices, billedQtyForProcessBUDetail, amountForProcessBUDetail);
		for (EmblemHistory eh : getEmblemHistoryList(wEmployment, emblemLines)) {
			long processBUId = eh.getBusinessUnit().getID();
			custInvGen.writeDebugMessage(4, "type " + eh.getEmblemType() + " status " + eh.getStatus());

			// The exclusion is recomputed only when product, size or finishing method changes;
			// size and finishing method come from the history's unique-item data and are -1
			// without it.
			if (excludeBudgetProtection) {
				long prodId = eh.getProduct().getID();
				long sdId = getSizeDefinitionFromEmblemHistory(eh);
				long fmId = getFinishingMethodFromEmblemHistory(eh);

				if (((prevProductId != prodId) || (prevSizeId != sdId) || (prevFmId != fmId))) {
					excludeBP = shouldExcludeBPForEmblemHistory(invoiceHeader, customer, eh, prodId, sdId, fmId);
				}

				prevProductId = prodId;
				prevSizeId = sdId;
				prevFmId = fmId;
			}

			// Product-and-size pricing wins over template pricing. A history with neither is
			// logged and skipped, so it is neither totalled nor marked as processed.
			if ((eh.getEmblemProduct() != null) && (eh.getSizeDefinition() != null)) {
				eh.setEmblemCharge(getEmblemPriceFromProductAndSize(invoiceHeader, customer, eh));
			} else if (eh.getEmblemTemplateLine() != null) {
				// The template line's template is replaced by a new one carrying only the customer
				// before the lookup, whatever it held before.
				eh.getEmblemTemplateLine().setEmblemTemplate(new EmblemTemplate());
				eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer(customer);
				GenericPrice gp = pdPrices.findPrice(7, eh.getEmblemTemplateLine(), invoiceHeader.getInvoiceDate(),
						false);
				eh.setEmblemCharge(gp == null ? -999 : gp.getPrice());
			} else {
				custInvGen.writeWarningLOG("\t\tCustomer " + customer.getNumber()
						+ ": Emblem History line that is nether product nor emblem template !");
				continue;
			}

			// One emblem audit entry per distinct template line id, recorded with the charge of
			// its first history.
			if (eh.getEmblemTemplateLine() != null && !distinctEmblemTemplateLines.containsKey(eh.getEmblemTemplateLine().getID())) {
				distinctEmblemTemplateLines.put(eh.getEmblemTemplateLine().getID(), eh.getEmblemTemplateLine());
				createInvoicePriceAuditInfoEmblem(invoiceHeader, eh.getEmblemTemplateLine(), eh.getEmblemCharge());
			}

			// Groups by charge, possibly -999, and adds only status 0 histories; the price key is
			// created anyway, so detailed mode can meet empty groups, which add up to 0 and give
			// no line.
			updatePricesMap(prices, eh);

			if (eh.getEmblemCharge() == -999) {
				price = -999;
				// An unpriced history contributes amount 0; unlike the periodical path, the amount
				// of a priced history is not rounded here.
				eh.setAmount(0.0);
				globalPrice = -999;
			} else {
				eh.setAmount(eh.getEmblemCharge() * eh.getQuantity());
			}

			// Grouping has already happened, so a discarded history that was open stays in its
			// price group but now contributes 0 and has status 1.
			if (hasToDiscardCharge) {
				eh.setAmount(0.0);
				eh.setStatus(1);
			}

			// The quantity and amount move to the not-charged totals and are zeroed on the history
			// itself; the price groups hold the same objects, so detailed lines see 0 as well.
			if (excludeBP) {
				billQtyBP += eh.getQuantity();
				amountBP += eh.getAmount();
				// reset quantity and amount to being excluded from budget protection in the
				// invoice line
				eh.setQuantity(0);
				eh.setAmount(0);
			}
			// Neither branch checks the status, so these unit totals include every priced history,
			// while the detailed lines below use the status-filtered price groups.
			if (detailed) {
				int billQty;
				double amount;
				if (billedQtyForProcessBUDetail[eh.getEmblemType()].get(processBUId) != null) {
					billQty = billedQtyForProcessBUDetail[eh.getEmblemType()].get(processBUId);
					amount = amountForProcessBUDetail[eh.getEmblemType()].get(processBUId);
				} else {
					billQty = 0;
					amount = 0;
				}
				// The history was already zeroed when excluded, so the conditional adds 0 either
				// way.
				billQty += (excludeBP ? 0 : eh.getQuantity());
				amount += excludeBP ? 0 : eh.getAmount();
				billedQtyForProcessBUDetail[eh.getEmblemType()].put(processBUId, billQty);
				amountForProcessBUDetail[eh.getEmblemType()].put(processBUId, amount);
			} else {
				int billQty;
				double amount;
				if (billedQtyForProcessBU.get(processBUId) != null) {
					billQty = billedQtyForProcessBU.get(processBUId);
					amount = amountForProcessBU.get(processBUId);
				} else {
					billQty = 0;
					amount = 0;
				}
				billQty += (excludeBP ? 0 : eh.getQuantity());
				amount += excludeBP ? 0 : eh.getAmount();
				billedQtyForProcessBU.put(processBUId, billQty);
				amountForProcessBU.put(processBUId, amount);
			}

			// Marks the history as processed once it has been priced and totalled.
			addToProcessedEntitiesEmblemHistory(eh);
		}

		// createNotChargedEmblemLine would return on 0 as well; the check only avoids the call.
		if (billQtyBP > 0) {
			createNotChargedEmblemLine(invoiceHeader, billQtyBP, amountBP, wEmployment, 10L);
		}

		// Detailed lines are built from the price groups; the detail maps only supply the unit ids
		// of each type. Example: two open company emblems at 4.00 and one at 6.00, all in unit 5,
		// give two type 1 lines of 2 x 4.00 and 1 x 6.00. Line order follows HashMap iteration.
		if (detailed) {
			for (int i = 1; i < nrOfTypes; i++) {
				for (Double d : prices[i].keySet()) {
					double dPrice = d;

					List<EmblemHistory> lines = prices[i].get(dPrice);
					// create an invoice line for every price
					String description = getEmblemTypeDescription(i);
					for (long l : billedQtyForProcessBUDetail[i].keySet()) {
						long processBUId = l;
						int billQty = 0;
						double amount = 0.0;
						for (EmblemHistory eh : lines) {
							if (eh.getBusinessUnit().getID() == processBUId) {
								billQty += eh.getQuantity();
								amount += eh.getAmount();
							}
						}
						if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
							// The group's charge is passed as the unit price; the amount is then
							// set to the rounded sum of the matching histories.
							InvoiceLine invLine = createProductInvoiceLineDummyPLPC(invoiceHeader, wEmployment, "EMBLEM",
									description, 0, dPrice, 0, 0, billQty, 0, true, null, null, null, 0, processBUId, false);
							invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
							// Each line takes the next number from the counter shared with every
							// other generator of this invoice.
							invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

							if (customer.getEmblemSpecification() == 1
									|| customer.getEmblemSpecification() == 2) {
								invLine.setParentInvoiceLineType(
										invoiceEntities.getInvoiceLineTypes().get(1));
							}

							if (customer.getEmblemSpecification() == 2) {
								invLine.setInvoiceLineSubType(9L);
								invLine.setCode("PREP CHARGE");
							} else {
								invLine.setInvoiceLineSubType(10L);
							}

							if (invoiceLineUtilityBean == null) {
								invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
							}
							// Add special charges to Invoice Line
							invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts,
									custInvGen.getSettingOrModule().isSettlementActive());

							invoiceHeader.getInvoiceLines().add(invLine);
							setInvoiceLineExtraInfoPriceInformation(invLine, 1, -1L);
						}
					}
				}
			}
		} else {

			// One line per unit in the shared maps, which includes units that had only prep
			// charges; a unit whose rounded amount is 0 gets no line.
			for (Map.Entry<Long, Integer> entry : billedQtyForProcessBU.entrySet()) {
				long processBUId = entry.getKey();
				int billQty = entry.getValue();
				double amount = amountForProcessBU.get(processBUId);
				if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {

					InvoiceLine invLine = createProductInvoiceLineDummyPLPC(invoiceHeader, wEmployment, "EMBLEM",
							getInvLineDescription(customer.getLanguage(), null), 0, price, 0, 0, billQty, 0, true, null, null,
							null, 0, processBUId, false);
					// The unit price is 0 when every history was priced and -999 otherwise, since
					// the total can mix prices and prep charges.
					invLine.setPrice(globalPrice);
					invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

					if (customer.getEmblemSpecification() == 1
							|| customer.getEmblemSpecification() == 2) {
						invLine.setParentInvoiceLineType(
								invoiceEntities.getInvoiceLineTypes().get(1));
					}

					// With specification 2 the combined line takes subtype 9 and code PREP CHARGE,
					// the same as prep charge lines; every other specification gives subtype 10.
					if (customer.getEmblemSpecification() == 2) {
						invLine.setInvoiceLineSubType(9L);
						invLine.setCode("PREP CHARGE");
					} else {
						invLine.setInvoiceLineSubType(10L);
					}

					if (invoiceLineUtilityBean == null) {
						invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
					}
					// Add special charges to Invoice Line
					invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts,
							custInvGen.getSettingOrModule().isSettlementActive());

					invoiceHeader.getInvoiceLines().add(invLine);
					setInvoiceLineExtraInfoPriceInformation(invLine, 1, -1L);
				}
			}
		}

	}

	/**
	 * Fixed English labels for types 1 to 4, used by the direct path; the periodical path reads
	 * resource strings instead and labels only types 1 to 3.
	 */
	private String getEmblemTypeDescription(int i) {
		switch (i) {
			case 3:
				return "Other Emblems";
			case 1:
				return "Company Emblems";
			case 2:
				return "Name Emblems";
			case 4:
				return "Title Emblems";
			default:
				return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void updatePricesMap(Map<Double, List<EmblemHistory>>[] prices, EmblemHistory eh) {
		List<EmblemHistory> al = prices[eh.getEmblemType()].get(eh.getEmblemCharge());
		if (al == null) {
			al = new ArrayList<EmblemHistory>();
			prices[eh.getEmblemType()].put(eh.getEmblemCharge(), al);
		}
		if (eh.getStatus() == 0) {
			al.add(eh);
		}
	}

	/**
	 * Builds a temporary template line with the history's template line id, or -1 without one, the
	 * customer, the emblem product and the size, and asks for its generic price at the invoice
	 * date; -999 when none is found.
	 */
	private double getEmblemPriceFromProductAndSize(InvoiceHeader invoiceHeader, Customer customer, EmblemHistory eh)
			throws ServerArchipelException {
		EmblemTemplateLine etl = new EmblemTemplateLine(eh.getEmblemTemplateLine() == null ? -1 : eh.getEmblemTemplateLine().getID());
		etl.setEmblemTemplate(new EmblemTemplate());
		etl.getEmblemTemplate().setCustomer(customer);
		etl.setProduct(new Product(eh.getEmblemProduct().getID()));
		etl.setSizeDefinition(eh.getSizeDefinition());

		GenericPrice gp = pdPrices.findPrice(7, etl, invoiceHeader.getInvoiceDate(), false);
		custInvGen.writeDebugMessage(4, "general price for " + eh.getEmblemProduct().getID() + " size "
				+ eh.getSizeDefinition().getID() + " is " + gp);
		return gp == null ? -999 : gp.getPrice();
	}

	/**
	 * -1 without unique-item data, which matches the -1 starting value of prevFmId.
	 */
	private static long getFinishingMethodFromEmblemHistory(EmblemHistory eh) {
		return (eh.getDtoUniqueItemForEmblem() == null ? -1L : eh.getDtoUniqueItemForEmblem().getFinishingMethodID());
	}

	/**
	 * -1 without unique-item data, which matches the -1 starting value of prevSizeId.
	 */
	private static long getSizeDefinitionFromEmblemHistory(EmblemHistory eh) {
		return (eh.getDtoUniqueItemForEmblem() == null ? -1L : eh.getDtoUniqueItemForEmblem().getSizeDefinitionID());
	}

	/**
	 * Needs budget protection on the history's distribution point and a product-list entry with an
	 * id above 0. The setting isBpGarmentEmblemProtection then selects which flag must be set on
	 * both the distribution point and the entry: garment emblem when on, garment setup when off.
	 */
	private boolean shouldExcludeBPForEmblemHistory(InvoiceHeader invoiceHeader, Customer customer, EmblemHistory eh, long prodId,
			long sdId, long fmId) throws ServerArchipelException {
		if (eh.getDistributionPoint() != null && eh.getDistributionPoint().getDistribPointBgProtection() != null) {
			PLPCBudgetProtection plpcBP = null;
			long plpcId = pdProductListPerCustomer.getPlpcId(customer.getID(), prodId, sdId, fmId, invoiceHeader.getInvoiceDate());
			if (plpcId <= 0)
				return false;
			plpcBP = pdPLPCBudgetProtection.getPLPCBudgetProtection(plpcId);
			return plpcBP != null && ((settingsAndModules.isBpGarmentEmblemProtection()
					&& eh.getDistributionPoint().getDistribPointBgProtection().isGarmentEmblem() && plpcBP.isGarmentEmblem())
					|| (!settingsAndModules.isBpGarmentEmblemProtection()
							&& eh.getDistributionPoint().getDistribPointBgProtection().isGarmentSetup() && plpcBP.isGarmentSetup()));
		}
		return false;
	}

	/**
	 * Same matching rule as getIssueHistoryList, applied to the list passed in rather than to a
	 * field.
	 */
	private List<EmblemHistory> getEmblemHistoryList(WearerEmployment wEmployment, List<EmblemHistory> emblemLines) {
		return emblemLines.stream()
				.filter(eh -> (eh.getWearerEmployment() == null && wEmployment == null)
						|| (eh.getWearerEmployment() != null && wEmployment != null
								&& eh.getWearerEmployment().getID() == wEmployment.getID()))
				.collect(Collectors.toList());
	}

	/**
	 * Fills indexes 1 to nrOfTypes - 1 only; index 0 stays null.
	 */
	private void initializeMaps(int nrOfTypes, Map<Double, List<EmblemHistory>>[] prices,
			Map<Long, Integer>[] billedQtyForProcessBUDetail, Map<Long, Double>[] amountForProcessBUDetail) {
		for (int i = 1; i < nrOfTypes; i++) {
			prices[i] = new HashMap<Double, List<EmblemHistory>>();
			billedQtyForProcessBUDetail[i] = new HashMap<Long, Integer>();
			amountForProcessBUDetail[i] = new HashMap<Long, Double>();
		}
	}

	/**
	 * The amount is the rounded price times quantity unless no price was found, the history is
	 * excluded from budget protection, or the charge is discarded. Example: price 3.00 and
	 * quantity 2 give 6.00.
	 */
	protected void setStatusAndAmountOnIssueHistory(InvoiceHeader invoiceHeader, Date endFreeDate, double price, IssueHistory ih,
			boolean excludeBP, boolean hasToDiscardCharge) {
		ih.setAmount((price != -999 && !excludeBP && !hasToDiscardCharge)
				? ABSNumberUtils.round(price * ih.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals())
				: 0);

		// Statuses 1 and 2 are kept. For any other status the first matching rule wins: open with
		// a reason code that disallows prep charges becomes 3, assigned before the free-period end
		// becomes 4, unpriced becomes 5, a former 5 that now has a price returns to 0, and a
		// discarded first-invoice charge becomes 4. The reason code must not be null here.
		if (ih.getIssueStatus() != 1 && ih.getIssueStatus() != 2) {
			if (!ih.getReasonCode().isAllowPrepCharges() && ih.getIssueStatus() == 0) {
				ih.setIssueStatus(3);
			} else if (ABSDateUtils.compareSQLDates(ih.getAssignDate(), endFreeDate) < 0) {
				ih.setIssueStatus(4);
			} else if (price == -999) {
				ih.setIssueStatus(5);
			} else if (ih.getIssueStatus() == 5) {
				ih.setIssueStatus(0);
			} else if (hasToDiscardCharge) {
				ih.setIssueStatus(4);
			}
		} else if (price == -999) {
			// no price found for this status: the prep charge is set to zero
			ih.setPrepCharge(0.0);
		}
	}

	/**
	 * Same lookup as findPrice, but it returns the price object and leaves poPrice unchanged; a
	 * missing reason code is passed as -1.
	 */
	public IPOPrice findIPOPrice(final InvoiceHeader invoiceHeader, final IssueHistory ih) throws ServerArchipelException {
		return pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(),
				(ih.getReasonCode() == null ? -1 : ih.getReasonCode().getID()));
	}

	/**
	 * Stores the looked-up object in poPrice for the reason code audit and returns -999 when there
	 * is none. The lookup uses the invoice end date, not the invoice date.
	 */
	public double findPrice(final InvoiceHeader invoiceHeader, final IssueHistory ih) throws ServerArchipelException {
		poPrice = pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(),
				(ih.getReasonCode() == null ? -1 : ih.getReasonCode().getID()));

		return poPrice == null ? -999 : poPrice.getPrice();
	}

	/**
	 * Ignores the customer argument: every prep charge line gets the next line number, subtype 9
	 * and code PREP CHARGE.
	 */
	protected void setInvoiceLineTypeAndSubtype(InvoiceLine invLine, final Customer customer) throws ServerArchipelException {
		invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invLine.setInvoiceLineSubType(9L);
		invLine.setCode("PREP CHARGE");
	}

	/**
	 * Prep charges look only at the garment setup flag; emblems use
	 * verifyIfExcludeBugdetProtectionForEmblems, which can switch to the garment emblem flag.
	 */
	protected boolean verifyIfExcludeBugdetProtection(Customer customer) {
		return settingsAndModules.isModuleBudgetProtection() && customer.getCustomerBudgetProtection() != null
				&& customer.getCustomerBudgetProtection().isGarmentSetup();
	}

	/**
	 * The setting isBpGarmentEmblemProtection chooses the customer flag: garment emblem when on,
	 * garment setup when off; the budget protection module must be active either way.
	 */
	private boolean verifyIfExcludeBugdetProtectionForEmblems(final Customer customer) {
		return settingsAndModules.isModuleBudgetProtection() && customer.getCustomerBudgetProtection() != null
				&& ((settingsAndModules.isBpGarmentEmblemProtection() && customer.getCustomerBudgetProtection().isGarmentEmblem())
						|| (!settingsAndModules.isBpGarmentEmblemProtection() && customer.getCustomerBudgetProtection().isGarmentSetup()));
	}

	/**
	 * Returns false whenever the plant setting is non-zero. With 0 the invoice header store
	 * decides; callers pass false from the prep charge pass and true from the emblem pass.
	 */
	protected boolean hasToDiscardPrepOrEmblemChargeOnFirstInvoice(long customerID, boolean prepOrEmblemCharge)
			throws ServerArchipelException {
		if (ssPREPANDEMBCHARGEON1STINV == 0)
			return pdInvoiceHeader.hasToDiscardPrepOrEmblemChargeOnFirstInvoice(customerID, prepOrEmblemCharge);
		return false;
	}

	/**
	 * Periodical entry: emblem and prep charge lines, then restocking fees, then printed labels,
	 * all only when line type 12 is defined. Unlike the direct path, it uses no wearer grouping,
	 * no budget protection and no history fields.
	 */
	public void doGeneratePeriodicalLines(final InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(12))
			return;
		custInvGen.writeDebugMessage(1, "Create EMBLEM Invoice Lines");
		createEmblemInvoiceLines(invoiceHeader);
		custInvGen.writeDebugMessage(1, "Create RESTOCKING Invoice Lines");
		createRestockingInvoiceLines(invoiceHeader);
		custInvGen.writeDebugMessage(1, "Create EMBLEM Invoice Lines for Printed Labels");
		createLabelInvoiceLines(invoiceHeader);
	}

	/**
	 * Reads the same two collections as the direct path into local lists and fetches the cost
	 * center and activity helpers from the application context; issue histories are handled before
	 * emblem histories.
	 */
	protected void createEmblemInvoiceLines(final InvoiceHeader invoiceHeader) throws ServerArchipelException {
		ArrayList emblemHistoriesList = custInvGen.getInitialCollection(CustomerCollection.EMBLEMHISTORY);
		ArrayList issueLines = custInvGen.getInitialCollection(CustomerCollection.ISSUEHISTORY);

		if ((issueLines == null || issueLines.isEmpty()) && (emblemHistoriesList == null || emblemHistoriesList.isEmpty()))
			return;

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		// With EXPORTPROTEUS, issue histories use their in-circulation date instead of the assign
		// date for the free-period test and for the cost center report week; activity records
		// still use the assign date.
		boolean exportProteus = custInvGen.hasModule(ABSModules.EXPORTPROTEUS);

		// create Invoice Line for Prep Charge
		if (issueLines != null && !issueLines.isEmpty())
			createInvoiceLineforIssueHistory(custInvGen, invoiceHeader, issueLines, ccrp, ccil, ila, exportProteus);

		// create Invoice Line for Emblem
		if (emblemHistoriesList != null && !emblemHistoriesList.isEmpty())
			createInvoiceLineForEmblem(custInvGen, invoiceHeader, emblemHistoriesList, ccrp, ccil, ila);

	}

	/**
	 * In this periodical variant, prices are grouped in a 5 slot array, so emblem types must be 0
	 * to 4. A price of -999 on any history marks every line with -999.
	 */
	private void createInvoiceLineForEmblem(final AbstractCustomerInvoiceGenerator custInvGen,
			final InvoiceHeader invoiceHeader, final ArrayList emblemHistories, CostCenterReportProcess ccrp,
			CostCenterInvoiceLineProcess ccil, InvoiceLineActivityProcess ila)
			throws ServerArchipelException {
		double price = 0;
		int billQty = 0;
		double amount = 0;
		// Specifications 1 and 3 are detailed, the same rule as isDetailed.
		boolean detailed = (invoiceHeader.getCustomer().getEmblemSpecification() == 3
				|| invoiceHeader.getCustomer().getEmblemSpecification() == 1);
		Iterator it = emblemHistories.iterator();
		EmblemHistory eh;
		// Index 0 is initialised here too, unlike in the direct path.
		HashMap[] prices = new HashMap[5];
		for (int i = 0; i < 5; i++) {
			prices[i] = new HashMap<Object, Object>();
		}
		// Detailed mode keeps separate cost center and activity buffers for types 3, 1 and 2; the
		// unsuffixed buffers serve non-detailed mode.
		ArrayList costCenterReportLines_OTHER = new ArrayList();
		ArrayList costCenterInvoiceLines_OTHER = new ArrayList();
		ArrayList costCenterReportLines_COMPANY = new ArrayList();
		ArrayList costCenterInvoiceLines_COMPANY = new ArrayList();
		ArrayList costCenterReportLines_NAME = new ArrayList();
		ArrayList costCenterInvoiceLines_NAME = new ArrayList();
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_OTHER = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_COMPANY = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU_NAME = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();

		while (it.hasNext()) {
			eh = (EmblemHistory) it.next();

			// Price by product and size when both are set
			if (eh.getEmblemProduct() != null && eh.getSizeDefinition() != null) {
				// The template line carries the history's template id when one exists, together
				// with the customer, emblem product and size, for the generic price lookup.
				EmblemTemplateLine etl = new EmblemTemplateLine();
				if (eh.getEmblemTemplateLine() != null) {
					etl.setID(eh.getEmblemTemplateLine().getID());
				}
				etl.setEmblemTemplate(new EmblemTemplate());
				etl.getEmblemTemplate().setCustomer(invoiceHeader.getCustomer());
				etl.setProduct(new Product(eh.getEmblemProduct().getID()));
				etl.setSizeDefinition(eh.getSizeDefinition());
				GenericPrice gp = pdPrices.findPrice(7, etl, invoiceHeader.getInvoiceDate(), false);
				custInvGen.writeDebugMessage(4, "general price for " + eh.getEmblemProduct().getID() + " size "
						+ eh.getSizeDefinition().getID() + " is " + gp);
				eh.setEmblemCharge(gp == null ? -999 : gp.getPrice());

				// Price by emblem template line otherwise
			} else {
				// A history with no product-and-size pair and no template line is logged and
				// skipped, so it is never marked processed.
				if (eh.getEmblemTemplateLine() == null) {
					custInvGen.writeWarningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber()
							+ ": Emblem History line is neither product nor emblem template !");
					continue;
				} else {
					eh.getEmblemTemplateLine().setEmblemTemplate(new EmblemTemplate());
					eh.getEmblemTemplateLine().getEmblemTemplate().setCustomer(invoiceHeader.getCustomer());
					GenericPrice gp = pdPrices.findPrice(7, eh.getEmblemTemplateLine(),
							invoiceHeader.getInvoiceDate(), false);
					eh.setEmblemCharge(gp == null ? -999 : gp.getPrice());
				}
			}
			// group emblems by type and price...
			ArrayList al = (ArrayList) prices[eh.getEmblemType()].get(eh.getEmblemCharge());
			if (al == null) {
				al = new ArrayList();
				prices[eh.getEmblemType()].put(eh.getEmblemCharge(), al);
			}
			if (eh.getEmblemCharge() == -999) {
				price = -999;
			}
			// Only status 0 histories are grouped, entered in the buffers and totalled; other
			// histories are still priced and marked processed.
			if (eh.getStatus() == 0) {
				al.add(eh);
			}
			if (eh.getEmblemCharge() == -999) {
				eh.setAmount(0);
			} else {
				// Rounded per history to the invoice decimals, unlike the direct emblem pass.
				eh.setAmount(ABSNumberUtils.round(eh.getEmblemCharge() * eh.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}
			if (eh.getStatus() == 0) {
				if (detailed) {
					if (eh.getEmblemType() == 3) {
						insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_OTHER, costCenterInvoiceLines_OTHER, invoiceLineActivitiesPerProcBU_OTHER, eh);
					} else if (eh.getEmblemType() == 1) {
						insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_COMPANY, costCenterInvoiceLines_COMPANY, invoiceLineActivitiesPerProcBU_COMPANY, eh);
					} else if (eh.getEmblemType() == 2) {
						insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines_NAME, costCenterInvoiceLines_NAME, invoiceLineActivitiesPerProcBU_NAME, eh);
					}
				} else {
					insertOrUpdateRelatedInfo(ccrp, ccil, ila, costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, eh);
				}
				// Running totals over all types; detailed mode recomputes its totals per type
				// below and does not use these.
				billQty += eh.getQuantity();
				amount += eh.getAmount();
			}
			// mark the line as processed
			addToProcessedEntitiesEmblemHistory(eh);
		}

		// create the invoice lines...
		if (detailed) {
			boolean hasElem = false;
			// Types 0 and 4 are summed like the others but get no description and no cost center
			// info. Type 3 is labelled "Other".
			for (int i = 0; i < 5; i++) {
				// Sums every price group of type i; hasElem is true when the type has any price
				// key, even if all its groups are empty.
				Iterator enumIter = prices[i].keySet().iterator();
				hasElem = false;
				billQty = 0;
				amount = 0;

				while (enumIter.hasNext()) {
					hasElem = true;
					Double dPrice = (Double) enumIter.next();
					ArrayList lines = (ArrayList) prices[i].get(dPrice);
					Iterator itLines = lines.iterator();
					while (itLines.hasNext()) {
						eh = (EmblemHistory) itLines.next();
						billQty += eh.getQuantity();
						amount += eh.getAmount();
					}
				}
				if (hasElem) {
					String description = null;
					if (i == 3) {
						description = res.getString("txtOtherEmblems");
					} else if (i == 1) {
						description = res.getString("txtCompanyEmblems");
					} else if (i == 2) {
						description = res.getString("txtNameEmblems");
					}
					// The line is booked on the current session's business unit, not the
					// histories' units, and its price is the shared 0 or -999 flag.
					if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
						InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, "EMBLEM", description,
								billQty, 0, 0, ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0,
								session.getCurrentBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);
						invLine.setInvoiceLineSubType(10);
						invLine.setPrice(price);
						if (i == 3) {
							setAllRelatedInfo(costCenterReportLines_OTHER, costCenterInvoiceLines_OTHER, invoiceLineActivitiesPerProcBU_OTHER, invLine);
						} else if (i == 1) {
							setAllRelatedInfo(costCenterReportLines_COMPANY, costCenterInvoiceLines_COMPANY, invoiceLineActivitiesPerProcBU_COMPANY, invLine);
						} else if (i == 2) {
							setAllRelatedInfo(costCenterReportLines_NAME, costCenterInvoiceLines_NAME, invoiceLineActivitiesPerProcBU_NAME, invLine);
						}
					}
				}
			}
		} else {
			if (ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()) != 0) {
				InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, "EMBLEM", getInvLineDescription(invoiceHeader.getCustomer().getLanguage(),
							custInvGen.getInvoiceEntities().getPlantLanguage()), billQty, 0, 0, ABSNumberUtils
							.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, session.getCurrentBusinessUnit().getID(), "", 0.0,
							0.0, 0, 0.0);
				invLine.setInvoiceLineSubType(10);
				invLine.setPrice(price);
				setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
			}
		}
	}

	/**
	 * Periodical prep charges: each history is priced from the customer prep charge for its reason
	 * code at the invoice end date, given a status, an amount and a processed mark, and open
	 * histories feed the cost center report, cost center invoice and activity buffers. Without
	 * split setting 2 one line results; with it, one line per distinct cost center that has report
	 * records. The line price is -999 if any history kept -999, else 0.
	 */
	private void createInvoiceLineforIssueHistory(final AbstractCustomerInvoiceGenerator custInvGen,
			final InvoiceHeader invoiceHeader, final ArrayList issueLines, CostCenterReportProcess ccrp,
			CostCenterInvoiceLineProcess ccil, InvoiceLineActivityProcess ila, boolean exportProteus)
			throws ServerArchipelException {
		IssueHistory ih;
		ArrayList distinctCostCenters = new ArrayList();
		double billQty = 0;
		double amount = 0;
		// The same free-period end as setEndFreeDate, computed inline.
		Date endFreeDate = ABSDateUtils.getDatePlusDays(invoiceHeader.getCustomer().getDateActive(), invoiceHeader.getCustomer().getDaysNoPrepCharge());
		custInvGen.writeDebugMessage(2, "End Free Date=" + endFreeDate);
		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		boolean priceNull = false;
		double price;
		BusinessUnit processBU = null;
		Iterator it = issueLines.iterator();

		while (it.hasNext()) {
			ih = (IssueHistory) it.next();
			if (processBU == null) {
				// Only the first history's processing unit is used, for all lines of this pass.
				processBU = getProcessBU(ih);
			}

			// Written to the shared poPrice field, so after this pass it holds the last history's
			// price object.
			poPrice = pdCustomerPrepCharge.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate(),
					(ih.getReasonCode() == null ? -1 : ih.getReasonCode().getID()));
			price = (poPrice == null ? -999 : poPrice.getPrice());

			// Statuses 1 and 2 keep their status and get price 0 without a prep charge; this path
			// has no budget protection or first-invoice discard rules.
			if (ih.getIssueStatus() == 1 || ih.getIssueStatus() == 2) {
				if (poPrice == null) {
					price = 0;
				}
			} else if (!ih.getReasonCode().isAllowPrepCharges() && ih.getIssueStatus() == 0) {
				ih.setIssueStatus(3);
			} else if (ABSDateUtils.compareSQLDates(!exportProteus ? ih.getAssignDate() : ih.getInCircDate(), endFreeDate) < 0) {
				ih.setIssueStatus(4);
			} else if (poPrice == null) {
				ih.setIssueStatus(5);
			} else if (ih.getIssueStatus() == 5) {
				ih.setIssueStatus(0);
			}

			// Also applies to a history that was moved to status 3 just above.
			if (ih.getIssueStatus() == 3) {
				// not charged issues get a zero price when no prep charge is found
				if (poPrice == null)
					price = 0;
			}

			setPrepCharge(price, ih);

			// The amount is 0 whenever no price object exists, even when the price was forced to
			// 0.
			ih.setAmount(poPrice == null ? 0 : ABSNumberUtils.round(price * ih.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

			addToProcessedEntitiesIssueHistory(ih);

			custInvGen
					.writeDebugMessage(6,
							"IssueHistoryID=" + ih.getID() + ", QTY=" + ih.getQuantity() + ", price=" + price + ", ReasonCodeID="
									+ (ih.getReasonCode() == null ? -999 : ih.getReasonCode().getID()) + ", STATUS=" + ih.getIssueStatus()
									+ ", ASSIGNDATE=" + String.valueOf(!exportProteus ? ih.getAssignDate() : ih.getInCircDate()) + " ON BusinessUnit_ID= "
									+ processBU.getID());

			// Open histories only. The activity record gets the cost center only with split
			// setting 2, so otherwise activities combine across cost centers.
			if (ih.getIssueStatus() == 0) {
				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, ih.getDistributionPoint().getCostCenter(), ABSDateUtils
						.getYearNumberOfWeek(!exportProteus ? ih.getAssignDate() : ih.getInCircDate()), ABSDateUtils
						.getWeekNumber(!exportProteus ? ih.getAssignDate() : ih.getInCircDate()), ih.getQuantity(), ih.getAmount());
				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, ih.getDistributionPoint().getCostCenter(), ih.getQuantity(), ih
						.getAmount(), ih.getQuantity(), false);
				ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
						ih.getProcessBusinessUnit(),
						invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : ih
								.getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(ih.getAssignDate()), ABSDateUtils
								.getWeekNumber(ih.getAssignDate()), ih.getQuantity(), ih.getAmount());

				amount += ih.getAmount();
				billQty += (double) ih.getQuantity();

				// Distinct cost centers are kept by id, in first-seen order, for the split branch
				// below.
				if (!existsCostCenter(distinctCostCenters, ih.getDistributionPoint().getCostCenter().getID())) {
					distinctCostCenters.add(ih.getDistributionPoint().getCostCenter());
				}
			}

			// Statuses 1, 2 and 3 never keep -999 because they get 0 above, so this flags unpriced
			// histories of other statuses, including those in the free period.
			if (price == -999) {
				priceNull = true;
			}

		}

		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
			// billQty sums open quantities as a double; no line when it is 0.
			if (billQty != 0) {
				InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, "PREP CHARGE", getInvLineDescription(invoiceHeader.getCustomer().getLanguage(),
							custInvGen.getInvoiceEntities().getPlantLanguage()), billQty, 0, 0, ABSNumberUtils
							.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0.0, 0.0, 0, 0.0);
				invLine.setInvoiceLineSubType(9);
				invLine.setPrice(priceNull ? -999 : 0.00);
				setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
			}
		} else {
			// One candidate line per cost center; its quantity comes from processCostCenterReport
			// over that cost center's report records, and there is no line when it gives 0.
			Iterator itCC = distinctCostCenters.iterator();
			while (itCC.hasNext()) {
				CostCenter costCenter = (CostCenter) itCC.next();
				List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
				List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
				List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());

				if (costCenterReportLinesSplit != null && !costCenterReportLinesSplit.isEmpty()) {
					billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0, 0, 0, false, 0, 1);
					if (billQty != 0) {
						InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, "PREP CHARGE", getInvLineDescription(invoiceHeader.getCustomer().getLanguage(),
								custInvGen.getInvoiceEntities().getPlantLanguage()), billQty, 0, 0,
								ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0.0, 0.0, 0,
								0.0);
						invLine.setInvoiceLineSubType(9);
						invLine.setPrice(priceNull ? -999 : 0.00);
						setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit, invLine);
					}
				}
			}
		}
	}

	/**
	 * Adds the history to the processed collection once, using List.contains; nothing happens when
	 * any container is null.
	 */
	protected void addToProcessedEntitiesIssueHistory(final IssueHistory ih) {
		if (invoiceEntities != null && invoiceEntities.getProcessedInvoiceEntities() != null
				&& invoiceEntities.getProcessedInvoiceEntities().getIssueHistories() != null && !invoiceEntities.getProcessedInvoiceEntities()
				.getIssueHistories().contains(ih)) {
			invoiceEntities.getProcessedInvoiceEntities().getIssueHistories().add(ih);
		}
	}

	/**
	 * Same rule as for issue histories, applied to the processed emblem histories.
	 */
	protected void addToProcessedEntitiesEmblemHistory(final EmblemHistory eh) {
		if (invoiceEntities != null && invoiceEntities.getProcessedInvoiceEntities() != null
				&& invoiceEntities.getProcessedInvoiceEntities().getEmblemHistories() != null && !invoiceEntities.getProcessedInvoiceEntities()
				.getEmblemHistories().contains(eh)) {
			invoiceEntities.getProcessedInvoiceEntities().getEmblemHistories().add(eh);
		}
	}

	/**
	 * Records one emblem history in the three buffers, using the year and week of its issue date;
	 * activity records get a null cost center.
	 */
	private void insertOrUpdateRelatedInfo(final CostCenterReportProcess ccrp,
			final CostCenterInvoiceLineProcess ccil, final InvoiceLineActivityProcess ila, final ArrayList costCenterReportLines,
			final ArrayList costCenterInvoiceLines, final ArrayList invoiceLineActivitiesPerProcBU, final EmblemHistory eh) {
		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, eh.getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(eh
						.getIssueDate()), ABSDateUtils.getWeekNumber(eh.getIssueDate()), eh.getQuantity(),
				eh.getAmount());
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, eh.getDistributionPoint().getCostCenter(), eh.getQuantity(), eh.getAmount(), eh
				.getQuantity(), false);
		ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, eh.getBusinessUnit(), null,
				ABSDateUtils.getYearNumberOfWeek(eh.getIssueDate()), ABSDateUtils.getWeekNumber(eh.getIssueDate()), eh.getQuantity(), eh.getAmount());

	}

	/**
	 * Prices print queue labels and groups open ones by invoice line subtype, and by label layout
	 * when the layout price setting is 2; curtain labels (type 8) get their own totals and line
	 * with subtype 39. Lines are written per group, or per group and cost center with split
	 * setting 2, and the whole list is then recorded as processed.
	 */
	protected void createLabelInvoiceLines(final InvoiceHeader invoiceHeader) throws ServerArchipelException {
		boolean isInvoicePerActivity = invoiceHeader.getCustomer().isSplitInvoicesPerActivity() && settingsAndModules.hasModule(ABSModules.INVOICEPERACTIVITY);
		// With per-activity invoicing, labels are left out unless some customer activity includes
		// charges not related to an activity.
		if(isInvoicePerActivity && invoiceEntities.getCustomerActivities() != null && !existsActivityWithNotRelatedCharge()) {
			return;
		}

		ArrayList printLabelLines = custInvGen.getInitialCollection(CustomerCollection.PRINTLABELS);

		// Also protects the use of processBU after the loop, which needs at least one label.
		if (printLabelLines == null || printLabelLines.isEmpty()) {
			return;
		}

		custInvGen.writeDebugMessage(2, "Start to createLabelInvoiceLines with SS LABELLAYOUTPRICE =" + settingsAndModules.getLabelLayoutPrice());

		InvoiceLineEmblemSubtypeLinePriceHelper priceHelper = InvoiceLineEmblemSubtypeLinePriceHelperFactory.getHelper(custInvGen, invoiceHeader);

		// lines to invoice per invoice line subtype, keyed by label layout
		Map<Integer, Map<Long, InvoiceLineEmblemSubtypeLine>> lineSubTypesToBeInvoiced = new HashMap<>();

		// Subtypes 42 and 11 always get a bucket; 41 and 38 get one only with a non-zero layout
		// price setting, which is exactly when getSubTypeForInvoiceLine can return them.
		lineSubTypesToBeInvoiced.put(42, new HashMap<>());
		lineSubTypesToBeInvoiced.put(11, new HashMap<>());
		if (settingsAndModules.getLabelLayoutPrice() != 0) {
			lineSubTypesToBeInvoiced.put(41, new HashMap<>());
			lineSubTypesToBeInvoiced.put(38, new HashMap<>());
		}

		double billQtyCurtain = 0;
		double amountCurtain = 0;
		// -999 until a curtain label is seen; the last curtain label's price then becomes the
		// curtain line's price.
		double priceCurtain = -999;
		List<CostCenterReport> costCenterReportLinesCurtain = new ArrayList<>();
		List<CostCenterInvoiceLine> costCenterInvoiceLinesCurtain = new ArrayList<>();
		List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUCurtain = new ArrayList<>();
		List<CostCenter> distinctCostCenters = new ArrayList<>();

		BusinessUnit processBU = null;
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		Iterator it = printLabelLines.iterator();
		while (it.hasNext()) {
			PrintQueue pqe = (PrintQueue) it.next();
			// processBU comes from the first label in the list and is used for every line below.
			if (processBU == null) {
				processBU = pqe.getBusinessUnit();
			}

			// The helper's price, or -999 when it returns null.
			Double finalPrice = priceHelper.getFinalPrice(pqe);
			if (finalPrice != null) {
				pqe.setPrice(finalPrice);
			} else {
				pqe.setPrice(-999);
			}

			// A code label (type 1) for a customer without a code label layout, or a name label
			// (type 2) without a name label layout, is set to status 1 and repriced from the label
			// layout, 0 if none; status 1 keeps it out of every total below.
			if ((pqe.getLabelLayout().getLabelType() == 1 && invoiceHeader.getCustomer().getCodeLabelLayout() == null)
					|| (pqe.getLabelLayout().getLabelType() == 2 && invoiceHeader.getCustomer().getNameLabelLayout() == null)) {
				pqe.setStatus(1);
				IPOPrice poPriceLL = pdLabelLayoutPrice.getActualPrice(pqe.getLabelLayout().getID(), invoiceHeader.getEndDate());
				pqe.setPrice(poPriceLL != null ? poPriceLL.getPrice() : 0.00);
			}

			// Curtain labels always take the label layout price, 0 when none is found, replacing
			// the helper's price.
			if (pqe.getLabelLayout().getLabelType() == 8) {
				IPOPrice poPriceLL = pdLabelLayoutPrice.getActualPrice(pqe.getLabelLayout().getID(), invoiceHeader.getEndDate());
				pqe.setPrice(poPriceLL != null ? poPriceLL.getPrice() : 0.00);
				priceCurtain = pqe.getPrice();
			}
			// Not rounded here; -999 gives 0. Example: price 0.35 and quantity 10 give 3.5.
			pqe.setAmount(pqe.getPrice() == -999 ? 0 : pqe.getPrice() * pqe.getQuantity());

			writeDebugMessageLabelLayoutForPrintQueue(pqe);

			// Only open labels count. The cost center is that of the wearer's distribution point,
			// or the customer's default cost center for a label without a wearer.
			if (pqe.getStatus() == 0) {
				CostCenter cc = null;
				if (pqe.getWearerEmployment() != null) {
					cc = pqe.getWearerEmployment().getDistributionPoint().getCostCenter();
				} else {
					cc = custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());
				}

				if (!existsCostCenter(distinctCostCenters, cc.getID())) {
					distinctCostCenters.add(cc);
				}

				//Curtain
				if (pqe.getLabelLayout().getLabelType() == 8) {
					insertOrUpdateRelatedInfoPrintQueue(ccrp, ccil, ila, invoiceHeader, costCenterReportLinesCurtain, costCenterInvoiceLinesCurtain,
							invoiceLineActivitiesPerProcBUCurtain, pqe, cc);
					amountCurtain += pqe.getAmount();
					billQtyCurtain += (double) pqe.getQuantity();
				}

				// Curtain labels get subtype 8, which has no bucket, so they are counted only in
				// the curtain totals above.
				int invoiceLineSubType = getSubTypeForInvoiceLine(pqe);
				if (lineSubTypesToBeInvoiced.containsKey(invoiceLineSubType)) {
					InvoiceLineEmblemSubtypeLine lineToInvoice;
					// With layout price setting 2 each layout gets its own line; otherwise all
					// labels of a subtype share key -1. The first label of a key fixes the line's
					// price, code and description.
					Long keyLabelLayoutID = isLabelLayoutPriceAllowSpecificLogAndCog() ? pqe.getLabelLayout().getID() : -1L;
					Map<Long, InvoiceLineEmblemSubtypeLine> linesWhithSameType = lineSubTypesToBeInvoiced.get(invoiceLineSubType);
					if (linesWhithSameType.containsKey(keyLabelLayoutID)) {
						lineToInvoice = linesWhithSameType.get(keyLabelLayoutID);
						lineToInvoice.setBillQty(lineToInvoice.getBillQty() + pqe.getQuantity());
						lineToInvoice.setAmount(lineToInvoice.getAmount() + pqe.getAmount());
					} else {
						lineToInvoice = new InvoiceLineEmblemSubtypeLine(pqe.getQuantity(), pqe.getAmount(), pqe.getPrice(),
								pqe.getLabelLayout().getCode(), pqe.getLabelLayout().getDescription());
						linesWhithSameType.put(keyLabelLayoutID, lineToInvoice);
					}

					insertOrUpdateRelatedInfoPrintQueue(ccrp, ccil, ila, invoiceHeader, lineToInvoice.getCostCenterReportLines(),
							lineToInvoice.getCostCenterInvoiceLines(), lineToInvoice.getInvoiceLineActivitiesPerProcBU(), pqe, cc);
				}

			}

		}

		long processBUID = processBU.getID();
		Language customerLanguage = invoiceHeader.getCustomer().getLanguage();
		Language plantLanguage = custInvGen.getInvoiceEntities().getPlantLanguage();
		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {

			// One line per subtype and layout key; generateLine skips keys with a quantity of 0 or
			// less.
			lineSubTypesToBeInvoiced.forEach((invoiceLineSubType, linesWhithSameType) -> {
				linesWhithSameType.forEach((keyLabelLayoutID, lineToInvoice) -> {
					generateLine(invoiceHeader, processBUID, customerLanguage, plantLanguage, invoiceLineSubType, lineToInvoice);
				});
			});

			// No curtain line when no open curtain label was counted.
			if (billQtyCurtain != 0) {
				InvoiceLine invLineCurtain = createVariousInvoiceLine(invoiceHeader, getSubTypeFromResources(39),
						getInvLineSubTypeDescription(39, customerLanguage, plantLanguage, ""),
						billQtyCurtain, 0, 0, ABSNumberUtils.round(amountCurtain, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, processBUID, "", 0.0, 0.0, 0, 0.0);
				invLineCurtain.setInvoiceLineSubType(39);
				invLineCurtain.setPrice(priceCurtain);
				setAllRelatedInfo(costCenterReportLinesCurtain, costCenterInvoiceLinesCurtain, invoiceLineActivitiesPerProcBUCurtain, invLineCurtain);
			}
		} else {

			// For each cost center a temporary line is built from that cost center's report
			// records; its quantity comes from processCostCenterReport, while amount, price, code
			// and description are copied from the combined line.
			Iterator<CostCenter> iteratorDistinctCostCenters = distinctCostCenters.iterator();
			while (iteratorDistinctCostCenters.hasNext()) {
				CostCenter costCenter = iteratorDistinctCostCenters.next();

				lineSubTypesToBeInvoiced.forEach((invoiceLineSubType, linesWhithSameType) -> {
					linesWhithSameType.forEach((keyLabelLayoutID, lineToInvoice) -> {

						List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(lineToInvoice.getCostCenterReportLines(),
								costCenter.getID());
						List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(lineToInvoice.getCostCenterInvoiceLines(),
								costCenter.getID());
						List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila
								.extractILABasedOnCostCenter(lineToInvoice.getInvoiceLineActivitiesPerProcBU(), costCenter.getID());

						if (costCenterReportLinesSplit != null && !costCenterReportLinesSplit.isEmpty()) {
							double billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0, 0, 0, false, 0, 1);
							InvoiceLineEmblemSubtypeLine lineToInvoiceSplit = new InvoiceLineEmblemSubtypeLine(
									billQty, lineToInvoice.getAmount(), lineToInvoice.getPrice(), 
									lineToInvoice.getLabelCode(), lineToInvoice.getDescription());
							lineToInvoiceSplit.setCostCenterReportLines(costCenterReportLinesSplit);
							lineToInvoiceSplit.setCostCenterInvoiceLines(costCenterInvoiceLinesSplit);
							lineToInvoiceSplit.setInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBUSplit);

							generateLine(invoiceHeader, processBUID, customerLanguage, plantLanguage, invoiceLineSubType, lineToInvoiceSplit);	
						}
					});
				});

				//Curtains
				if (billQtyCurtain > 0) {
					// Curtain labels are handled once per cost center, inside the same loop.
					splitPerCostCenterForCurtains(invoiceHeader, amountCurtain, priceCurtain, costCenterReportLinesCurtain, costCenterInvoiceLinesCurtain,
							invoiceLineActivitiesPerProcBUCurtain, processBU, ccrp, ccil, ila, costCenter);
				}

			}
		}
		// The whole list is recorded as processed, including labels set to status 1 and unpriced
		// ones.
		invoiceEntities.getProcessedInvoiceEntities().setPrintLabelLines(printLabelLines);
	}

	private boolean existsActivityWithNotRelatedCharge() {
		// True when at least one customer activity includes charges not related to an activity.
		return invoiceEntities.getCustomerActivities().stream().anyMatch(CustomerActivities::isIncludeNotActivityRelCharges);
	}

	private boolean isLabelLayoutPriceAllowSpecificLogAndCog() {
		// Layout price setting 2 gives the label subtypes 11, 42, 38 and 41 per-layout lines
		// carrying the layout's own code and description.
		return settingsAndModules.getLabelLayoutPrice() == 2;
	}

	private void generateLine(InvoiceHeader invoiceHeader, long processBUID, Language customerLanguage, Language plantLanguage, Integer invoiceLineSubType,
			InvoiceLineEmblemSubtypeLine lineToInvoice) {
		// Groups with a quantity of 0 or less produce no line.
		if (lineToInvoice.getBillQty() <= 0)
			return; 
		
		// A failure while creating one line is only logged, so the remaining lines are still
		// generated.
		try {
			InvoiceLine invoiceLine = createVariousInvoiceLine(invoiceHeader, getInvoiceLineCode(invoiceLineSubType, lineToInvoice.getLabelCode()),
					getInvLineSubTypeDescription(invoiceLineSubType, customerLanguage, plantLanguage, lineToInvoice.getDescription()),
					lineToInvoice.getBillQty(), 0, 0,
					ABSNumberUtils.round(lineToInvoice.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, processBUID, "", 0.0, 0.0,
					0, 0.0);

			invoiceLine.setInvoiceLineSubType(invoiceLineSubType.intValue());
			invoiceLine.setPrice(lineToInvoice.getPrice());

			setAllRelatedInfo(lineToInvoice.getCostCenterReportLines(), lineToInvoice.getCostCenterInvoiceLines(), lineToInvoice.getInvoiceLineActivitiesPerProcBU(),
					invoiceLine);

		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}

	}

	/**
	 * With layout price setting 2 a label subtype uses the layout's own code; every other case
	 * uses the resource code of the subtype.
	 */
	private String getInvoiceLineCode(int invoiceLineSubType, String code) throws ServerArchipelException {
		if (isLabelLayoutPriceAllowSpecificLogAndCog() && isLabelLayoutSubType(invoiceLineSubType)) {
			return code;
		}
		return getSubTypeFromResources(invoiceLineSubType);
	}

	private String getSubTypeFromResources(int invoiceLineSubType) throws ServerArchipelException {
		// Resource codes exist only for subtypes 11, 38, 39, 41 and 42; any other subtype throws,
		// which generateLine only logs.
		switch (invoiceLineSubType) {
			case 11:
				return res.getString("invoiceLineCode_CodeLabel");
			case 38:
				return res.getString("invoiceLineCode_CodeLabel_COG");
			case 39:
				return res.getString("invoiceLineCode_CurtainLabel");
			case 41:
				return res.getString("invoiceLineCode_NameLabel_COG");
			case 42:
				return res.getString("invoiceLineCode_NameLabel");
			default:
				throw new ServerArchipelException("This method, for invoiceLineSubtype = " + invoiceLineSubType + " has no implementation!", "");
		}
	}

	private void writeDebugMessageLabelLayoutForPrintQueue(PrintQueue pqe) {
		// Curtain labels are logged as CURTAIN; every other type is logged as CODE when it is 1
		// and NAME otherwise.
		if (pqe.getLabelLayout().getLabelType() == 8) {
			custInvGen.writeDebugMessage(3, "CURTAINLabelLayout " + pqe.getLabelLayout().getCode() + ", QTY=" + pqe.getQuantity() + ", STATUS="
					+ pqe.getStatus() + ", CREATIONDATE=" + String.valueOf(pqe.getCreationDate()));
		} else {
			custInvGen.writeDebugMessage(
					3, (pqe.getLabelLayout().getLabelType() == 1 ? "CODE" : "NAME") + "LabelLayout " + pqe.getLabelLayout().getCode()
							+ ", QTY=" + pqe.getQuantity() + ", STATUS=" + pqe.getStatus() + ", CREATIONDATE=" + String.valueOf(pqe.getCreationDate()));

		}
	}

	/**
	 * Builds the curtain line for one cost center from its report records, with the quantity from
	 * processCostCenterReport and the passed amount and price; no line when that cost center has
	 * no curtain records.
	 */
	private void splitPerCostCenterForCurtains(InvoiceHeader invoiceHeader, double amountCurtain, double priceCurtain,
			List<CostCenterReport> costCenterReportLinesCurtain, List<CostCenterInvoiceLine> costCenterInvoiceLinesCurtain,
			List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUCurtain, BusinessUnit processBU, CostCenterReportProcess ccrp, CostCenterInvoiceLineProcess ccil,
			InvoiceLineActivityProcess ila, CostCenter costCenter) throws ServerArchipelException {

		Language customerLanguage = invoiceHeader.getCustomer().getLanguage();
		Language plantLanguage = custInvGen.getInvoiceEntities().getPlantLanguage();
		List<CostCenterReport> costCenterReportLinesSplitCurtain = ccrp.extractCostCenterReport(costCenterReportLinesCurtain, costCenter.getID());
		List<CostCenterInvoiceLine> costCenterInvoiceLinesSplitCurtain = ccil.extractCostCenterInvoice(costCenterInvoiceLinesCurtain, costCenter.getID());
		List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplitCurtain = ila.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBUCurtain,
				costCenter.getID());

		if (costCenterReportLinesSplitCurtain != null && !costCenterReportLinesSplitCurtain.isEmpty()) {
			double billQtyCurtain = ccrp.processCostCenterReport(costCenterReportLinesSplitCurtain, 0, 0, 0, false, 0, 1);

			InvoiceLine invLineName = createVariousInvoiceLine(invoiceHeader, getInvoiceLineCode(39, ""),
					getInvLineSubTypeDescription(39, customerLanguage, plantLanguage, ""), billQtyCurtain, 0, 0,
					ABSNumberUtils.round(amountCurtain, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), 0, processBU.getID(), "", 0.0, 0.0, 0, 
					0.0);

			invLineName.setInvoiceLineSubType(39);
			invLineName.setPrice(priceCurtain);
			setAllRelatedInfo(costCenterReportLinesSplitCurtain, costCenterInvoiceLinesSplitCurtain, invoiceLineActivitiesPerProcBUSplitCurtain, invLineName);
		}

	}

	/**
	 * Uses the year and week of the label's creation date, converted to java.sql.Date; the
	 * activity record carries the cost center only with split setting 2.
	 */
	private void insertOrUpdateRelatedInfoPrintQueue(final CostCenterReportProcess ccrp, final CostCenterInvoiceLineProcess ccil,
			final InvoiceLineActivityProcess ila, final InvoiceHeader invoiceHeader, final List<CostCenterReport> costCenterReportLines,
			final List<CostCenterInvoiceLine> costCenterInvoiceLines, final List<InvoiceLineActivity> invoiceLineActivitiesPerProcBU, final PrintQueue lpe, CostCenter cc) {
		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, cc, ABSDateUtils.getYearNumberOfWeek(new Date(lpe.getCreationDate().getTime())),
				ABSDateUtils.getWeekNumber(new Date(lpe.getCreationDate().getTime())), lpe.getQuantity(), lpe.getAmount());

		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, cc, lpe.getQuantity(), lpe.getAmount(),
				lpe.getQuantity(), false);

		ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU, lpe.getBusinessUnit(),
				invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : cc, ABSDateUtils
						.getYearNumberOfWeek(new Date(lpe.getCreationDate().getTime())), ABSDateUtils.getWeekNumber(new Date(lpe.getCreationDate()
						.getTime())), lpe.getQuantity(), lpe.getAmount());

	}

	/**
	 * Maps label type and ownership to a subtype: type 1 gives 11 and type 2 gives 42 when not
	 * customer owned or when the layout price setting is 0; customer-owned types 1 and 2 otherwise
	 * give 38 and 41; any other type returns the type itself, for example 8 for curtains.
	 */
	public int getSubTypeForInvoiceLine(final PrintQueue lpe) {
		int result = -1;
		boolean isCOG = lpe.isCustomerOwned();
		boolean isLOG = !isCOG;
		if (lpe.getLabelLayout().getLabelType() == 1
				&& (isLOG || settingsAndModules.getLabelLayoutPrice() == 0)) {
			result = 11;
		} else if (lpe.getLabelLayout().getLabelType() == 2
				&& (isLOG || settingsAndModules.getLabelLayoutPrice() == 0)) {
			result = 42;
		} else if (lpe.getLabelLayout().getLabelType() == 1 && isCOG) {
			result = 38;
		} else if (lpe.getLabelLayout().getLabelType() == 2 && isCOG) {
			result = 41;
		} else {
			result = lpe.getLabelLayout().getLabelType();
		}
		return result;
	}

	/**
	 * One restocking fee price per customer at the invoice end date is applied to every
	 * out-of-circulation record; records with status 0 or 5 feed the buffers and the totals, and
	 * the whole list is then recorded as processed.
	 */
	protected void createRestockingInvoiceLines(final InvoiceHeader invoiceHeader) throws ServerArchipelException {
		OutOfCirculationHistory och;
		double price = 0;
		ArrayList outOfCircLines = custInvGen.getInitialCollection(CustomerCollection.RESTOCKINGLINES);

		if (outOfCircLines == null || outOfCircLines.isEmpty()) {
			return;
		}

		double billQty = 0;
		double amount = 0;
		String remark = "";

		ArrayList costCenterReportLines = new ArrayList();
		ArrayList costCenterInvoiceLines = new ArrayList();
		ArrayList distinctCostCenters = new ArrayList();
		ArrayList invoiceLineActivitiesPerProcBU = new ArrayList();
		BusinessUnit processBU = null;

		IPOPrice poPrice = pdCustomerRestockingFeePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());

		Iterator it = outOfCircLines.iterator();
		String code = res.getString("RESTOCK");
		String description = res.getString("RESTOCK_DESCR");
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		while (it.hasNext()) {
			och = (OutOfCirculationHistory) it.next();
			// The residual value is replaced by the fee, or -999 without one; the amount is the
			// rounded fee times quantity, or 0 without a fee.
			och.setResidualValue(poPrice == null ? -999 : poPrice.getPrice());
			och.setAmount(poPrice == null ? 0 : ABSNumberUtils.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency()
					.getInvoiceAmountDecimals()));

			custInvGen.writeDebugMessage(3, "RESVAL=" + och.getResidualValue() + ", QTY=" + och.getQuantity() + ", PERC=" + och.getToBeChargePercentage()
					+ ", STATUS=" + och.getStatus());

			// Only status 0 and 5 records are counted; they use the out-of-circulation date for
			// the year and week.
			if (och.getStatus() == 0 || och.getStatus() == 5) {
				price = poPrice == null ? -999 : poPrice.getPrice();

				ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, och.getDistributionPoint().getCostCenter(), ABSDateUtils
								.getYearNumberOfWeek(och.getOutOfCircDate()), ABSDateUtils.getWeekNumber(och.getOutOfCircDate()), och.getQuantity(),
						och.getAmount());

				ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, och.getDistributionPoint().getCostCenter(), och.getQuantity(), och
						.getAmount(), och.getQuantity(), false);

				ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
						och.getProcessBusinessUnit(),
						invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : och
								.getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(och.getOutOfCircDate()), ABSDateUtils
								.getWeekNumber(och.getOutOfCircDate()), och.getQuantity(), och.getAmount());

				amount += och.getAmount();
				billQty += (double) och.getQuantity();

				if (!existsCostCenter(distinctCostCenters, och.getDistributionPoint().getCostCenter().getID())) {
					distinctCostCenters.add(och.getDistributionPoint().getCostCenter());
				}
			}
		}

		if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
			// Without splitting, the quantity is taken from the cost center report buffer rather
			// than from the running sum.
			billQty = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);
			if (billQty != 0) {
				InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, code, description, billQty, 0, 0,
						ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price,
						((InvoiceLineActivity) invoiceLineActivitiesPerProcBU.get(0)).getProcessingBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);

				if (!"".equals(remark)) {
					invLine.setRemark("(Product, Size)=" + remark.substring(1));
				}

				invLine.setInvoiceLineSubType(12L);
				invLine.setPrice(price);
				setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
			}
		} else {
			Iterator itCC = distinctCostCenters.iterator();
			while (itCC.hasNext()) {
				CostCenter costCenter = (CostCenter) itCC.next();
				List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
				List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
				List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter
						.getID());

				if (costCenterReportLinesSplit != null && !costCenterReportLinesSplit.isEmpty()) {
					// Each cost center's quantity comes from processCostCenterReport over its own
					// report records; no line when it gives 0.
					billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0, 0, 0, false, 0, 1);
					if (billQty != 0) {
						InvoiceLine invLine = createVariousInvoiceLine(invoiceHeader, code, description, billQty, 0, 0,
								ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price,
								((InvoiceLineActivity) invoiceLineActivitiesPerProcBU.get(0)).getProcessingBusinessUnit().getID(), "", 0.0, 0.0, 0, 0.0);

						if (!"".equals(remark)) {
							invLine.setRemark("(Product, Size)=" + remark.substring(1));
						}

						invLine.setInvoiceLineSubType(12L);
						invLine.setPrice(price);
						setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit, invLine);
					}
				}
			}
		}
		invoiceEntities.getProcessedInvoiceEntities().setRestockingLines(outOfCircLines);

	}

	/**
	 * With layout price setting 2 a label subtype returns the layout's own description. Otherwise
	 * the subtype description for the field invoiceLineType is looked up in the customer's
	 * language, then in the plant's, and finally falls back to the resource code.
	 */
	protected String getInvLineSubTypeDescription(int invoiceLineSubType, Language customerLanguage, Language plantLanguage, String description)
			throws ServerArchipelException {
		if (isLabelLayoutPriceAllowSpecificLogAndCog() && isLabelLayoutSubType(invoiceLineSubType)) {
			return description;
		}
		String invoiceLineSubTypeDescription = null;
		InvoiceLineSubType invoiceLineSubTypeObject = custInvGen.getInvoiceEntities().getInvoiceLineSubtypeDescriptionHS(invoiceLineType,
				invoiceLineSubType);
		DescriptionObject dObj = invoiceLineSubTypeObject.getDescription(customerLanguage);
		if (dObj == null) {
			dObj = invoiceLineSubTypeObject.getDescription(plantLanguage);
		}
		if (dObj != null) {
			invoiceLineSubTypeDescription = dObj.getDescription();
		} else {
			invoiceLineSubTypeDescription = getSubTypeFromResources(invoiceLineSubType);
		}
		return invoiceLineSubTypeDescription;
	}

	private boolean isLabelLayoutSubType(int invoiceLineSubType) {
		// The four subtypes that can carry per-layout code and description.
		return invoiceLineSubType == 11 || invoiceLineSubType == 42
				|| invoiceLineSubType == 38 || invoiceLineSubType == 41;
	}

	public void setIssueHistories(List<IssueHistory> issueHistories) {
		// Lets a caller supply issue histories directly; doGenerateDirectLines overwrites the
		// field through getDataToInvoice.
		this.issueHistories = issueHistories;
	}

	protected boolean shouldAuditForSpecialSizeCharge() {
		// Hook that turns off the special-size audit in createIssueHistoryPrepCharge; a subclass
		// can return true to enable it.
		return false;
	}

	protected boolean shouldAuditForReasonCodes() {
		// Hook that keeps the reason code audit on in createIssueHistoryPrepCharge.
		return true;
	}

	protected void addAuditInvoiceLineExtraInfo(InvoiceLine invLine){
		//default behaviour
		addDefaultAuditInvoiceLineExtraInfo(invLine);
	}

}
