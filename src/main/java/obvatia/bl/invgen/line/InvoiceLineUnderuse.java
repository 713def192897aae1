/*
 * Builds underuse invoice lines for products billed by rental amount: a minimum quantity is
 * derived from the rented or circulating quantity and the plpc's minimum turn-around, wash
 * quantities already billed are subtracted, and any remainder becomes an extra product line.
 * doGeneratePeriodicalLines is the entry point. It first resets the instance fields startUnderUse,
 * endUnderUse and monthEnd through determineDataUnderuse and stores the configured method in
 * underUseMethod. It then loads the rent price and discount onto the plpc and calls at most one of
 * three builders, chosen by the method value. Each builder reads the wash lines already on the
 * header in the index range it is given and records its results in cost center report and cost
 * center invoice line lists attached to the line it creates.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.CostReportExtraInfo;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.DiscountListPerCustomer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.line.wash.InvoiceEntitiesWash;
import obvatia.dal.garment.PDSQItemInCirculation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSServerUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means each bean lookup yields its own instance, so the period fields below,
 * which every call to doGeneratePeriodicalLines overwrites and the builders then read, are not
 * shared between instances obtained from the container.
 */
@Service
@Scope("prototype")
public class InvoiceLineUnderuse extends AbstractInvoiceLineGenerator_PLPCbased {
	
	/**
	 * Queried for circulating standard-quantity items when the plpc's inventory billing type is 1,
	 * both for the period total and for the per-week breakdown used by the extra-info entries.
	 */
	private PDSQItemInCirculation pdSQItemInCirculation;

    /**
     * Last day of the underuse period. determineDataUnderuse resets it to the invoice end date,
     * and for method 4 the builders replace it with getPrevDayBeforeDate(end date, last day of
     * week) when it is not already the last day of the end date's week.
     */
    private Date endUnderUse;
    /**
     * Stays null unless method 1 reaches a month end (first day of the start date's month) or
     * method 4 applies (first day of the start date's week). It is passed as the period start to
     * the wash-billed-quantity lookups.
     */
    private Date startUnderUse;
    /**
     * True only for method 1 when shouldBillUnderUse accepts the invoice. It is the only gate for
     * the monthly case in isUnderuseMontlyOrGarmLinenNotDirect.
     */
    private boolean monthEnd;
    /**
     * Every predicate and builder branches on this value, so doGeneratePeriodicalLines must set it
     * before any of them runs. The predicates return stale results if they are called on their own
     * before that.
     */
    private int underUseMethod;
    
    /**
     * Must be set through the setter before doGeneratePeriodicalLines runs, because determinePrice
     * reads the rent price and discount lists from it.
     */
    private InvoiceEntitiesWash invoiceEntityWash;

	public InvoiceLineUnderuse() {
		// Passes the fixed values 1 and 6 to the base generator; the second equals the subtype 6
		// that the builders set on every line they create.
		super(1, 6);
	}

	public InvoiceEntitiesWash getInvoiceEntityWash() {
		return invoiceEntityWash;
	}

	public void setInvoiceEntityWash(InvoiceEntitiesWash invoiceEntityWash) {
		this.invoiceEntityWash = invoiceEntityWash;
	}

	// ************************ PERIODICAL PROCESSING ********************************/

	public void doGeneratePeriodicalLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, int lastLineIndex) throws ServerArchipelException {
		// The module flag and method are read anew on every call. The method is kept in the field
		// so that the predicates and builders called below all see the same value.
		boolean hasUnderUse = settingsAndModules.hasUnderUseModule();
		underUseMethod = settingsAndModules.getUnderUseMethod();
	    boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices(); // global control on direct/periodical processing
	 
	    // Must run before the dispatch. It clears the start date and month-end flag left over from
	    // a previous plpc, and the monthEnd value it sets feeds
	    // isUnderuseMontlyOrGarmLinenNotDirect.
	    determineDataUnderuse(invoiceHeader, hasUnderUse, underUseMethod, directInvoiceAllServices);
    
	    //check plpc billing method:if UNDERUSE is activated and this product is billed by rental amount, create line
        if (hasUnderUse && plpc.getBillingMethod() == 2 && invoiceHeader.getInvoiceType() != 4) {
            
           	// Counted before any underuse line is built for this plpc, so the range
           	// lastLineIndex..cSize-1 covers only lines that were already on the header. These are
           	// the wash lines the builders subtract. With no lines the upper bound is -1, and for a
           	// non-negative lastLineIndex the range loops never run.
           	int cSize = (invoiceHeader.getInvoiceLines() == null) ? 0 : invoiceHeader.getInvoiceLines().size();        
           	// Stores the rent price and discount under index 2 on the plpc. The builders read them
           	// back through getCurrentPriceValue(2) and getCurrentDiscountValue(2).
           	determinePrice(plpc, invoiceHeader, invoiceEntityWash);
             
            //GLOBAL setting says do underuse for the month at month end, or for garment/linen underuse when direct invoicing is not chosen
            if (isUnderuseMontlyOrGarmLinenNotDirect(directInvoiceAllServices)) {
                // The three predicates accept disjoint method values (1 at month end, 3, or 4
                // without direct invoicing; 4 with direct invoicing; 2 or 5), so at most one
                // builder runs for a plpc.
                createUNDERUSELine(invoiceHeader, plpc, lastLineIndex, cSize - 1);
            }
            
            //GLOBAL setting says do underuse weekly for garments and linen when direct invoicing is chosen
            if (isUnderuseGarmLinenDirectInvoice(directInvoiceAllServices)) {
                // Method 4 with direct invoicing computes the minimum per year-week for every
                // distribution point instead of one figure for the period.
                createUNDERUSELinePerWeekUnderuse4(invoiceHeader, plpc, lastLineIndex, cSize - 1);
            }
            
            //GLOBAL setting says do underuse weekly
            if (isUnderuseWeekly()) {
                // Methods 2 and 5 share one builder, which branches on the method value internally
                // for the period and the previous-invoice wash.
                createUNDERUSELinePerWeek(invoiceHeader, plpc, lastLineIndex, cSize - 1);
            }
        }
    }

        
    /**
     * Selects createUNDERUSELinePerWeek. It reads the field, so its result only holds after
     * doGeneratePeriodicalLines has stored the method.
     */
    public boolean isUnderuseWeekly() {
		return (underUseMethod == 2 || underUseMethod == 5);
	}


	/**
	 * Selects createUNDERUSELinePerWeekUnderuse4. Method 4 without direct invoicing goes to the
	 * period builder through the next predicate instead.
	 */
	public boolean isUnderuseGarmLinenDirectInvoice(boolean directInvoiceAllServices) {
		return underUseMethod == 4 && directInvoiceAllServices;
	}


	/**
	 * Method 1 qualifies only when monthEnd is set, so method 1 with monthEnd false yields no
	 * underuse line for the plpc. Method 3 always qualifies, and method 4 qualifies when direct
	 * invoicing is off.
	 */
	public boolean isUnderuseMontlyOrGarmLinenNotDirect(boolean directInvoiceAllServices) {
		return 	(underUseMethod == 1 && monthEnd) || underUseMethod == 3 
				|| (underUseMethod == 4 && !directInvoiceAllServices);
	}


	/**
	 * Resolves the rent price and discount valid on the invoice end date from the wash entity's
	 * rent price and discount lists, then stores both on the plpc under index 2. The price lookup
	 * receives false as its last argument.
	 */
	private void determinePrice(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntitiesWash invoiceEntityWash) throws ServerArchipelException {
		List<PriceListPerCustomer> rPriceLists = invoiceEntityWash.getRentPriceList(invoiceHeader);
		List<DiscountListPerCustomer> rDiscountLists = invoiceEntityWash.getRentDiscountPriceList(invoiceHeader);

		// Logs -1 when no price list is returned, which keeps a null result apart from an empty
		// list (logged as 0).
		custInvGen.writeDebugMessage(3,
				"Number of Rent Price Lists active at " + invoiceHeader.getEndDate() + "="
						+ (rPriceLists == null ? -1 : rPriceLists.size()));
		plpc.setCurrentPrice(2, pdPrices.findPriceForPriceLists(2, rPriceLists, plpc, invoiceHeader.getEndDate(), false));
		// current rent discount from actual date
		plpc.setCurrentDiscount(2, pdPrices.findDiscount(2, rDiscountLists, plpc, invoiceHeader.getEndDate()));
	}


	/**
	 * Always clears the period fields first and then fills them only when underuse is on, the
	 * invoice frequency ID is non-zero or direct invoicing is on, and the invoice type is not 4.
	 * Methods 2, 3 and 5 leave startUnderUse null.
	 */
	private void determineDataUnderuse(InvoiceHeader invoiceHeader, boolean hasUnderUse, int underUseMethod, boolean directInvoiceAllServices) {
		startUnderUse = null;
		// The invoice end date is the default even when nothing else is filled, so every builder
		// has an end date to work from.
		endUnderUse = invoiceHeader.getEndDate();
		monthEnd = false;
		if (hasUnderUse && (invoiceHeader.getInvoiceFrequency().getID() != 0L || directInvoiceAllServices) && invoiceHeader.getInvoiceType() != 4) {
		    if (underUseMethod == 1) { //monthly underuse method
		        // For method 1 this flag alone decides whether this invoice carries the monthly
		        // underuse line.
		        monthEnd = shouldBillUnderUse(invoiceHeader);
				if (monthEnd) {
					// The start of the invoice start date's month, e.g. an invoice starting on the
					// 10th gives the 1st of that month.
					startUnderUse = ABSDateUtils.getDateFirstDayOfMonth(invoiceHeader.getStartDate());
					custInvGen.writeDebugMessage(3, "Start UnderUse(Monthly underuse calculation)=" + ABSDateUtils.getDefaultDateFormat().format(startUnderUse));
		        }
		    } else if (underUseMethod == 2) { //weekly underuse method
                // Method 2 only writes a debug line here. startUnderUse stays null, and
                // createUNDERUSELinePerWeek computes its own period.
                if (invoiceHeader.getInvoiceFrequency().isWeekly()) {
                    custInvGen.writeDebugMessage(3, "Start UnderUse(Weekly underuse calculation)=");
                }
		    } else if (underUseMethod == 4) { //weekly underuse for linen and garments method
                // The start of the invoice start date's week, which the method-4 builders pass as
                // the start of the wash-billed lookup.
                startUnderUse = ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getStartDate());
                custInvGen.writeDebugMessage(3, "Start UnderUse(Weekly underuse calculation for linen and garments)=" + ABSDateUtils.getDefaultDateFormat().format(startUnderUse));
		    }
		}
	}
	
	/**
	 * Creates an UNDERUSE invoice line
	 * Reduces qty invoiced based on wash already processed(delivered) in the period
	 */
	private void createUNDERUSELine(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException {
	    // Method 4 reaches this builder only when direct invoicing is off. It forces the
	    // distribution-point lookup, the week-aligned end date and the merging of points into one
	    // line.
	    boolean isUnderuseMethodGarmentLinen = (underUseMethod == 4);
	    int invoiceInactiveCPLProducts = settingsAndModules.getInvoiceInactiveCPLProducts();
	    
		custInvGen.writeDebugMessage(3, "Create UNDERUSE Line");
		// Local copy of the price. The zero-quantity branch may replace -999.0 with 0, and that
		// change carries over to later distribution points and to the final
		// processCostCenterInvoice call.
		double price = plpc.getCurrentPriceValue(2);
		double discount = plpc.getCurrentDiscountValue(2);

		// A minimum turn-around of 0 ends the method before any lookup or line is made.
		if (plpc.getMinimumTurnAround() == 0) {
			custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
			return;
		}
		
		List<DistributionPoint> distributionPoints = null;
		// Distribution points are loaded only for split-invoice setting 2 or method 4. Every
		// selection filter after the customer ID is passed as -1.
		if (invoiceHeader.getCustomer().getSplitInvoices() == 2 || isUnderuseMethodGarmentLinen) {
			distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1, -1);
		}

		// Falls back to one new DistributionPoint carrying the header's cost center, so the loop
		// below runs exactly once.
		if (distributionPoints == null || distributionPoints.isEmpty()) {
			distributionPoints = new ArrayList<>();
			DistributionPoint ds = new DistributionPoint();
			ds.setCostCenter(invoiceHeader.getCostCenter());
			distributionPoints.add(ds);
		}

		// Method 4 aligns the end to a week end. When endUnderUse is not the last day of the
		// invoice end date's week, it becomes getPrevDayBeforeDate(end date, last day of week),
		// and the field keeps that value for the rest of this call.
		if (isUnderuseMethodGarmentLinen && ABSDateUtils.compareSQLDates(endUnderUse, ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0) {
			endUnderUse = ABSDateUtils.getPrevDayBeforeDate(invoiceHeader.getEndDate(), ABSDateUtils.getLastDayOfWeek());
		}
		custInvGen.writeDebugMessage(3, "End date for UNDERUSE : " + endUnderUse);
		
		// Method 4 takes the year and week from the aligned end; the other methods take them from
		// the invoice end date. Every report entry this builder writes uses this single year-week.
		int year = ABSDateUtils.getYearNumberOfWeek((isUnderuseMethodGarmentLinen ? endUnderUse : invoiceHeader.getEndDate()));
		int week = ABSDateUtils.getWeekNumber((isUnderuseMethodGarmentLinen ? endUnderUse : invoiceHeader.getEndDate()));
		
		// Lives across loop iterations. For method 4 without split setting 2, the first point that
		// builds a line creates it and later points are merged into its cost center lists; in
		// every other case each qualifying point creates a new line and this variable keeps the
		// last one.
		InvoiceLineProduct invLine = null;
		List<CostCenterReport> costCenterReportLines = new ArrayList<>();
		List<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();

		for (DistributionPoint dp : distributionPoints) {
			// Filled only on the method-4 billing-quantity path. The extra-info block further down
			// reads its weeks again.
			HashMap<Long, Long> rentQtyPerYearWeek = null;
			// Starts as the point's cost center. The wash loop may replace it, and a null value
			// falls back to the header's cost center.
			CostCenter firstCostCenter = dp.getCostCenter();
			
			if (isUnderuseMethodGarmentLinen) {
				int qty = 0;
				// Quantity comes from real items in circulation for this point between the invoice
				// start and endUnderUse. A result of -999 is logged as nothing found, and the
				// point is skipped.
				if (plpc.getInventoryBillingType() == 1) { // Standard Quantity 
					qty = pdSQItemInCirculation.getRealQtyInCirculationPerPLPC(plpc, invoiceHeader.getStartDate(),
							endUnderUse, dp.getID());
					if (qty == -999) {
						custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; no SQ item in circulation found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
								+ (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID " + firstCostCenter.getID() : ""));
						continue;
					}
				} else { // Billing Quantity
					// Without active standard delivery lines the whole method returns, not just
					// this point, so later distribution points and the final amount update are not
					// reached.
					ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(), invoiceHeader.getEndDate(),
							false, invoiceInactiveCPLProducts);
					if (standardDeliveryLines == null || standardDeliveryLines.isEmpty()) {
						custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; No CPL lines active");
						return;
					}
					// Rental quantities per year-week for this point from the invoice start to
					// endUnderUse. A null or empty map skips the point.
					rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), endUnderUse, dp.getID(), true, false, false,
							standardDeliveryLines, false);
					if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.isEmpty()) {
						custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; no rental quantities found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
								+ (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID " + firstCostCenter.getID() : ""));
						continue;
					}
					
					// Sums the rental quantity of every year-week into the period total, e.g.
					// weeks with 40 and 35 give 75.
					Iterator<Long> itRQAPerYearWeek = rentQtyPerYearWeek.keySet().iterator();
					while (itRQAPerYearWeek.hasNext()) {
						Long yearWeek = itRQAPerYearWeek.next();
						long rentalQty = rentQtyPerYearWeek.get(yearWeek);
						custInvGen.writeDebugMessage(3, "UNDERUSE yearweek/ qty: " + " " + yearWeek + "/" + rentalQty);
						qty += rentalQty;
					}
				}
				// The total becomes the plpc's inventory in circulation, the value the debug line
				// below reports the minimum turn-around as applied to.
				plpc.setInventoryInCirc(qty);
			} else {
				// Methods 1 and 3 use the rental amount on the invoice end date for the customer's
				// product, size and finishing. The distribution point filter is -1 unless the
				// split-invoice setting is 2, in which case it is this point's ID.
				DTORentAmountPLPCCustomerInput  dtoRentAmountPLPCCustomerInput = new DTORentAmountPLPCCustomerInput();
				dtoRentAmountPLPCCustomerInput.setCustomerID(invoiceHeader.getCustomer().getID());
				dtoRentAmountPLPCCustomerInput.setProductID(plpc.getProduct().getID());
				dtoRentAmountPLPCCustomerInput.setSizeDefinitionID(plpc.getSizeDefinition().getID());
				dtoRentAmountPLPCCustomerInput.setFinishingMethodID(plpc.getFinishingMethod().getID());
				dtoRentAmountPLPCCustomerInput.setDate(invoiceHeader.getEndDate());
				dtoRentAmountPLPCCustomerInput.setDistributionPointID(invoiceHeader.getCustomer().getSplitInvoices()!=2?-1:dp.getID());
				dtoRentAmountPLPCCustomerInput.setOrigin(-1);
				dtoRentAmountPLPCCustomerInput.setNoLoan(false);
				dtoRentAmountPLPCCustomerInput.setCheckSampleItem(true);
				dtoRentAmountPLPCCustomerInput.setCalculateMaterialMaintenance(false);				
				plpc.setInventoryInCirc(pdRentalQuantityAdjustment. getRentAmountPerPLPCustomer(dtoRentAmountPLPCCustomerInput)); 
			}		
			// Minimum quantity for this method, given the number of weeks between the invoice
			// start and end dates.
			long quantity = plpc.getMinQuantityToInvoice(underUseMethod, ABSDateUtils.getNoWeeksInBetween(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()));
			custInvGen.writeDebugMessage(4, "Min Turn Around=" + plpc.getMinimumTurnAround() + " applied on " + plpc.getInventoryInCirc()
					+ (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID " + firstCostCenter.getID() : ""));
			custInvGen.writeDebugMessage(4, "Min quantity=" + quantity); 
			// checking reports for WASH invoices in the same month as UNDERUSE;
			long billQty = 0;
			// Without split setting 2 and outside method 4, every line in the range adds its
			// billed quantity, and the cost center is taken from each line's first report entry,
			// so the last line's cost center remains. Otherwise only report entries of this
			// point's cost center are added.
			for (int i = fromIndex; i <= toIndex; i++) {
				InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);
				if (invoiceHeader.getCustomer().getSplitInvoices() != 2 && !isUnderuseMethodGarmentLinen) {
					billQty += invoiceLine.getBilledQty();
					firstCostCenter = invoiceLine.getAllCostCenterReportLines().get(0).getCostCenter();
				} else {
					billQty = calculateBillQtyBasedOnCostCenterReports(isUnderuseMethodGarmentLinen, firstCostCenter, billQty, invoiceLine);
				}
			}
			// A point without a cost center falls back to the header's, which the wash lookup and
			// the report entries then use.
			if (firstCostCenter == null) {
				firstCostCenter = invoiceHeader.getCostCenter();
			}
			custInvGen.writeDebugMessage(4, "Bill quantity for WASH on this invoice=" + billQty);
			if (isUnderuseMethodGarmentLinen) {
				// Method 4 also adds wash billed between startUnderUse and endUnderUse for this
				// cost center. The exact-size flag is true unless the plpc uses the special size
				// ID.
				billQty += pdInvoiceHeader.getWashBilledQuantity(invoiceHeader.getCustomer().getID(),
										plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
										(plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID()) ? true : false, 
										startUnderUse, endUnderUse, firstCostCenter.getID(), isUnderuseMethodGarmentLinen);
				custInvGen.writeDebugMessage(4, "Total bill quantity for WASH in underuse period=" + billQty);
			}
			// Only method 4 clamps a negative billed total to 0. For the other methods a negative
			// total increases the underuse quantity when it is subtracted.
			if (underUseMethod == 4 && billQty < 0) {
				billQty = 0;
			}
			// Example: a minimum of 100 with 70 billed for wash leaves 30 to invoice as underuse.
			quantity -= billQty;
			custInvGen.writeDebugMessage(4, "Qty invoiced for underuse(Min quantity - Total bill quantity for WASH in underuse period) =" + quantity);
				
			// Method 4 still builds or updates a line when the result is zero or below. The
			// quantity is set to 0, and a price of -999.0 is replaced by 0.
			boolean createZeroAmountLine = false;
			if (isUnderuseMethodGarmentLinen && quantity <= 0) {
				createZeroAmountLine = true;
				quantity = 0;
				custInvGen.writeDebugMessage(4, "Qty is put to 0 =" + quantity); 
				if (price == -999.0) {
					price = 0;
				}				
			}
			

			double notRoundAmount = 0.0;
			// For the other methods a non-positive quantity creates nothing for this point.
			if (quantity > 0 || createZeroAmountLine) {
				// Merge path: the amount is quantity × (price / priceFactor) × (100 − discount) /
				// 100, rounded to the currency's decimals. For example, 30 × (2.00 / 1) × 90 / 100
				// = 54.00.
				if (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 && invLine != null) {
					costCenterReportLines = invLine.getAllCostCenterReportLines();
					costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();
					int priceFactor = 1;
					if (plpc.getFinishingMethod() != null && plpc.getFinishingMethod().getPriceFactor() > 0) {
						priceFactor = plpc.getFinishingMethod().getPriceFactor();
					}
					// A price of -999.0 leaves the merged amount at 0.
					if (price != -999.0) {
						notRoundAmount = quantity * (price / priceFactor) * (100.0 - discount) / 100.0;
					}
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, quantity, ABSNumberUtils.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, ABSNumberUtils.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), invLine.getDeliveredQty(), false);
				} else {
					// A new product line gets fresh cost center lists seeded with its own amount.
					// Method 3 passes the inventory in circulation as an extra quantity argument,
					// and the other methods pass 0.
					invLine = createProductInvoiceLine(invoiceHeader,
							plpc.getProduct(), plpc.getSizeDefinition(),
							plpc.getFinishingMethod(),
							plpc.getCustomCode(), plpc.getCustomDescription(),
							plpc.getBillingMethod(), plpc.getSoilCountMethod(),
							price, discount, quantity, 0, underUseMethod==3?plpc.getInventoryInCirc():0, notRoundAmount,
							plpc.getProcessBU_ID(), 0, "", plpc,
							0, 0.0);
					costCenterReportLines = new ArrayList<>();
					costCenterInvoiceLines = new ArrayList<>();
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, quantity, invLine.getAmount());
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity, invLine.getAmount(), invLine.getDeliveredQty(), false);
				}
				// Subtype 6 and the minimum quantity before the wash deduction are set on every
				// created or merged line, e.g. 30 + 70 = 100.
				invLine.setInvoiceLineSubType(6L);
				invLine.setMinQuantity(quantity + billQty); // underuse quantity + wash billed quantity
				// On the merge path these are the same list objects fetched from the line, so the
				// setters change nothing there.
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
								
				// The extra-info window starts at the later of the invoice start and endUnderUse
				// minus five weeks, so a three-week invoice keeps its own start date.
				if (isUnderuseMethodGarmentLinen) {
					// create ILA for last 5 active weeks 
					Date startDateForILA = ABSDateUtils.compareSQLDates(invoiceHeader.getStartDate(), ABSDateUtils.getDatePlusWeeks(endUnderUse, -5)) < 0 
							? ABSDateUtils.getDatePlusWeeks(endUnderUse, -5) : invoiceHeader.getStartDate();
					// Entries already on a merged line are kept, and new weeks are added to that
					// list.
					ArrayList<CostReportExtraInfo> costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();
					if (costReportExtraInfoLines==null) {
						costReportExtraInfoLines = new ArrayList<>();
					}
					if (plpc.getInventoryBillingType() == 1) { // Standard Quantity
						// Element 1 of the returned list is used as the per-week item list. A null
						// result adds no extra info.
						List<SQItemInCirculation> sqItemForLast5Weeks = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, startDateForILA,
								endUnderUse, dp.getID());
						if (sqItemForLast5Weeks!=null) {
							sqItemForLast5Weeks = (List) sqItemForLast5Weeks.get(1);
							for (SQItemInCirculation sqItem : sqItemForLast5Weeks) {
								// Year-weeks are stored as year × 100 + week, e.g. 2415 splits
								// into year 24 and week 15.
								int creiYear = sqItem.getYearWeek() / 100;
								int creiWeek = sqItem.getYearWeek() % 100;
								long costCenterId = firstCostCenter.getID();
								// A week's standard quantity is the quantity beyond lifetime plus
								// the quantity rented per piece.
								long standardQuantity = sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece();

								// An entry with the same year, week and ID is increased rather
								// than duplicated. Entries are built with the cost center ID, so
								// getID() matches against it.
								Optional<CostReportExtraInfo> existingCostReportExtraInfo = costReportExtraInfoLines.stream().filter(c -> c.getYear() == creiYear
										&& c.getWeek() == creiWeek && c.getID() == costCenterId).findFirst();
								if (existingCostReportExtraInfo.isPresent()) {
									existingCostReportExtraInfo.get().setStandardQuantity(existingCostReportExtraInfo.get().getStandardQuantity() + standardQuantity);
								} else {
									CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());
									crei.setInvoiceLine(invLine);
									crei.setYear(creiYear);
									crei.setWeek(creiWeek);
									crei.setStandardQuantity(standardQuantity);
									costReportExtraInfoLines.add(crei);
								}
							}
							invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
						}
					} else { // Billing Quantity
                        int i = 1; // counts the weeks added, at most 5
                        // Keys are sorted descending, so the newest weeks come first. Only weeks
                        // whose number lies between the YYWK values of startDateForILA and
                        // endUnderUse qualify, and only newly added entries count toward the limit
                        // of five.
                        ArrayList<Long> rentQtyPerYearWeekKeySet = new ArrayList<>(rentQtyPerYearWeek.keySet());
                        Collections.sort(rentQtyPerYearWeekKeySet);
                        Collections.reverse(rentQtyPerYearWeekKeySet);
                        Iterator<Long> itRQAPerYearWeek = rentQtyPerYearWeekKeySet.iterator();
						while (itRQAPerYearWeek.hasNext() && i < 6) {
							Long yearWeek = itRQAPerYearWeek.next();
							// The second test compares yearWeek <= the end week, so only weeks from
							// startDateForILA up to endUnderUse pass.
							if (Long.parseLong(ABSServerUtils.getYYWK(startDateForILA)) <= yearWeek && yearWeek <=
                                    Long.parseLong(ABSServerUtils.getYYWK(endUnderUse))) {
								boolean alreadyExists = false;
								for (int idx=0; idx<costReportExtraInfoLines.size(); idx++) {
									CostReportExtraInfo creiOld = costReportExtraInfoLines.get(idx);
									// Every matching entry is increased, and a match does not use
									// up one of the five new-week slots.
									if (creiOld.getID() == firstCostCenter.getID() && creiOld.getYear() == yearWeek/100 && creiOld.getWeek() == yearWeek%100) {
										creiOld.setStandardQuantity(creiOld.getStandardQuantity() + rentQtyPerYearWeek.get(yearWeek));
										alreadyExists = true;
									}
								}
								if (!alreadyExists) {
									CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());
									crei.setInvoiceLine(invLine);
									crei.setYear((int) (yearWeek / 100));
									crei.setWeek((int) (yearWeek % 100));
									crei.setStandardQuantity(rentQtyPerYearWeek.get(yearWeek));
									i++;
									costReportExtraInfoLines.add(crei);
								}
							}
						}
						invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
					}
				}
			}
		}

		// A merged method-4 line gets its amount and billed quantity recomputed from the combined
		// cost center lists. The invoice lines are processed with two extra decimals and the
		// finishing price factor, and the total is then rounded to the currency's decimals.
		if (isUnderuseMethodGarmentLinen && invoiceHeader.getCustomer().getSplitInvoices() != 2 && invLine != null) {
			ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0.0,
					invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc.getFinishingMethod().getPriceFactor(), 1.0);

			invLine.setAmount(ABSNumberUtils.round(ccil.getTotalAmountCostCenterInvoiceLine(costCenterInvoiceLines), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			invLine.setBilledQty(ccrp.getTotalQuantityCostCenterReport(costCenterReportLines));
		}
	}
	
	/**
	 * Adds to billQty the quantities of this line's report entries for the given cost center.
	 * Under method 4 an entry counts only when its week ends on or before endUnderUse. A null
	 * report list returns the total unchanged, so the caller can chain the call over all lines in
	 * the range.
	 */
	private long calculateBillQtyBasedOnCostCenterReports(boolean isUnderuseMethodGarmentLinen, CostCenter firstCostCenter, 
			long billQty, InvoiceLine invoiceLine) {
		List<CostCenterReport> costCenterReports = invoiceLine.getAllCostCenterReportLines();
		if (costCenterReports != null) {
			for (CostCenterReport costLine : costCenterReports) {
				if (costLine.getCostCenter().getID() == firstCostCenter.getID()) {
					if (!isUnderuseMethodGarmentLinen || ABSDateUtils.compareSQLDates(endUnderUse,
							ABSDateUtils.getLastWeekDate(costLine.getYear(), costLine.getWeek())) >= 0) {
						billQty += costLine.getQuantity();
					}
				}
			}
		}
		return billQty;
	}

	/**
	 * Creates an UNDERUSE invoice line
	 * Reduces qty invoiced based on wash already processed(delivered) in the period
	 */
	protected void createUNDERUSELinePerWeekUnderuse4(InvoiceHeader invoiceHeader, // invoice to be processed
            ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException {

		int invoiceInactiveCPLProducts = settingsAndModules.getInvoiceInactiveCPLProducts();

        custInvGen.writeDebugMessage(3, "Create UNDERUSE Line");

        double price = plpc.getCurrentPriceValue(2);
        double discount = plpc.getCurrentDiscountValue(2);

		// These local beans shadow the inherited ccrp and ccil that createUNDERUSELine uses.
		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);

        if (plpc.getMinimumTurnAround() == 0) {
			custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
            return;
        }

        // Always loads every active distribution point, whatever the split-invoice setting. An
        // empty result falls back to one point carrying the header's cost center.
        ArrayList distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1, -1);
		if (distributionPoints == null || distributionPoints.size() < 1) {
			distributionPoints = new ArrayList<>();
            DistributionPoint ds = new DistributionPoint();
            ds.setCostCenter(invoiceHeader.getCostCenter());
            distributionPoints.add(ds);
        }

        // Same week-end alignment of endUnderUse as in the period builder, kept in the field for
        // the rest of the call.
        if (ABSDateUtils.compareSQLDates(endUnderUse, ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate())) != 0) {
            endUnderUse = ABSDateUtils.getPrevDayBeforeDate(invoiceHeader.getEndDate(), ABSDateUtils.getLastDayOfWeek());
		}
		custInvGen.writeDebugMessage(3, "End date for UNDERUSE : " + endUnderUse);

		// The line and both cost center lists span all distribution points: the first week
		// processed creates the line, and every later week and point is merged into it.
		InvoiceLineProduct invLine = null;
		List<CostCenterReport> costCenterReportLines = new ArrayList<>();
		List<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
		HashMap<Long, Long> rentQtyPerYearWeek = null;
		Hashtable<Long, Long> delQtysPerYearWeek;

		// Receives each point's raw quantities before the minimum is applied in place below.
		// Because putAll replaces existing keys, a later point's value overwrites an earlier one
		// for the same year-week.
		Hashtable<Long, Long> rentQtyPerYearWeekForILA = new Hashtable<>();

		Iterator distPointIt = distributionPoints.iterator();
        DistributionPoint dp;
        CostCenter firstCostCenter;

        CostCenterReport costLine;
        Date dateCostCenterReport;

        long yearWeek;
        Long thisYearWeek;
		double quantity;
        double notRoundAmount;
        int priceFactor;
        Iterator it1;
        while (distPointIt.hasNext()) {
            // Per-point wash quantities by year-week, rebuilt for each distribution point.
            delQtysPerYearWeek = new Hashtable<>();
            dp = (DistributionPoint) distPointIt.next();
			firstCostCenter = dp.getCostCenter();

			if (plpc.getInventoryBillingType() == 1) { // Standard Quantity  
				ArrayList sqItems = pdSQItemInCirculation.getAllRealQtyInCirculationPerPLPC(plpc, invoiceHeader.getStartDate(),
						endUnderUse, dp.getID());
				// Element 1 of the result holds the item list. Without it the point is skipped
				// with a debug line.
				if (sqItems == null || (ArrayList)sqItems.get(1) == null) {
					custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; no SQ item in circulation found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse + " for CostCenterID " + firstCostCenter.getID());
		            continue;
		        }
				sqItems = (ArrayList)sqItems.get(1);
				rentQtyPerYearWeek = new HashMap<>();
				it1 = sqItems.iterator();
				// Sums beyond-lifetime and rented-per-piece quantities per year-week, e.g. two
				// items in one week with 3 + 5 and 2 + 4 give 14.
				while (it1.hasNext()) {
					SQItemInCirculation sqItem = (SQItemInCirculation)it1.next();
					yearWeek = sqItem.getYearWeek();
					if (rentQtyPerYearWeek.containsKey(yearWeek)) {
						rentQtyPerYearWeek.put(yearWeek, rentQtyPerYearWeek.get(yearWeek) + sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece());
					} else {
						rentQtyPerYearWeek.put(yearWeek, (long) (sqItem.getBeyondLifeTimeCirc() + sqItem.getQtyRentedPerPiece()));
					}
				}
			} else { // Billing Quantity
				ArrayList<StandardDeliveryLine> standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), invoiceHeader.getStartDate(),
						invoiceHeader.getEndDate(), false, invoiceInactiveCPLProducts);
		
				// No active standard delivery lines ends the whole method, so remaining points and
				// the final amount update are skipped.
				if (standardDeliveryLines == null || standardDeliveryLines.isEmpty()) {
					custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; No CPL lines active");
					return;
				}
				rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(),
							plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), endUnderUse, dp.getID(), true, false, false,
							standardDeliveryLines, false);
		
				if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.isEmpty()) {
					custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; no rental quantities found in period: " + invoiceHeader.getStartDate() + "," + endUnderUse
							+ (underUseMethod == 4 && invoiceHeader.getCustomer().getSplitInvoices() != 2 ? " for CostCenterID " + firstCostCenter.getID() : ""));
					continue;
				}
			}

			// saving the rentQty for ILA
			rentQtyPerYearWeekForILA.putAll(rentQtyPerYearWeek);

			// Replaces each week's quantity in place with its minimum, rental × turn-around / 100
			// passed through ABSNumberUtils.roundUp. For example, 37 × 80 / 100 = 29.6 before
			// rounding.
			it1 = rentQtyPerYearWeek.keySet().iterator();
			double minQty;
			long minQtyPerWeek;
			while (it1.hasNext()) {
				Long myyearWeek = (Long) it1.next();
				minQty = 1.0 * rentQtyPerYearWeek.get(myyearWeek) * plpc.getMinimumTurnAround();
				minQty /= 100.0;
				minQtyPerWeek = ABSNumberUtils.roundUp(minQty);
				custInvGen.writeDebugMessage(4, "Min Turn Around=" + plpc.getMinimumTurnAround() + " applied on rentQty=" + rentQtyPerYearWeek.get(myyearWeek) + " per yearWeek=" + myyearWeek + " for CostCenterID=" + firstCostCenter.getID() + "; Min quantity=" + minQty);
				rentQtyPerYearWeek.put(myyearWeek, minQtyPerWeek);
			}

            // Wash on this invoice: for each line in the range, report entries of this point's
            // cost center whose week ends on or before endUnderUse are added per year-week (year ×
            // 100 + week), with each quantity passed through roundUp.
            for (int i = fromIndex; i <= toIndex; i++) {
                InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);
				List<CostCenterReport> costCenterReports = invoiceLine.getAllCostCenterReportLines();
                if (costCenterReports == null || costCenterReports.isEmpty()) {
                    continue;
                }

				Iterator it = costCenterReports.iterator();
                while (it.hasNext()) {
					costLine = (CostCenterReport) it.next();
                    if (costLine.getCostCenter().getID() != firstCostCenter.getID()) {
                        continue;
                    }

                    dateCostCenterReport = ABSDateUtils.getLastWeekDate(costLine.getYear(),costLine.getWeek());
                    if (ABSDateUtils.compareSQLDates(endUnderUse, dateCostCenterReport) >= 0) {
						thisYearWeek = (long) (costLine.getYear() * 100 + costLine.getWeek());

                        if (delQtysPerYearWeek.containsKey(thisYearWeek)) {
                            delQtysPerYearWeek.put(thisYearWeek, delQtysPerYearWeek.get(thisYearWeek) + ABSNumberUtils.roundUp(costLine.getQuantity()));
                        } else {
							delQtysPerYearWeek.put(thisYearWeek, ABSNumberUtils.roundUp(costLine.getQuantity()));
                        }
                    }
                }
            }

            //check wash invoices created in the underuse period to minimise the underuse quantity..
            delQtysPerYearWeek = pdInvoiceHeader.getWashBilledQuantityPerYearWeek(invoiceHeader.getCustomer().getID(),
            																plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(),
            																(plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID()) ? true : false, 
            																startUnderUse, endUnderUse, firstCostCenter.getID(), delQtysPerYearWeek);

            // The map here is the one returned by getWashBilledQuantityPerYearWeek, which receives
            // this invoice's per-week totals. A positive wash quantity is subtracted from the
            // week's minimum, a negative result becomes 0, and a price of -999.0 becomes 0. For
            // example, a minimum of 30 with 34 washed gives 0.
            Iterator it = rentQtyPerYearWeek.keySet().iterator();
            while (it.hasNext()) {
                Long myearWeek = (Long) it.next();
                if (delQtysPerYearWeek.containsKey(myearWeek)) {
                    if (delQtysPerYearWeek.get(myearWeek) > 0) {
                        rentQtyPerYearWeek.put(myearWeek, rentQtyPerYearWeek.get(myearWeek) - delQtysPerYearWeek.get(myearWeek));
					}
				}
				quantity = rentQtyPerYearWeek.get(myearWeek);
				if (quantity < 0) {
					quantity = 0;
                	if (price == -999.0)
                		price = 0;
                }
				// Every week after the first, and every later point, is merged through
				// insertOrUpdate. The amount is quantity × (price / priceFactor) × (100 −
				// discount) / 100, rounded to the currency's decimals.
				if (invLine != null) {
					costCenterReportLines = invLine.getAllCostCenterReportLines();
					costCenterInvoiceLines = invLine.getAllCostCenterInvoiceLines();
					priceFactor = 1;
					if (plpc.getFinishingMethod() != null
							&& plpc.getFinishingMethod().getPriceFactor() > 0) {
						priceFactor = plpc.getFinishingMethod().getPriceFactor();
					}
					notRoundAmount = 0;
					if (price != -999.0) {
						notRoundAmount = quantity * ((price / priceFactor)) * (100.0 - discount) / 100.0;
					}
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines,
							firstCostCenter, (int) (myearWeek / 100),
							(int) (myearWeek % 100),
							quantity,
							ABSNumberUtils.round(notRoundAmount, invoiceHeader.getCurrency()
									.getInvoiceAmountDecimals()));
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, quantity,
							ABSNumberUtils.round(notRoundAmount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()),
							invLine.getDeliveredQty(), false);
                } else {
					// The first week processed creates the line with that week's quantity. Its
					// amount seeds the cost center lists, and the final totals replace both
					// values.
					invLine = createProductInvoiceLine(invoiceHeader,
							plpc.getProduct(),
                            plpc.getSizeDefinition(),
							plpc.getFinishingMethod(), 
                            plpc.getCustomCode(),
							plpc.getCustomDescription(),
                            plpc.getBillingMethod(),
							plpc.getSoilCountMethod(),
                            price,
							discount,
							quantity,
							0, 0, 0.0,
							plpc.getProcessBU_ID(),
							0, "", plpc, 0, 0.0);

					costCenterReportLines = new ArrayList<>();
					costCenterInvoiceLines = new ArrayList<>();
                    ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter,
							(int) (myearWeek / 100), (int) (myearWeek % 100),
							quantity, invLine.getAmount());
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter,
							quantity, invLine.getAmount(), invLine.getDeliveredQty(),
							false);

                    // Subtype and lists are set only on creation; later weeks update the same list
                    // objects in place.
                    invLine.setInvoiceLineSubType(6L);
					invLine.setAllCostCenterReportLines(costCenterReportLines);
					invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				}
				custInvGen.writeDebugMessage(4,
						"Underuse qty=" + rentQtyPerYearWeek.get(myearWeek)
								+ " per yearWeek=" + myearWeek + " for CostCenterID="
								+ firstCostCenter.getID());

			}
            // ILA
			if (invLine != null) {
				// The extra-info map covers every point processed so far, and all its new entries
				// are made under the current point's cost center ID.
				ArrayList costReportExtraInfoLines = invLine.getAllCostReportExtraInfoLines();
				boolean existsAlreadyCostCenterExtraInfo = false;
				if (costReportExtraInfoLines == null) {
					costReportExtraInfoLines = new ArrayList<>();
				} else {
					existsAlreadyCostCenterExtraInfo = true;
				}
				// Same five-week window as the period builder: the later of the invoice start and
				// endUnderUse minus five weeks.
				Date startDateForILA = ABSDateUtils.compareSQLDates(invoiceHeader.getStartDate(),
						ABSDateUtils.getDatePlusWeeks(endUnderUse, -5)) < 0
						? ABSDateUtils.getDatePlusWeeks(endUnderUse, -5) : invoiceHeader.getStartDate();

				// create ILA for last 5 active weeks
				int i = 1; // counts the weeks added, at most 5
				// Newest weeks come first, and at most five new entries are added, limited to
				// weeks whose number lies inside the window as YYWK values.
				ArrayList<Long> rentQtyPerYearWeekKeySet = new ArrayList<>(rentQtyPerYearWeekForILA.keySet());
				Collections.sort(rentQtyPerYearWeekKeySet);
				Collections.reverse(rentQtyPerYearWeekKeySet);
				Iterator<Long> itRentQtyYearWeek = rentQtyPerYearWeekKeySet.iterator();
				while (itRentQtyYearWeek.hasNext() && i < 6) {
					Long myyearWeek = itRentQtyYearWeek.next();
					if (Long.parseLong(ABSServerUtils.getYYWK(startDateForILA)) <= myyearWeek && myyearWeek <=
							Long.parseLong(ABSServerUtils.getYYWK(endUnderUse))) {
				
						// When extra info already existed on the line, matching entries are
						// increased; a week without a matching entry is added as a new entry.
						boolean alreadyExists = false;
						if (existsAlreadyCostCenterExtraInfo) {
							for (int idx=0; idx < costReportExtraInfoLines.size(); idx++) {
								CostReportExtraInfo creiOld = (CostReportExtraInfo)costReportExtraInfoLines.get(idx);
								if (creiOld.getID() == firstCostCenter.getID() && creiOld.getYear() == myyearWeek/100
										&& creiOld.getWeek() == myyearWeek%100) {
									creiOld.setStandardQuantity(creiOld.getStandardQuantity() + rentQtyPerYearWeekForILA.get(myyearWeek));
									alreadyExists = true;
								}
							}
						}
						if (!alreadyExists) {
							CostReportExtraInfo crei = new CostReportExtraInfo(firstCostCenter.getID());
							crei.setInvoiceLine(invLine);
							crei.setYear((int) (myyearWeek / 100));
							crei.setWeek((int) (myyearWeek % 100));
							crei.setStandardQuantity(rentQtyPerYearWeekForILA.get(myyearWeek));
							i++;
							costReportExtraInfoLines.add(crei);
						}
					}
				}
				invLine.setAllCostReportExtraInfoLines(costReportExtraInfoLines);
			}
        }

        // Amount and billed quantity are set to the totals of the shared cost center lists, which
        // cover every point and week merged above.
        if (invLine != null) {
			invLine.setAmount(ccil.getTotalAmountCostCenterInvoiceLine(costCenterInvoiceLines));
			invLine.setBilledQty(ccrp.getTotalQuantityCostCenterReport(costCenterReportLines));
        }
    }

    /**
     * Methods 2 and 5: builds a minimum per year-week from rental quantities over all distribution
     * points (-1) and subtracts this invoice's wash per week, and for method 5 also wash billed on
     * earlier invoices. The per-week maps go to InvoiceLineUnderuseWeeklyHelper, which fills the
     * cost center lists the single new line is built from.
     */
    protected void createUNDERUSELinePerWeek(InvoiceHeader invoiceHeader, // invoice to be processed
            ProductListPerCustomer plpc, int fromIndex, int toIndex) throws ServerArchipelException {

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);

        custInvGen.writeDebugMessage(3, "Create UNDERUSE Line ");

        if (plpc.getMinimumTurnAround() == 0) {
			custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; Plpc.Min Turn Around = 0!");
            return;
		}
		custInvGen.writeDebugMessage(4, "Min Turn Around=" + plpc.getMinimumTurnAround());
		double price = plpc.getCurrentPriceValue(2);
        double discount = plpc.getCurrentDiscountValue(2);

        //determine period over which wash quantities are calculated and combined with rental quantity
        Date startDateUnderUse, endDateUnderUse;

		CostCenter firstCostCenter = null;

		// Method 5 covers whole weeks, from the start of the start date's week to
		// getPrevDayBeforeDate of the end date, and fixes the cost center to the header's. Method
		// 2 runs from the invoice start to the end of the end date's week and takes its cost
		// center from the first wash line.
		if (underUseMethod == 5) {
			startDateUnderUse = ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getStartDate());
            endDateUnderUse = ABSDateUtils.getPrevDayBeforeDate(invoiceHeader.getEndDate(), ABSDateUtils.getLastDayOfWeek());
			firstCostCenter = invoiceHeader.getCostCenter();
		} else {
			startDateUnderUse = invoiceHeader.getStartDate();
            endDateUnderUse = ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate());
        }

		custInvGen.writeDebugMessage(4,
				"Determine rental quantities in period: " + startDateUnderUse + ","
						+ endDateUnderUse);
		// Rental quantities per year-week across all distribution points. An empty or null result
		// ends the method without a line.
		Map<Long, Long> rentQtyPerYearWeek =
                pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(),
						plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
						plpc.getFinishingMethod().getID(),
                        startDateUnderUse, endDateUnderUse, -1, false);

        if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.isEmpty()) {
			custInvGen.writeDebugMessage(3,
					"UNDERUSE Line not created; no rental quantities found in period: "
							+ startDateUnderUse + ","
							+ endDateUnderUse);
            return;
        }
        long qtyDelivered;
        double qty;
        long sumAllMinQtys;
        long minQtyPerWeek, lastYearWeek;
		Map<Long, Long> minQtysPerYearWeek = new HashMap<>();
		Map<Long, Long> delQtysPerYearWeek = new HashMap<>();

        //compute min qtys
        sumAllMinQtys = 0;
        lastYearWeek = 0;
		// Each week's rental becomes its minimum in place; the minimum is also copied to
		// minQtysPerYearWeek and added to the total. For example, weeks of 50 and 40 at 80% give
		// 40 + 32 = 72. lastYearWeek keeps the highest key seen.
		Iterator<Long> it = rentQtyPerYearWeek.keySet().iterator();
        while (it.hasNext()) {
            Long yearWeek = it.next();

			qty = 1.0 * rentQtyPerYearWeek.get(yearWeek) * plpc.getMinimumTurnAround();
            qty /= 100;
			minQtyPerWeek = ABSNumberUtils.roundUp(qty);
            rentQtyPerYearWeek.put(yearWeek, minQtyPerWeek);
            minQtysPerYearWeek.put(yearWeek, minQtyPerWeek);
            sumAllMinQtys += minQtyPerWeek;
            if (lastYearWeek < yearWeek) {
                lastYearWeek = yearWeek;
            }
        }

        //compute used qtys and invoice from total min qty
        StringBuilder sbDelQtysPerWeek = new StringBuilder("DeliveredQtys/yearweek: ");
        // Billed quantities of the lines in range are summed, and each report entry is subtracted
        // from its week and added to delQtysPerYearWeek. A wash week without rental gets a
        // negative entry, e.g. 6 washed gives -6. Such weeks can also raise lastYearWeek.
        qtyDelivered = 0;
        for (int i = fromIndex; i <= toIndex; i++) {
			InvoiceLine invoiceLine = (InvoiceLine) invoiceHeader.getInvoiceLines().get(i);

			qtyDelivered += invoiceLine.getBilledQty();
			if (firstCostCenter == null) {
				// Method 2 takes the cost center from the first report entry of the first line in
				// range, which requires that line to have at least one report entry.
				firstCostCenter = invoiceLine.getAllCostCenterReportLines().get(0).getCostCenter();
			}
			
			Iterator<CostCenterReport> itCC = invoiceLine.getAllCostCenterReportLines().iterator();
			while (itCC.hasNext()) {
				CostCenterReport costCenterReport = itCC.next();
				Long yearWeek = (long) (costCenterReport.getYear() * 100 + costCenterReport.getWeek());
				sbDelQtysPerWeek.append(costCenterReport.getQuantity() + "/" + yearWeek + "; ");
                if (rentQtyPerYearWeek.containsKey(yearWeek)) {
					rentQtyPerYearWeek.put(yearWeek, rentQtyPerYearWeek.get(yearWeek) - ABSNumberUtils.roundUp(costCenterReport.getQuantity()));
                } else {
					rentQtyPerYearWeek.put(yearWeek, -1 * ABSNumberUtils.roundUp(costCenterReport.getQuantity()));
                }
                if (delQtysPerYearWeek.containsKey(yearWeek)) {
					delQtysPerYearWeek.put(yearWeek, delQtysPerYearWeek.get(yearWeek) + ABSNumberUtils.roundUp(costCenterReport.getQuantity()));
                } else {
					delQtysPerYearWeek.put(yearWeek, ABSNumberUtils.roundUp(costCenterReport.getQuantity()));
                }
                if (lastYearWeek < yearWeek) {
                    lastYearWeek = yearWeek;
                }
            }
        }
        
		// With no wash lines in range, method 2 falls back to the header's cost center.
		if (firstCostCenter == null) {
			firstCostCenter = invoiceHeader.getCostCenter();
        }

		// Method 5 also subtracts wash billed on earlier invoices in the period, but only for
		// weeks that have a rental entry and a positive earlier quantity. Those quantities are
		// added to the delivered map, while qtyDelivered and sumAllMinQtys are left unchanged.
		if (underUseMethod == 5) {
			// check billing quantities for this delivery
			boolean isExactSizeMatchPLPC = plpc.getSizeDefinition().getID() != pdProductListPerCustomer.getSpecialSizeID();
			Hashtable<Long, Long> delQtysPerYearWeekPrevInvoice =
					pdInvoiceHeader.getWashBilledQuantityPerYearWeek(invoiceHeader.getCustomer().getID(),
							plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
                    			plpc.getFinishingMethod().getID(), isExactSizeMatchPLPC, startDateUnderUse,
							endDateUnderUse);
            Iterator<Long> itRentQty = rentQtyPerYearWeek.keySet().iterator();
			while (itRentQty.hasNext()) {
				Long yearWeek = itRentQty.next();
				if (delQtysPerYearWeekPrevInvoice.containsKey(yearWeek) && delQtysPerYearWeekPrevInvoice.get(yearWeek) > 0) {
					rentQtyPerYearWeek.put(yearWeek, rentQtyPerYearWeek.get(yearWeek) - delQtysPerYearWeekPrevInvoice.get(yearWeek));
					if (delQtysPerYearWeek.containsKey(yearWeek)) {
						delQtysPerYearWeek.put(yearWeek, delQtysPerYearWeek.get(yearWeek)
								+ delQtysPerYearWeekPrevInvoice.get(yearWeek));
					} else {
						delQtysPerYearWeek.put(yearWeek, delQtysPerYearWeekPrevInvoice.get(yearWeek));
					}
				}
			}
		}

		List<CostCenterReport> costCenterReportLines = new ArrayList<>();
		List<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();

		custInvGen.writeDebugMessage(4, sbDelQtysPerWeek.toString());

        // Method 2 stops when the week minimums do not exceed this invoice's billed wash, e.g. a
        // minimum of 72 with 80 billed. Method 5 always continues to the helper.
        if (underUseMethod == 2) { //weekly underuse method
			custInvGen.writeDebugMessage(3,
					"Sum of all min qtys per weeks=" + sumAllMinQtys + ";Bill qty on this invoice=" + qtyDelivered + "==> Underuse qty=" + (sumAllMinQtys - qtyDelivered));
			if ((sumAllMinQtys - qtyDelivered) <= 0) {
				custInvGen.writeDebugMessage(3, "UNDERUSE Line not created; Underuse qty < 0 (" + (sumAllMinQtys - qtyDelivered) + ")!");
                return;
            }
        }
		
		// Passed to the helper as the overall underuse quantity, e.g. 72 − 50 = 22. For method 5
		// it can be zero or negative.
		long underuseTotalAmt = sumAllMinQtys - qtyDelivered;
		InvoiceLineUnderuseWeeklyHelper invLineUnderuseHelper = Main.getBean(InvoiceLineUnderuseWeeklyHelper.class);		
		invLineUnderuseHelper.calculateUnderuseWeekly(price, discount, rentQtyPerYearWeek, minQtysPerYearWeek, delQtysPerYearWeek, underuseTotalAmt, lastYearWeek, firstCostCenter, costCenterReportLines, costCenterInvoiceLines, underUseMethod);

		// The line's quantity and amount come from the lists the helper filled, processed with two
		// extra decimals and the finishing price factor. With a price of -999.0 the amount stays
		// 0.
		double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0.0,
                invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
				plpc.getFinishingMethod().getPriceFactor());

        double notRoundedAmount = 0;
        if (price != -999.0) {
            notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0.0,
                    invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
					plpc.getFinishingMethod().getPriceFactor(), 1.0);
        }

		// This builder always creates one new line once the helper has run.
		InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(),
                plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(),
                        plpc.getCustomDescription(), plpc.getBillingMethod(),
						plpc.getSoilCountMethod(), price, discount, quantity, 0, 0,
						notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, 0, 0.0);

        invLine.setInvoiceLineSubType(6L);
        // Minimum quantity is the sum of the week minimums before any wash deduction, e.g. 72.
        invLine.setMinQuantity(sumAllMinQtys);
		invLine.setAllCostCenterReportLines(costCenterReportLines);
		invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
        rentQtyPerYearWeek.clear();
        minQtysPerYearWeek.clear();
        delQtysPerYearWeek.clear();
    }

    /**
     * A null header returns true. Otherwise the start of the end date's week and the days 7 and 14
     * later are checked for a month change, and only if there is one are the week of that month's
     * last day and the week of the invoice end compared.
     */
    protected boolean shouldBillUnderUse(InvoiceHeader invoiceHeader) {
        if (invoiceHeader == null) {
            return true;
        }
        Date endDate = ABSDateUtils.getDateFirstDayOfWeek(invoiceHeader.getEndDate());
        int month1 = ABSDateUtils.getMonthNumber(endDate);
        int month2 = ABSDateUtils.getMonthNumber(ABSDateUtils.getDatePlusDays(endDate, 7));
        int month3 = ABSDateUtils.getMonthNumber(ABSDateUtils.getDatePlusDays(endDate, 14));

        //if all three dates are in the same month, defaults to false
        if (month1 != month2 || month2 != month3) {
            // not all in the same month
            Date lastDayOfMonth = ABSDateUtils.getDateLastDayOfMonth(endDate);
            // If the month's last day falls in the invoice end week, a day-of-week value of 3 or
            // more returns true; if it falls one week later, a value below 3 returns true. Every
            // other case returns false. For example, a last day with value 2 is billed on the
            // invoice ending the week before it.
            int week1 = ABSDateUtils.getWeekNumber(lastDayOfMonth);
            int week2 = ABSDateUtils.getWeekNumber(invoiceHeader.getEndDate());
            if (week1 == week2) {
                if (ABSDateUtils.getABSDayOfWeek(lastDayOfMonth) >= 3) {
                    return true;
                }
            }
            else if (week1 == week2 + 1) {
                if (ABSDateUtils.getABSDayOfWeek(lastDayOfMonth) < 3) {
                    return true;
                }
            }
        }

        return false;
    }

	/**
	 * Reports the name of the UNDERUSE entry as this generator's name.
	 */
	@Override
	protected String getInvoiceLineGeneratorName() {
		return InvoiceLineGenerator.UNDERUSE.getName();
	}
	
	/**
	 * Empty body: underuse lines are created only through doGeneratePeriodicalLines.
	 */
	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
	}
}
