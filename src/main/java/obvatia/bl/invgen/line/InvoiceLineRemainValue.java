/*
 * Builds residual-value invoice lines (invoice line type 10, code REMAIN) from a customer's
 * out-of-circulation history records, and records not-charged lines for the value that insurance
 * or customer settings cover. For direct invoices, doGenerateDirectLines first books not-charged
 * lines for records the customer is not charged for and for records covered by image care, then
 * groups consecutive records by wearer employment, product, size and process business unit into
 * charged product lines. For periodical invoices, doGeneratePeriodicalLines prices each record and
 * sums it into cost-center and activity lists per invoice category, then emits one line per
 * category, or per cost center when invoices are split. Records are changed in place (residual
 * value, amount, status) before they are handed back through reduceDataToProcess or
 * setOutOfCircLines.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.CustomerMinResValueAmount;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.NotChargedInvoiceLine;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.DTONotChargedPeriodicalInvoiceLine;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each request of this bean, so per-run
 * state such as directInvoiceHandlingCharges belongs to the instance that generates one invoice.
 */
@Service
@Scope("prototype")
public class InvoiceLineRemainValue extends AbstractInvoiceLineGenerator {
	
    InvoiceLineRemainValue() {
        super(10, 0);
    }   

	/**
	 * Holds the value last read from settingsAndModules.getDirectInvoiceHandlingCharges(). Each
	 * call of isSkipResidualValueLinesAccordingToDirectInvHandlingCharges refreshes it, and
	 * createRemainValueProductInvoiceLine reads it without refreshing, so that method relies on an
	 * earlier skip check having run. Value 2, together with US delivery days, turns on the
	 * billing-day checks.
	 */
	int directInvoiceHandlingCharges = 0;

    /**
     * Order matters here. Both not-charged passes only read the records and compute local amounts.
     * createRemainingValueInvoiceLines then overwrites residual values, amounts, quantities and
     * statuses. Running it first would change what the not-charged passes see.
     */
    @Override
    public void doGenerateDirectLines(final InvoiceHeader invoiceHeader) throws ServerArchipelException {
        final ArrayList<OutOfCirculationHistory> remainingValueLines;
        // A null collection means there is nothing to invoice for this customer, and the method
        // does nothing.
        remainingValueLines = (ArrayList<OutOfCirculationHistory>) custInvGen.getInitialCollection(CustomerCollection.REMAINING_VALUE);
        if (remainingValueLines != null) {
            custInvGen.writeDebugMessage(2, "CREATE REMAINING VALUE LINES ");
            // When the invoice entities already flag residual-value lines as skipped, only a
            // warning is written. No record is reduced from the collection, so the records stay
            // pending.
            if (invoiceEntities.isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES()) {
                custInvGen.writeWarningLOG(
                        "\t\tCustomer " + invoiceHeader.getCustomer()
                        + ":  has no linen billing day. No REMAINING VALUE lines will be created!");
            } else {
            	// The not-charged passes see only records with status 0 or 5. The charged pass
            	// below gets the full list because it must also set statuses on the other records.
            	List<OutOfCirculationHistory> ochToProcessList = remainingValueLines.stream()
                		.filter(och -> och.getStatus() == 0
                		 || och.getStatus() == 5)
                		.collect(Collectors.toList());
                createCustomerNotChargedRemainingValueInvoiceLines(invoiceHeader, ochToProcessList);
                createImageCareNotChargedRemainingValueInvoiceLines(invoiceHeader, ochToProcessList);
                createRemainingValueInvoiceLines(invoiceHeader, remainingValueLines);
            }
        }
    }

    /**
     * Control-break grouping. A running key (wearer employment, product, size, process business
     * unit, and the invoice line subtype under AUSCUSTOM) is compared with each record. When the
     * key changes, the quantity and amount summed for the previous key are flushed into one
     * invoice line. Only consecutive records are merged, so records with equal keys that are not
     * adjacent produce separate lines.
     */
    private void createRemainingValueInvoiceLines(final InvoiceHeader invoiceHeader, final ArrayList<OutOfCirculationHistory> remainingValueLines) 
    		throws ServerArchipelException {
        InvoiceLineProduct invLine;
        Product lastProduct;
        OutOfCirculationHistory lastOCH;
        WearerEmployment lastWEmp;
        SizeDefinition lastSize;

        // Without a defined line type 10 the method returns before anything is reduced, so all
        // records stay pending.
        if (!custInvGen.isInvoiceLineTypeDefined(10)) {
            return;
        }
        custInvGen.writeDebugMessage(2, "Number of Remaining values lines " + remainingValueLines.size());
        if (remainingValueLines.isEmpty()) {
            return;
        }
        final Customer customer = invoiceHeader.getCustomer();
        final ArrayList<OutOfCirculationHistory> remainingValueLinesProcessed;
        remainingValueLinesProcessed = new ArrayList<>();
        
        // Key is productID_sizeID_subtype and value is ochID_amount_priceListID_usage. It keeps
        // one record per key for the price-audit records written at the end.
        final Map<String, String> distinctProductSizeSubType = new HashMap<>();
        boolean invoiceLineCreated = false;
        
        ProductListPerCustomer plpcForPriceAudit = null;
        GenericPrice currentPriceForAudit = null;

        // Replacement price lists (price type 3) active on the invoice date. They are loaded once
        // and reused for every price lookup in the loop and the final flush.
        final List<PriceListPerCustomer> replacePriceLists = pdPrices.getAllActivePriceLists(customer, 3,
                invoiceHeader.getInvoiceDate(), PriceListPerCustomer.class);

        // price stays 0 unless a record without any price is met, which sets it to -999 for the
        // rest of the run. billQty and amount sum the current group's records that have no wearer
        // employment.
        double price = 0, billQty = 0, amount = 0;
        String remark = "";
        // Separate accumulators for records that carry a wearer employment. These are flushed
        // through createRemainValueProductInvoiceLine rather than the generic REMAIN line.
        double billQtyWE = 0, amountWE = 0;
        long lastRagReasonID = -1;
        
        // The list is known to be non-empty here. Seeding the last-key state from the first record
        // means the first iteration sees no key change and starts the first group.
        final OutOfCirculationHistory firstOch = remainingValueLines.get(0);
        lastWEmp = firstOch.getWearerEmployment();
        lastOCH = firstOch;
        lastProduct = firstOch.getProduct();
        lastSize = firstOch.getSizeDefinition();
	 	// The subtype is only compared by ochTypeChangedSubType when AUSCUSTOM is active, so its
	 	// initial value matters only there.
	 	long lastInvoiceLineSubtypeID = firstOch.getInvoiceLineSubtypeID();
        
        GenericPrice currentPrice = null;
        final String code = res.getString("REMAIN");
        final String description = invoiceLineUtilityBean.getInvLineDescription(invoiceEntities.getInvoiceLineTypes().get(10),
                invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
        
        BusinessUnit processBU = firstOch.getForBusinessUnit();
        
        // The image care and budget protection modules decide which insurance rules apply when
        // deciding whether a group is charged.
        final boolean hasImageCareInsurance = settingsAndModules.isModuleImageCare();
        final boolean hasBudgetProtectionInsurance = settingsAndModules.isModuleBudgetProtection();
        // Budget-protection exclusion needs the module and a customer budget protection flagged
        // for garment maintenance. The distribution point and product list must also qualify; see
        // isExcludeBP.
        final boolean excludeBudgetProtection = hasBudgetProtectionInsurance && (customer.getCustomerBudgetProtection() != null && 
        		customer.getCustomerBudgetProtection().isGarmentMaintenance());
        // Standard insurance means neither image care nor budget protection is active. Only then
        // does the customer's garment insurance decide via
        // customerIsChargedForResidualValueInsurance.
        final boolean hasStandardInsurance = !hasImageCareInsurance && !hasBudgetProtectionInsurance;
        
        boolean isBypassCustomerInsurance = false;
        // The grouping decision is made while the previous group is still open, so the bypass flag
        // of the previous record, not the current one, decides whether that group is billed
        // despite insurance.
        boolean isBypassCustomerInsuranceForPreviousOCH = firstOch.getRagReason() != null
        		&& firstOch.getRagReason().isBypassCustomerInsurance(); 
        
        // Without the image care module this is null, and the loop's first getCurrentPLPC call
        // loads a product list. lastPlpc follows the group being accumulated, while plpc follows
        // the current record.
        ProductListPerCustomer plpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
        ProductListPerCustomer lastPlpc = plpc;

        HashMap<SpecialCharge, Double> custSpecChargeAmounts = invoiceEntities.getCustSpecChargeAmounts(customer);
        // Special charges are resolved once, from the first record's product list, and applied to
        // every line this method creates.
        List<SpecialCharge> specialCharges = invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc);
        
        // AUSCUSTOM
        HashMap<Long, Long> hmRagReasonsIlSubLines = new HashMap<>();
    	// With AUSCUSTOM, each group also tracks its rag reason so the line subtype can be looked
    	// up from hmRagReasonsIlSubLines when the group is flushed.
    	boolean hasAUSCUSTOM = this.settingsAndModules.isModuleAUSCUSTOM();
        if (hasAUSCUSTOM) {
        	if (firstOch.getRagReason() != null)
        		lastRagReasonID = firstOch.getRagReason().getID();
        	
        	List<Long> ochIds = remainingValueLines.stream().map(e -> e.getID()).collect(Collectors.toList());
        	List<Long> ragReasonsIds = remainingValueLines.stream().filter(e -> Objects.nonNull(e.getRagReason())).map(e -> e.getRagReason().getID()).collect(Collectors.toList());
        	// The subtype map is only queried when there are records and at least one of them has
        	// a rag reason. Otherwise it stays empty and flushed lines get subtype 0.
        	if (!ochIds.isEmpty() && !ragReasonsIds.isEmpty())
        		hmRagReasonsIlSubLines = pdRagReason.getRagReasonIlSubtype(ochIds, ragReasonsIds);
        }

        // BUDGET PROTECTION NOT CHARGED
        int qtyBP = 0;
        // Quantity and amount of budget-protection-excluded records in the current group. They
        // become a not-charged line only when the group produced no charged line.
        double amountBP = 0;
         
        for (final OutOfCirculationHistory och: remainingValueLines) {
            // Set only for a record excluded by budget protection. It keeps a copy with the
            // original quantity so the not-charged amount can still be computed after the record
            // itself is zeroed.
            OutOfCirculationHistory ochBPNotCharged = null;
            
            isBypassCustomerInsurance = och.getRagReason() != null && och.getRagReason().isBypassCustomerInsurance();
            // Compared against the last key before the last-key fields are updated further down.
            // The result drives both the price refresh and the group flush for this record.
            boolean ochTypeChanged = ochTypeChangedSubType(och, lastWEmp, lastProduct, lastSize, processBU, lastInvoiceLineSubtypeID);

            // Calculate the price.
            if (och.getStatus() != 5) {
                // Records with status 1, 2 or 5 skip price calculation. Status 5 records instead
                // get residual value times quantity in the else branch.
                if (och.getStatus() != 1 && och.getStatus() != 2) {
                    // Evaluated before getCurrentPLPC replaces plpc. A new price is fetched only
                    // for the first record and after each key change; otherwise currentPrice from
                    // the previous record is reused.
                    boolean calculateCurrentPrice = plpc == null || ochTypeChanged;
                    plpc = getCurrentPLPC(invoiceHeader, plpc, och, ochTypeChanged);
                    // A skipped record leaves the group state, lastOCH and the processed list
                    // untouched, so it stays pending in the collection.
                    if (shouldSkipPLPC(invoiceHeader, plpc))
                        continue;

                    // If the price exists for the product list per customer, use this price.
                    if (calculateCurrentPrice) {
                    	currentPrice = pdPrices.findPriceForPriceLists(3,
                            replacePriceLists, plpc, invoiceHeader.getInvoiceDate(), false);
                    }
                    
                    // The copy keeps the original quantity. The record itself gets quantity 0 and
                    // status 3, so it adds nothing to the charged sums, while its copy feeds qtyBP
                    // and amountBP.
                    if (isExcludeBP(och, excludeBudgetProtection, plpc) && !isBypassCustomerInsurance) {
                    	ochBPNotCharged = och.makeCopy();
                    	och.setQuantity(0); 
                    	och.setStatus(3);
                    }                
                 
    	              // If customer price is zero, then replacement price should be used.
    	              if (settingsAndModules.isModuleAUJCustom() && och.getResidualValue() != -999) {
    		              	// Under the AUJ custom module, a record that already has a residual
    		              	// value keeps its recorded amount, only rounded to the currency's
    		              	// invoice decimals.
    		              	och.setAmount(ABSNumberUtils.round(och.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
    				   } else {	
    		              // A residual value of -999 or 0 is replaced by the current price. It
    		              // stays -999 when no price was found, which marks it as unpriced for the
    		              // remark below.
    		              if ((och.getResidualValue() == -999) || (och.getResidualValue() == 0)) {
    	                     och.setResidualValue(currentPrice == null ? -999 : currentPrice.getPrice());
    	                 } 
    		              
    		             // Recalculate the amount
    		            if (och.getAmount() <= 0) {
    		               // Only a non-positive amount is recalculated as residual value ×
    		               // quantity × percentage / 100. For example 12.50 × 2 × 40 / 100 gives
    		               // 10.00. With no current price the amount becomes 0, even when a
    		               // residual value was known.
    		               och.setAmount(currentPrice == null ? 0
    		                    : ABSNumberUtils.round(och.getResidualValue() * och.getQuantity() * och.getToBeChargePercentage() / 100, 
    		                    		invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
    		              }
    				   }
    		              	                
                    // The excluded copy uses the same residual value and percentage with its
                    // preserved quantity. For example 20.00 × 3 × 50 / 100 gives 30.00 for the
                    // not-charged line.
                    if (ochBPNotCharged != null && ochBPNotCharged.getAmount() <= 0) {
                    	ochBPNotCharged.setAmount(currentPrice == null ? 0
                    			: ABSNumberUtils.round(och.getResidualValue() * ochBPNotCharged.getQuantity() * och.getToBeChargePercentage() / 100,
                    					invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                    }

                    // Gives the product list a finishing method from the record's dummy id when it
                    // has none, so the line built from it carries one.
                    if(plpc.getFinishingMethod() == null) {
                    	plpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
                    }
                }

                // Calculate new status for OutOfCirculationHistory line
                if (och.getToBeChargePercentage() == 0) {
                	// A zero charge percentage gives status 3. Otherwise, outside AUSCUSTOM, a
                	// wearer-bound record whose merchandise kind the customer is not charged for
                	// gets status 4. Both statuses keep the record out of the charged sums below.
                	och.setStatus(3);
                } else if (!custInvGen.hasModule(ABSModules.AUSCUSTOM) && och.getWearerEmployment() != null
                		&& !isOCHForInvoice(invoiceHeader, och)) {
                	// Customer is not charged for the residual value of this product
                	och.setStatus(4);
                }
            } else {
                // Status 5 records ignore the charge percentage. For example 8.25 × 4 gives 33.00,
                // rounded to the invoice decimals.
                och.setAmount(ABSNumberUtils.round(och.getResidualValue() * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
            }
            
            // Collect the products without residual value price for the remark
            if ((och.getStatus() == 0 || och.getStatus() == 5)
                    && och.getChargeType() == 1 && (currentPrice == null)
                    && (och.getResidualValue() == -999) && (och.getWearerEmployment() == null)) {
                // Only unpriced records without a wearer employment are listed. The line price
                // becomes -999 from here on, and the product and size codes are appended as
                // ",(code,code)". The leading comma is stripped when the remark is set.
                price = -999;
                // Loads the product and size from the invoice entities so their codes are
                // available for the remark.
                invoiceEntities.getProductFromList(och.getProduct());
                invoiceEntities.getSizeDefinitionFromList(och.getSizeDefinition());
                remark += ",(" + och.getProduct().getCode() + "," + och.getSizeDefinition().getCode() + ")";
            }
            
            // Checked against lastPlpc, the product list of the group that may be flushed now, not
            // against the current record's product list.
            boolean skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
            
    		// START - AUDITING CODE
    		if (settingsAndModules.isModuleInvoicePriceAudit() && !skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges) {

    			// The audit price is looked up again only when nothing is cached yet or the
    			// product or size differs from the previous record. Passing null to getCurrentPLPC
    			// forces a fresh product-list lookup.
    			if (plpcForPriceAudit == null || currentPriceForAudit == null || !equals(och.getProduct(), lastOCH.getProduct()) || !equals(och.getSizeDefinition(), lastOCH.getSizeDefinition())) {
	    			plpcForPriceAudit = getCurrentPLPC(invoiceHeader, null, och, true);
	    			currentPriceForAudit = pdPrices.findPriceForPriceLists(3, replacePriceLists, 
	    					plpcForPriceAudit, invoiceHeader.getInvoiceDate(), false);
    			}
    			
    			// Called for every record that passes the audit gate. The map keeps one entry per
    			// product, size and subtype, so repeated records only replace it when their id is
    			// higher.
    			addInvoicePriceAuditToMap(och, distinctProductSizeSubType, currentPriceForAudit, invoiceLineSubType, plpc, invoiceHeader);
    		}
    		// END - AUDITING CODE
            
            if (!doCreateResidualValueInvoiceLine(invoiceHeader, customer, hasImageCareInsurance, hasStandardInsurance, lastPlpc) && !isBypassCustomerInsuranceForPreviousOCH) {
                // Branch for a group that insurance covers and whose previous record does not
                // bypass the insurance. The previous record is marked status 1 and all four
                // accumulators are cleared, so the covered group produces no line.
                lastOCH.setStatus(1);
                billQty = 0;
                amount = 0;
                billQtyWE = 0;
                amountWE = 0;
                // Moves the key to the current record so the next group starts here. The product
                // list for image care is reloaded for the new key.
                if (ochTypeChanged) {
                    lastWEmp = och.getWearerEmployment();
                    lastProduct = och.getProduct();
                    lastSize = och.getSizeDefinition();
    				if (hasAUSCUSTOM) {
    					lastInvoiceLineSubtypeID = och.getInvoiceLineSubtypeID();
    					lastRagReasonID = och.getRagReason() != null ? och.getRagReason().getID() : -1;
    				}
                    lastPlpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
                    skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
                }
                // Uses plain assignment, not +=. Only the current record is carried into the new
                // group, because the records before it were covered.
                if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges
                		&& (och.getStatus() == 0
                        || och.getStatus() == 5)) {
                    // The current record is carried only if image care does not charge its product
                    // list, or if its rag reason bypasses the insurance.
                    if (!hasImageCareInsurance || !plpcIsChargedForImageCareResidualValue(plpc) || isBypassCustomerInsurance) {
                        if (och.getWearerEmployment() != null) {
                            amountWE = och.getAmount();
                            billQtyWE = och.getQuantity();
                        } else {
                            amount = och.getAmount();
                            billQty = och.getQuantity();
                        }
                    }
                }
                // The covered previous record counts as processed, so it is reduced from the
                // collection even though no line was built for it.
                remainingValueLinesProcessed.add(lastOCH);
            } else {	
                // A local copy of the price, so zeroing it for one AUSCUSTOM line does not change
                // the price used by later groups.
                double priceForLine = price;

                // Lines are built only when the key changes. Records of the same key keep
                // accumulating until then.
                if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges && ochTypeChanged) {
                    // A wearer group is flushed when it has quantity. Under AUSCUSTOM, a group the
                    // customer is not charged for still gets a line, but with amount and price 0.
                    if (billQtyWE > 0 && (lastWEmp != null)) {
                        if (!isOCHForInvoice(invoiceHeader, lastOCH) && hasAUSCUSTOM) {
                        	amountWE = priceForLine = 0;
                        }

        				Long ilSubType = null; 
        				// The subtype comes from the rag reason of the group's last record. It
        				// falls back to 0 when there is no map entry.
        				if (hasAUSCUSTOM && hmRagReasonsIlSubLines != null && !hmRagReasonsIlSubLines.isEmpty() && lastRagReasonID >= 0) {
        					ilSubType = hmRagReasonsIlSubLines.get(lastRagReasonID);
        				}

                        // createRemainValueProductInvoiceLine numbers the line and appends it to
                        // the invoice itself. It returns null when the billing-day check rejects
                        // the line, and then no audit info is added.
                        invLine = createRemainValueProductInvoiceLine(invoiceHeader, lastProduct, lastSize,
                        	lastPlpc != null ? lastPlpc.getFinishingMethod() : null, lastWEmp, billQtyWE, amountWE, priceForLine, specialCharges, custSpecChargeAmounts, processBU.getID(),
        					ilSubType == null ? 0 : ilSubType);

                        if (invLine != null) {
                        	invoiceLineCreated = true;
        					addDefaultAuditInvoiceLineExtraInfo(invLine);
                        }
                        billQtyWE = 0;
                        amountWE = 0;
                        remainingValueLinesProcessed.add(lastOCH);
                    } else if (billQty != 0) {
                        if (!isOCHForInvoice(invoiceHeader, lastOCH) && hasAUSCUSTOM) {
                        	priceForLine = amount = 0;
                        }
                        
                        // Quantities are cast to int, so a fractional sum is truncated. For
                        // example 2.0 becomes 2. The special charges are the shared ones combined
                        // with the customer's charges for line type 10.
                        invLine = createProductInvoiceLineUS(invoiceHeader, null, null, null, code, 
                                description, lastPlpc != null ? lastPlpc.getBillingMethod() : 0,
                                0, priceForLine, 0, (int)billQty, (int)billQty, 0, true, null,
                                PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(10)),
                                custSpecChargeAmounts, 0, true, processBU.getID(), plpc, false);

    					invoiceLineCreated = true;
    					addDefaultAuditInvoiceLineExtraInfo(invLine);

                        // The amount set at creation is replaced with the group's rounded summed
                        // amount.
                        invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                        invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                        invoiceHeader.getInvoiceLines().add(invLine);
                        invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts,
                                custInvGen.getSettingOrModule().isSettlementActive());

                        billQty = 0;
                        amount = 0;
                        remainingValueLinesProcessed.add(lastOCH);
                    } else if (qtyBP > 0) {
                    	createBudgetProtectionNotChargedRemainValueLine(invoiceHeader, lastWEmp, lastProduct, lastSize, lastPlpc, qtyBP, amountBP, priceForLine);
                    	qtyBP = 0;
                    	amountBP = 0;
                    }
                }
                if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges) {
                	remainingValueLinesProcessed.add(lastOCH);
                }
                // After a flush, the key moves to the current record. Unlike the covered branch,
                // this also updates the process business unit.
                if (ochTypeChanged) {
                    lastWEmp = och.getWearerEmployment();
                    lastProduct = och.getProduct();
                    lastSize = och.getSizeDefinition();
                    processBU = och.getForBusinessUnit();
    				if (hasAUSCUSTOM) {
    					lastInvoiceLineSubtypeID = och.getInvoiceLineSubtypeID();
    					lastRagReasonID = och.getRagReason() != null ? och.getRagReason().getID() : -1;
    				}
                    lastPlpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
                    skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
                }
                // Adds the current record to the (possibly new) group. Records with any status
                // other than 0 or 5 add nothing but still move the key.
                if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges && (och.getStatus() == 0
                        || och.getStatus() == 5)) {
                    if (och.getWearerEmployment() != null) {
                        amountWE += och.getAmount();
                        billQtyWE += och.getQuantity();
                    } else {
                        amount += och.getAmount();
                        billQty += och.getQuantity();
                    }
                }	
                
                // Only copies with a positive amount count, so an excluded record without a price
                // adds no not-charged quantity.
                if (ochBPNotCharged != null && ochBPNotCharged.getAmount() > 0) {
                	qtyBP += ochBPNotCharged.getQuantity();
                	amountBP += ochBPNotCharged.getAmount();
                }

            }    

            // Skipped records never reach this point, so lastOCH is the last record that passed
            // shouldSkipPLPC.
            lastOCH = och;
            isBypassCustomerInsuranceForPreviousOCH = isBypassCustomerInsurance;
            
            // Debug trace of each record after its changes. A residual value of -999 is shown as
            // 0.
            String str = Long.toString(och.getID()) + " " 
                    + "wEmp=" + ((och.getWearerEmployment() == null) ? 0 : och.getWearerEmployment().getID()) + ", "                              
                    + "product=" + ((och.getProduct() == null) ? 0 : och.getProduct().getID()) + ", "
                    + "size=" + ((och.getSizeDefinition() == null) ? 0 : och.getSizeDefinition().getID()) + ", "                              
                    + "RESVAL=" + ((och.getResidualValue() == -999) ? 0 : och.getResidualValue()) + ", "
                    + "QTY=" + och.getQuantity() + ", "  
                    + "PERC=" + och.getToBeChargePercentage() + ", "  
                    + "STATUS=" + och.getStatus(); 
            custInvGen.writeDebugMessage(2, str);
            
        }

        // For last OutOfCirculationHistory
        boolean skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, plpc);
        // Final flush for the group still open after the loop. It checks the product list of the
        // last looked-up record, and the last record's own bypass flag overrides the insurance
        // decision.
        isBypassCustomerInsurance = lastOCH.getRagReason() != null && lastOCH.getRagReason().isBypassCustomerInsurance();

        if (!skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES && 
        		(doCreateResidualValueInvoiceLine(invoiceHeader, customer, hasImageCareInsurance, hasStandardInsurance, plpc) || isBypassCustomerInsurance)) {
            // Same flush rules as in the loop for the last wearer group. Here a rag reason id must
            // be greater than 0 before the subtype map is consulted.
            if (billQtyWE > 0 && lastWEmp != null) {
                if (!isOCHForInvoice(invoiceHeader, lastOCH) && hasAUSCUSTOM) {
                	amountWE = price = 0;	
                }
  
				Long ilSubType = null;
				if (hasAUSCUSTOM && hmRagReasonsIlSubLines != null && !hmRagReasonsIlSubLines.isEmpty() && lastRagReasonID > 0) {
					ilSubType = hmRagReasonsIlSubLines.get(lastRagReasonID);
				}
  
                invLine = createRemainValueProductInvoiceLine(invoiceHeader, lastProduct, lastSize,
                        plpc != null ? plpc.getFinishingMethod() : null, lastWEmp, billQtyWE, amountWE, price, specialCharges, custSpecChargeAmounts, processBU.getID(),
						ilSubType == null ? 0 : ilSubType);
                		
                // invoiceLineCreated only gates the audit record step, so here it is set only when
                // that module is active.
                if (settingsAndModules.isModuleInvoicePriceAudit() && invLine != null) {
    				invoiceLineCreated = true;
    				addDefaultAuditInvoiceLineExtraInfo(invLine);
    				
        			plpcForPriceAudit = getCurrentPLPC(invoiceHeader, null, lastOCH, true);
        			currentPriceForAudit = pdPrices.findPriceForPriceLists(3, replacePriceLists, 
        					plpcForPriceAudit, invoiceHeader.getInvoiceDate(), false);
        			
        			addInvoicePriceAuditToMap(lastOCH, distinctProductSizeSubType, currentPriceForAudit, invoiceLineSubType, plpc, invoiceHeader);
                }
            } else if (billQty != 0) {
                if (!isOCHForInvoice(invoiceHeader, lastOCH) && hasAUSCUSTOM) {
                	price = amount = 0;
                }
                
            	// The last non-wearer group becomes a generic REMAIN line with the current price.
            	// That price is -999 if any unpriced record was met during the run.
            	invLine = createProductInvoiceLineUS(invoiceHeader, null, null, 
                    null, code, description, plpc != null ? plpc.getBillingMethod() : 0,
                    0, price, 0, (int) billQty, (int) billQty, 0, true, null,                  
                    PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(10)),
                    custSpecChargeAmounts, 0, true, processBU.getID(), plpc, false);

                // The leading comma is dropped and the remark is capped at 300 characters. For
                // example ",(A1,M),(B2,L)" becomes "(Product, Size)=(A1,M),(B2,L)".
                if (!"".equals(remark)) {
                    invLine.setRemark("(Product, Size)=" + remark.substring(1));
                    if (invLine.getRemark().length() > 300)
                    	invLine.setRemark(invLine.getRemark().substring(0, 300));
                }
                invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
                // The price is set explicitly after creation so that the -999 marker reaches the
                // line.
                invLine.setPrice(price);
                invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invoiceHeader.getInvoiceLines().add(invLine);
				
                if (settingsAndModules.isModuleInvoicePriceAudit()) {
    				invoiceLineCreated = true;
    				addDefaultAuditInvoiceLineExtraInfo(invLine);
    				
	    			plpcForPriceAudit = getCurrentPLPC(invoiceHeader, null, lastOCH, true);
	    			currentPriceForAudit = pdPrices.findPriceForPriceLists(3, replacePriceLists, plpcForPriceAudit, invoiceHeader.getInvoiceDate(), false);
	    			
	    			addInvoicePriceAuditToMap(lastOCH, distinctProductSizeSubType, currentPriceForAudit, invoiceLineSubType, plpc, invoiceHeader);
			   } 
				
				// Fetches the utility bean from the application context if it was not set, before
				// the special charges are added.
				if (invoiceLineUtilityBean == null) {
					invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
				}

				invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, specialCharges, custSpecChargeAmounts
                        , custInvGen.getSettingOrModule().isSettlementActive());
            } else if (qtyBP > 0) { // For budget protection.
            	// The last group's budget-protection-excluded quantities become a not-charged line
            	// when no charged line was built.
            	createBudgetProtectionNotChargedRemainValueLine(invoiceHeader, lastWEmp, lastProduct, lastSize, plpc, qtyBP, amountBP, price);
            } 
            remainingValueLinesProcessed.add(lastOCH);
        } else if (!skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES) {
            remainingValueLinesProcessed.add(lastOCH);
            // no lines will be created
            lastOCH.setStatus(1);
        }
        
        // Audit records are written once, after all lines, and only if at least one line was
        // created during this run.
        if (settingsAndModules.isModuleInvoicePriceAudit() && invoiceLineCreated) {
        	createInvoicePriceAuditRecords(invoiceHeader, distinctProductSizeSubType);
        }
        
        // Hands the processed records back to the generator for the REMAINING_VALUE collection.
        // Records skipped in the loop are not in this list.
        custInvGen.reduceDataToProcess(CustomerCollection.REMAINING_VALUE, remainingValueLinesProcessed);
    }

    /**
     * The audited value is the record's amount, not a unit price. An entry is replaced only by a
     * record with a higher id, so the newest record per product, size and subtype wins. For
     * example key "15_7_0" could hold "2041_36.0_-1_0", where -1 means no general price list.
     */
    private void addInvoicePriceAuditToMap(final OutOfCirculationHistory och, final Map<String, String> distinctProductSizeSubType, final GenericPrice currentPrice, final int lastInvoiceLineSubtypeID, ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		double priceToAudit = och.getAmount();
		
		// An amount equal to -999 marks a missing price and is not audited.
		if (ABSNumberUtils.compareDoubles(priceToAudit, -999) == 0)
			return;
		
		// Prices of a special size group are not audited
		InvoiceLineProduct dummyInvLineToDetermineSBG = new InvoiceLineProduct();
		// A throwaway line lets setSpecialSizeGroupPrice decide, for price type 3, whether this
		// product list's price belongs to a special size group.
		dummyInvLineToDetermineSBG.setPrice(priceToAudit);
		setSpecialSizeGroupPrice(dummyInvLineToDetermineSBG, plpc, invoiceHeader, 3);
		if (dummyInvLineToDetermineSBG.isSpecialSizeGroupPrice())
			return;
		
		try {
			long sizeID = och.getSizeDefinition().getID();
			// A replacement price tied to a specific size overrides the record's size in the audit
			// key.
			if (currentPrice instanceof GeneralReplacementPrice && ((GeneralReplacementPrice)currentPrice).getSizeDefinition() != null) {
				sizeID = ((GeneralReplacementPrice)currentPrice).getSizeDefinition().getID();
			}
			if (currentPrice instanceof CustomerReplacementPrice && ((CustomerReplacementPrice)currentPrice).getSizeDefinition() != null) {
				sizeID = ((CustomerReplacementPrice)currentPrice).getSizeDefinition().getID();
			}

			// -1 and 0 are the defaults when the price has no general price list. The -1 is
			// recognised when the entry is turned back into a price.
			long genericPriceListID = -1;
			if (currentPrice != null && currentPrice.getGeneralPriceList() != null) {
				genericPriceListID = currentPrice.getGeneralPriceList().getID();
			}

			int generalPriceListUsage = 0;
			if (currentPrice != null && currentPrice.getGeneralPriceList() != null) {
				generalPriceListUsage = currentPrice.getGeneralPriceList().getUsage();
			}

			String key = och.getProduct().getID() + "_" + sizeID + "_" + lastInvoiceLineSubtypeID;
			String ochIDAndPrice = och.getID() + "_" + priceToAudit + "_" +  genericPriceListID + "_" + generalPriceListUsage;

			String existingOchIDAndPrice = distinctProductSizeSubType.get(key);
			if (existingOchIDAndPrice != null) {
				// The limit of 4 splits the value into at most the four fields written above. Only
				// the id is needed to compare records.
				String[] ochIDAndPriceArray = existingOchIDAndPrice.split("_", 4);
				long ochID = Long.parseLong(ochIDAndPriceArray[0]);

				// key already exists, replace only if the new OCHID is higher
				if (ochID < och.getID())
					distinctProductSizeSubType.put(key, ochIDAndPrice);
			} else {
				distinctProductSizeSubType.put(key, ochIDAndPrice);
			}

		} catch (Exception e) {
			// Any failure is only logged, and that record is left out of the audit map.
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
	}

    /**
     * One placeholder line of type 10 is reused and overwritten for each map entry. Each entry is
     * parsed back into product, size, subtype, price and optional general price list before
     * createInvoicePriceAuditInfoProduct is called.
     */
    private void createInvoicePriceAuditRecords(final InvoiceHeader invoiceHeader, final Map<String, String> distinctProductSizeSubType) {
    	try {
    		InvoiceLineProduct dummyInvLine = new InvoiceLineProduct();
    		dummyInvLine.setInvoiceLineType(new InvoiceLineType());
    		dummyInvLine.getInvoiceLineType().setType(10);
    		
    		for (Map.Entry<String, String> elem : distinctProductSizeSubType.entrySet()) {
    			String[] keyProdSize = elem.getKey().split("_", 3);
    			String[] ochIDAndPrice = elem.getValue().split("_", 4);
    			
    			GenericPrice genericPriceForKey = new GenericPrice();
    			// Parses the amount text produced by concatenating a double, for example "36.0".
    			genericPriceForKey.setPrice(Double.valueOf(ochIDAndPrice[1]));
    			// The literal "-1" marks an entry without a general price list, so no list or
    			// usage is attached.
    			if (!"-1".equals(ochIDAndPrice[2])) {
    				genericPriceForKey.setGeneralPriceList(new GeneralPriceList(Long.parseLong(ochIDAndPrice[2])));
    				genericPriceForKey.getGeneralPriceList().setUsage(Integer.parseInt(ochIDAndPrice[3]));
    			}
    			
    			dummyInvLine.setProduct(new Product(Long.parseLong(keyProdSize[0])));
    			dummyInvLine.setSizeDefinition(new SizeDefinition(Long.parseLong(keyProdSize[1])));
    			dummyInvLine.setInvoiceLineSubType(Long.parseLong(keyProdSize[2]));
    			dummyInvLine.setExtend(true);
    			
    			// The price is passed both inside the generic price and as the separate value
    			// argument.
    			createInvoicePriceAuditInfoProduct(invoiceHeader, null, dummyInvLine, genericPriceForKey, genericPriceForKey.getPrice());
    		}
    	} catch (Exception e) {
    		ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
    	}
    }

	/**
	 * Books the budget-protection-excluded quantity of a group as a not-charged line of type 10
	 * with subtype 0 and no-charge reason 3. Only ids are copied into the placeholder product list
	 * and inventory.
	 */
	private void createBudgetProtectionNotChargedRemainValueLine(final InvoiceHeader invoiceHeader, final WearerEmployment lastWEmp, final Product lastProduct,
			final SizeDefinition lastSize, final ProductListPerCustomer lastPlpc, final int qtyBP, final double amountBP, final double priceForLine) throws ServerArchipelException {
		DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();
		 
		dtoNotChargedInvoiceLine
			.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, lastPlpc))
			.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
			.setBillQuantity(qtyBP)
			.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
			.setInvoiceLineSubType(0L)
			.setInvoiceHeader(invoiceHeader)
			.setPrice(priceForLine)
			.setAmount(ABSNumberUtils.round(amountBP, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
			.setNoChargeReason(3);
		invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection().add(createNotChargedInvoiceLine(dtoNotChargedInvoiceLine));
	}

	/**
	 * && binds tighter than ||. Merchandise type 2 follows the customer's isChargeResidualValue
	 * flag, and every other type follows the general non-garment flag.
	 */
	private boolean isOCHForInvoice(final InvoiceHeader invoiceHeader, final OutOfCirculationHistory och) {
		return och.getProduct().getTypeOfMerchandise() == 2 &&
				invoiceHeader.getCustomer().isChargeResidualValue() ||
				och.getProduct().getTypeOfMerchandise() != 2 &&
				invoiceHeader.getCustomer().getCustomerGeneral().isNonGarmentChargeResidualValue();
	}
	
	/**
	 * All conditions must hold: exclusion enabled, the distribution point's budget protection and
	 * the product list's budget protection both flagged for garment maintenance. Callers pass the
	 * result of getCurrentPLPC, which is not null.
	 */
	private boolean isExcludeBP(final OutOfCirculationHistory och, final boolean excludeBudgetProtection, final ProductListPerCustomer plpc) {
		return excludeBudgetProtection && och.getDistributionPoint() != null && och.getDistributionPoint().getDistribPointBgProtection() != null
				&& och.getDistributionPoint().getDistribPointBgProtection().isGarmentMaintenance() 
				&& plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().isGarmentMaintenance();
	}

	/**
	 * With standard insurance, a line is built unless the customer pays residual-value insurance.
	 * Otherwise a line is built unless image care is active and charges this product list. With
	 * only budget protection active, this returns true.
	 */
	private boolean doCreateResidualValueInvoiceLine(final InvoiceHeader invoiceHeader, final Customer customer, final boolean hasImageCareInsurance, final boolean hasStandardInsurance, final ProductListPerCustomer plpc) {
	    boolean doCreateResidualValueInvoiceLine = true;
		if (hasStandardInsurance) {
			doCreateResidualValueInvoiceLine = !customerIsChargedForResidualValueInsurance(customer, invoiceHeader);
		} else {
			doCreateResidualValueInvoiceLine = !hasImageCareInsurance || !plpcIsChargedForImageCareResidualValue(plpc);
		}
		return doCreateResidualValueInvoiceLine;
	}

	/**
	 * A null product list counts as not charged, so records without an image-care product list are
	 * billed.
	 */
	private boolean plpcIsChargedForImageCareResidualValue(final ProductListPerCustomer plpc) {
		return plpc != null 
        		&& (plpc.getImageCare() == 4
                || plpc.getImageCare() == 5
                || plpc.getImageCare() == 6
                || plpc.getImageCare() == 7);
	}

	/**
	 * The insurance counts only once its start date is on or before the invoice date.
	 */
	private boolean customerIsChargedForResidualValueInsurance(final Customer customer, final InvoiceHeader invoiceHeader) {
		return    customer != null
		        && (customer.getGarmentInsurance() == 4 ||
		            customer.getGarmentInsurance() == 6 ||
		            customer.getGarmentInsurance() == 7 ||
	                customer.getGarmentInsurance() == 5)
		        && ABSDateUtils.compareSQLDates(customer.getInsuranceStartDate(), invoiceHeader.getInvoiceDate()) <= 0;
	}

	/**
	 * Returns whether residual value lines are skipped because of the DIRECTINVHANDLINGCHARGES setting,
	 * or because the product list per customer has no billing day on the invoice date.
	 * @param invoiceHeader
	 * @param plpc
	 * @return
	 */
	private boolean isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(final InvoiceHeader invoiceHeader, final ProductListPerCustomer plpc) {
		// Refreshes the shared field on every call, so later line creation sees the same setting.
		directInvoiceHandlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
		boolean skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = invoiceEntities.isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES();

		// Beyond the invoice-entity flag, the product list's billing day is checked only with US
		// delivery days and setting 2. A null product list leaves the flag as it is.
		if (settingsAndModules.isDeliveryDaysUS() && directInvoiceHandlingCharges == 2) {
			if (plpc != null) {
				if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
					custInvGen.writeWarningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Product list per customer has no billing day: "
							+ "Product " + plpc.getProduct().getCode() + ", Size " + plpc.getSizeDefinition().getCode());
					skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = true;
				}
			}
		}
		return skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges;
	}

	private boolean ochTypeChangedSubType(final OutOfCirculationHistory och, final WearerEmployment lastWEmp, final Product lastProduct, final SizeDefinition lastSize,
			final BusinessUnit processBU, long lastInvoiceLineSubtypeID) {
		// Under AUSCUSTOM, a different invoice line subtype also starts a new group, even when the
		// other key parts match.
		boolean ochCharge = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU);
		if (!ochCharge && this.settingsAndModules.isModuleAUSCUSTOM()) {
			if (och.getInvoiceLineSubtypeID() != lastInvoiceLineSubtypeID)
				return true;
		}
		return ochCharge;
	}
	
	/**
	 * A change in any one of the four key parts starts a new group. The checks are compared with
	 * the inherited equals helper, so their order does not affect the result.
	 */
	private boolean ochTypeChanged(final OutOfCirculationHistory och, final WearerEmployment lastWEmp, final Product lastProduct, final SizeDefinition lastSize,
			final BusinessUnit processBU) {
		if (!equals(och.getWearerEmployment(), lastWEmp)) {
			return true;
		}

		if (!equals(och.getProduct(), lastProduct)) {
			return true;
		}

		if (!equals(och.getSizeDefinition(), lastSize)) {
			return true;
		}

		if (!equals(och.getForBusinessUnit(), processBU)) {
			return true;
		}
		
		return false;
	}

	/**
     * Creates the residual value invoice line of a wearer employment.
     * Returns null if the line is skipped because of a missing billing day.
     *
     * @throws obvatia.exceptions.ServerArchipelException
     */
    protected InvoiceLineProduct createRemainValueProductInvoiceLine(final InvoiceHeader invoiceHeader, final Product product, final SizeDefinition sizeDef, 
    		final FinishingMethod finMethod,
            final WearerEmployment wEmp, final double billQtyWE, final double amountWE, final double price, List specialCharges , 
            HashMap<SpecialCharge, Double> custSpecChargeAmounts, long processBusinessUnitID, long ilSubType) throws ServerArchipelException {
        InvoiceLineProduct invLine;
        TaxGroup taxGroup;
        ProductListPerCustomer plpc = null;

        // Lookup failures are only logged. The product list then stays null and the line falls
        // back to default code, billing and soil-count values.
        try {
            invoiceEntities.getProductFromList(product);
            invoiceEntities.getSizeDefinitionFromList(sizeDef);
            invoiceLineUtilityBean.updateStrDescription(product, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
            invoiceLineUtilityBean.updateStrDescription(sizeDef, invoiceHeader.getCustomer().getLanguage(), invoiceEntities);
            // Get the custom code and custom description from the product list per customer
            plpc = pdProductListPerCustomer.getProductListPerCustomer(invoiceHeader.getInvoiceDate(),
                    invoiceHeader.getCustomer().getID(), product.getID(), sizeDef.getID(), -1);
            // A business unit id of -1 asks for the process business unit the customer's
            // activities assign to the product.
            if (processBusinessUnitID == -1) {
                processBusinessUnitID = pdCustomerActivities.getProcessBUForProduct(invoiceHeader.getCustomer().getID(), product.getID());
            }
        } catch (Exception e) {
        	ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }

		boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = false;

		// Repeats the billing-day check with the product list loaded here. Without a product list,
		// it falls back to the customer's linen billing day and logs which case applied.
		if (settingsAndModules.isDeliveryDaysUS() && directInvoiceHandlingCharges == 2) {
			if (plpc != null) {
				if (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())) {
					custInvGen.writeWarningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Product list per customer has no billing day: "
							+ "Product " + product.getCode() + ", Size " + sizeDef.getCode());
					skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			} else {
				if (!invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) {
					custInvGen.writeWarningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ":  has no linen billing day: ");
					skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = true;
				}
			}
		}

		if (!skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES) {
			// Load the data needed for the invoice line description
			pdWearerEmploymentLink.loadRelatedInfoForInvoice(wEmp);

			// Create invoice line product
			custInvGen.writeDebugMessage(3, "Create line for product " + product.getCode() + ", size " + sizeDef.getCode() + ", wearer "
					+ wEmp.getWearer().getWearerNumber() + ", billQty=" + billQtyWE + ", amount=" + amountWE);

			// The tax group is resolved per product for the customer. The argument 2 is passed as
			// it stands.
			taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, invoiceHeader.getCustomer(), 2, product.getID());
			// The price is passed twice, as unit price and as a later price argument. Quantities
			// are truncated to int by the casts.
			invLine = createProductInvoiceLineUS(invoiceHeader, product, sizeDef, finMethod, 
					(plpc != null ? plpc.getCustomCode() : null), (plpc != null ? plpc.getCustomDescription() : null), (plpc != null ? plpc.getBillingMethod() : 0), 
					(plpc != null ? plpc.getSoilCountMethod() : 0), price, 0, (int) billQtyWE, (int) billQtyWE, 0, true, taxGroup,
					PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(10)),
					custSpecChargeAmounts, price, true, processBusinessUnitID, plpc, false);

			// The parent line type is type 1 from the invoice entities.
			invLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));

			invLine.setWearerEmployment(wEmp);
			// The caller's summed amount is stored as given; this method does not round it.
			invLine.setAmount(amountWE);
			invLine.setPrice(price);
			// The subtype is applied only under AUSCUSTOM. Otherwise the line keeps what
			// createProductInvoiceLineUS set.
			if (settingsAndModules.isModuleAUSCUSTOM())
				invLine.setInvoiceLineSubType(ilSubType);

			invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
			invoiceHeader.getInvoiceLines().add(invLine);

			if (invoiceLineUtilityBean == null) {
				invoiceLineUtilityBean = Main.getBean(InvoiceLineUtilityBean.class);
			}
			// Adds the shared special charges plus the customer's type-10 charges, and passes the
			// settlement setting along.
			invoiceLineUtilityBean.addSpecialChargesToInvLine(invLine, PersistentObject.union(specialCharges, 
			        (List) invoiceEntities.getInvLineTypeCustSpecCharges(invoiceHeader.getCustomer()).get(10)), 
			        custSpecChargeAmounts, custInvGen.getSettingOrModule().isSettlementActive());
			return invLine;
		}

		return null;
    }

	/**
	 * Periodical variant. Prices are looked up for the invoice end date, and each billable record
	 * is summed into per-category cost-center report, cost-center invoice and activity lists. One
	 * REMAIN line is then created per invoice category, or per cost center and category when the
	 * customer splits invoices with value 2. The generator passed in shadows the inherited one
	 * within this method.
	 */
	public void doGeneratePeriodicalLines(final AbstractCustomerInvoiceGenerator custInvGen, final InvoiceHeader invoiceHeader) throws ServerArchipelException  {
		if (!isInvoiceLineTypeDefined(10))
			return;
		
	    custInvGen.writeDebugMessage(1, "Create REMAINING VALUE Invoice Lines");

		ArrayList<OutOfCirculationHistory> outOfCircLines = (ArrayList<OutOfCirculationHistory>) custInvGen.getInitialCollection(CustomerCollection.REMAINING_VALUE);
		// A null or empty collection ends the method before any not-charged lines or processed
		// records are set.
		if (outOfCircLines == null || outOfCircLines.isEmpty()) {
		    return;
		}
		
		List<OutOfCirculationHistory> notChargedOchList = new ArrayList<>();
		
		List<PriceListPerCustomer> replacePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3,
				invoiceHeader.getEndDate(), PriceListPerCustomer.class);

		// Logs -1 when no price-list collection was returned.
		custInvGen.writeDebugMessage(2, "Number of Replace Price Lists " + (replacePriceLists == null ? -1 : replacePriceLists.size()));
		
		// All per-category maps are keyed by getInvoiceCategory, which is 0 for every record
		// unless the BNL setting is on.
		Map<Integer, List<CostCenterReport>> costCenterReportLinesPerInvoiceCategory = new HashMap<>();
		HashMap costCenterInvoiceLinesPerInvoiceCategory = new HashMap<>();
		HashMap<Integer, List<InvoiceLineActivity>> invoiceLineActivitiesPerProcBUPerInvoiceCategory = new HashMap<Integer, List<InvoiceLineActivity>>();
		
		HashMap<Integer, String> remarkPerInvoiceCategory = new HashMap<Integer, String>();
		HashMap<Integer, Double> pricePerInvoiceCategory = new HashMap<Integer, Double>();
		
		GenericPrice currentPrice = null;
		ArrayList distinctCostCenters = new ArrayList();
		Integer invoiceCategory;
		
		// The business unit id comes from the first record with an id other than -1 or 0. It is
		// used for every line created here.
		long processBU_ID = -1;
		// One unpriced record with a status other than 1 sets -999 as the price of every line in
		// this run.
		boolean missingPrice = false;

		final boolean hasResidualValueHistory = custInvGen.hasModule(ABSModules.RESIDUALVALUEHISTORY);
		final boolean hasJSGCustom = custInvGen.hasModule(ABSModules.JSGCUSTOM);
		final boolean hasMinResidualValueAmount = custInvGen.hasModule(ABSModules.MINRESIDUALVALUEAMOUNT);

		CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
		CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
		InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
		
		for (OutOfCirculationHistory och: outOfCircLines) {
		    invoiceCategory = getInvoiceCategory(och);
			if (processBU_ID == -1 || processBU_ID == 0) processBU_ID = och.getForBusinessUnit().getID();

			// If the invoice processing is on JSGCUSTOM do not check invoice price again, if out of circulation history extra info exists for this out of circ record
			boolean existsOCHExtraInfoForJSGCustom = hasJSGCustom && existsOutOfCircExtraInfo(och.getID());
			
			// With the residual value history module, records keep their stored values. Otherwise
			// status 5 records get residual value times quantity, and the others are priced when
			// needed.
			if (och.getStatus() != 5 && !hasResidualValueHistory) {
				// A residual value of -999 always triggers a lookup. A value of 0 triggers one
				// only for statuses other than 1 and 2.
				if (och.getResidualValue() == -999
						|| (och.getResidualValue() == 0 && och.getStatus() != 1 && och.getStatus() != 2)) {
					// A temporary product list with billing method 1 carries only the customer,
					// product and size needed for the price lookup.
					ProductListPerCustomer plpc = new ProductListPerCustomer();
					plpc.setBillingMethod(1);
					plpc.setCustomerID(invoiceHeader.getCustomer().getID());
					plpc.setProduct(och.getProduct());
					plpc.setSizeDefinition(och.getSizeDefinition());

					// Get the price
					currentPrice = pdPrices.findPriceForPriceLists(3, replacePriceLists, plpc, invoiceHeader.getEndDate(), false);

					// Under JSGCUSTOM, records that already have extra info keep their residual
					// value and amount. Only the missing-price check still uses the lookup.
					if (!existsOCHExtraInfoForJSGCustom) {
						// If customer price is zero, then replacement price should be used.
						och.setResidualValue(currentPrice == null ? -999 : currentPrice.getPrice());
		
						// Recalculate the amount
						if (och.getAmount() <= 0) {
							// Recalculated only when not positive. For example 15.00 × 2 × 50 /
							// 100 gives 15.00, and with no price the amount becomes 0.
							och.setAmount(currentPrice == null ? 
								0 : ABSNumberUtils.round(och.getResidualValue() * och.getQuantity() * och.getToBeChargePercentage() / 100, 
										invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
						}
					}

					if (currentPrice == null && och.getStatus() != 1) {
						missingPrice = true;
					}
				}
			} else if (!hasResidualValueHistory) {
				// Status 5 ignores the charge percentage. For example 6.40 × 5 gives 32.00.
				och.setAmount(ABSNumberUtils.round(och.getResidualValue() * och.getQuantity(),
						invoiceHeader.getCurrency().getInvoiceAmountDecimals()));
			}

			// Calculate new status for OutOfCirculationHistory line
			boolean zeroToBeCharged = false;
			// Statuses 1 and 2 are left as they are. zeroToBeCharged remembers that a status 3
			// came from a zero percentage, so a minimum amount can still apply.
			if (och.getStatus() != 1 && och.getStatus() != 2) {
				if (och.getToBeChargePercentage() == 0) {
					zeroToBeCharged = true;
					och.setStatus(3);
				}

				// Records whose merchandise kind the customer is not charged for are collected now
				// and turned into not-charged lines at the end.
				if (!isOCHForInvoice(invoiceHeader, och))
					notChargedOchList.add(och);
			}

			String str = "OutOfCircHistID=" + och.getID() + ", " 
					+ "RESVAL=" + och.getResidualValue() + ", " 
					+ "QTY=" + och.getQuantity() + ", "  
					+ "PERC=" + och.getToBeChargePercentage() + ", "  
					+ "STATUS=" + och.getStatus() + ", "
					+ "procBU=" + och.getForBusinessUnit().getID(); 
			custInvGen.writeDebugMessage(6, str);

			// Load minresidualValueAmount
			if (!existsOCHExtraInfoForJSGCustom && hasMinResidualValueAmount && (och.getStatus() == 0 || zeroToBeCharged)) {
				// Price type 108 gives the minimum residual-value amount for product lists flagged
				// for it. For example an amount of 4.00 with a minimum of 10.00 becomes 10.00 and
				// is flagged as minimum-charged. A failed lookup is only logged.
				try {
					ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
							invoiceHeader.getEndDate(), invoiceHeader.getCustomer().getID(), och.getProduct().getID(), och.getSizeDefinition().getID(), -1, -1, false, true);
	
					if (plpc != null && plpc.isMinResidualValueAmount()) {
						// Get the price for minimum residual value amount
						CustomerMinResValueAmount customerMinResValueAmount = (CustomerMinResValueAmount) pdPrices.findPrice(108, plpc, invoiceHeader.getEndDate(), false);
						double minResValueAmount = customerMinResValueAmount != null ? customerMinResValueAmount.getPrice() : 0;
						
						if (minResValueAmount > 0 && minResValueAmount > och.getAmount()) {
							och.setAmount(minResValueAmount);
							och.setMinimumAmountCharged(true);
						}
					}
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}

			// Lines that are not for invoice are not charged
			if (notChargedOchList.contains(och)) {
				// Status 4 is set after the minimum-amount step, so not-charged records may
				// already carry a raised amount.
				och.setStatus(4);
			}
			
			// A minimum-charged record is billed even when its status is no longer 0 or 5, unless
			// the customer is not charged for it.
			if (notChargedOchList.contains(och) || och.getStatus() != 0 && och.getStatus() != 5 
					&& !och.isMinimumAmountCharged()) {
				// For example, a zero-percent record raised to a 10.00 minimum has status 3 but is
				// flagged, so it still reaches the sums below.
				continue;
			}

			// The category price starts at 0 and becomes -999 once an unpriced record of that
			// category is met.
			Double dPrice = pricePerInvoiceCategory.get(invoiceCategory);
			if (dPrice == null)
				dPrice = 0.0;

			// currentPrice holds the most recent lookup result, which can belong to an earlier
			// record when this one needed no lookup.
			if ((och.getResidualValue() == -999 || och.getResidualValue() == 0) && currentPrice == null) {
				invoiceLineUtilityBean.loadProductFromList(och.getProduct());
				invoiceLineUtilityBean.loadSizeDefinitionFromList(och.getSizeDefinition());

				String remark = remarkPerInvoiceCategory.get(invoiceCategory);
				if (remark == null)
					remark = "";
				
				remark += ",(" + och.getProduct().getCode() + "," + och.getSizeDefinition().getCode() + ")";
				remarkPerInvoiceCategory.put(invoiceCategory, remark);
				dPrice = -999.0;
			}
			
			ArrayList<CostCenterReport> costCenterReportLines = (ArrayList<CostCenterReport>) costCenterReportLinesPerInvoiceCategory.get(invoiceCategory);
			if (costCenterReportLines == null)
			    costCenterReportLines = new ArrayList<CostCenterReport>();
			
			ArrayList costCenterInvoiceLines = (ArrayList) costCenterInvoiceLinesPerInvoiceCategory.get(invoiceCategory);
			if (costCenterInvoiceLines == null)
				costCenterInvoiceLines = new ArrayList();
			
			List<InvoiceLineActivity> invoiceLineActivitiesPerProcBU = invoiceLineActivitiesPerProcBUPerInvoiceCategory.get(invoiceCategory);
			if (invoiceLineActivitiesPerProcBU == null)
				invoiceLineActivitiesPerProcBU = new ArrayList<InvoiceLineActivity>();
			
			// Quantity and amount are summed per cost center and per year and week of the
			// out-of-circulation date.
			ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, och.getDistributionPoint().getCostCenter(),
					ABSDateUtils.getYearNumberOfWeek(och.getOutOfCircDate()), ABSDateUtils.getWeekNumber(och.getOutOfCircDate()),
					och.getQuantity(), och.getAmount());

			ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines,
					och.getDistributionPoint().getCostCenter(), och.getQuantity(), och.getAmount(), och.getQuantity(), false);
			
			// The cost center is passed for the activity rows only when invoices are split with
			// value 2.
			ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU
					, och.getForBusinessUnit(), invoiceHeader.getCustomer().getSplitInvoices() != 2 ? null : och.getDistributionPoint().getCostCenter(),
					ABSDateUtils.getYearNumberOfWeek(och.getOutOfCircDate()), ABSDateUtils.getWeekNumber(och.getOutOfCircDate()),
					och.getQuantity(), och.getAmount());
			
			// The lists may have been created just above, so all four are stored back into their
			// maps each time.
			pricePerInvoiceCategory.put(invoiceCategory, dPrice);
			costCenterReportLinesPerInvoiceCategory.put(invoiceCategory, costCenterReportLines);
			costCenterInvoiceLinesPerInvoiceCategory.put(invoiceCategory, costCenterInvoiceLines);
			invoiceLineActivitiesPerProcBUPerInvoiceCategory.put(invoiceCategory, invoiceLineActivitiesPerProcBU);
			
			// Cost centers are kept once per id. The split path then walks them to build one line
			// each.
			if (!existsCostCenter(distinctCostCenters, och.getDistributionPoint().getCostCenter().getID())) {
				distinctCostCenters.add(och.getDistributionPoint().getCostCenter());
			}
		}

		// It will have only one entry by invoice category
		final String code = res.getString("REMAIN");
		// The description uses the customer's language, with the plant language passed as well.
		final String description = getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage());
		for (Map.Entry<Integer, List<CostCenterReport>> entry: costCenterReportLinesPerInvoiceCategory.entrySet()) {
			invoiceCategory = entry.getKey();
			ArrayList<CostCenterReport> costCenterReportLines = (ArrayList<CostCenterReport>) entry.getValue();
			ArrayList costCenterInvoiceLines = (ArrayList<CostCenterInvoiceLine>) costCenterInvoiceLinesPerInvoiceCategory.get(invoiceCategory);
			List<InvoiceLineActivity> invoiceLineActivitiesPerProcBU = invoiceLineActivitiesPerProcBUPerInvoiceCategory.get(invoiceCategory);
			
			Double price = pricePerInvoiceCategory.get(invoiceCategory);
			
			// Categories 1 to 3 map to subtypes 26 to 28, and any other category to 0.
			int invoiceLineSubType = getInvoiceLineSubType(invoiceCategory);
			
			// Without split value 2, the category gets one line from its totals. A category whose
			// total quantity is 0 gets no line.
			if (invoiceHeader.getCustomer().getSplitInvoices() != 2) {
				double billQty = ccrp.getTotalQuantityCostCenterReport(costCenterReportLines);

				if (billQty == 0) {
					continue;
				}

				double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLines);

				// The price passed at creation is replaced right after. The line ends with -999
				// when any price was missing, and 0 otherwise.
				InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, null, null, null, code, description, 
					0, 0, getPrice(missingPrice, price), 0, 
					billQty, (int) billQty, 0, amount, processBU_ID, 0, "", null, 0, 0);

				// Set the amount
				invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

				String remark = remarkPerInvoiceCategory.get(invoiceCategory);
				if (remark != null && !"".equals(remark)) {
					invLine.setRemark("(Product, Size)=" + remark.substring(1));
				}

				if (missingPrice)
					invLine.setPrice(-999);
				else
					invLine.setPrice(0);

				// Links the summed cost-center report, cost-center invoice and activity rows to
				// the line just built.
				setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
				
				invLine.setInvoiceLineSubType(invoiceLineSubType);
			} else {
				// For split value 2, each distinct cost center's share of the category is
				// extracted. A cost center with no rows or zero quantity gets no line.
				Iterator itCC = distinctCostCenters.iterator();
				while (itCC.hasNext()) {
					CostCenter costCenter = (CostCenter) itCC.next();

					List<CostCenterReport> costCenterReportLinesSplit = ccrp.extractCostCenterReport(costCenterReportLines, costCenter.getID());
					List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
					List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila.extractILABasedOnCostCenter(invoiceLineActivitiesPerProcBU, costCenter.getID());
					
					if (costCenterReportLinesSplit != null && !costCenterReportLinesSplit.isEmpty()) {
						// The quantity is taken through processCostCenterReport with the arguments
						// as they stand, while the amount is a plain total.
						double billQty = ccrp.processCostCenterReport(costCenterReportLinesSplit, 0, 0, 0, false, 0, 1);

						if (billQty == 0) {
							continue;
						}

						double amount = ccrp.getTotalAmountCostCenterReport(costCenterReportLinesSplit);

						// Create an invoice line for each cost center
						InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, null, null, null, code, description, 
							0, 0, amount > 0 ? 0 : price, 0,
							billQty, (int) billQty, 0, amount, processBU_ID, 0, "", null, 0, 0);

						// Set the amount
						invLine.setAmount(ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()));

						String remark = remarkPerInvoiceCategory.get(invoiceCategory);
						if (remark != null && !"".equals(remark)) {
							invLine.setRemark("(Product, Size)=" + remark.substring(1));
						}
						
						if (missingPrice) {
							invLine.setPrice(-999);
						} else {
							invLine.setPrice(0);
						}

						setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit, invLine);
						
						invLine.setInvoiceLineSubType(invoiceLineSubType);
					}
				}
			}
		}
		
		// Records the customer is not charged for become not-charged periodical lines, grouped by
		// cost center and category.
		addNotChargedInvoiceLinesForPeriodical(notChargedOchList);
		// The full record list, billed or not, is handed over with the statuses set above.
		invoiceEntities.getProcessedInvoiceEntities().setOutOfCircLines(outOfCircLines);
	}

	/**
	 * Looks up an extra-info id for the record. Any lookup failure counts as no extra info.
	 */
	private boolean existsOutOfCircExtraInfo(final long ochID) {
		try {
			long ocheID = HelperService.getIDByCode("OUTOFCIRCHISTEXTRAINFO", "OUTOFCIRCULATIONHISTORY_ID",
					"OUTOFCIRCULATIONHISTORY_ID", ochID);
			return ocheID > 0;
		}  catch (ServerArchipelException ex) {
			return false;
		}
	}

	private int getInvoiceLineSubType(final Integer invoiceCategory) {
		switch(invoiceCategory) {
			case 1: return 26;
			case 2: return 27;
			case 3: return 28;
			default: return 0;
		}
	}

	/**
	 * price is unboxed here. Every category in the report map also received a price entry in the
	 * same loop iteration, so it is not null.
	 */
	private double getPrice(final boolean missingPrice, final Double price) {
		return missingPrice ? -999.0 : price;
	}

	/**
	 * Books image-care-covered value as not-charged lines with no-charge reason 2. Records whose
	 * product list image care charges for residual value are grouped by wearer employment,
	 * product, size and business unit, and each group is flushed when the key changes. price is
	 * never changed from 0 in this method.
	 */
	private void createImageCareNotChargedRemainingValueInvoiceLines(final InvoiceHeader invoiceHeader, final List<OutOfCirculationHistory> ochToProcessList) 
			throws ServerArchipelException {
		if (!custInvGen.isInvoiceLineTypeDefined(10) || ochToProcessList.isEmpty()) {
			return;
		}
		
		Customer customer = invoiceHeader.getCustomer();
		final List<PriceListPerCustomer> replacePriceLists = pdPrices.getAllActivePriceLists(customer, 3, invoiceHeader.getInvoiceDate(),
				PriceListPerCustomer.class);
		
		double price = 0, billQtyWE = 0, amountWE = 0;
		final OutOfCirculationHistory firstOch = ochToProcessList.get(0);
		WearerEmployment lastWEmp = firstOch.getWearerEmployment();
		Product lastProduct = firstOch.getProduct();
		SizeDefinition lastSize = firstOch.getSizeDefinition();
		GenericPrice currentPrice = null;
		BusinessUnit processBU = firstOch.getForBusinessUnit();
		boolean isBypassCustomerInsurance = false;
		ProductListPerCustomer plpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
		ProductListPerCustomer lastPlpc = plpc;
		
		for (OutOfCirculationHistory och: ochToProcessList) {
			// Starts from the recorded amount. The list holds only statuses 0 and 5, so one of the
			// branches below replaces it.
			double amountFromOCH = och.getAmount();
			isBypassCustomerInsurance = och.getRagReason() != null && och.getRagReason().isBypassCustomerInsurance();
			boolean ochTypeChanged = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU);
			
			// Calculate the price.
			if (och.getStatus() == 0) {
				plpc = getCurrentPLPC(invoiceHeader, plpc, och, ochTypeChanged);
				// A record is skipped unless the image care module is on, it does not bypass
				// insurance, and its product list is charged for image-care residual value. The
				// group state then stays unchanged.
				if (shouldSkipPLPC(invoiceHeader, plpc) || isBypassCustomerInsurance || !custInvGen.hasModule(ABSModules.IMAGECARE) 
						 || !plpcIsChargedForImageCareResidualValue(plpc) ) {
					continue;
				}
				
                currentPrice = pdPrices.findPriceForPriceLists(3,
                        replacePriceLists, plpc, invoiceHeader.getInvoiceDate(), false);

                amountFromOCH = calculateAmountFromOCH(invoiceHeader, currentPrice, och);	  
			} else if (och.getStatus() == 5) {
				// Status 5 records are checked against the image-care product list for their own
				// product and size.
				if (isBypassCustomerInsurance || !plpcIsChargedForImageCareResidualValue(
						getPLPCForImageCare(invoiceHeader, och.getProduct(), och.getSizeDefinition()))) {
					continue;
				}
				amountFromOCH = ABSNumberUtils.round(och.getResidualValue() * och.getQuantity(), 
						invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			}
			
            
			// The pending group is checked against its own product list. Its not-charged line is
			// booked only on a key change and when quantity has accumulated.
			boolean skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			
			if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges && ochTypeChanged && billQtyWE > 0) {
				DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();
				
				dtoNotChargedInvoiceLine
					.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, lastPlpc))
					.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
					.setBillQuantity((int)billQtyWE)
					.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
					.setInvoiceLineSubType(0L)
					.setInvoiceHeader(invoiceHeader)
					.setPrice(price)
					.setAmount(ABSNumberUtils.round(amountWE, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
					.setNoChargeReason(2);
				
				invoiceEntities
					.getProcessedInvoiceEntities()
					.getNotChargedInvoiceLineCollection()
					.add(createNotChargedInvoiceLine(dtoNotChargedInvoiceLine));
				
				billQtyWE = 0;
				amountWE = 0;
			}
			if (ochTypeChanged) {
				lastWEmp = och.getWearerEmployment();
				lastProduct = och.getProduct();
				lastSize = och.getSizeDefinition();
				processBU = och.getForBusinessUnit();		
				lastPlpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
				skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			}
			
			// Only records with a positive charge percentage add to the not-charged sums.
			if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges && (och.getToBeChargePercentage() > 0)) {
				amountWE += amountFromOCH;
				billQtyWE += och.getQuantity();
			}
		}
		
		// Flushes the last group. The billing-day check uses the last looked-up product list.
		boolean skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, plpc);
		if (!skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES && billQtyWE > 0) {
			DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();

			dtoNotChargedInvoiceLine
				.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, plpc))
				.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
				.setBillQuantity((int)billQtyWE)
				.setInvoiceHeader(invoiceHeader)
				.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
				.setInvoiceLineSubType(0L)
				.setPrice(price)
				.setAmount(ABSNumberUtils.round(amountWE, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
				.setNoChargeReason(2);

			invoiceEntities
				.getProcessedInvoiceEntities()
				.getNotChargedInvoiceLineCollection()
				.add(createNotChargedInvoiceLine(dtoNotChargedInvoiceLine));
		}
	}

	/**
	 * Returns null when the image care module is off. Otherwise it loads the customer's product
	 * list with the highest image care value for the invoice date.
	 */
	private ProductListPerCustomer getPLPCForImageCare(final InvoiceHeader invoiceHeader, final Product lastProduct, final SizeDefinition lastSize) throws ServerArchipelException {
		return settingsAndModules.isModuleImageCare() ? pdProductListPerCustomer.getProductListPerCustomerWithMaxImageCare(
				invoiceHeader.getInvoiceDate(), invoiceHeader.getCustomer().getID(), lastProduct.getID(), lastSize.getID()) : null;
	}

    /**
     * && binds tighter than ||. A product list is skipped when it is not billed on the invoice
     * date, or when its delivery days list exists but is empty while the customer has a garment or
     * linen billing day. A null product list is never skipped.
     */
    private boolean shouldSkipPLPC(final InvoiceHeader invoiceHeader, final ProductListPerCustomer plpc) {
        return plpc != null && (
        		!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) ||   
        		(plpc.getDeliveryDays() != null && plpc.getDeliveryDays().isEmpty())
        		&& (invoiceHeader.getCustomer().isBilledGarmOnDate(invoiceHeader.getInvoiceDate()) || invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate())));
    }

	/**
	 * Does not change the record. A positive residual value is used; otherwise the current price
	 * is. For example with no residual value, a price of 18.00, quantity 1 and 50 percent, the
	 * result is 9.00. Positive amounts are kept as recorded.
	 */
	private double calculateAmountFromOCH(final InvoiceHeader invoiceHeader, final GenericPrice currentPrice, final OutOfCirculationHistory och) {
		double amountFromOCH = och.getAmount();
		if (settingsAndModules.isModuleAUJCustom() && och.getResidualValue() != -999) {
			amountFromOCH = ABSNumberUtils.round(och.getAmount(), invoiceHeader.getCurrency().getInvoiceAmountDecimals());
        } else if (och.getAmount() <= 0 && currentPrice != null) {
        	double residualValueFromOCH = och.getResidualValue() > 0 ? och.getResidualValue() : currentPrice.getPrice();
        	amountFromOCH = ABSNumberUtils.round(residualValueFromOCH * och.getQuantity()
        			* och.getToBeChargePercentage() / 100, invoiceHeader.getCurrency().getInvoiceAmountDecimals());
	    } 
		return amountFromOCH;
	}
	
	/**
	 * Books not-charged lines for records whose merchandise kind the customer is not charged for.
	 * Records charged by image care or excluded by budget protection are left to the other passes.
	 * Grouping and flushing follow the image-care pass, with the no-charge reason taken from
	 * getNoChargeReasonForCustomer.
	 */
	private void createCustomerNotChargedRemainingValueInvoiceLines(final InvoiceHeader invoiceHeader, final List<OutOfCirculationHistory> ochToProcessList) throws ServerArchipelException {
		List<OutOfCirculationHistory> ochFilteredToProcessList = getOCHFilteredListForDirectNotChargedInvoiceLines(invoiceHeader, ochToProcessList);
		
		if (ochFilteredToProcessList.isEmpty()) {
			return;
		}
		
		List<PriceListPerCustomer> replacePriceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 3, invoiceHeader.getInvoiceDate(), PriceListPerCustomer.class);
		
		double price = 0;
		double billQtyWE = 0;
		double amountWE = 0;
		
		OutOfCirculationHistory firstOch = ochFilteredToProcessList.get(0);
		WearerEmployment lastWEmp = firstOch.getWearerEmployment();
		Product lastProduct = firstOch.getProduct();
		SizeDefinition lastSize = firstOch.getSizeDefinition();
		BusinessUnit processBU = firstOch.getForBusinessUnit();
		ProductListPerCustomer plpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
		ProductListPerCustomer lastPlpc = plpc;	
		final Customer customer = invoiceHeader.getCustomer();
        final boolean hasBudgetProtectionInsurance = settingsAndModules.isModuleBudgetProtection();
        final boolean excludeBudgetProtection = hasBudgetProtectionInsurance &&
                (customer.getCustomerBudgetProtection() != null && customer.getCustomerBudgetProtection().isGarmentMaintenance());

		
		for (final OutOfCirculationHistory och : ochFilteredToProcessList) {
			double amountFromOCH = och.getAmount();
			double residualValueFromOCH = och.getResidualValue();
			boolean ochTypeChanged = ochTypeChanged(och, lastWEmp, lastProduct, lastSize, processBU);
			
			// Status 0 records are priced through their product list. Status 5 records use
			// residual value times quantity.
			if (och.getStatus() == 0) {
				plpc = getCurrentPLPC(invoiceHeader, plpc, och, ochTypeChanged);
				if (shouldSkipPLPC(invoiceHeader, plpc) || plpcIsChargedForImageCareResidualValue(plpc) || isExcludeBP(och, excludeBudgetProtection, plpc)) {
					continue;
				}

				// If the price exists for the product list per customer, use this price.
				GenericPrice currentPrice = pdPrices.findPriceForPriceLists(3,
	                        replacePriceLists, plpc, invoiceHeader.getInvoiceDate(), false);
				  
				amountFromOCH = calculateAmountFromOCH(invoiceHeader, currentPrice, och);	  
			} else if (och.getStatus() == 5) {
				amountFromOCH = ABSNumberUtils.round(residualValueFromOCH * och.getQuantity(), invoiceHeader.getCurrency().getInvoiceAmountDecimals());
			}
			
			boolean skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			
			if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges && ochTypeChanged && billQtyWE > 0) {
				DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();
				
				dtoNotChargedInvoiceLine
					.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, lastPlpc))
					.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
					.setBillQuantity((int)billQtyWE)
					.setInvoiceHeader(invoiceHeader)
					.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
					.setInvoiceLineSubType(0L)
					.setPrice(price)
					.setAmount(ABSNumberUtils.round(amountWE, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
					.setNoChargeReason(getNoChargeReasonForCustomer(invoiceHeader));

				invoiceEntities
					.getProcessedInvoiceEntities()
					.getNotChargedInvoiceLineCollection()
					.add(createNotChargedInvoiceLine(dtoNotChargedInvoiceLine));
					
				billQtyWE = 0;
				amountWE = 0;
			}
			
			if (ochTypeChanged) {
				lastWEmp = och.getWearerEmployment();
				lastProduct = och.getProduct();
				lastSize = och.getSizeDefinition();
				processBU = och.getForBusinessUnit();		
				lastPlpc = getPLPCForImageCare(invoiceHeader, lastProduct, lastSize);
				skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, lastPlpc);
			}
			
			if (!skipResidualValueLinesAccordingToDirectInvoiceHandlingCharges && (och.getToBeChargePercentage() > 0)) {
				amountWE += amountFromOCH;
				billQtyWE += och.getQuantity();
			}
		}

		boolean skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES = isSkipResidualValueLinesAccordingToDirectInvHandlingCharges(invoiceHeader, plpc);
		// The final group is also dropped when the last looked-up product list is charged by image
		// care.
		if (!skipResidualValueLinesAccordingToDIRECTINVHANDLINGCHARGES && !plpcIsChargedForImageCareResidualValue(plpc) && billQtyWE > 0) {
			DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLine = new DTONotChargedInvoiceLineInput();

			dtoNotChargedInvoiceLine
				.setPlpc(getDummyPLPCForNotChargedInvoiceLine(lastProduct, plpc))
				.setWearerInventory(getDummyWearerInventoryForNotChargedInvoiceLine(lastWEmp, lastSize))
				.setBillQuantity((int)billQtyWE)
				.setInvoiceHeader(invoiceHeader)
				.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(10).getID())
				.setInvoiceLineSubType(0L)
				.setPrice(price)
				.setAmount(ABSNumberUtils.round(amountWE, invoiceHeader.getCurrency().getInvoiceAmountDecimals()))
				.setNoChargeReason(getNoChargeReasonForCustomer(invoiceHeader));

			invoiceEntities
				.getProcessedInvoiceEntities()
				.getNotChargedInvoiceLineCollection()
				.add(createNotChargedInvoiceLine(dtoNotChargedInvoiceLine));
		}
	}

	/**
	 * The two filters split on merchandise type 2, so a record appears at most once. The result is
	 * empty when line type 10 is undefined or the customer is charged for both kinds.
	 */
	private List<OutOfCirculationHistory> getOCHFilteredListForDirectNotChargedInvoiceLines(final InvoiceHeader invoiceHeader, final List<OutOfCirculationHistory> ochToProcessList)
			throws ServerArchipelException {
		List<OutOfCirculationHistory> ochFilteredToProcessList = new ArrayList<>();
		
		if (!custInvGen.isInvoiceLineTypeDefined(10) || ochToProcessList.isEmpty()) {
			return ochFilteredToProcessList;
		}
		
		if (!invoiceHeader.getCustomer().isChargeResidualValue()) {
			ochFilteredToProcessList = ochToProcessList.stream()
					.filter(och -> och.getProduct().getTypeOfMerchandise() == 2)
					.collect(Collectors.toList());
		} 
		
		if (!invoiceHeader.getCustomer().getCustomerGeneral().isNonGarmentChargeResidualValue()) {
			ochFilteredToProcessList.addAll(ochToProcessList.stream()
					.filter(och -> och.getProduct().getTypeOfMerchandise() != 2)
					.collect(Collectors.toList()));
		}
		return ochFilteredToProcessList;
	}

	/**
	 * A null lastWEmp leaves the wearer employment of the placeholder empty.
	 */
	private WearerInventory getDummyWearerInventoryForNotChargedInvoiceLine(final WearerEmployment lastWEmp, final SizeDefinition lastSize) {
		// Only ids are copied into fresh objects, so the placeholder carries no other state of the
		// wearer employment or size.
		WearerInventory dummyWearerInventory = new WearerInventory();

		dummyWearerInventory.setWearerEmployment(lastWEmp != null ? new WearerEmployment(lastWEmp.getID()) : null);
		dummyWearerInventory.setSizeDefinition(new SizeDefinition(lastSize.getID()));

		return dummyWearerInventory;
	}

	private ProductListPerCustomer getDummyPLPCForNotChargedInvoiceLine(final Product product, final ProductListPerCustomer plpc) {
		// Uses -1 as the id when there is no product list, and -1 as the finishing method id when
		// the list has none.
		ProductListPerCustomer dummyPlpc =  new ProductListPerCustomer(Optional.ofNullable(plpc).map(pl -> pl.getID()).orElse(-1L));
		dummyPlpc.setProduct(new Product(product.getID()));
		dummyPlpc.setFinishingMethod(new FinishingMethod(Optional.ofNullable(plpc != null ? plpc.getFinishingMethod() : null).map(fm -> fm.getID()).orElse(-1L)));

		return dummyPlpc;
	}
    
	/**
	 * The current product list is reused until the key changes. After a change, a product list
	 * active on the invoice date is searched, including end-dated lists when the customer went
	 * inactive before that date. A second search always includes end-dated lists, and the last
	 * resort is a new unsaved list with billing method 1. The result is therefore not null.
	 */
	private ProductListPerCustomer getCurrentPLPC(final InvoiceHeader invoiceHeader, final ProductListPerCustomer plpc, final OutOfCirculationHistory och,
			final boolean ochTypeChanged) throws ServerArchipelException {
		final Customer customer = invoiceHeader.getCustomer();
		final boolean isPLPCEndDatedAsCustomerInactive = ABSDateUtils.compareSQLDates(customer.getDateInactive(), invoiceHeader.getInvoiceDate()) < 0;

		ProductListPerCustomer currentPlpc = plpc;
		if (currentPlpc == null || ochTypeChanged) {
			currentPlpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(customer.getID(), 
				och.getProduct().getID(), -1, och.getSizeDefinition().getID(), och.getDummyFinishingMethodID(), 
				invoiceHeader.getInvoiceDate(), isPLPCEndDatedAsCustomerInactive);
			
			if (currentPlpc == null && !isPLPCEndDatedAsCustomerInactive) {
			    currentPlpc = pdProductListPerCustomer.getFirstActiveProductListPerCustomer(customer.getID(), 
	    				och.getProduct().getID(), -1, och.getSizeDefinition().getID(), och.getDummyFinishingMethodID(), 
	    				invoiceHeader.getInvoiceDate(), true);
			}

			if (currentPlpc == null) {
				currentPlpc = new ProductListPerCustomer();
				currentPlpc.setBillingMethod(1);
				currentPlpc.setCustomerID(customer.getID());
				currentPlpc.setProduct(och.getProduct());
				currentPlpc.setSizeDefinition(och.getSizeDefinition());
				currentPlpc.setFinishingMethod(new FinishingMethod(och.getDummyFinishingMethodID()));
			}
		}

		return currentPlpc;
	}
	
	/**
	 * Sums quantity and amount of the not-charged records per cost center and invoice category.
	 * Each pair becomes one not-charged line with the category's subtype, queued with its cost
	 * center.
	 */
	private void addNotChargedInvoiceLinesForPeriodical(List<OutOfCirculationHistory> noChargedOchList) throws ServerArchipelException {
		Map<CostCenterInvoiceCategoryDTO, List<OutOfCirculationHistory>> ochPerDistributionPoint = noChargedOchList.stream()
				.collect(Collectors.groupingBy(och -> new CostCenterInvoiceCategoryDTO(och.getDistributionPoint().getCostCenter().getID(), getInvoiceCategory(och))));
		
		for (Map.Entry<CostCenterInvoiceCategoryDTO, List<OutOfCirculationHistory>> ochPerDistributionPointEntry : ochPerDistributionPoint.entrySet()) {
			int qtyNoCharged = ochPerDistributionPointEntry.getValue().stream().mapToInt(OutOfCirculationHistory::getQuantity).sum();
			double amountNoCharged = ochPerDistributionPointEntry.getValue().stream().mapToDouble(OutOfCirculationHistory::getAmount).sum();
			
			NotChargedInvoiceLine notChargedInvoiceLine = createNotChargedInvoiceLineForRemainPeriodical();
			
			notChargedInvoiceLine.setInvoiceLineSubType(getInvoiceLineSubType(ochPerDistributionPointEntry.getKey().getInvoiceCategory()));
			notChargedInvoiceLine.setBilledQty(qtyNoCharged);
			notChargedInvoiceLine.setAmount(amountNoCharged);
			
			DTONotChargedPeriodicalInvoiceLine dto = new DTONotChargedPeriodicalInvoiceLine();
			dto.setNotChargedInvoiceLine(notChargedInvoiceLine);
			dto.setCostCenter(new CostCenter(ochPerDistributionPointEntry.getKey().getCostCenterID()));
			
			invoiceEntities.getProcessedInvoiceEntities().getProcessedNotChargedPeriodicalInvoiceLines().add(dto);
		}
	}

	private int getInvoiceCategory(OutOfCirculationHistory och) {
	    // Only the BNL setting uses the reason code's invoice category. Every other setup puts all
	    // records into category 0.
	    if (custInvGen.getSettingOrModule().isCustomerBNL()) {
            return och.getReasonCode().getInvoiceCategory();
	    }
        
	    return 0;
	}

	private NotChargedInvoiceLine createNotChargedInvoiceLineForRemainPeriodical() throws ServerArchipelException {
		NotChargedInvoiceLine notChargedInvoiceLine = new NotChargedInvoiceLine();
		
		// The line type comes from type 10 in the invoice entities, and the no-charge reason type
		// is 1.
		notChargedInvoiceLine.setInvoiceLineTypeID(invoiceEntities.getInvoiceLineTypes().get(10).getID());
		notChargedInvoiceLine.setNoChargeReasonType(1);
		
		return notChargedInvoiceLine;
	}
}
