/*
 * For one plant, loads the ERP-imported invoices that are not yet taxed, taxes each one, and
 * attaches each successfully taxed invoice to a route control. The route control is either the
 * customer's next existing one or a new one built from the customer's next route stop. The steps
 * run in this order: execute, taxERPInvoicesAndAssignToRoute, then per invoice taxInvoice,
 * findOrCreateNextRouteControlToAssign (with createRouteControl when needed) and assignToRoute.
 * taxInvoice and createRouteControl are called through runThroughProxy so that each gets its own
 * committed transaction. Most failures are written to the processing log and only skip that
 * invoice, so the run goes on.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dal.billing.PDInvoiceLine;
import obvatia.dal.billing.PDRouteControl;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Date;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ProcessERPImportUntaxedInvoices implements MethodObject, IScheduledProcessProcessor
{
    private PDInvoiceHeader pdInvoiceHeader;
    private PDInvoiceLine pdInvoiceLine;
    private BillingService billingService;
    private PDRouteControl pdRouteControl;
    private ContractService contractService;
    
    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
        // No plant settings are checked, so execute always runs once this processor is chosen.
        return true;
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessERPImportUntaxedInvoices_Res", getCurrentLocale());
        processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgProcessERPImportUntaxedInvoicesStart"),
                                                                     plantProcess.getPlant().getCode()));
        // An empty result ends the run after logging, before any tax or route work starts.
        List<InvoiceHeader> erpInvoiceIDsNotYetTaxed = pdInvoiceHeader.getAllERPInvoicesNotYetTaxed(plantProcess.getPlant());
        if (erpInvoiceIDsNotYetTaxed.isEmpty()) {
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgNoInvoiceToTax"), plantProcess.getPlant().getCode()));
            return;
        }
        // The flag is computed once per run and passed to every tax and route control call, so all
        // invoices in one run use the same setting.
        taxERPInvoicesAndAssignToRoute(plantProcess, processingLog, erpInvoiceIDsNotYetTaxed,billingService.isInvoiceLineTypeDefinedForPlant(18) , res);
    }

    public void taxERPInvoicesAndAssignToRoute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog,
                                               List<InvoiceHeader> erpInvoiceIDsNotYetTaxed, boolean updateTaxLines,
                                               ABSResourceBundle res) throws ServerArchipelException {
        for (InvoiceHeader invoiceHeader : erpInvoiceIDsNotYetTaxed) {
            boolean isInvoiceTaxed;
            try {
                // taxInvoice signals a line failure with an unchecked IllegalStateException, and
                // this catch turns that into "not taxed" so the loop goes on. A checked
                // ServerArchipelException is not caught here and would end the loop for the
                // remaining invoices.
                isInvoiceTaxed = runThroughProxy(this).taxInvoice(processingLog, invoiceHeader, updateTaxLines, res);
            } catch (RuntimeException e) {
                // The line failure was already logged and its transaction rolled back.
                isInvoiceTaxed = false;
            }
            // Route assignment happens only after a true result, so an invoice whose lines or type
            // update failed keeps no route.
            if (isInvoiceTaxed) {
                assignInvoiceToRoute(plantProcess, processingLog, invoiceHeader, updateTaxLines, res);
            }
        }
    }
    
    /**
     * Runs in its own committed transaction per invoice. Returns false after logging if the type
     * update fails. If any line fails to tax it logs and throws an unchecked exception so the
     * transaction rolls back.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true) 
    public boolean taxInvoice(ScheduledProcessLogFile processingLog, InvoiceHeader invoiceHeader, boolean updateTaxLines, ABSResourceBundle res)
            throws ServerArchipelException {

        // The lines must already be present on the header; this method does not query them.
        List<InvoiceLine> invoiceLines = invoiceHeader.getInvoiceLines();
        /*
         * First tax all lines.
         */
        try {
            for (InvoiceLine invoiceLine : invoiceLines) {
                pdInvoiceLine.loadDetails(invoiceLine);
                // Linking the line back to its header matters because the following calls reach
                // the customer and header through invoiceLine.getInvoiceHeader().
                invoiceLine.setInvoiceHeader(invoiceHeader);
                InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
                // The customer's data is refreshed before each line's tax group lines are built,
                // and the header totals are then recomputed. For an invoice with three lines, the
                // refresh, tax and amount steps each run three times.
                invoiceManualMaintenance.refreshDBInfoForManualIH(invoiceLine.getInvoiceHeader().getCustomer().getID());
                invoiceManualMaintenance.createOrUpdateTaxGroupLines(invoiceLine, true, updateTaxLines);
                pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceLine.getInvoiceHeader(), true, true, true, updateTaxLines);
            }
        } catch (Exception e) {
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgInvoiceFailedToTax"),
                                                                         String.valueOf(invoiceHeader.getInvoiceNumber())));
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            // The loop stops at the first failing line, so later lines are not attempted; the
            // unchecked wrap is what the caller's RuntimeException catch expects.
            throw new IllegalStateException(e);
        }
        /*
         * When all taxes were applied, set the type of the invoice to manual
         */
        try {
            // The message is logged before the update, so the log shows the attempt even when the
            // update then fails.
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgInvoiceUpdatedToManual"),
                                                                         String.valueOf(invoiceHeader.getInvoiceNumber())));
            // A generic column update writes the value 2 into INVOICETYPE for this header's ID.
            pdInvoiceHeader.updateColumn("INVOICEHEADER", "INVOICETYPE", invoiceHeader.getID(), Integer.valueOf(2));
        } catch (Exception e) {
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgInvoiceFailedToUpdateToManual"),
                                                                         String.valueOf(invoiceHeader.getInvoiceNumber())));
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            // This path returns normally instead of throwing, so the transaction is not forced to
            // roll back; the caller simply skips route assignment.
            return false;
        }
        processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgInvoiceTaxed"),
                                                                     String.valueOf(invoiceHeader.getCustomer().getNumber()),
                                                                     String.valueOf(invoiceHeader.getInvoiceNumber()),
                                                                     String.valueOf(invoiceHeader.getInvoiceDate())));
        return true;
    }

    public void assignInvoiceToRoute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog, InvoiceHeader invoiceHeader,
                                     boolean updateTaxLines, ABSResourceBundle res) throws ServerArchipelException {

        // A null result means no route control could be found or made, and the reason is already
        // logged.
        RouteControl nextRouteControl = findOrCreateNextRouteControlToAssign(plantProcess, processingLog, invoiceHeader, updateTaxLines, res);
        assignToRoute(processingLog, invoiceHeader, nextRouteControl, res);
    }

    public void assignToRoute(ScheduledProcessLogFile processingLog, InvoiceHeader invoiceHeader, RouteControl nextRouteControl,
                              ABSResourceBundle res) throws ServerArchipelException {
        if (nextRouteControl == null) {
            return;
        }
        try {
            // The invoice is wrapped in a one-element list because the billing service works on a
            // selection of invoices.
            List<InvoiceHeader> assignToRouteInvoiceList = new ArrayList<InvoiceHeader>();
            assignToRouteInvoiceList.add(invoiceHeader);
            billingService.updateRouteControlForSelection(assignToRouteInvoiceList, nextRouteControl, true, false);
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgProcessSuccessfull"),
                                                                         String.valueOf(invoiceHeader.getCustomer().getNumber()),
                                                                         String.valueOf(invoiceHeader.getInvoiceNumber()),
                                                                         String.valueOf(invoiceHeader.getInvoiceDate()),
                                                                         String.valueOf(nextRouteControl.getRoute().getRouteNumber()),
                                                                         String.valueOf(nextRouteControl.getOriginalDrivingDate())));
        } catch (Exception e) {
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgProcessFailed"),
                                                                         String.valueOf(invoiceHeader.getCustomer().getNumber()),
                                                                         String.valueOf(invoiceHeader.getInvoiceNumber()),
                                                                         String.valueOf(invoiceHeader.getInvoiceDate())));
            // Errors here are logged and swallowed, so the invoice stays taxed but has no route.
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
    }

    public RouteControl findOrCreateNextRouteControlToAssign(PlantProcess plantProcess, ScheduledProcessLogFile processingLog,
                                                             InvoiceHeader invoiceHeader, boolean updateTaxLines, ABSResourceBundle res)
            throws ServerArchipelException {

        try {
            // A result of -1 means the customer has no next route control, which selects the
            // creation branch.
            long routeControlID = pdRouteControl.getNextRouteControlForCustomer(invoiceHeader.getCustomer().getID());
            // The object is built with the found ID before the branch, so it is either loaded from
            // that ID or filled and created when the ID is -1.
            RouteControl routeControl = new RouteControl(routeControlID);
            if (routeControlID == -1) {
                DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
                // Both lookups start from today and use the customer's ID with the same remaining
                // arguments. The contract service gives the driving date, and the route stop gives
                // the route.
                Date nextDrivingDate = contractService.getNextDeliveryDateWithRouteStop(Date.valueOf(LocalDate.now()), invoiceHeader
                        .getCustomer().getID(), -1, 0, false, -1l);
                RouteStop routeStop = deliverySchemeProcedures.getNextRouteStopForCustomer(Date.valueOf(LocalDate.now()), invoiceHeader
                        .getCustomer().getID(), -1, 0, false, -1l);
                if (routeStop != null) {
                    // Creation goes through the proxy so the new route control is committed in its
                    // own transaction.
                    runThroughProxy(this).createRouteControl(plantProcess, routeControl, nextDrivingDate, routeStop, updateTaxLines);
                } else {
                    // When no route stop exists, nothing is created and the invoice is not
                    // assigned.
                    processingLog.addMessageLinePlusNewLine(MessageFormat.format(res
                            .getString("msgProcessFailedRouteStopNotFound"), String.valueOf(invoiceHeader.getInvoiceNumber())));
                    return null;
                }
            } else {
                pdRouteControl.load(routeControl);
            }
            return routeControl;
        } catch (Exception e) {
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgRouteControlProcessFailed"),
                                                                         String.valueOf(invoiceHeader.getCustomer().getNumber()),
                                                                         String.valueOf(invoiceHeader.getInvoiceNumber()),
                                                                         String.valueOf(invoiceHeader.getInvoiceDate())));
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            // Any failure in lookup or creation returns null, and assignToRoute then does nothing.
            return null;
        }
    }
    
    /**
     * The same date is used as both the driving date and the original driving date, and the plant
     * comes from the running process.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true) 
    public void createRouteControl(PlantProcess plantProcess, RouteControl routeControl, Date nextDrivingDate, RouteStop routeStop, boolean updateTaxLines) throws ServerArchipelException {
        routeControl.setRoute(routeStop.getRoute());
        routeControl.setDrivingDate(nextDrivingDate);
        routeControl.setOriginalDrivingDate(nextDrivingDate);
        routeControl.setPlant(plantProcess.getPlant());
        billingService.createRouteControl(routeControl, updateTaxLines);
    }
}
