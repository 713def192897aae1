/*
 * Deletes old log entries and old process log entries in batches as a scheduled process, and
 * writes a summary to its own log. run reads two day-count settings and derives a cutoff date from
 * each by subtracting it from today. For each setting above zero, it repeats the batch delete
 * until a batch removes nothing. Each batch goes through runThroughProxy(this) into a method
 * annotated REQUIRES_NEW. The log is ended in the finally block whatever the outcome.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDAbsLog;
import obvatia.dal.applicationaccess.PDAbsLogProcessJob;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.springframework.stereotype.Service;

@Service
class ProcessCleanUpLogs implements MethodObject {

    /**
     * Ends the ASCII-only header lines and separates the two cleanup sections in the log.
     */
    private static final String CRLF = "\r\n";
    private static final String SPACE = " ";
    private static final String DOT = ".";
    private static final String COLON = ":";


    private PDAbsLog pdAbsLog;

    private PDAbsLogProcessJob pdAbsLogProcessJob;

    private AppServerCache appServerCache;

    /**
     * Scheduled process
     */
    public void run(PlantProcess plantProcess) throws Exception {

        AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();
        // Falls back to -1 when the plant process has no log job.
        long absLogProcessJobID = absLogProcessJob != null ? absLogProcessJob.getID() : -1;

        int settingLogDestination = ScheduledProcessLogFile.getSettingLogDestination(plantProcess.getPlant());

        ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), ABSStringUtils.getTimestampToString(plantProcess.getLastRun()), absLogProcessJobID, settingLogDestination);


        ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessCleanUpLogs_Res");

        try {

            // A setting that cannot be read is logged with its name and rethrown, so the run stops
            // before anything is deleted.
            int settingCleanUpLogDays = readSystemSetting("CLEANUPLOGDAYS", log, plantProcess.getPlant(), res.getString("msgErrSetting"));

           int settingCleanUpProcessLogDays = readSystemSetting("CLEANUPPROCESSLOGDAYS", log, plantProcess.getPlant(), res.getString("msgErrSetting"));


            log.addMessageLine("");

            LocalDate currentDate = LocalDate.now();


            // The settings are day counts: with CLEANUPLOGDAYS at 30, the cutoff is 30 days before
            // today. A zero or negative count still yields a date, but that cleanup is skipped
            // below.
            LocalDate  cleanUpDateForAbsLog = currentDate.plusDays(-settingCleanUpLogDays);
            LocalDate cleanUpDateForAbsProcessLog = currentDate.plusDays(-settingCleanUpProcessLogDays);

            // The header goes only to the ASCII file.
            logHeaderOnlyToACIIfile(log, res, plantProcess);

            // Used only to print the cutoff dates in the summary lines.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");


            if (settingCleanUpLogDays > 0) {

                log.addMessageLinePlusNewLine(res.getString("msgAbsLog"));


                // Date.valueOf turns the LocalDate into a java.sql.Date for the data layer.
                int noOfLogLinesDeleted = deleteAbsLog(Date.valueOf(cleanUpDateForAbsLog),plantProcess);

                log.addMessageLinePlusNewLine(res.getString("msgCleanUp") + COLON + SPACE + cleanUpDateForAbsLog.format(formatter) + SPACE +
                        res.getString("msgNoOfLogLinesDeleted") + COLON + SPACE + noOfLogLinesDeleted);
            }


            log.addMessageLine(CRLF);

            if (settingCleanUpProcessLogDays > 0) {

                log.addMessageLinePlusNewLine(res.getString("msgAbsProcessLog"));

                int noOfProcessJobsDeleted = deleteAbsProcessLog(Date.valueOf(cleanUpDateForAbsProcessLog),plantProcess);

                log.addMessageLinePlusNewLine(res.getString("msgCleanUp") + COLON + SPACE + cleanUpDateForAbsProcessLog.format(formatter) + SPACE +
                        res.getString("msgNoOfProcessLogsDeleted") + COLON + SPACE + noOfProcessJobsDeleted);
            }


            logTrailer(log);

        } catch (Exception ex) {

            // The error line is logged and the exception rethrown; the finally block still ends
            // the log.
            log.addMessageLine(res.getString("msgError"));
            throw ex;

        } finally {

            try {
                // Only a ServerArchipelException from ending the log is swallowed.
                log.end();

            } catch (ServerArchipelException ex) {

                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }

    }




    /**
     * Starts at Integer.MAX_VALUE only so the loop runs at least once. Batches are deleted until
     * one returns 0 or less; for example, batches of 1000, 1000 and 250 followed by 0 give a total
     * of 2250.
     */
    private int deleteAbsLog(Date cleanUpDateForAbsLog,PlantProcess plantProcess) throws ServerArchipelException
    {
        int absLogLines = Integer.MAX_VALUE;
        int totalLinesDeleted = 0;

        while ( absLogLines > 0) {
            absLogLines = runThroughProxy(this).innerDeleteAbsLog(cleanUpDateForAbsLog, plantProcess);
            totalLinesDeleted += absLogLines;
        }

        return totalLinesDeleted;
    }


    /**
     * Deletes one batch of log entries for the given cutoff and plant process in its own
     * REQUIRES_NEW call, and returns the count the data layer reports.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public int innerDeleteAbsLog(Date cleanUpDateForAbsLog,PlantProcess plantProcess) throws ServerArchipelException
    {
        return pdAbsLog.deleteAbsLog(cleanUpDateForAbsLog,plantProcess);
    }


    /**
     * Same loop as deleteAbsLog, run over the process log entries.
     */
    private  int  deleteAbsProcessLog(Date cleanUpDateForAbsProcessLog,PlantProcess plantProcess) throws ServerArchipelException
    {
        int absLogLines = Integer.MAX_VALUE;
        int totalLinesDeleted = 0;

        while ( absLogLines > 0) {
            absLogLines = runThroughProxy(this).innerDeleteAbsProcessLog(cleanUpDateForAbsProcessLog,plantProcess);
            totalLinesDeleted += absLogLines;
        }

        return totalLinesDeleted;

    }

    /**
     * Deletes one batch of process log entries in its own REQUIRES_NEW call.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public  int  innerDeleteAbsProcessLog(Date cleanUpDateForAbsProcessLog,PlantProcess plantProcess) throws ServerArchipelException
    {
        return pdAbsLogProcessJob.deleteAbsProcessLog(cleanUpDateForAbsProcessLog,plantProcess);

    }

    /**
     *
     * It will add the header information only to the process ascii log file
     * @param log process log object
     * @param res resource bundle object
     * @param plantProcess process object
     * @throws Exception
     */

    public void logHeaderOnlyToACIIfile(ScheduledProcessLogFile log, ABSResourceBundle res, PlantProcess plantProcess) throws Exception {
        log.addMessageLineOnlyInASCIIfile(res.getString("msgProcess") + CRLF);

        log.addMessageLineOnlyInASCIIfile(res.getString("msgPlant") + COLON + SPACE + plantProcess.getPlant().getCode() + CRLF);

        // The system user's name is looked up in the application server cache by the process's
        // system user ID.
        log.addMessageLineOnlyInASCIIfile(res.getString("msgSystemUser") + COLON + SPACE +
                appServerCache.getSysUserName(plantProcess.getSystemUserID()) + CRLF);

        log.addMessageLineOnlyInASCIIfile(CRLF);
    }

    /**
     * Writes a closing empty line.
     */
    public void logTrailer(ScheduledProcessLogFile log) throws Exception {

        log.addMessageLine("");
    }

    /**
     * Reads an integer plant setting. The error message passed in is written to the log only when
     * the read fails, just before the exception is rethrown.
     */
    public int readSystemSetting(String sysSettingName, ScheduledProcessLogFile log, Plant plant, String msgErrSetting) throws ServerArchipelException {

        int systemSetting = 0;

        try {
            systemSetting = getIntSettingValue(plant, sysSettingName);
            return systemSetting;
        } catch( ServerArchipelException ex) {
            log.addMessageLine(msgErrSetting + SPACE + sysSettingName + DOT);
            throw ex;
        }
    }

}
