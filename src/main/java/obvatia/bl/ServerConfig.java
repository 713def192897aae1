package obvatia.bl;

import obvatia.util.PropertiesChecked;

/**
 * Server flags read from the application properties when the server starts.
 */
public class ServerConfig {
	public static final String DATABASE_LOGGING = "DatabaseLogging";
	public static final String NO_COMMIT = "NoCommit";
	public static final String LICENSE_CUMMULATIVE = "LicenseCummulative";
	public static final String IMPORT_SYSTEM_SETTINGS_FOR_DEBUG = "ImportSystemSettingsForDebug";

	/**
	 * Volatile, so the values set by load are seen by every thread; load can run again.
	 */
	private static volatile boolean databaseLogging;
	private static volatile boolean noCommit;
	/**
	 * On until the properties say otherwise, so the peak-user licence check runs at login.
	 */
	private static volatile boolean licenseCummulative = true;
	private static volatile boolean importSystemSettingsForDebug;

	private ServerConfig() {
	}

	/**
	 * Only the exact value "YES" switches a flag on; LicenseCummulative stays on unless it is "NO".
	 */
	public static void load(PropertiesChecked applicationProperties) {
		// Case-sensitive: "yes" or "Yes" leaves a flag off, and only "NO" exactly turns
		// LicenseCummulative off.
		databaseLogging = "YES".equals(applicationProperties.getProperty(DATABASE_LOGGING, "NO"));
		noCommit = "YES".equals(applicationProperties.getProperty(NO_COMMIT, "NO"));
		licenseCummulative = !"NO".equals(applicationProperties.getProperty(LICENSE_CUMMULATIVE, "YES"));
		importSystemSettingsForDebug = "YES".equals(applicationProperties.getProperty(IMPORT_SYSTEM_SETTINGS_FOR_DEBUG, "NO"));
	}

	public static boolean isDatabaseLogging() {
		return databaseLogging;
	}

	public static boolean isNoCommit() {
		return noCommit;
	}

	public static boolean isLicenseCummulative() {
		return licenseCummulative;
	}

	public static boolean isImportSystemSettingsForDebug() {
		return importSystemSettingsForDebug;
	}
}
