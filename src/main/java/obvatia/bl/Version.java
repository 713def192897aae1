package obvatia.bl;

import obvatia.proxy.MobileAppCode;

import java.util.EnumMap;
import java.util.Map;

/**
 * The versions of the Android apps this server works with: an app older than the first version
 * of its interface with this server is refused.
 */
public final class Version {

	private static final Map<MobileAppCode, Double> MIN_ANDROID_APP_VERSIONS = new EnumMap<>(MobileAppCode.class);

	static {
		// RA is refused below 1000, so "999.9" fails and "1014" passes; every other listed app
		// needs at least 1.0.
		MIN_ANDROID_APP_VERSIONS.put(MobileAppCode.RA, Double.valueOf(1000.0));
		MIN_ANDROID_APP_VERSIONS.put(MobileAppCode.PA, Double.valueOf(1.0));
		MIN_ANDROID_APP_VERSIONS.put(MobileAppCode.BPA, Double.valueOf(1.0));
		MIN_ANDROID_APP_VERSIONS.put(MobileAppCode.TLA, Double.valueOf(1.0));
		MIN_ANDROID_APP_VERSIONS.put(MobileAppCode.ECA, Double.valueOf(1.0));
		MIN_ANDROID_APP_VERSIONS.put(MobileAppCode.GA, Double.valueOf(1.0));
		MIN_ANDROID_APP_VERSIONS.put(MobileAppCode.LA, Double.valueOf(1.0));
		MIN_ANDROID_APP_VERSIONS.put(MobileAppCode.SI, Double.valueOf(1.0));
	}

	private Version() {
	}

	/**
	 * Whether the app in this version (a number such as "1014" or "1.2", as the apps send it) may
	 * work with this server. A missing or unreadable version is not compatible.
	 */
	public static boolean isAndroidAppVersionCompatible(MobileAppCode mobileAppCode, String appVersion) {
		if (appVersion == null || appVersion.isBlank()) {
			return false;
		}
		double version;
		try {
			String[] parts = appVersion.trim().split("\\.");
			// Only the first two dot-separated parts count: "1.2.3" is read as 1.2 and "1014" as
			// 1014.0. Text that is not a number ends in false.
			version = Double.parseDouble(parts.length > 1 ? parts[0] + "." + parts[1] : parts[0]);
		} catch (NumberFormatException e) {
			return false;
		}
		Double minVersion = MIN_ANDROID_APP_VERSIONS.get(mobileAppCode);
		// An app code with no minimum in the map, or a null code, is always compatible.
		return minVersion == null || version >= minVersion.doubleValue();
	}
}
