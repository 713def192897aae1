/*
 * Runs the scheduled automatic settlement of route controls for the current plant. execute loads
 * the candidate route controls and hands them to processSettlementOfSelectedRouteControls. For
 * each route, that method first marks settlement as in progress and then calls completeSettlement,
 * both through runThroughProxy(this), and both methods are annotated REQUIRES_NEW.
 * completeSettlement approves the route's transactions, stamps the route control and delegates the
 * settlement work. On any failure it stamps the route control differently, sets the plant process
 * status and writes the settlement error status. Progress and failures all go to the shared
 * ScheduledProcessLogFile, and a failing route never stops the loop over the others.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.customer.SettleWebCatalogRoutesProcessing;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.callback.CallbackManager;
import obvatia.callback.CallbackObject;
import obvatia.callback.server.CallbackThreadServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.billing.PDRouteTransaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ProcessAutomaticSettlement implements MethodObject, IScheduledProcessProcessor {

    /**
     * Used as the prefix of the callback object's name and as the log name passed to the progress
     * listener in completeSettlement.
     */
    private static final String LOG_NAME = "CompleteSettlement";

    /**
     * Separator placed between a resource message and an exception message.
     */
    private static final String SP = " ";

    /**
     * Route transaction data access: checks for pending transactions before settling and approves
     * all of them during settlement.
     */
    private PDRouteTransaction pdRouteTransaction;

    /**
     * Route control data access: loads the candidates and reads and writes their settlement
     * status.
     */
    protected PDRouteControl pdRouteControl;

    /**
     * Passed to each CallbackThreadServer created in completeSettlement.
     */
    private CallbackManager callbackManager;

    /**
     * Source of the AUTOSETTLEMENTOPTIONS plant setting.
     */
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;


    /**
     * Accepts any settings; no check is made before execute runs.
     */
    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
        return true;
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {

        // Messages use the current locale, and this one bundle is passed to every helper, so all
        // log lines of a run come from it.
        ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessAutomaticSettlement_Res", getCurrentLocale());

        processingLog.addMessageLinePlusNewLine(
                MessageFormat.format(res.getString("msgProcessAutomaticSettlementStartMessage"),
                        plantProcess.getPlant().getCode()));

        // The candidate list comes from the data layer for the current plant; this class adds only
        // the already-done and pending-transaction filters applied per route.
        List<RouteControl> routeControlList = pdRouteControl.getAllRCsForAutomaticSettlementForCurrentPlant();
        processSettlementOfSelectedRouteControls(plantProcess, routeControlList, processingLog, res);

    }

    /**
     * Settles each route control in turn and logs a start line plus a skip, success or failure
     * line per route. The closing line is written even when some routes failed.
     */
    protected void processSettlementOfSelectedRouteControls(PlantProcess plantProcess, List<RouteControl> routeControlList,
                                                          ScheduledProcessLogFile processingLog, ABSResourceBundle res) throws ServerArchipelException {
        // Looked up once and reused for every route in the list.
        SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
        // If the setting cannot be read, the failure is only logged and the option stays 0, so the
        // pending-transaction check below still applies for process 161.
        int autoSettlementOption = 0;
        try{
            autoSettlementOption = systemSettingsAndModulesMgr.getIntSettingValue(
                    ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(),
                    "AUTOSETTLEMENTOPTIONS");

        }
        catch (ServerArchipelException ex){
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgError"));
        }

        for (RouteControl routeControl : routeControlList) {
            try {
                // Tags the log lines that follow with this route control's ID.
                processingLog.setRouteControlID(routeControl.getID());

                processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgProcessRouteSettlement"),
                        String.valueOf(routeControl.getRoute().getRouteNumber()),
                        ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate())));

                // The status is read again from the data layer rather than taken from the loaded
                // object, so a route whose status reads 3 by now is skipped with the already-done
                // message.
                if (pdRouteControl.getUpdatedSettlementStatus(routeControl.getID()) == 3) {
                    processingLog.addMessageLinePlusNewLine(res.getString("msgProcessAutomaticSettlementIsAlreadyDone"));
                } else {
                    // With option 0 and process ID 161, a route that still has a pending route
                    // transaction is left untouched: the not-settled message is logged and no
                    // status is written. With any other option or process ID, pending transactions
                    // do not block settlement.
                    if(autoSettlementOption == 0 && plantProcess.getProcess().getID() == 161L
                            && pdRouteTransaction.hasPendingRT(routeControl.getID())){
                        processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgNotSettled"),
                                String.valueOf(routeControl.getRoute().getRouteNumber()),
                                ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate())));
                        continue;
                    }
                    // The in-progress marking comes first. If it throws, completeSettlement is not
                    // reached, and the catch below logs the error and moves on to the next route.
                    runThroughProxy(this).setRouteControlSettlementInProgress(processingLog, routeControl, res);
                    runThroughProxy(this).completeSettlement(plantProcess, routeControl, processingLog, settlementAndSoilCountProcessing, res);
                }

            } catch (Exception e) {
                // completeSettlement handles its own exceptions except those raised while handling
                // them, so errors here mostly come from the in-progress marking or the log
                // formatting; the route is reported and the loop continues.
                processingLog.addMessageLinePlusNewLine(res.getString("msgError") + SP + e.getMessage());
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            }
        }

        processingLog.addMessageLinePlusNewLine(res.getString("msgProcessAutomaticSettlementEnd") + SP + plantProcess.getPlant().getCode());
    }


    /**
     * Settles one route control. It starts a progress listener, approves all of the route's
     * transactions, stamps the route control with 2 and 3, then runs the shared settlement
     * processing with that listener. Process ID 177 selects a different approval note from every
     * other process.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void completeSettlement(PlantProcess plantProcess, RouteControl routeControl,
                                    ScheduledProcessLogFile processingLog,
                                    SettlementAndSoilCountProcessing settlementAndSoilCountProcessing,
                                    ABSResourceBundle res) throws ServerArchipelException {

        ProxyCallbackProgressListenerWithLogger proxyPL = null;
        try {
            // The name combines LOG_NAME with this instance's hash code.
            CallbackObject callbackObj = new CallbackObject(LOG_NAME + this.hashCode());
            // The thread server, given a listener from SettleWebCatalogRoutesProcessing, is
            // started before the proxy listener that reports through the same callback object.
            CallbackThreadServer callbackThreadServer = new CallbackThreadServer(new SettleWebCatalogRoutesProcessing.MyDummyProgressListener(), callbackObj, false, callbackManager);
            callbackThreadServer.start();
            proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObj, plantProcess.getAbsLogProcessJob(), LOG_NAME, true);
            proxyPL.startProcess();

            pdRouteTransaction.approveAllTransForRouteControl(routeControl.getID(),
                    (plantProcess.getProcess().getID() == 177L ?
                        res.getString("msgAutoApprovedByPreviousWeekScheduledProcess")
                        : res.getString("msgAutoApprovedByScheduledProcess"))
            );

            pdRouteControl.stampCompleteSettlement(Arrays.asList(routeControl.getID()),
                    2,
                    3);

            // Receives the proxy listener, so its progress is reported through the callback
            // object.
            settlementAndSoilCountProcessing.completeSettlement(proxyPL, routeControl.getID());

            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgProcessRouteSettlementSuccessful"),
                    String.valueOf(routeControl.getRoute().getRouteNumber()),
                    ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate())));

        } catch (Exception e) {
            // On any failure the plant process status is set to 6, and the route control is
            // stamped with 1 and 3 instead of 2 and 3.
            plantProcess.setStatus(6);
            pdRouteControl.stampCompleteSettlement(Arrays.asList(routeControl.getID()),
                    1,
                    3);
            // proxyPL is still null when the failure happened before it was created, for example
            // during the callback thread setup.
            if(proxyPL != null){
                proxyPL.setErrorMessage(res.getString("msgError") + e.getMessage());
            }
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
            processingLog.addMessageLinePlusNewLine(
                    MessageFormat.format(res.getString("msgProcessRouteSettlementWithErrors"),
                            String.valueOf(routeControl.getRoute().getRouteNumber()),
                            ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate())));

            // Writes settlement status 5; this call logs its own failures and does not throw.
            setRouteControlSettlementError(processingLog, routeControl.getID(), res);
        }
        finally{
            // Ends the listener's process on success and on failure alike, using the current
            // server session.
            if(proxyPL != null){
                proxyPL.endProcess(ServerSessionMgr.getCurrentSession());
            }
        }

    }


    /**
     * Writes settlement status 2 with a timeout before settlement starts, and does nothing when
     * the route control or its route is null. A failure is logged with the route number and
     * rethrown, so the caller skips that route.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void setRouteControlSettlementInProgress(ScheduledProcessLogFile processingLog, RouteControl routeControl, ABSResourceBundle res) throws ServerArchipelException{
        if (routeControl != null && routeControl.getRoute() != null) {
            try {
                pdRouteControl.updateSettlementStatusWithTimeout(routeControl.getID(), 2);
            } catch (Exception e) {
                if (processingLog != null) {
                    processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgProcessAutomaticSettlementRouteMightBeInProgress"), String.valueOf(routeControl.getRoute().getRouteNumber())));
                }
                ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                throw e;
            }
        }
    }


    /**
     * Sets the route control's SETTLEMENTSTATUS column to 5. Errors are logged, and also added to
     * processingLog when it is not null, but are never rethrown.
     */
    public void setRouteControlSettlementError(ScheduledProcessLogFile processingLog, long routeControlID, ABSResourceBundle res) throws ServerArchipelException {
        try {
            pdRouteControl.updateColumn("ROUTECONTROL", "SETTLEMENTSTATUS", routeControlID, Integer.valueOf(5), 2);
        } catch (Exception e) {
            if(processingLog != null){
                processingLog.addMessageLinePlusNewLine(res.getString("msgError") + SP + e.getMessage());
            }
            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
        }
    }

}
