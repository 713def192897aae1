/*
 * Provides a scheduled process that generates route controls. validateSettings lets the run start
 * only when the AUTOGENERATEROUTECONTROL setting is above zero, and it logs the value read.
 * execute logs a start line, delegates the generation to the billing service, and logs the number
 * of records processed. Both methods take their messages from a bundle whose locale comes from the
 * current session's language, so a current session must exist.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.text.MessageFormat;
import java.time.LocalDate;

import org.springframework.stereotype.Service;

@Service
public class ProcessGenerateRouteControls implements MethodObject, IScheduledProcessProcessor
{
    
    private static final String SPACE = " ";

    private BillingService billingService;
    
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

      
    /**
     * Has an empty body and sets no fields.
     */
    public ProcessGenerateRouteControls()
    {

    }

    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {

        ABSResourceBundle resSM = ABSResourceBundle.getBundle("ServerMessages_Res", ABSStringUtils.getLocale(ServerSessionMgr
                .getCurrentSession().getCurrentLanguage().getCode()));

        if (plantProcess == null) {
            return false;
        } else {

            // The value starts at 0, so a failed read of the setting counts as disabled rather
            // than stopping validation with an exception.
            int noOfWorkingDaysInThePast = 0;
            try {
                noOfWorkingDaysInThePast = systemSettingsAndModulesMgr.getIntSettingValue("AUTOGENERATEROUTECONTROL");
                processingLog.addMessageLinePlusNewLine(MessageFormat.format(resSM.getString("msgGenerateRCSystemSettingValue"),
                                                                             "AUTOGENERATEROUTECONTROL",noOfWorkingDaysInThePast));
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, resSM.getString("msgErrSystemSetting") + " AUTOGENERATEROUTECONTROL");
            }
            // Zero or a negative value means the process is not started, and a message says so.
            if (noOfWorkingDaysInThePast <= 0) {
                processingLog.addMessageLinePlusNewLine(resSM.getString("msgGenerateRCNotStarted"));
                return false;
            }
      }

        return true;
    }
    
    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {

        ABSResourceBundle resSM = ABSResourceBundle.getBundle("ServerMessages_Res", ABSStringUtils.getLocale(ServerSessionMgr
                .getCurrentSession().getCurrentLanguage().getCode()));
        // Today's date is used only in the start log line.
        Date today = Date.valueOf(LocalDate.now());
        logMessages(plantProcess, processingLog, today, resSM);

        try {
            // The setting checked in validateSettings is not passed here; it only decides whether
            // the run may start.
            int noRecsProcessed = billingService.generateRouteControlsSchedulledProcess(processingLog);
            processingLog.addMessageLinePlusNewLine(resSM.getString("msgGenerateRCNo") + SPACE + noRecsProcessed);
            processingLog.addMessageLinePlusNewLine(resSM.getString("msgGenerateRCEnd"));
        } catch (Exception ex) {
            // The status is set to 3 before rethrowing, so the process record shows the failure
            // even though the exception leaves this method.
            plantProcess.setStatus(3);
            throw new ServerArchipelException(resSM.getString("msgGenerateRCFailed"), ex.getMessage(), ex);
        }
    }

    private void logMessages(PlantProcess plantProcess, ScheduledProcessLogFile processingLog, Date today, ABSResourceBundle resSM)
            throws ServerArchipelException {
        // The start line joins today's date, a message, the system user ID and the start message
        // with single spaces.
        processingLog.addMessageLinePlusNewLine(today.toString() + SPACE + resSM.getString(" proxyPL_Message1") + SPACE+
                                                plantProcess.getSystemUserID() + SPACE +resSM.getString("msgGenerateRCStarted"));
        // A line holding a single space separates the header from the messages that follow.
        processingLog.addMessageLinePlusNewLine(SPACE);
    }
}
