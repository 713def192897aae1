/*
 * During settlement, turns an invoice's collected cash into a shadow AR credit transaction. It
 * then adds cash application shadow records that link that credit to the invoice's AR debit
 * transaction and to each route apply-payment transaction whose AR transaction exists. The calls
 * run in a fixed order: the shadow transaction is created first and receives its ID, cash
 * applications are created only while that ID is above -1, and the shadow info is stored last.
 * Creation failures are logged and swallowed; a failed shadow creation leaves the ID at -1, which
 * quietly disables the later steps. processApplyPaymentTrans separately checks that a route
 * transaction's AR transaction exists.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.billing.PDARTransaction;
import obvatia.dal.billing.PDARTransactionShadow;
import obvatia.dal.billing.PDCashApplicationShadow;
import obvatia.dal.billing.PDRouteTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ProcessPaymentTransForArTransShadow implements MethodObject
{
    
    
    /**
     * processApplyPaymentTrans returns this constant when the referenced AR transaction exists,
     * and otherwise returns a message.
     */
    public static final String PROCESS_OK = "";
    private PDARTransaction pdARTransaction;
    private PDARTransactionShadow pdARTransactionShadow; 
    private PDCashApplicationShadow pdCashApplicationShadow;
    private PDRouteTransaction pdRouteTransaction;
    
    public void createPaymentTransForArTransShadow(boolean hasBlueMartiniModule, long arTransIDForInvoiceD1,
                                                   CustomerLink billToCustomer, CustomerLink delToCustomer, 
                                                   ARTransactionType arType, long arTypeC5ID, 
                                                   RouteControl routeControl, ARTransactionShadow arTransShadow, 
                                                   InvoiceHeader invoice) throws ServerArchipelException {

        // Zero collected cash means no shadow transaction, cash application or store happens.
        if (invoice.getCashCollected() != 0) {
            createArShadowPaymentTrans(hasBlueMartiniModule, billToCustomer, delToCustomer, arType, arTypeC5ID,
                                       routeControl, arTransShadow, invoice);
            // The null route transaction makes this first application use the smaller of the
            // amount to pay and the cash collected.
            createCashApplicationShadowTrans(arTransIDForInvoiceD1, arTransShadow, invoice, null);

            List<RouteTransaction> routeControlTransactions = pdRouteTransaction.getApplyPaymentTransactionsForRoute(invoice);
            // Each route transaction whose numberValue1 names an existing AR transaction gets its
            // own cash application for its doubleValue1 amount. Those whose AR transaction is
            // missing are skipped without logging.
            for (RouteTransaction routeTransaction : routeControlTransactions) {
                if (pdARTransaction.getARTransactionByID(routeTransaction.getNumberValue1()) != null) {
                    createCashApplicationShadowTrans(arTransIDForInvoiceD1, arTransShadow, invoice, routeTransaction);
                }
            }
            storeArTransShadowInfo(arTransShadow);
        }
    }
    
    public void storeArTransShadowInfo(ARTransactionShadow arTransShadow) throws ServerArchipelException {
        // An ID of -1 means creation failed, so there is nothing to store.
        if (arTransShadow.getID() > -1) {
            pdARTransactionShadow.storeInfo(arTransShadow);
        }
    }
    
    public String processApplyPaymentTrans(RouteTransaction routeTransaction) throws ServerArchipelException {
        String message = PROCESS_OK;
        
        ABSResourceBundle resSettlement = ABSResourceBundle.getBundle("CompleteSettlement_Res");
        
        // numberValue1 is read as an AR transaction ID, and a missing transaction yields a message
        // that ends with that ID.
        if (pdARTransaction.getARTransactionByID(routeTransaction.getNumberValue1()) == null) {
            message = resSettlement.getString("msgCompleteSettlement_44") + " " + routeTransaction.getNumberValue1();
        }
        
        return message;
    }
    
    public void createArShadowPaymentTrans(boolean hasBlueMartiniModule, CustomerLink billToCustomer, 
                                           CustomerLink delToCustomer, ARTransactionType arType, long arTypeC5ID, 
                                           RouteControl routeControl, ARTransactionShadow arTransShadow, 
                                           InvoiceHeader invoice) {
        arTransShadow.setBusinessUnit(invoice.getInvoiceBusinessUnit());
        
        // The link objects passed in are changed in place, with IDs taken from the invoice's
        // debtor and customer.
        billToCustomer.setID(invoice.getDebtor().getID());
        delToCustomer.setID(invoice.getCustomer().getID());
        arTransShadow.setBillToCustomerLink(billToCustomer);
        arTransShadow.setDelToCustomerLink(delToCustomer);
        // The transaction date is the route control's driving date, not today.
        arTransShadow.setArtransactionDate(routeControl.getDrivingDate());
        arTransShadow.setDebitCredit("C");
        arType.setID(arTypeC5ID);
        arTransShadow.setArtransactionType(arType);
        arTransShadow.setCurrency(invoice.getCurrency());
        arTransShadow.setAmount(invoice.getCashCollected());    
        arTransShadow.setRoute(routeControl.getRoute());

        if (invoice.getCheckNumber() == null) {
            // Without a check number, the remit identification falls back to the fixed text
            // "Settlement".
            arTransShadow.setRemitIdentification("Settlement");
        } else {
            arTransShadow.setRemitIdentification(invoice.getCheckNumber());
        }

        // The payment type is chosen from these values. It is 2 only when the module flag is set,
        // the route number is 1000 and the form layout code is "BM"; otherwise it is 0 without a
        // check number and 1 with one. For example, check number "123" on route 5 gives 1.
        if (hasBlueMartiniModule && routeControl.getRoute().getRouteNumber() == 1000
                && invoice.getFormLayoutCode().equals("BM")) {
            arTransShadow.setPaymentType(2);
        } else if (invoice.getCheckNumber() == null) {
            arTransShadow.setPaymentType(0);
        } else {
            arTransShadow.setPaymentType(1);
        }
        
        arTransShadow.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        arTransShadow.setSystemUserID(getCurrentSystemUser().getID());
        arTransShadow.setExported(false);

        // The returned ID, or -1 on failure, is stored on the shadow, and later steps check it.
        long arTransShadowID = createArTransactionShadowWithExtraLog(arTransShadow, invoice);
        arTransShadow.setID(arTransShadowID);
    }
    
    public void createCashApplicationShadowTrans(long arTransIDForInvoiceD1, ARTransactionShadow arTransShadow, 
                                                 InvoiceHeader invoice, RouteTransaction routeTransaction) throws ServerArchipelException{
        
        CashApplicationShadow ca = new CashApplicationShadow();
        
        // Nothing is created when the amount to pay is zero, the shadow is null, or its ID is -1.
        if (invoice.getPayThisAmount() != 0  && arTransShadow != null && arTransShadow.getID() > -1) {
            ca.setCreditARTransactionShadow(arTransShadow);
            ca.setDebitARTransaction(new ARTransaction(arTransIDForInvoiceD1));
            // With no route transaction, the amount is the smaller of the amount to pay and the
            // cash collected. For example, 80 to pay and 100 collected gives 80, and 120 to pay
            // with 100 collected gives 100. With a route transaction, its doubleValue1 is used.
            ca.setAmount(routeTransaction == null ?
                        (invoice.getPayThisAmount() < invoice.getCashCollected() ?
                       invoice.getPayThisAmount() : invoice.getCashCollected()) :
                           routeTransaction.getDoubleValue1());
            ca.setApplyDate(Date.valueOf(LocalDate.now()));
            ca.setApplyTimestamp(Timestamp.valueOf(LocalDateTime.now()));
            ca.setApplySystemUserID(getCurrentSystemUser().getID());
            ca.setExportTimestamp(null);
            // A failed create is logged with the date, business unit, invoice number, ID and
            // status, and is not rethrown.
            try{
                pdCashApplicationShadow.create(ca);
            } catch (Exception e) {
                Date date = Date.valueOf(LocalDate.now());
                Exception exe = new Exception();
                if (invoice != null) {
                    ExceptionHandlerServer.handleWithLogOnly(exe,"Error in creating cashApplicationShadow in complete settlement : " + date + 
                                                                " BusinessUnit_id : " + (getCurrentBusinessUnit()!=null?getCurrentBusinessUnit().getID() : -1) +
                                                                " For invoice nr : " + invoice.getInvoiceNumber() + " invoice_id" + invoice.getID() + " invoice status" + (
                                                                invoice.getStatus()!=null? invoice.getStatus().getID()  : -1));
                }
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
    }

    /**
     * Returns the new shadow ID. On any failure it logs context (date, business unit ID or -1,
     * invoice number, invoice ID, status ID or -1) and returns -1 instead of throwing.
     */
    private long createArTransactionShadowWithExtraLog(ARTransactionShadow arTransShadow, InvoiceHeader invoice) {
        try {
            return pdARTransactionShadow.create(arTransShadow);
        } catch (Exception e) {
            Date date = Date.valueOf(LocalDate.now());
            Exception exe = new Exception();
            if (invoice != null) {
                ExceptionHandlerServer.handleWithLogOnly(exe,
                                                         "Error in creating arTransactionShadow in complete settlement : " + date +
                                                         " BusinessUnit_id : " + (getCurrentBusinessUnit() != null ? getCurrentBusinessUnit().getID() : -1) +
                                                         " For invoice nr : " + invoice.getInvoiceNumber() +
                                                         " invoice_id" + invoice.getID() +
                                                         " invoice status" + (invoice.getStatus() != null ? invoice.getStatus().getID() : -1));
            }
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            return -1;
        }
    }

}
