/*
 * Runs due plant processes on a thread pool of this server. start reads the poll interval and pool
 * size from the refreshed properties, frees processes a former run left taken, then schedules
 * runDueProcesses with a fixed delay. Each poll claims the due processes not already running,
 * records them in the monitoring set and the running map, and submits runExecutor. runExecutor
 * runs one process and then frees it if it is still marked taken. stop ends polling, kills the
 * runs in the map and shuts the pool.
 */
package obvatia.loadbalancer;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.FailOverProcess;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.loadbalancer.LoadBalancerMgr;
import obvatia.bl.loadbalancer.ServerLoadBalancer;
import obvatia.bl.session.AppServerConfig;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WarningException;
import obvatia.util.AbsThreadFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jakarta.annotation.PreDestroy;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * The scheduled-process runner of this application server. Every ScheduledProcessPollSeconds
 * (application property, default 60) it reads the due plant processes, takes each one for this
 * server and runs it in a ProcessExecutor, at most ScheduledProcessThreads (default 4) at a time.
 */
@Component
public class PlantBranchBalancer implements ILoadBalancerSlave {

	private static final Logger logger = LogManager.getLogger();

	private static final String POLL_SECONDS = "ScheduledProcessPollSeconds";
	private static final String THREADS = "ScheduledProcessThreads";

	private final Set<FailOverProcess> processesForMonitoring = ConcurrentHashMap.newKeySet();
	/**
	 * Keyed by plant process ID so stop can kill the runs under way; runExecutor removes each
	 * entry when its run ends.
	 */
	private final Map<Long, IProcessExecutor> runningExecutors = new ConcurrentHashMap<>();

	/**
	 * Null until start; once set, a later start returns at once, even when no polling was
	 * scheduled.
	 */
	private ScheduledExecutorService poller;
	private ExecutorService executors;

	/**
	 * Frees the plant processes a former run of this server left as running and starts polling.
	 */
	public synchronized void start() throws IOException {
		if (poller != null) {
			return;
		}
		Properties properties = Main.getBean(ServerMgr.class).getRefreshedPropertiesFile();
		// A malformed value throws here before any field is set, so start can be called again.
		long pollSeconds = Long.parseLong(properties.getProperty(POLL_SECONDS, "60").trim());
		int threads = Integer.parseInt(properties.getProperty(THREADS, "4").trim());
		executors = Executors.newFixedThreadPool(threads, new AbsThreadFactory("ScheduledProcess", true));
		try {
			int released = Main.getBean(LoadBalancerMgr.class).releasePlantProcessesOfAppServer(getAppServerName());
			if (released > 0) {
				log(released + " plant processes left running by a former run of this server were set to failed");
			}
		} catch (ServerArchipelException e) {
			log(e);
		}
		poller = Executors.newSingleThreadScheduledExecutor(new AbsThreadFactory("ScheduledProcessRunner", true));
		// With 0 or less nothing is scheduled. With 60, the first poll starts 60 s after start and
		// each next one 60 s after the last poll ended.
		if (pollSeconds > 0) {
			poller.scheduleWithFixedDelay(() -> {
				// An exception escaping the task would cancel all later polls of the scheduled
				// executor, so it is caught and logged.
				try {
					runDueProcesses();
				} catch (RuntimeException e) {
					log(e, "The scheduled-process runner failed");
				}
			}, pollSeconds, pollSeconds, TimeUnit.SECONDS);
		}
		log("Scheduled-process runner started (every " + pollSeconds + " s, " + threads + " threads)");
	}

	@PreDestroy
	public synchronized void stop() {
		if (poller != null) {
			poller.shutdownNow();
		}
		for (IProcessExecutor executor : runningExecutors.values()) {
			executor.kill();
		}
		// shutdown accepts no new tasks but lets submitted ones finish, so each runExecutor still
		// reaches its finally block.
		if (executors != null) {
			executors.shutdown();
		}
	}

	/**
	 * Starts every due plant process this server can take; the futures end with the runs.
	 */
	public List<Future<?>> runDueProcesses() {
		List<Future<?>> started = new ArrayList<>();
		// Before start or after stop nothing is read or claimed.
		if (executors == null || executors.isShutdown()) {
			return started;
		}
		LoadBalancerMgr loadBalancerMgr = Main.getBean(LoadBalancerMgr.class);
		ServerLoadBalancer serverLoadBalancer = Main.getBean(ServerLoadBalancer.class);
		List<PlantProcess> duePlantProcesses;
		try {
			duePlantProcesses = loadBalancerMgr.getDuePlantProcesses();
		} catch (ServerArchipelException e) {
			log(e);
			return started;
		}
		for (PlantProcess plantProcess : duePlantProcesses) {
			// Read before the claim so runExecutor can restore it when the run ends with a
			// warning.
			int statusBefore = plantProcess.getStatus();
			try {
				// Skipped when already running here or when the claim is refused; an error is
				// logged and skips only this process.
				if (serverLoadBalancer.isProcessRunning(plantProcess.getID())
						|| !loadBalancerMgr.claimPlantProcess(plantProcess, getAppServerName())) {
					continue;
				}
			} catch (ServerArchipelException e) {
				log(e);
				continue;
			}
			ProcessExecutor executor = new ProcessExecutor(this, plantProcess);
			executor.setRescheduleProcess(true);
			processesForMonitoring.add(new FailOverProcess(plantProcess.getID()));
			// Put in the map before submit, so stop finds it even while it waits for a free
			// thread.
			runningExecutors.put(plantProcess.getID(), executor);
			debug("START schedule process " + plantProcess);
			started.add(executors.submit(() -> runExecutor(executor, statusBefore)));
		}
		return started;
	}

	/**
	 * Runs the executor; a plant process it left taken (its run failed before it started, or
	 * ended with a warning, which keeps the status it had) is freed.
	 */
	private void runExecutor(ProcessExecutor executor, int statusBefore) {
		PlantProcess plantProcess = executor.getPlantProcess();
		try {
			executor.run();
		} finally {
			// Removed whatever the run's outcome, so the map holds only runs not yet ended.
			runningExecutors.remove(plantProcess.getID());
			if (plantProcess.getProcessedByAppSrv() != null) {
				if (executor.getGeneratedException() instanceof WarningException) {
					plantProcess.setStatus(statusBefore);
				}
				try {
					Main.getBean(LoadBalancerMgr.class).releasePlantProcess(plantProcess);
				} catch (ServerArchipelException e) {
					log(e);
				}
			}
			// Reached on every run, also when freeing failed, on the pool thread that ran it.
			Transaction.release();
		}
	}

	/**
	 * How this server marks the plant processes it runs: host name and port.
	 */
	public String getAppServerName() {
		AppServerConfig appServerConfig = Main.getBean(AppServerConfig.class);
		// A host APP1 on port 8080 gives APP1:8080; start and runDueProcesses use this name for
		// freeing and claiming.
		return appServerConfig.getHostNameUpperCase() + ":" + appServerConfig.getPortNumber();
	}

	@Override
	public void log(String message) {
		logger.info(message);
		ExceptionHandlerServer.addToLogOnly(message);
	}

	@Override
	public void log(ServerArchipelException e) {
		ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
	}

	@Override
	public void log(Exception e, String message) {
		ExceptionHandlerServer.handleWithLogOnly(e, message);
	}

	@Override
	public void debug(String message) {
		logger.debug(message);
	}

	@Override
	public void removeProcessForMonitoring(FailOverProcess failOverProcess) {
		processesForMonitoring.remove(failOverProcess);
	}
}
