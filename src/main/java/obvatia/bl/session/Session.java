package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.BatchJob;
import obvatia.util.ABSStringUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * What the server knows about the caller of the work running on a thread: the system user, the
 * business unit (and so the plant), the language and the workstation. The server itself works in a
 * session of the same kind (see ServerSessionMgr).
 */
public class Session {

	private long objectID;
	/**
	 * A new random value for each session object, never changed.
	 */
	private final String sessionUUID = UUID.randomUUID().toString();
	private SysUserProfile sysUserProfile;
	private BusinessUnit currentBusinessUnit;
	private Language currentLanguage;
	private Language currentLanguageForMenu;
	private Workstation workstation;
	private long currentPlantDepartmentID;
	private SessionType type = SessionType.TRANSPARENT;
	private boolean conversion;
	private boolean logout;
	private boolean expired;
	private boolean reused;
	private String ipAddress;
	private int portClient;
	/**
	 * Starts at creation, so a session that is never touched counts as used when it was made.
	 */
	private long lastAccessTime = System.currentTimeMillis();
	private BatchJob currentBatchJob;

	public Session() {
	}

	public Session(long objectID, SysUserProfile sysUserProfile) {
		this.objectID = objectID;
		this.sysUserProfile = sysUserProfile;
	}

	/**
	 * A user session with the same content; sessions that already are user sessions return
	 * themselves.
	 */
	public UserSession toUserSession() {
		return new UserSession(this);
	}

	public long getObjectID() {
		return objectID;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	public SysUserProfile getSysUserProfile() {
		return sysUserProfile;
	}

	public void setSysUserProfile(SysUserProfile sysUserProfile) {
		this.sysUserProfile = sysUserProfile;
	}

	public BusinessUnit getCurrentBusinessUnit() {
		return currentBusinessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.currentBusinessUnit = businessUnit;
	}

	/**
	 * Replaces the business unit by a fuller copy of it; null keeps the one the session has.
	 */
	public void updateBusinessUnit(BusinessUnit businessUnit) {
		if (businessUnit != null) {
			this.currentBusinessUnit = businessUnit;
		}
	}

	public long getCurrentPlantID() {
		// Needs a business unit with a plant. A session without either fails here with a
		// NullPointerException.
		return currentBusinessUnit.getPlant().getID();
	}

	public long getCurrentPlantDepartmentID() {
		return currentPlantDepartmentID;
	}

	public void setCurrentPlantDepartmentID(long currentPlantDepartmentID) {
		this.currentPlantDepartmentID = currentPlantDepartmentID;
	}

	public Language getCurrentLanguage() {
		return currentLanguage;
	}

	/**
	 * Replaces the session language; null keeps the one the session has.
	 */
	public void updateCurrentLanguage(Language language) {
		if (language != null) {
			this.currentLanguage = language;
		}
	}

	public void setCurrentLanguageForMenu(Language language) {
		this.currentLanguageForMenu = language;
	}

	/**
	 * The locale of the session language, or the JVM default when the session has no language code.
	 */
	public Locale getLocale() {
		if (currentLanguage == null || currentLanguage.getCode() == null) {
			// Also used by the placeholder server session, which has no language.
			return Locale.getDefault();
		}
		return ABSStringUtils.getLocale(currentLanguage.getCode());
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public long getWorkstationID() {
		// 0 stands for a session without a workstation.
		return workstation != null ? workstation.getID() : 0;
	}

	public String getWorkstationCode() {
		return workstation != null ? workstation.getCode() : null;
	}

	public SessionType getType() {
		return type;
	}

	public void setType(SessionType type) {
		this.type = type;
	}

	public boolean isConversion() {
		return conversion;
	}

	public void setConversion(boolean conversion) {
		this.conversion = conversion;
	}

	public boolean isLogout() {
		return logout;
	}

	public void setLogout(boolean logout) {
		this.logout = logout;
	}

	public void setExpired(boolean expired) {
		this.expired = expired;
	}

	public void setReused(boolean reused) {
		this.reused = reused;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPortClient() {
		return portClient;
	}

	public void setPortClient(int portClient) {
		this.portClient = portClient;
	}

	/**
	 * Marks the session as used now.
	 */
	public void updateTimer() {
		lastAccessTime = System.currentTimeMillis();
	}

	public BatchJob getCurrentBatchJob() {
		return currentBatchJob;
	}

	public void setCurrentBatchJob(BatchJob currentBatchJob) {
		this.currentBatchJob = currentBatchJob;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[id=" + objectID + ", uuid=" + sessionUUID
				+ ", user=" + (sysUserProfile != null ? sysUserProfile.getName() : null)
				+ ", workstation=" + getWorkstationCode() + ", type=" + type
				+ ", ip=" + ipAddress + ", port=" + portClient + "]";
	}
}
