/*
 * Removes cost-center history invoice data one invoice at a time, as a scheduled process. run
 * clears a temporary table, opens a log, fetches the invoice headers to clean and calls
 * removeAndUpdate for each through runThroughProxy(this), counting the successes. In the finally
 * block the temporary table is cleared again and the log is ended, whether or not the run failed.
 * Errors after the first clearing are logged rather than thrown.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.PDCostCenterHistInvData;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ProcessCleanUpHistInvData implements MethodObject {

    private PDInvoiceHeader pdInvoiceHeader;
    private PDCostCenterHistInvData pdCostCenterHistInvData;

    public void run(PlantProcess plantProcess) throws Exception {

        // Stays -1 when the plant process has no log job.
        long absLogProcessJobID = -1;

        ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessCleanUpHistInvData_Res");

        ScheduledProcessLogFile log = null;

        // A failure to clear the temporary table is tolerated when it is an SQLException or its
        // message contains "Database". Any other failure is rethrown before a log exists.
        try {
            pdInvoiceHeader.deleteTempTableInvoiceHeadersForCleanUpHistInvData();
        } catch (Exception e) {
            if (!(e.getMessage().contains("Database") || e instanceof SQLException)) {
                throw e;
            }
        }

        try {
            AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();

            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
            }

            log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), "", 0, absLogProcessJobID,
                    ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant()), null);

            log.addMessageLinePlusNewLine(res.getString("msgCleanUpHistInvDataStarted"));

            ArrayList invoices = pdInvoiceHeader.getInvoiceHeadersForCleanUpHistInvData(log);
            int noOfCleanedUpInvoices = 0;

            // A null or empty list skips the loop, and 0 is reported as the number found.
            if (invoices != null && !invoices.isEmpty()) {
                Iterator it = invoices.iterator();

                while (it.hasNext()) {
                    InvoiceHeader ih = (InvoiceHeader) it.next();

                    try {
                        // Each invoice is cleaned in its own call, so a failing invoice is logged
                        // at level 3 and skipped while the rest continue. Only successes are
                        // counted.
                        runThroughProxy(this).removeAndUpdate(ih.getID());
                        noOfCleanedUpInvoices++;
                    } catch (Exception ex) {
                        log.addMessageLinePlusNewLine(res.getString("msgDeleteError1") + " "
                                + ih.getInvoiceNumber() + " " + res.getString("msgDeleteError2"), 3);
                    }
                }
            }

            // Example: 10 invoices found with 2 failing gives 10 in this line and 8 in the next.
            log.addMessageLinePlusNewLine(res.getString("msgInitially1") + " " +
                    (invoices != null ? invoices.size() : 0) + " " + res.getString("msgInitially2"));

            log.addMessageLinePlusNewLine(res.getString("msgCleanedUp1") + " "
                    + noOfCleanedUpInvoices + " " + res.getString("msgCleanedUp2"));

            log.addMessageLinePlusNewLine(res.getString("msgEnded"));

        } catch (Exception ex) {
            // Failures from the log setup, the fetch or the summary are only logged, so run
            // returns normally.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        } finally {
            try {
                pdInvoiceHeader.deleteTempTableInvoiceHeadersForCleanUpHistInvData();

                if (log != null) {
                    log.end();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        log = null;
    }

    /**
     * Deletes the invoice's cost-center history data, then sets its status to 2. Both steps sit in
     * one REQUIRES_NEW call, so they are grouped per invoice.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void removeAndUpdate(long ihID) throws ServerArchipelException {
        pdCostCenterHistInvData.remove(ihID);
        pdInvoiceHeader.updateCostCenterHistInvDataStatus(ihID, 2L);
    }

}
