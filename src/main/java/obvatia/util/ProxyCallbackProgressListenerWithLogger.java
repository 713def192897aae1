/*
 * Extends the progress proxy with a ScheduledProcessLogFile that is built in the constructor, gets
 * a copy of every message with a numeric level, and is ended together with the process. Each
 * constructor picks one of three preparation paths: by dialog code, by web-service log id, or from
 * an existing AbsLogProcessJob. The first two read a log-destination setting from the session's
 * plant and may create a job, and each path stores the ID it gets in absLogProcessJobID before the
 * log file is built from it. Error and warning messages from the inherited setErrorMessage and
 * setWarningMessage reach the file log through the overridden setMessage.
 */
package obvatia.util;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class ProxyCallbackProgressListenerWithLogger extends ProxyCallbackProgressListener {

    ScheduledProcessLogFile processingLog = null;
    /**
     * The -1 initializer runs right after super(pl) and before the constructor body, so the ID
     * assigned during preparation is kept.
     */
    private long absLogProcessJobID = -1;

    public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, long webServiceLogId, String logName
            , Session session, boolean useDefaultFolder) throws ServerArchipelException {
        super(pl);
        processingLog = prepareScheduledProcessLogFile(webServiceLogId, logName, session, useDefaultFolder);
    }

    public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, String dialogCode, String logName, Session session) throws ServerArchipelException {
        this(pl, dialogCode, logName, session, false);
    }

    public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, String dialogCode, String logName
            , Session session, boolean useDefaultFolder) throws ServerArchipelException {
        super(pl);
        processingLog = prepareScheduledProcessLogFile(dialogCode, logName, session, useDefaultFolder);
    }

    public ProxyCallbackProgressListenerWithLogger(CallbackObject pl, AbsLogProcessJob absLogProcessJob
            , String logName, boolean useDefaultFolder) throws ServerArchipelException {
        super(pl);
        processingLog = prepareScheduledProcessLogFile(absLogProcessJob, logName, useDefaultFolder);
    }

    public long getAbsLogProcessJobID() {
        return absLogProcessJobID;
    }
    public void setAbsLogProcessJobID(long absLogProcessJobID) {
        this.absLogProcessJobID = absLogProcessJobID;
    }
    
    public void setRouteControlID(long routeControlID) {
        if (processingLog != null) {
            processingLog.setRouteControlID(routeControlID);
        }
    }

    private ScheduledProcessLogFile prepareScheduledProcessLogFile(String dialogCode, String logName
            , Session session, boolean useDefaultFolder) throws ServerArchipelException {
            // Requires a non-null session with a current business unit, because the setting is
            // read from that unit's plant.
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(
                        session.getCurrentBusinessUnit().getPlant());
            AbsLogProcessJob absLogProcessJob = null;
            // A job is created only for settings above -1 other than 1, for example 0 or 2; for -1
            // or 1 the ID stays -1.
            if ((settingLogDestination > -1)
                && (settingLogDestination != 1)) {
                LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess =
                    new ContextAbsLogProcessJobCreation(dialogCode);
                absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
                // A null job from the factory leaves the ID at -1.
                absLogProcessJobID = absLogProcessJob != null? absLogProcessJob.getID(): -1;
            }
            // Minute resolution: date, underscore, hour, a literal 'h', then minutes.
            String timeStamp = DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm")
                            .format(LocalDateTime.now());
            return initiateProcessingLog(dialogCode, logName, useDefaultFolder
                                         , settingLogDestination, timeStamp);
    }

    private ScheduledProcessLogFile prepareScheduledProcessLogFile(long webServiceLogId
                                                , String logName, Session session
                                                , boolean useDefaultFolder) throws ServerArchipelException {
            int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(
                        session.getCurrentBusinessUnit().getPlant());
            AbsLogProcessJob absLogProcessJob = null;
            if ((settingLogDestination > -1)
                && (settingLogDestination != 1)) {
                LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
                ContextAbsLogProcessJobCreation contextAbsLogprocess =
                    new ContextAbsLogProcessJobCreation(webServiceLogId);
                absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
                absLogProcessJobID = absLogProcessJob != null? absLogProcessJob.getID(): -1;
            }
            String timeStamp = DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm")
                            .format(LocalDateTime.now());
            // No dialog code is passed, so only logName can switch on route-control logging.
            return initiateProcessingLog(null, logName, useDefaultFolder
                                        , settingLogDestination, timeStamp);
    }

    // Alle gegevens van AbsLogProcessJob waren al beschikbaar (incl. ID)
    private ScheduledProcessLogFile prepareScheduledProcessLogFile(AbsLogProcessJob absLogProcessJob 
                                                    , String logName
                                                    , boolean useDefaultFolder) throws ServerArchipelException {
            // With no job the destination stays 1 and the ID stays -1; otherwise the job's
            // isWriteAlsoInFile flag selects 2 (true) or 0 (false).
            int settingLogDestination = 1;
            if (absLogProcessJob != null) {
                absLogProcessJobID = absLogProcessJob.getID();
                settingLogDestination = absLogProcessJob.isWriteAlsoInFile()?
                        2
                        : 0;
            }
            // Adds a literal 'm' and seconds to the minute-based stamp used by the other two
            // paths.
            String timeStamp = DateTimeFormatter.ofPattern("yyyyMMdd'_'HH'h'mm'm'ss")
                            .format(LocalDateTime.now());
            return initiateProcessingLog(null, logName, useDefaultFolder
                                        , settingLogDestination, timeStamp);
    }

    private ScheduledProcessLogFile initiateProcessingLog(String dialogCode, String logName, 
                                boolean useDefaultFolder, int settingLogDestination, String timeStamp) throws ServerArchipelException {
        ScheduledProcessLogFile pl = null;
        if (!useDefaultFolder) {
            String folder = logName;
            // A non-empty configured log folder is used as the parent, giving logFolder +
            // separator + logName; otherwise logName is used as a relative folder.
            if (ABSFolders.getInstance().getLogFolder().length() > 0) {
                folder = ABSFolders.getInstance().getLogFolder()
                                    + File.separatorChar + folder;
            }
            pl = new ScheduledProcessLogFile(logName, timeStamp
                                            , absLogProcessJobID, settingLogDestination, folder);
        } else {
            pl = new ScheduledProcessLogFile(logName, timeStamp
                                            , absLogProcessJobID, settingLogDestination,null);
        }
        // True only for two dialog codes or two log names.
        pl.setLoggingRouteControlId(("RouteStatusControl".equals(dialogCode)) || ("Settlement".equals(dialogCode))
                                        || ("GeneratePackingNotesFromRestService".equals(logName))
                                        || ("ProcessDeliveryNotesFromRestService".equals(logName)));
        return pl;
    }
    @Override
    public void setMessage(String msg) {
        // The finally block writes the file log line even if the callback path throws.
        try {
        super.setMessage(msg);
        }
        finally {
        if (processingLog != null) {
            try {
                // The file log gets the raw text without the timestamp; '~' lines are written at
                // level 3 and '^' lines at level 2, both with the marker removed.
                if ((msg != null) && (msg.length() > 0)
                            && ((msg.charAt(0) == '~') || (msg.charAt(0) == '^'))) {
                    if (msg.charAt(0) == '~') {
                        processingLog.addMessageLine(msg.substring(1), 3, true);
                    } else {
                        processingLog.addMessageLine(msg.substring(1), 2, true);
                    }
                } else {
                    processingLog.addMessageLine(msg, 1, true);
                }
                // Once the receiver reports cancellation, a "Process cancelled." line follows
                // every later message.
                if (pl != null && pl.isProcessCancelled()) {
                    processingLog.addMessageLine("Process cancelled.", 1, true);
                }
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        }
    }

    /**
     * The callback side is handled exactly as in setMessage, markers included, but the file line
     * is always level 5 with any marker removed.
     */
    public void setDebugMessage(String msg) {
        try {
        super.setMessage(msg);
        }
        finally {
        if (processingLog != null) {
            try {
                String text = msg;
                if ((msg != null) && (msg.length() > 0)
                        && ((msg.charAt(0) == '~') || (msg.charAt(0) == '^'))) {
                    text = msg.substring(1);
                }
                processingLog.addMessageLine(text
                        , 5, true);
            } catch (ServerArchipelException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
        }
    }
    
    @Override
    public void endProcess(Session session) {
        try {
        // Both the callback end and the file-log end are skipped for a logged-out session; the
        // session must be non-null here.
        if (!session.isLogout()) {
            super.endProcess(session);
        }
        }
        finally {
        if (!session.isLogout() && (processingLog != null)) {
            try {
                processingLog.end();
            } catch (ServerArchipelException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "");
            }
        }
        }
    }
}
