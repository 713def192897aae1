/*
 * Scheduled process that makes a plant's data comply with Wearer Inventory Control in two passes:
 * contract products to PLPC, then PLPC to WI. validateSettings checks the rag reason and the
 * automatic flag before a run. execute runs the passes in order, stops after the first pass if it
 * reports a negative count, and turns any exception into status 3 with a logged message.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.WearerInventoryControlProcessing;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.text.MessageFormat;

import org.springframework.stereotype.Service;

@Service
public class ProcessWearerInventoryControlEnforce implements MethodObject, IScheduledProcessProcessor {

    /**
     * The checks run in order, and the first failure sets status 3 and returns false. For example,
     * a bad rag reason means the automatic flag is never checked.
     */
    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {

        // Messages are localized to the current session's language.
        ABSResourceBundle resP = ABSResourceBundle.getBundle("ProcessWearerInventoryControlEnforce_Res",
                ABSStringUtils.getLocale(ServerSessionMgr.getCurrentSession().getCurrentLanguage().getCode()));

        WearerInventoryControlProcessing wicProcessing = Main.getBean(WearerInventoryControlProcessing.class);

        if (!wicProcessing.validateWICRagReason(log, resP)) {
            plantProcess.setStatus(3);
            return false;
        }
        if (!wicProcessing.validateAutomaticFlag(log, resP)) {
            plantProcess.setStatus(3);
            return false;
        }

        return true;

    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {

        ABSResourceBundle resP = ABSResourceBundle.getBundle("ProcessWearerInventoryControlEnforce_Res",
                ABSStringUtils.getLocale(ServerSessionMgr.getCurrentSession().getCurrentLanguage().getCode()));

        try {

            log.addMessageLinePlusNewLine(resP.getString("msgStart") + " " + plantProcess.getPlant().getCode());

            WearerInventoryControlProcessing wicProcessing = Main.getBean(WearerInventoryControlProcessing.class);

            log.addMessageLinePlusNewLine("Enforce Wearer Inventory Control Compliancy - Part 1: from Contract Products to PLPC ");
            // The count is logged before it is checked, so a negative value also shows up in the
            // log.
            int rowsUpdated = wicProcessing.enforceWICCompliancyCPToPLPC(log.getAbsLogProcessJobPartID(), plantProcess.getPlant().getID(), -1L, null);
            log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgNoPlpcEnforced"), rowsUpdated));

            // A negative count from the first pass sets status 3 and skips the second pass.
            if (rowsUpdated < 0) {
                plantProcess.setStatus(3);
                return;
            }

            log.addMessageLinePlusNewLine("Enforce Wearer Inventory Control Compliancy - Part 2: from PLPC to WI ");
            // The second pass's count is logged but not checked for a negative value.
            rowsUpdated = wicProcessing.enforceWICCompliancyPLPCToWI(log.getAbsLogProcessJobPartID(), plantProcess.getPlant().getID(), -1L, null);
            log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgCountWIMaxInv2"), rowsUpdated));

        } catch (Exception ex) {
            plantProcess.setStatus(3);
            log.addMessageLinePlusNewLine(resP.getString("msgStopped") + " " + ex.getMessage(), 3);
        }

    }

}
