/*
 * Moves contacts from one system user to another, filtered by customer, contact category, status
 * and priority. Progress goes to both a listener and a new timestamped log file.
 * reassignContactsWithCommit is the committing entry point in its own REQUIRES_NEW transaction.
 * reassignContacts writes a header describing the filters, then passes everything to
 * updateContactsForReassign, whose canCommit flag decides between a definitive and a test run. The
 * log file is closed in every case.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDContact;
import obvatia.dal.applicationaccess.PDContactCategory;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.customer.PDCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSServerUtils;
import obvatia.util.FileEncodingWriter;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Calendar;

import org.springframework.stereotype.Service;

@Service
public class ReassignContacts implements MethodObject {

    /**
     * A Windows line break; it is sent on its own as a blank separator line between header blocks.
     */
    private static final String NEWLINE = "\r\n";
    private PDSysUserProfile pdSystemUser;
    private PDCustomer pdCustomer;
    private PDContactCategory pdContactCategory;
    private PDContact pdContact;

    /**
     * reassign of contacts to another system-user
     *
     * @throws Exception
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void reassignContactsWithCommit(ProxyCallbackProgressListener proxyPL, long fromSystemUserID, long toSystemUserID,
                                           long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress,
                                           boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow) throws Exception {

        reassignContacts(proxyPL, fromSystemUserID, toSystemUserID, customerID, contactCategoryID, isStatusNew, isStatusFollowUp, isStatusInProgress,
                isPriorityHigh, isPriorityMedium, isPriorityLow, true);
    }

    /**
     * With canCommit false, the header says test run and the flag is passed on to
     * updateContactsForReassign.
     */
    public void reassignContacts(ProxyCallbackProgressListener proxyPL, long fromSystemUserID, long toSystemUserID,
                                 long customerID, long contactCategoryID, boolean isStatusNew, boolean isStatusFollowUp, boolean isStatusInProgress,
                                 boolean isPriorityHigh, boolean isPriorityMedium, boolean isPriorityLow, boolean canCommit) throws Exception {
        ABSResourceBundle res = ABSResourceBundle.getBundle("ReassignContacts_Res", getCurrentLocale());
        FileWriter logProcessing = null;
        String loggingError = res.getString("Cannot_write_into_log");
        try {
            // File names are unique only to the second; a second call in the same second finds the
            // file already there and appends to it.
            File logF = createLogFile("ReassignContacts");
            logProcessing = new FileEncodingWriter(logF, logF.exists());

            // Each header line goes to both the listener and the log file, with the same error
            // text passed every time.
            ABSServerUtils.showMessage(res.getString("titleReassignContacts"), proxyPL, logProcessing, loggingError);
            ABSServerUtils.showMessage(res.getString("msgDateTime") + ": " + Timestamp.valueOf(LocalDateTime.now()), proxyPL, logProcessing, loggingError);
            ABSServerUtils.showMessage(res.getString("msgSystemuser") + ": " + getCurrentSystemUser().getName(), proxyPL, logProcessing, loggingError);
            String updateMode = (canCommit ? res.getString("msgDefinitive_Run") : res.getString("msgTest_Run"));
            ABSServerUtils.showMessage(updateMode, proxyPL, logProcessing, loggingError);

            ABSServerUtils.showMessage(NEWLINE, proxyPL, logProcessing, loggingError);

            // Both users are loaded by ID only to show their names in the header; the update
            // itself uses the raw IDs.
            SysUserProfile fromSystemUser = new SysUserProfile(fromSystemUserID);
            pdSystemUser.loadInfo(fromSystemUser);
            ABSServerUtils.showMessage(res.getString("msgFromSystemUser") + ": " + fromSystemUser.getName(), proxyPL, logProcessing, loggingError);

            SysUserProfile toSystemUser = new SysUserProfile(toSystemUserID);
            pdSystemUser.loadInfo(toSystemUser);
            ABSServerUtils.showMessage(res.getString("msgToSystemUser") + ": " + toSystemUser.getName(), proxyPL, logProcessing, loggingError);

            Customer customer = null;
            String fromCustomer = "-";
            // A customer ID of 0 or less means no customer filter, shown as "-"; the contact
            // category works the same way.
            if (customerID > 0) {
                customer = new Customer(customerID);
                pdCustomer.loadInfo(customer);
                fromCustomer = customer.getNumber() + " " + customer.getName();
            }
            ABSServerUtils.showMessage(res.getString("msgOnlyFromCustomer") + ": " + fromCustomer, proxyPL, logProcessing, loggingError);

            ContactCategory contactCategory = null;
            String forContactCategory = "-";
            if (contactCategoryID > 0) {
                contactCategory = new ContactCategory(contactCategoryID);
                pdContactCategory.loadInfo(contactCategory);
                forContactCategory = contactCategory.getCode() + " " + contactCategory.getDescription(getCurrentLanguage());
            }
            ABSServerUtils.showMessage(res.getString("msgOnlyFromContactCategory") + ": " + forContactCategory, proxyPL, logProcessing, loggingError);

            // Only selected statuses are listed, with ", " between them. For example, follow-up
            // and in-progress without new gives "FollowUp, InProgress", and no selection gives an
            // empty string.
            String status = "";
            if (isStatusNew) {
                status += res.getString("cbStatusNew");
            }
            if (isStatusFollowUp) {
                status += (isStatusNew ? ", " : "") + res.getString("cbStatusFollowUp");
            }
            if (isStatusInProgress) {
                status += ((isStatusNew || isStatusFollowUp) ? ", " : "") + res.getString("cbStatusInProgress");
            }
            ABSServerUtils.showMessage(res.getString("lblStatus") + ": " + status, proxyPL, logProcessing, loggingError);

            String priority = "";
            if (isPriorityHigh) {
                priority += res.getString("cbPriorityHigh");
            }
            if (isPriorityMedium) {
                priority += (isPriorityHigh ? ", " : "") + res.getString("cbPriorityMedium");
            }
            if (isPriorityLow) {
                priority += (isPriorityHigh || isPriorityMedium ? ", " : "") + res.getString("cbPriorityLow");
            }
            ABSServerUtils.showMessage(res.getString("lblPriority") + ": " + priority, proxyPL, logProcessing, loggingError);
            ABSServerUtils.showMessage(NEWLINE, proxyPL, logProcessing, loggingError);

            // The writer is passed in so the update can add its own lines to the same log before
            // it is closed.
            pdContact.updateContactsForReassign(fromSystemUserID, toSystemUserID, customerID, contactCategoryID, isStatusNew, isStatusFollowUp,
                    isStatusInProgress, isPriorityHigh, isPriorityMedium, isPriorityLow, canCommit, proxyPL, logProcessing);

            proxyPL = null;

        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // A failure when closing is logged only and never replaces an exception already
            // propagating.
            try {
                if (logProcessing != null) {
                    logProcessing.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_closing_log"));
            }
        }
    }

    /**
     * Builds a path of the form <log folder>/processes/<name>_yyyyMMddHHmmss.log and creates the
     * folder if needed.
     */
    private File createLogFile(String fileName) {
        Calendar cal = ABSCalendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String logMask = sdf.format(cal.getTime());

        fileName = fileName + "_" + logMask + ".log";

        String folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "processes";
        HelperTools.makeFolder(folder);
        return new File(folder, fileName);
    }
}
