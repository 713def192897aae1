/*
 * Scheduled process that rags wearer inventory for a plant under Wearer Inventory Control.
 * validateSettings runs three checks in order; the first one that fails sets status 3 and returns
 * false. execute calls rag once, logs the count and turns any exception into status 3.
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
public class ProcessWearerInventoryControlRag implements MethodObject, IScheduledProcessProcessor {

    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
        // Validation messages come from the ProcessWearerInventoryControlEnforce_Res bundle, while
        // execute uses ProcessWearerInventoryControlRag_Res.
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
        // This check on the days setting applies to ragging only; the enforce process does not run
        // it.
        if (!wicProcessing.validateDaysAfterWICFlagToRag(log, resP)) {
            plantProcess.setStatus(3);
            return false;
        }

        return true;
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {

        ABSResourceBundle resP = ABSResourceBundle.getBundle("ProcessWearerInventoryControlRag_Res",
                ABSStringUtils.getLocale(ServerSessionMgr.getCurrentSession().getCurrentLanguage().getCode()));

        try {
            log.addMessageLinePlusNewLine(resP.getString("msgStart") + " " + plantProcess.getPlant().getCode());

            WearerInventoryControlProcessing wicProcessing = Main.getBean(WearerInventoryControlProcessing.class);
            int rowsUpdated = wicProcessing.rag(plantProcess, log);

            // A negative count sets status 3, but unlike the enforce process the code does not
            // return, so the count is still logged below.
            if (rowsUpdated < 0) {
                plantProcess.setStatus(3);
            }

            log.addMessageLinePlusNewLine(MessageFormat.format(resP.getString("msgNoOfRagged"), rowsUpdated));

        } catch (Exception ex) {
            plantProcess.setStatus(3);
            log.addMessageLinePlusNewLine(resP.getString("msgStopped") + " " + ex.getMessage(), 3);
        }
    }
}
