/*
 * Charges postage and transport costs for the sales orders behind the invoice's sales and
 * credit-note lines as one invoice line. doGenerateDirectLines collects the distinct orders. The
 * private calculation method walks their packing notes, totals the chargeable transport cost per
 * order, and fills cost-center report and invoice lists. createLinePostage turns that total into a
 * line with a tax group. The m-prefixed fields and remark are state shared between these steps, so
 * the line takes its delivery term, weight and unit price from the last order processed.
 */
package obvatia.bl.invgen.line.sales;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.DTODirectLineGeneration;
import obvatia.bl.invgen.line.InvoiceLineTaxes;
import obvatia.dal.delivery.PDDeliveryTerm;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class InvoiceLineSalesOrderPostageTransportCost extends AbstractInvoiceLineGenerator {

	private PDDeliveryTerm pdDeliveryTerm;
	private double mTransportCost,mChargeTransportCost,mWeight,mUnitPrice,mNetSalesOrderAmount;
	private DeliveryTerm mDeliveryTerm;
	private double mMaxNetOrderValue;
	/**
	 * Filled with one text per charged order during the calculation and copied into the line's
	 * remark.
	 */
	private StringBuilder remark = new StringBuilder();
	
	InvoiceLineSalesOrderPostageTransportCost() {
		super(5, 2);		
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
		
		// Returns early when the shared preparation reports that no direct lines should be made.
		DTODirectLineGeneration dtoDirectLineGeneration =  prepareDirectLineGeneration(invoiceHeader);
		if(!dtoDirectLineGeneration.isDirectLineGenerationResult())
			return;
		// no date restriction on the packing notes
		Date startDate = null;
		Date endDate = null;
		custInvGen.writeDebugMessage(2, "Create SALES ORDER TRANSPORT COST LINE ");
		
		if (dtoDirectLineGeneration.getSalesAndCreditNotesLines()== null || dtoDirectLineGeneration.getSalesAndCreditNotesLines().isEmpty()) {
			custInvGen.writeDebugMessage(2, "No postage/transport costs found to be charged ");
		} else {
			//after the work order lines are found a cost center report is created, it will be populated with lines
			ArrayList<CostCenterReport> costCenterReportLines = new ArrayList<>();
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
			
			// unique list of the sales orders of the lines
			ArrayList<Long> workOrdersID = new ArrayList<>();
			ArrayList<WorkOrder> workOrders = new ArrayList<>();
			
			for (WorkOrderLine wol :dtoDirectLineGeneration.getSalesAndCreditNotesLines()) {
				if (!workOrdersID.contains(wol.getWorkOrder().getID())) {
					workOrdersID.add(wol.getWorkOrder().getID());
				}
				
				if(!workOrders.contains(wol.getWorkOrder())){
					workOrders.add(wol.getWorkOrder());
				}
			}
							
			double amount = insertandCalculateLinesValueInCostCenterReportAndLines(startDate,
					endDate, costCenterReportLines, costCenterInvoiceLines,  workOrdersID, workOrders); 
			// No line is created when nothing chargeable was found, since only positive per-order
			// costs are added to the total.
			if(amount  > 0){
				createLinePostage(invoiceHeader, costCenterReportLines, costCenterInvoiceLines, remark, amount);
			}
		}
		
	}
	private double insertandCalculateLinesValueInCostCenterReportAndLines(Date startDate, Date endDate, ArrayList<CostCenterReport> costCenterReportLines,
			ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines ,ArrayList<Long> workOrdersID,ArrayList<WorkOrder> workOrders) throws ServerArchipelException {
		
		ArrayList<PackingNote> packingNotes = pdPackingNote.getPackingNotesForTransportCost(workOrdersID,startDate, endDate);
		double amount = 0;
		for(PackingNote pn: packingNotes){
			WorkOrder wo = pn.getSalesNote();
			// Swaps the packing note's sales note for the matching object from workOrders; a
			// packing note whose order is not in the list gets null and is skipped.
			wo = getWO(workOrders, wo.getID());	
			
			// Orders with a theoretical weight of 0 are never charged.
			if(wo == null || wo.getTheoreticalWeight() == 0) continue;
				mWeight = garmentService.getSalesOrderLinesWeight(wo.getID());
				// -999 marks an order without a stored transport cost, which is then calculated by
				// the garment service; a stored cost is used as is.
				if (wo.getTransportCosts() != -999){
					mTransportCost = wo.getTransportCosts();
				}else{
					mTransportCost = garmentService.getSalesOrderTransportCosts(wo.getID(), -1);
				}
				// The unit price is looked up with today's date, so a run on another day can give
				// a different price.
				Date printDate = Date.valueOf(LocalDate.now());	
				mUnitPrice = garmentService.getSalesOrderDeliveryTermUnitPrice(wo.getID(), mWeight, printDate);			
		
				double salesOrderLinesTotalAmount = garmentService.getSalesOrderLinesTotalAmount(wo.getID());		
				double salesOrderLinesTotalDiscount = garmentService.getSalesOrderLinesTotalDiscount(wo.getID());		
				double salesOrderLinesEmblemTotalAmount = garmentService.getSalesOrderLinesEmblemTotalAmount(wo.getID());
				double salesOrderLinesEmblemTotalDiscount = garmentService.getSalesOrderLinesEmblemTotalDiscount(wo.getID(),-1);
				
				double subTotal1 = salesOrderLinesTotalAmount - salesOrderLinesTotalDiscount + salesOrderLinesEmblemTotalAmount - salesOrderLinesEmblemTotalDiscount;
				
				double mGeneralOrderDiscount = subTotal1 * wo.getDiscountPercentage() / 100;
				double subTotal2 =subTotal1 - mGeneralOrderDiscount;
				
				mNetSalesOrderAmount = subTotal2 + mTransportCost;
				
				// Without a delivery term, mDeliveryTerm and mMaxNetOrderValue keep the values
				// from an earlier packing note, or null and 0 for the first one.
				if (wo.getDeliveryTerms() != null && wo.getDeliveryTerms().getID() != 0) {
					
					mDeliveryTerm = wo.getDeliveryTerms();
					pdDeliveryTerm.load(mDeliveryTerm);
					mMaxNetOrderValue = mDeliveryTerm.getMaxNetOrderValue();
		    	}
		    	
		
		    	// Only a calculated cost is waived above the limit: with a limit of 100, the net
		    	// 114 above gives 0, while a stored cost of 15 would still be charged.
		    	if (wo.getTransportCosts() == -999 && (mNetSalesOrderAmount > mMaxNetOrderValue)) {
		    		mChargeTransportCost = 0D;
		    	}
		    	else {
		    		mChargeTransportCost = mTransportCost;
		    	}
		    	
				custInvGen.writeDebugMessage(2,
						"Process PackingNote= "+ pn.getNoteNumber() + ", SalesNote= " + wo.getWorkOrderNumber());				
	
				custInvGen.writeDebugMessage(4,
						"DeliveryTerm= " + (mDeliveryTerm != null ? mDeliveryTerm.getCode() : "") + ", MaxNetOrderValue= " + mMaxNetOrderValue + 
		    	", OrderWeight= " + mWeight + ", PrintDate= " + wo.getRequestDate() + ", UnitPrice= " + mUnitPrice + ", NetSalesOrderAmount= " + mNetSalesOrderAmount
		    	+ ", CalculatedTransportCosts= " + mChargeTransportCost ); 
				
		    	// This message is logged whenever the limit is exceeded, even when a stored cost
		    	// is still charged.
		    	if (mNetSalesOrderAmount > mMaxNetOrderValue){
		    		custInvGen.writeDebugMessage(2,
							"No postage/transport costs may be charged because the total order value exceeds the maximum amount as defined for the delivery term");
		    	}
				if (mChargeTransportCost > 0) {
					
					amount = amount + mChargeTransportCost;
					
					// Cost is grouped per cost center of the order's distribution point and per
					// year and week of the delivery date.
					ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, wo.getDistributionPoint().getCostCenter(), ABSDateUtils.getYearNumberOfWeek(pn.getDeliveryDate()),
							ABSDateUtils.getWeekNumber(pn.getDeliveryDate()), mWeight, mChargeTransportCost);
					
					ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, wo.getDistributionPoint().getCostCenter(), mWeight, mChargeTransportCost, false);
			
					remark.append(MessageFormat.format("Sales# {0}, delivery via DNote# {1}", wo.getWorkOrderNumber(), pn.getNoteNumber()));
				}
			}
		return amount;
	}

	private void createLinePostage(InvoiceHeader invoiceHeader, ArrayList<CostCenterReport> costCenterReportLines, ArrayList<CostCenterInvoiceLine> costCenterInvoiceLines, StringBuilder remark,
			double amount) throws ServerArchipelException {

		InvoiceLineTaxes invLineTax = Main.getBean(InvoiceLineTaxes.class);
		// The quantity is the last processed order's weight, and the amount is the total rounded
		// to the currency's invoice decimals; line type 16 matches the fallback tax lookup below.
		InvoiceLine invLine = createVariousInvoiceLine(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(16), invoiceHeader,
				(mDeliveryTerm != null ? mDeliveryTerm.getCode() : ""), (mDeliveryTerm != null && mDeliveryTerm.getDescription(session.getCurrentLanguage()) != null ? mDeliveryTerm.getDescription(session.getCurrentLanguage()).getDescription() : ""),
						mWeight, 0, 0, ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), mUnitPrice, invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
				invLine.setInvoiceLineSubType(2L);
				invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				invLine.setAllCostCenterReportLines(costCenterReportLines);
				invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
				invLine.setRemark(remark.toString());
				
				TaxGroup taxGroup = null;
				HashMap<Integer, TaxGroup> taxGroups = invLineTax.getTaxGroupPerInvoiceLineType(custInvGen, null, invoiceHeader.getCustomer().getID(), invoiceHeader.getCustomer().getCountry().getID(), false);
				HashMap<String, TaxGroup> taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(invoiceHeader.getCustomer().getCountry().getID());
				if(taxGroupPerInvoiceLineSubtype != null && !taxGroupPerInvoiceLineSubtype.isEmpty()){
					// Subtype-specific tax groups are keyed as line type and subtype joined by an
					// asterisk, here type 16 with subtype 2, matching the subtype set above.
					String key = "16*2";
					taxGroup = taxGroupPerInvoiceLineSubtype.get(key);
				}
				// Falls back to the customer's tax group for line type 16 when no subtype entry
				// exists.
				if(taxGroup == null){
					taxGroup = taxGroups.get(16);
				}
				invLine.setTaxGroup(taxGroup);
	}
	
	/**
	 * Linear search by ID that returns null when no order matches.
	 */
	private WorkOrder getWO(ArrayList<WorkOrder> array, long workOrderID) {
		for (WorkOrder wo : array) {
	         if (wo.getID() == workOrderID) {
	            return wo;
	         }
	    }
	    return null;
	}
	
	
}
