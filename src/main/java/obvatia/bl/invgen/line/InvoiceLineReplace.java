/*
 * Builds a replacement charge line of type 7 for one product-list entry. It goes ahead only when
 * line type 1 or 2 is defined, the entry's replacement price is not zero, type 7 is defined, and
 * the entry should invoice it. Only linen products that already have a wash or rent line are
 * charged; other products are logged and skipped. When the delivery-days option is on with
 * handling-charge mode 1 or 2 and the extend flag holds, the billed quantity adds replacement
 * amounts generated since a last billing date, or since seven days before the invoice date if no
 * billing date is found. The line gets the next shared line number, the special size group price
 * and a price audit record. For customers who do not charge residual value on non-garments, a
 * matching not-charged line is also recorded.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * A class that generates invoice lines for replace charges.
 *
 */
@Service
@Scope(value = "prototype")
public class InvoiceLineReplace extends AbstractInvoiceLineGenerator_PLPCbased {
    
    /**
     * Sets line type 7 and subtype 0.
     */
    @SuppressWarnings("unused")
    InvoiceLineReplace() {
        super(7, 0);
    }
    
    @Override
    public void doGenerateDirectLines(final ProductListPerCustomer plpc, final InvoiceHeader invoiceHeader)
            throws ServerArchipelException {
        
        if (!custInvGen.isInvoiceLineTypeDefined(1)
                && !custInvGen.isInvoiceLineTypeDefined(2)) {
            return;
        }
        // A zero price at index 3 stops the method before any settings or quantities are read.
        if (plpc.isPriceZero(3)) {
            return;
        }
        // set product invoice line of type 7
        final int directInvoiceHandlingCharges = settingsAndModules
                .getDirectInvoiceHandlingCharges();
        // set the extend flag
        final boolean replaceExtend = settingsAndModules.isDeliveryDaysUS() && // if this general option is on
                (directInvoiceHandlingCharges == 0 ||
                        (directInvoiceHandlingCharges == 1 &&
                        invoiceHeader.getCustomer().isBilledLinenOnDate(invoiceHeader.getInvoiceDate())) || // if the customer's linen is billed on invoice date
                        (directInvoiceHandlingCharges == 2 &&
                        plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))); // if PLPC is to be billed on invoice date
        
        // The extend flag computed above holds for mode 0 whenever the delivery-days option is on.
        // Modes 1 and 2 also need the customer's linen or the entry to be billed on the invoice
        // date, and any other mode never extends. replaceAmount is inherited state and is only
        // read in this method.
        if (isInvoiceLineTypeDefined(7) &&
                plpc.shouldInvoice(7, 0)) {
            
            // Any type of merchandise other than 1 is logged as not linen and produces no line.
            if (plpc.getProduct().getTypeOfMerchandise() != 1) {
                custInvGen
                        .writeWarningLOG("\t\t\tCustomer " + invoiceHeader.getCustomer().getNumber()
                                + ": Replacement ignored. This is not linen. Quantity = "
                                + replaceAmount);
                
            } else if (!invoiceLineUtilityBean.existsWashOrRentLine(plpc, invoiceHeader)) {
                custInvGen
                        .writeWarningLOG("\t\t\tCustomer "
                                + invoiceHeader.getCustomer().getNumber()
                                + ": Replacement ignored. Neither rent nor wash created.");
                
            } else {
                
                // The line is priced with this computed price, while the not-charged record
                // further down uses the entry's current price at index 3, so the two prices can
                // differ.
                double price = retrieveChargeReplacementBasedRVPrice(plpc);
                double discount = plpc.getCurrentDiscountValue(3);
                
                // This stays 0.0 when neither extension branch runs, and the line then bills
                // replaceAmount as it is.
                double replaceAmountBilled = 0.0;
                
                // Both branches add earlier generated replacement amounts for the same product,
                // size and finishing method between a start date and the invoice date. When no
                // date is found, the start falls back to seven days before the invoice date.
                if (settingsAndModules.isDeliveryDaysUS() && replaceExtend && directInvoiceHandlingCharges != 0) {
                    if(directInvoiceHandlingCharges == 1 ){
                        // find max billing date
                        Date lastCustomerInvoicedBillingDate =  invoiceLineUtilityBean.getLastCustomerBillingDate(invoiceHeader, settingsAndModules);
                        // Mode 1 starts counting from the customer's last billing date.
                        replaceAmountBilled = replaceAmount + pdInvoiceLine.getBilledAmountReplacementGenerated(customer.getID(),plpc.getProduct().getID(),
                                plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 0, (lastCustomerInvoicedBillingDate != null ?
                                        lastCustomerInvoicedBillingDate : ABSDateUtils.getDatePlusDays(invoiceHeader.getInvoiceDate(),
                                        -7)), invoiceHeader.getInvoiceDate(), !replaceExtend);
                     }
                    else{
                        // find max billed date
                        Date lastInvoicedBillingDateForPLPC = null;
                        // Mode 2 starts from the entry's last invoiced billing date. That date is
                        // looked up only when the customer has any invoiced replacement at all.
                        if(pdInvoiceLine.existsReplacementInvoicedForCustomer(customer.getID())){
                            lastInvoicedBillingDateForPLPC = pdInvoiceLine.getLastInvoicedBillingDateForPLPC(customer.getID(),plpc.getProduct().getID(),
                                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID());
                        }
                        replaceAmountBilled =  replaceAmount;
                        // replaceExtend is true inside this branch, so the sum is always taken,
                        // the null check only picks the start date, and the last argument is
                        // false.
                        if(lastInvoicedBillingDateForPLPC != null || replaceExtend){
                            replaceAmountBilled = replaceAmount + pdInvoiceLine.getBilledAmountReplacementGenerated(customer.getID(),plpc.getProduct().getID(),
                                    plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), 0, (lastInvoicedBillingDateForPLPC != null ?
                                            lastInvoicedBillingDateForPLPC : ABSDateUtils.getDatePlusDays(invoiceHeader.getInvoiceDate(),
                                            -7)), invoiceHeader.getInvoiceDate(), !replaceExtend);
                        }
                    }
                }

                // A failed data check stops the method, and so does a case where both the billed
                // and the raw quantity are zero.
                if (!invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(),
                        plpc.getSizeDefinition(), plpc.getFinishingMethod(), price, replaceAmount,
                        "Replace", invoiceHeader.getCustomer().getNumber())) {
                    return;
                }else if(replaceAmountBilled == 0.0 && replaceAmount == 0.0 ){
                    return;
                }
                
                // The billed quantity falls back to replaceAmount when nothing was added. For
                // example, replaceAmount 4 with 6 earlier units bills 10 against a raw quantity of
                // 4, and with no extension it bills 4.
                final InvoiceLineProduct replaceInvoiceLine = createProductInvoiceLineUS(
                        invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
                        plpc.getFinishingMethod(), plpc.getCustomCode(),
                        plpc.getCustomDescription(), plpc.getBillingMethod(),
                        plpc.getSoilCountMethod(), price, discount, replaceAmount,
                        (replaceAmountBilled != 0.0 ? replaceAmountBilled : replaceAmount), 0,true, taxGroup,
                        PersistentObject.union(specialCharges,
                                (List) invoiceEntities.getInvLineTypeCustSpecCharges(
                                        customer).get(7)),
                        custSpecChargeAmounts, price, true, plpc.getProcessBU_ID(), plpc,false);
                
                replaceInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

                replaceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

                // apply the special size group price
                setSpecialSizeGroupPrice(replaceInvoiceLine, plpc, invoiceHeader, 3);
                
                // add this invoice line to the customer's invoice lines
                invoiceHeader.getInvoiceLines().add(replaceInvoiceLine);

                // The line was built with the extend argument true, and here the computed flag is
                // set afterwards.
                replaceInvoiceLine.setExtend(replaceExtend);
                
                // create invoice price audit info for the line
                createInvoicePriceAuditInfoProduct(invoiceHeader, plpc, replaceInvoiceLine, price, 3);
                
                // This not-charged record is written only for customers who do not charge residual
                // value on non-garments.
                if(!customer.getCustomerGeneral().isNonGarmentChargeResidualValue()) {
                    DTONotChargedInvoiceLineInput dtoNotChargedInvoiceLineInput = new DTONotChargedInvoiceLineInput();

                    // The billed quantity is cast to int, so 2.5 is recorded as 2. The amount is
                    // rounded from the entry's current price, the line's discount and that
                    // truncated quantity.
                    dtoNotChargedInvoiceLineInput.setPlpc(plpc)
                            .setWearerInventory(null).setInvoiceLineType(invoiceEntities.getInvoiceLineTypes()
                            .get(7).getID()).setInvoiceLineSubType(0L)
                            .setNoChargeReason(getNoChargeReasonForCustomer(invoiceHeader)).setBillQuantity((int) (replaceAmountBilled != 0.0 ? replaceAmountBilled : replaceAmount))
                            .setPrice(plpc.getCurrentPriceValue(3)).setAmount(calculateRoundAmount
                            (invoiceHeader,plpc.getFinishingMethod(),dtoNotChargedInvoiceLineInput.getPrice(),discount, dtoNotChargedInvoiceLineInput.getBillQuantity()));

                    invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection().add
                            (createNotChargedInvoiceLine(dtoNotChargedInvoiceLineInput));
                }
            }
        }
    }
    
    @Override
    protected String getInvoiceLineGeneratorName() {
        return InvoiceLineGenerator.REPLACE.getName();
    }
}
