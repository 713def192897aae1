/*
 * Runs one scheduled plant process inside a nested session and records its lifecycle with the load
 * balancer and the server manager. run() creates a status object, opens the session, writes a
 * history record, and registers the process for failover updates and with the server manager. It
 * then hands the actual work to the superclass run and rethrows any exception that run produced.
 * The outcome is kept in plantProcessStatus. Nested finally blocks deregister the process and end
 * the session on success, failure and kill alike. kill() stops the superclass execution and sets
 * the flag that run()'s cleanup reads.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.PlantProcessHistory;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.loadbalancer.ServerLoadBalancer;
import obvatia.bl.session.AppServerConfig;
import obvatia.bl.session.AppServerStoppedException;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.session.TaskScheduledProcess;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;
import java.time.LocalDateTime;

public class ProcessExecutor extends TaskScheduledProcess implements IProcessExecutor
{
    /**
     * Held as the interface but cast to PlantProcess wherever it reaches the superclass and the
     * managers.
     */
    private IPlantProcess plantprocess;
    private ABSResourceBundle res;
    private PlantProcessStatus plantProcessStatus;
    private ILoadBalancerSlave loadBalancerSlave;
    /**
     * Set only by kill(); run()'s finally block reads it to choose between writing the history and
     * persisting the plant process status.
     */
    private boolean killed = false;
    private PlantProcessHistory history;

    /**
     * Passed to createPlantProcessHistory in run(); setRescheduleProcess keeps it in step with the
     * superclass copy.
     */
    private boolean rescheduleProcess = false;

    /**
     * These beans are looked up from Main when the executor is constructed, not when run() starts.
     */
    private ServerLoadBalancer serverLoadBalancer = Main.getBean(ServerLoadBalancer.class);
    private AppServerConfig appServerConfig = Main.getBean(AppServerConfig.class);
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr = Main.getBean(SystemSettingsAndModulesMgr.class);

    public ProcessExecutor(ILoadBalancerSlave plantBranchBalancer, IPlantProcess plantprocess)
    {
        // The superclass gets the same object cast to PlantProcess, so a plantprocess of another
        // type fails here with ClassCastException.
        super((PlantProcess)plantprocess,null);
        this.loadBalancerSlave = plantBranchBalancer;
        this.plantprocess = plantprocess;
        // Stays null until run() creates the history record.
        history = null;
        res = ABSResourceBundle.getBundle("ServerMessages_Res");
    }

    public void run()
    {
        String processDescription = null;
        int debugLevel = 0;
        boolean doNotStart = false;

        LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
        ServerMgr serverMgr = Main.getBean(ServerMgr.class);

        try
        {
            // Each run starts from a new status object with value 1, which replaces any status set
            // earlier.
            plantProcessStatus = getPlantProcessStatus(1);

            // The process runs in its own nested session
            Session session = createSessionForProcessExecution();

            // The session must be open before the business unit is set and before any manager
            // call; the innermost finally block ends it.
            ServerSessionMgr.startNestedSession(session);

            setBusinessUnitForProcess(session);

            ApplicationServer appServer = new ApplicationServer();
            appServer.setServerName(appServerConfig.getHostNameUpperCase());
            appServer.setServerPort(appServerConfig.getPortNumber());

            // The history is created before registration because serverMgr.addPlantProcess takes
            // its IDs, timestamps and status from it.
            history = loadBalancerMgr.createPlantProcessHistory((PlantProcess)plantprocess, rescheduleProcess);

            // Undone in the finally block by removeProcessForUpdateFailover.
            serverLoadBalancer.addProcessForUpdateFailover(plantprocess);

            serverMgr.addPlantProcess(history.getPlantProcess().getID(),
                                 history.getPlantProcess().getPlant().getName(),
                                 history.getPlantProcess().getProcess().getDescription(),
                                 history.getStartTimestamp(),
                                 history.getEndTimestamp(),
                                 history.getStatus());

            // A DEBUG_LEVEL above zero puts the full toString of the process into the error
            // messages; otherwise smallInfo is used. If an exception is thrown before this point,
            // processDescription is still null and the messages end with the text null.
            debugLevel = systemSettingsAndModulesMgr.getIntSettingValue(getPlantProcess().getPlant(), "DEBUG_LEVEL");

            if(debugLevel > 0)
                processDescription = " " + getPlantProcess().toString();
            else
                processDescription = " " + getPlantProcess().smallInfo();


            // The superclass does the work; an exception it produced is rethrown just below so
            // that it reaches the catch blocks here.
            super.run();

            if(super.getGeneratedException() != null)
                throw super.getGeneratedException();

            // The value 2 is set only when the superclass finished without an exception.
            plantProcessStatus.setStatus(2);
        }
        catch (WarningException ex)
        {
            // doNotStart makes the finally block skip both the history update and the
            // killed-status update; deregistration and ending the session still run.
            doNotStart = true;
        }
        catch (OutOfMemoryError e)
        {
            // On OutOfMemoryError the plant process itself gets status 3 and is persisted before
            // the error is rethrown; the finally blocks still run.
            getPlantProcess().setStatus(3);
            loadBalancerMgr.updatePlantProcess(getPlantProcess(), loadBalancerSlave);
            loadBalancerSlave.debug(res.getString("msgFail_to_execute_process") +
                                    " (OOM) " + getPlantProcess().getProcess().getDescription() + "\n" + processDescription);
            throw e;
        }
        catch (Exception ex)
        {
            // Other exceptions only set the in-memory status to 3 and are logged; the history is
            // still written in the finally block unless the process was killed.
            plantProcessStatus.setStatus(3);
            loadBalancerSlave.log(ex,
                                  res.getString("msgFail_to_execute_process") +
                                  " " + getPlantProcess().getProcess().getDescription() + "\n" + processDescription);
        }
        finally
        {
            try
            {
                if(!doNotStart)
                {
                    if (!killed)
                    {
                        try
                        {
                            // The two exception types are logged instead of propagated, so the
                            // deregistration in the outer finally always follows.
                            loadBalancerMgr.updatePlantProcessHistory(history);
                        }
                        catch (AppServerStoppedException asse)
                        {
                           loadBalancerSlave.log(" ProcessExecutor AppServerStoppedException");
                        }
                        catch (ServerArchipelException e)
                        {
                            loadBalancerSlave.log(e);
                        }
                    }
                    else
                    {
                        // The process has been killed.
                        getPlantProcess().setStatus(3);
                        // A killed process persists status 3 on the plant process instead of
                        // updating its history.
                        loadBalancerMgr.updatePlantProcess(getPlantProcess(), loadBalancerSlave);
                    }
                }
            }
            finally
            {
                try
                {
                    // A NullPointerException here is logged; the nested finally still removes the
                    // process from serverMgr.
                    serverLoadBalancer.removeProcessForUpdateFailover(plantprocess);
                }
                catch(NullPointerException npe)
                {
                    loadBalancerSlave.log(" ProcessExecutor NPE - appServer is stopped");
                }
                finally
                {
                    serverMgr.removePlantProcess(plantprocess.getID());
                }

                // The monitoring entry is matched through a new FailOverProcess built from the
                // process ID.
                loadBalancerSlave.removeProcessForMonitoring(new FailOverProcess(plantprocess.getID()));
                loadBalancerSlave.debug("END " + (killed ? "(killed) " : "") + "schedule process " + plantprocess);
                loadBalancerSlave.log("Process (plantProcess = " + plantprocess.getID()+
                                      ") was ended" + (killed ? " (killed)." : "."));
                // Closes the session opened in the try block and runs after every other cleanup
                // step.
                ServerSessionMgr.endNestedSession();
            }
        }
    }

    public ILoadBalancerSlave getLoadBalancerSlave()
    {
        return loadBalancerSlave;
    }

    /**
     * @return the plantProcessStatus
     */
    public PlantProcessStatus getPlantProcessStatus()
    {
        // Before run() sets the field, each call builds and returns a new status with value 1 and
        // does not store it. Afterwards, each read stamps the current time on the shared object.
        if(plantProcessStatus == null)
            return getPlantProcessStatus(1);

         plantProcessStatus.setLastUpdatedTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        return plantProcessStatus;
    }

    /**
     * @param plantProcessStatus the plantProcessStatus to set
     */
    public void setPlantProcessStatus(PlantProcessStatus plantProcessStatus)
    {
        this.plantProcessStatus = plantProcessStatus;
    }

    public void setRescheduleProcess(boolean rescheduleProcess)
    {
        this.rescheduleProcess = rescheduleProcess;
        // Both copies are needed: run() reads the local one, and the superclass keeps its own.
        super.setRescheduleProcess(rescheduleProcess);
    }

    public PlantProcess getPlantProcess()
    {
        return (PlantProcess)plantprocess;
    }

    /**
     * The superclass execution is stopped first, then the status becomes a new object with value
     * 4, and only then is killed set for run()'s cleanup to read.
     */
    public void kill()
    {
        loadBalancerSlave.debug("KILL schedule process " + plantprocess.getID());
        super.killExecution();
        plantProcessStatus = getPlantProcessStatus(4);

        killed = true;
    }

    /**
     * Builds a new status for this process with the given code and the current time; it does not
     * store the result in the field.
     */
    public PlantProcessStatus getPlantProcessStatus(int status)
    {
        PlantProcessStatus pps = new PlantProcessStatus();

        pps.setPlantProcess(plantprocess);
        pps.setStatus(status);

        pps.setLastUpdatedTimestamp(Timestamp.valueOf(LocalDateTime.now()));

        return pps;
    }
}
