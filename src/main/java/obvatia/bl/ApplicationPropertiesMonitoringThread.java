/*
 * Singleton task that re-reads the refreshed application properties on each run and switches three
 * diagnostics on or off: the execution-time logging flag on the pointcut, a scheduled
 * database-debugging task and a scheduled thread-dump task. The bean references are looked up
 * through Main when the static instance is built, and the database user is read only once, in the
 * constructor. The two boolean fields remember the current on/off state, so a run starts or stops
 * a scheduled task only when the configured value differs from that state.
 */
package obvatia.bl;

import obvatia.bl.session.AppServerConfig;
import obvatia.diagnostics.ServerDiagnostics;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSSystemUtils;
import obvatia.util.AbsThreadFactory;
import obvatia.util.PropertiesChecked;
import obvatia.util.ThreadDumpUtils;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ApplicationPropertiesMonitoringThread implements Runnable{
	public static final String METHOD_EXECUTION_TIME_LOGGING = "MethodExecutionTimeLogging";
	public final static String DATABASE_DEBUGGING = "DatabaseDebugging";
	public final static String DATABASE_DEBUGGING_MONITORING_INTERVAL = "DatabaseDebuggingMonitoringInterval";
	public final static String DB_USER = "DBUser";
	public final static String THREAD_DUMP_LOGGING = "ThreadDumpLogging";
	public final static String THREAD_DUMP_MONITORING_INTERVAL = "ThreadDumpMonitoringInterval";
	
	/**
	 * These lookups run as field initializers of the static instance, so they happen when the
	 * class is first initialised, before the constructor body.
	 */
	private ServerMgr serverMgr = Main.getBean(ServerMgr.class);
	private AbsExecutionTimeLoggerPointcut absExecutionTimeLoggerPointcut = Main.getBean(AbsExecutionTimeLoggerPointcut.class);
	private AppServerConfig appServerConfig = Main.getBean(AppServerConfig.class);
	private ServerDiagnostics serverDiagnostics = Main.getBean(ServerDiagnostics.class);
	private String dbUser;
	
	private ScheduledExecutorService databaseDebuggingExecutorService;
	private ScheduledExecutorService threadDumpExecutorService;
	
	/**
	 * The Application server will be monitored if DatabaseDebugging is YES
	 */
	private boolean databaseDebuggingMonitoring;
	
	/**
	 * The Application server will be monitored periodically if ThreadDumpLogging is YES
	 */
	private boolean threadDumpMonitoring;
	
	private static ApplicationPropertiesMonitoringThread instance = new ApplicationPropertiesMonitoringThread();
	
	
	/**
	 * The database user is captured here once; later property changes to DBUser do not reach the
	 * scheduled debugging task.
	 */
	private ApplicationPropertiesMonitoringThread() {
		super();
		try {
			PropertiesChecked applicationProperties = serverMgr.getRefreshedPropertiesFile();
			dbUser = applicationProperties.getProperty(DB_USER);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "An exception has occurred while trying to retrieve MethodExecutionTimeLogging configuration");
		}
	}

	public static ApplicationPropertiesMonitoringThread getInstance() {
		return instance;
	}

	@Override
	public void run() {
		try {
			// Property handling runs in this order: if the database interval fails to parse, the
			// NumberFormatException is not an IOException, so it leaves run and thread-dump
			// handling is skipped for that run.
			PropertiesChecked applicationProperties = serverMgr.getRefreshedPropertiesFile();
			handleMethodExecutionTimeLogging(applicationProperties);
			handleDatabaseDebugging(applicationProperties);
			handleThreadDumpLogging(applicationProperties);
		} catch (IOException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "An exception has occurred while trying to retrieve MethodExecutionTimeLogging configuration");
		}
	}

	private void handleMethodExecutionTimeLogging(PropertiesChecked applicationProperties) {
		String methodExecutionTimeLogging = applicationProperties.getProperty(METHOD_EXECUTION_TIME_LOGGING, "NO");
		// Only the exact string "YES" enables logging; "yes", a blank value or an absent key
		// (default "NO") all disable it.
		absExecutionTimeLoggerPointcut.setShouldLogExecutionTime("YES".equals(methodExecutionTimeLogging));
	}
	
	private void handleDatabaseDebugging(PropertiesChecked applicationProperties) {
		boolean databaseDebugging = "YES".equals(applicationProperties.getProperty(DATABASE_DEBUGGING, "NO"));
		// The interval is in seconds and defaults to 30. It is read on every run but only used
		// when monitoring switches on, so changing it while monitoring is active has no effect
		// until monitoring is turned off and on again.
		int databaseDebuggingMonitoringInterval = Integer.parseInt(applicationProperties.getProperty(DATABASE_DEBUGGING_MONITORING_INTERVAL, "30"));
		handleDatabaseDebugging(databaseDebugging, databaseDebuggingMonitoringInterval);
	}
	
	/**
	 * Starts or stops the database debugging monitoring task; does nothing while {@link ServerDiagnostics#isStarted()} is true
	 */
	public void handleDatabaseDebugging(boolean databaseDebugging, int databaseDebuggingMonitoringInterval) {
		// No change in the requested state means nothing to start or stop, which also avoids
		// creating a second executor while one is already running.
		if (databaseDebugging == databaseDebuggingMonitoring) {
			return;
		}
		// Returning here leaves databaseDebuggingMonitoring unchanged, so a later call retries the
		// switch once diagnostics are no longer started.
		if(serverDiagnostics != null && serverDiagnostics.isStarted()) {
			return;
		}
		if (databaseDebugging) {
			AbsThreadFactory  databaseDebuggingThreadFactory = new AbsThreadFactory("DatabaseDebuggingMonitoring", true);
			databaseDebuggingExecutorService = Executors.newSingleThreadScheduledExecutor(databaseDebuggingThreadFactory);
			// With interval 30 the first debug runs 30 s after scheduling and then every 30 s. An
			// interval of 0 or less makes scheduleAtFixedRate throw IllegalArgumentException, and
			// the state flag is then left unchanged.
			databaseDebuggingExecutorService.scheduleAtFixedRate(() -> debugDatabase(dbUser), databaseDebuggingMonitoringInterval, databaseDebuggingMonitoringInterval, TimeUnit.SECONDS);
		} else {
			// This branch is reached only when the flag was true, which happens only after an
			// executor was created above, so the executor being stopped is the one started
			// earlier.
			ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(databaseDebuggingExecutorService, 1000);
		}
		databaseDebuggingMonitoring = databaseDebugging;
	}
	
	/**
	 * Catching the exception keeps the fixed-rate schedule alive, since a scheduled task that
	 * throws suppresses all its later executions.
	 */
	private void debugDatabase(String dbUser) {
		if(appServerConfig == null) {
			return;
		}
		try {
			appServerConfig.debugDatabase(dbUser);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "An exception has occurred while trying to retrieve MethodExecutionTimeLogging configuration");
		}	
	}
	
	private void handleThreadDumpLogging(PropertiesChecked applicationProperties) {
		boolean threadDumpLogging = "YES".equals(applicationProperties.getProperty(THREAD_DUMP_LOGGING, "NO"));
		int threadDumpMonitoringInterval = Integer.parseInt(applicationProperties.getProperty(THREAD_DUMP_MONITORING_INTERVAL, "30"));
		// Same state-change guard as the database path, but there is no ServerDiagnostics check
		// here.
		if (threadDumpLogging == threadDumpMonitoring) {
			return;
		}
		if (threadDumpLogging) {
			AbsThreadFactory  threadDumpThreadFactory = new AbsThreadFactory("ThreadDumpMonitoring", true);
			threadDumpExecutorService = Executors.newSingleThreadScheduledExecutor(threadDumpThreadFactory);
			// Each tick writes a thread dump, with the first dump after one interval, for example
			// after 30 s with the default.
			threadDumpExecutorService.scheduleAtFixedRate(() -> ThreadDumpUtils.createThreadDump(true, true), threadDumpMonitoringInterval, threadDumpMonitoringInterval, TimeUnit.SECONDS);
		} else {
			ABSSystemUtils.shutdownAndAwaitTerminationExecutorService(threadDumpExecutorService, 1000);
		}
		threadDumpMonitoring = threadDumpLogging;
	}
}
