/*
 * Spring calls start once the application is ready. It sets up logging, injection and server
 * flags, registers the server, stores the peak-user licence counts and loads every plant's system
 * settings in parallel, waiting for all of them. It then puts the periodic tasks on a single
 * scheduler thread, which stop shuts down. The licence queries all read modulesPerPlant, keyed by
 * plant code and then module name, and share the codes 0 available, 1 expired, -1 not licensed.
 * The property getters reread the files on every call, so edits made while the server runs show
 * up.
 */
package obvatia.bl;

import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.applicationaccess.TaskRefreshTokenCleaner;
import obvatia.bl.applicationaccess.TaskSystemSetting;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServerConfig;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.cache.UniqueItemScanInfoMultiReadCache;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDPeakUsers;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.loadbalancer.PlantBranchBalancer;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.DependencyInjector;
import obvatia.spring.IABSInjectable;
import obvatia.util.AbsThreadFactory;
import obvatia.util.PropertiesChecked;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jakarta.annotation.PreDestroy;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * Starts the server once the context is up, holds the licence (expiry, modules per plant, task
 * user counts) and gives the application properties as they are on disk now.
 * <p>
 * No licence ships with this build and none is read: the licence is empty, so no module is available,
 * both licence counts are 0 and the licence expired on 1970-01-01.
 */
@Service
public class ServerMgr implements IABSInjectable {

	private static final Logger logger = LogManager.getLogger();

	public static final String APPLICATION_PROPERTIES = "application.properties";
	private static final String LOG_FOLDER = "LogFolder";
	private static final String DEBUG_SYSTEM_SETTINGS_PATH = "DebugSystemSettingsPath";
	/**
	 * Return codes of checkForModuleAvailability and checkOneOfTheModulesAvailability.
	 */
	private static final int MODULE_AVAILABLE = 0;
	private static final int MODULE_EXPIRED = 1;
	private static final int MODULE_NOT_AVAILABLE = -1;

	/**
	 * Caps the pool in loadSystemSettings; with 10 plants, 4 threads work through 10 tasks.
	 */
	private static final int MAX_SYSTEM_SETTING_THREADS = 4;

	private AppServerConfig appServerConfig;
	private PDPeakUsers pdPeakUsers;
	private PDPlant pdPlant;
	private ServerSessionMgr serverSessionMgr;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	@Autowired
	private DependencyInjector dependencyInjector;
	@Autowired
	private UniqueItemScanInfoMultiReadCache uniqueItemScanInfoMultiReadCache;

	private final Date expireDate = new Date(0);
	/**
	 * storePeakUsersLicenses writes these two counts into the peak users row.
	 */
	private final long singleTaskLicenses = 0;
	private final long fullTaskLicenses = 0;
	/**
	 * Plant code to module name to the licensed module.
	 */
	private final Map<String, Map<String, ModuleLicense>> modulesPerPlant = Collections.emptyMap();

	/**
	 * Created in start, so it stays null if the context closes before it is ready; stop checks for
	 * that.
	 */
	private ScheduledExecutorService scheduler;

	@EventListener(ApplicationReadyEvent.class)
	public void start() throws IOException, InterruptedException {
		PropertiesChecked applicationProperties = getRefreshedPropertiesFile();

		// The error log is pointed at LogFolder only when none is set yet; mkdirs also creates
		// missing parent folders.
		if (ExceptionHandlerBase.getErrorLog() == null) {
			File logFolder = new File(applicationProperties.getProperty(LOG_FOLDER, "./data/log"));
			logFolder.mkdirs();
			ExceptionHandlerServer.setLogFileName(logFolder.getPath(), "AppServer.log");
		}
		// Runs before ServerConfig and the services are used, so the fields set through it are
		// filled when registerServer and the loads below run.
		dependencyInjector.postInjectCyclicDependencies();
		ServerConfig.load(applicationProperties);

		try {
			appServerConfig.registerServer();
			// Called on the bean from Main.getBean rather than on this, so the call goes through
			// the proxy and its REQUIRES_NEW transaction applies.
			serverSessionMgr.runInServerSession(session -> Main.getBean(ServerMgr.class).storePeakUsersLicenses());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Peak users licences could not be stored");
		}

		// Blocks until every plant's settings task has counted the latch down, so the debug
		// settings and the scheduled tasks start after the settings are handed over.
		loadSystemSettings();
		try {
			systemSettingsAndModulesMgr.buildDebugSystemSettingsList();
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Debug system settings could not be imported");
		}

		// One thread runs all four tasks in turn, so a slow run delays the others. With fixed
		// delay, each wait is counted from the end of the previous run.
		scheduler = Executors.newSingleThreadScheduledExecutor(new AbsThreadFactory("ServerMgrScheduler", true));
		// The same monitoring instance is rerun every 60 seconds, starting at once, so property
		// changes are picked up within about a minute.
		scheduler.scheduleWithFixedDelay(logFailures(ApplicationPropertiesMonitoringThread.getInstance()), 0, 60, TimeUnit.SECONDS);
		scheduler.scheduleWithFixedDelay(logFailures(new TaskRefreshTokenCleaner()), 5, 5, TimeUnit.MINUTES);
		scheduler.scheduleWithFixedDelay(logFailures(uniqueItemScanInfoMultiReadCache::clearOldItems), 10, 10, TimeUnit.MINUTES);
		// Restamps the server every minute after the first; its own ServerArchipelException is
		// logged here, because logFailures only covers RuntimeException.
		scheduler.scheduleWithFixedDelay(() -> {
			try {
				appServerConfig.registerServer();
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "The application server could not be stamped as alive");
			}
		}, 1, 1, TimeUnit.MINUTES);
		Main.getBean(PlantBranchBalancer.class).start();

		ExceptionHandlerServer.addToLog("Server started", true);
	}

	/**
	 * A scheduled task that throws is not run again, so a failure is logged instead.
	 */
	private static Runnable logFailures(Runnable task) {
		return () -> {
			try {
				// Only RuntimeException is caught, so an Error still ends the task's repeats.
				task.run();
			} catch (RuntimeException e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "A periodic server task failed");
			}
		};
	}

	@PreDestroy
	public void stop() {
		if (scheduler != null) {
			// shutdownNow also interrupts a task that is running, and no further runs start.
			scheduler.shutdownNow();
		}
	}

	/**
	 * One TaskSystemSetting per plant; the shared map is handed to SystemSettingsAndModulesMgr by
	 * the tasks, or here when there is no plant.
	 */
	private void loadSystemSettings() throws InterruptedException {
		List<Plant> plants;
		try {
			// Plants are read inside a server session; if that read fails, no settings map is
			// handed over at all.
			plants = serverSessionMgr.callInServerSession(session -> pdPlant.getCollection(new SelectionCriteria()));
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Plants could not be read, no system settings are loaded");
			return;
		}
		ConcurrentMap<Plant, Map<String, SystemSettingMin>> systemSettingsAllPlants = new ConcurrentHashMap<>();
		// With no plants, no task would hand the map over, so the empty map is handed over here.
		if (plants.isEmpty()) {
			systemSettingsAndModulesMgr.setSystemSettingsHT(systemSettingsAllPlants);
			return;
		}
		CountDownLatch latch = new CountDownLatch(plants.size());
		ExecutorService executor = Executors.newFixedThreadPool(Math.min(plants.size(), MAX_SYSTEM_SETTING_THREADS),
				new AbsThreadFactory("TaskSystemSetting", true));
		for (Plant plant : plants) {
			// Each task gets a single plant, and all of them write into the same concurrent map.
			executor.execute(new TaskSystemSetting(Collections.singletonList(plant), systemSettingsAllPlants, latch));
		}
		latch.await();
		// Called only after the wait, when every task has finished, so the pool threads can end.
		executor.shutdown();
	}

	/**
	 * Rereads the application properties: those on the class path, overridden by
	 * ./application.properties and ./config/application.properties where they exist.
	 */
	public PropertiesChecked getRefreshedPropertiesFile() throws IOException {
		Properties properties = new Properties();
		// A missing class-path resource gives null and is skipped; later loads replace keys with
		// the same name. So config/application.properties wins over ./application.properties,
		// which wins over the class path.
		try (InputStream in = ServerMgr.class.getClassLoader().getResourceAsStream(APPLICATION_PROPERTIES)) {
			if (in != null) {
				properties.load(in);
			}
		}
		for (File file : new File[] { new File(APPLICATION_PROPERTIES), new File("config", APPLICATION_PROPERTIES) }) {
			if (file.isFile()) {
				try (InputStream in = new FileInputStream(file)) {
					properties.load(in);
				}
			}
		}
		return new PropertiesChecked(properties);
	}

	public String getPathForDebugSystemSettings() throws IOException {
		return getRefreshedPropertiesFile().getProperty(DEBUG_SYSTEM_SETTINGS_PATH, "./data/debug");
	}

	public String getReportServerHost() throws IOException {
		return getRefreshedPropertiesFile().getProperty("ReportServerHost", "localhost");
	}

	public int getReportServerRMIPort() throws IOException {
		// A value that is not a whole number throws NumberFormatException; the default "0" applies
		// only when the key is absent.
		return Integer.parseInt(getRefreshedPropertiesFile().getProperty("ReportServerRMIPort", "0"));
	}

	public int getReportServerHttpPort() throws IOException {
		return Integer.parseInt(getRefreshedPropertiesFile().getProperty("ReportServerHttpPort", "0"));
	}

	public Date getExpireDate() {
		return expireDate;
	}

	/**
	 * Writes today's peak users row of this server with the licensed task user counts. It commits
	 * on its own, so a login retried right after it finds the row.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void storePeakUsersLicenses() throws ServerArchipelException {
		pdPeakUsers.storeLicenses(singleTaskLicenses, fullTaskLicenses);
	}

	/**
	 * 0: licensed; 1: licensed but expired; -1: not licensed for the plant.
	 */
	public int checkForModuleAvailability(String plantCode, ABSModules module) {
		// An unknown plant code falls back to an empty map, so it yields -1 rather than a
		// NullPointerException.
		ModuleLicense moduleLicense = modulesPerPlant.getOrDefault(plantCode, Collections.emptyMap()).get(module.name());
		if (moduleLicense == null) {
			return MODULE_NOT_AVAILABLE;
		}
		// Only a day after expireDate counts as expired; on the expiry day itself the module is
		// still available.
		return LocalDate.now().isAfter(moduleLicense.expireDate) ? MODULE_EXPIRED : MODULE_AVAILABLE;
	}

	/**
	 * 0 when one of the modules is licensed, else 1 when one is expired, else -1.
	 */
	public int checkOneOfTheModulesAvailability(String plantCode, ABSModules... modules) {
		int result = MODULE_NOT_AVAILABLE;
		// For modules A expired and B unlicensed the result is 1; if B were available the loop
		// would return 0 at B. With no modules given it is -1.
		for (ABSModules module : modules) {
			int availability = checkForModuleAvailability(plantCode, module);
			if (availability == MODULE_AVAILABLE) {
				return MODULE_AVAILABLE;
			}
			if (availability == MODULE_EXPIRED) {
				result = MODULE_EXPIRED;
			}
		}
		return result;
	}

	/**
	 * The licensed value of an available module; "" otherwise.
	 */
	public String getModuleValue(String plantCode, ABSModules module) {
		if (checkForModuleAvailability(plantCode, module) != MODULE_AVAILABLE) {
			return "";
		}
		// Neither lookup can be null here, since the availability check above found this licence.
		return modulesPerPlant.get(plantCode).get(module.name()).value;
	}

	/**
	 * Plant code to the available modules of the plant with their values.
	 */
	public Map<String, Map<String, String>> cacheModuleLists() {
		Map<String, Map<String, String>> moduleLists = new HashMap<>();
		// Today is read once, so every module is measured against the same day, with the same rule
		// as checkForModuleAvailability.
		LocalDate today = LocalDate.now();
		for (Map.Entry<String, Map<String, ModuleLicense>> plantModules : modulesPerPlant.entrySet()) {
			Map<String, String> modules = new HashMap<>();
			for (Map.Entry<String, ModuleLicense> module : plantModules.getValue().entrySet()) {
				if (!today.isAfter(module.getValue().expireDate)) {
					modules.put(module.getKey(), module.getValue().value);
				}
			}
			// A plant whose modules have all expired still gets an entry, with an empty map.
			moduleLists.put(plantModules.getKey(), modules);
		}
		return moduleLists;
	}

	public void addUserMsgReused(String userName, long sessionID) {
		ExceptionHandlerServer.addToLogOnly("User " + userName + " reused session " + sessionID);
	}

	public void addPlantProcess(long plantProcessID, String plantName, String processDescription, Date startTimestamp,
			Date endTimestamp, long status) {
		ExceptionHandlerServer.addToLogOnly("Plant process " + plantProcessID + " started: " + plantName + ", " + processDescription
				+ ", start " + startTimestamp + ", end " + endTimestamp + ", status " + status);
	}

	public void removePlantProcess(long plantProcessID) {
		ExceptionHandlerServer.addToLogOnly("Plant process " + plantProcessID + " ended");
	}

	/**
	 * The licensed modules of the plant, expired ones included.
	 */
	public List<ModuleLicense> getModulesPerPlant(String plantCode) {
		// Returns a new list, so callers can change it without touching modulesPerPlant.
		return new ArrayList<>(modulesPerPlant.getOrDefault(plantCode, Collections.emptyMap()).values());
	}

	public static class ModuleLicense {
		private final String code;
		private final String value;
		private final LocalDate expireDate;

		/**
		 * Private, so only ServerMgr can create licences.
		 */
		private ModuleLicense(String code, String value, LocalDate expireDate) {
			this.code = code;
			this.value = value;
			this.expireDate = expireDate;
		}

		public String getCode() {
			return code;
		}

		public String getValue() {
			return value;
		}

		public Date getExpireDate() {
			// Each call builds a new java.sql.Date from the stored LocalDate.
			return java.sql.Date.valueOf(expireDate);
		}
	}
}
