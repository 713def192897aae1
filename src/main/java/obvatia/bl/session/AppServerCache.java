package obvatia.bl.session;

import obvatia.bl.HelperService;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Flag;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.delivery.PDStatus;
import obvatia.dal.scan.PDAutomaticFlag;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.stereotype.Component;

/**
 * IDs of the fixed reference rows the server code looks up by their codes (statuses, stays, the
 * flags linked to automatic flags) and the names of system users, each read from the database once.
 * The locale parameters do not change an ID; they are there for the callers that pass the session
 * locale.
 */
@Component
public class AppServerCache implements IABSInjectable {

	private PDStatus pdStatus;
	private PDAutomaticFlag pdAutomaticFlag;
	private PDSysUserProfile pdSysUserProfile;

	/**
	 * Status type, then code, then ID. It stays null until the first getStatusID call loads all
	 * statuses at once.
	 */
	private volatile ConcurrentMap<String, ConcurrentMap<String, Long>> statusIDs;
	private final Map<String, Long> stayIDs = new ConcurrentHashMap<>();
	private final Map<Integer, Flag> autoFlags = new ConcurrentHashMap<>();
	private final Map<Long, String> sysUserNames = new ConcurrentHashMap<>();

	/**
	 * The ID of the status with this type ("PN", "BN", ...) and code; NoDataFoundException when
	 * there is none.
	 */
	@AbsTransactional
	public long getStatusID(String statusType, String code, Locale locale) throws ServerArchipelException {
		if (statusIDs == null) {
			ConcurrentMap<String, ConcurrentMap<String, Long>> loaded = pdStatus.getInnitialCollection();
			// A null result becomes an empty map, so every status is then read one at a time
			// below.
			statusIDs = loaded != null ? loaded : new ConcurrentHashMap<>();
		}
		// getOrDefault gives an unknown status type an empty map without storing it.
		Long id = statusIDs.getOrDefault(statusType, new ConcurrentHashMap<>()).get(code);
		if (id == null) {
			Status status = new Status();
			status.setStatusType(statusType);
			status.setCode(code);
			// Throws when there is no such row, so a missing status is never remembered and is
			// looked up again on the next call.
			pdStatus.loadByUniqueIndex(status);
			id = status.getID();
			// computeIfAbsent creates the inner map for a type not yet known, e.g. a status of a
			// new type.
			statusIDs.computeIfAbsent(statusType, type -> new ConcurrentHashMap<>()).put(code, id);
		}
		return id;
	}

	/**
	 * The ID of the stay with this type and number; ExhaustedResultSetException when there is none.
	 */
	@AbsTransactional
	public long getStayID(int stayType, int stayNr, Locale locale) throws ServerArchipelException {
		// Stay type 1 with number 23 gives "1;23" and type 12 with number 3 gives "12;3". The
		// separator keeps the two keys apart.
		String key = stayType + ";" + stayNr;
		Long id = stayIDs.get(key);
		if (id == null) {
			id = HelperService.getIDByCode("STAY", "STAY_ID", "STAYTYPE", stayType, "STAYNR", stayNr);
			stayIDs.put(key, id);
		}
		return id;
	}

	/**
	 * The flag linked to the automatic flag with this number, or null when none is linked.
	 */
	@AbsTransactional
	public Flag getAutoFlag(int automaticFlagNumber) throws ServerArchipelException {
		Flag flag = autoFlags.get(automaticFlagNumber);
		if (flag == null) {
			long flagID = pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(automaticFlagNumber);
			// An ID of 0 or less means no flag is linked. The null is not kept, so every call for
			// that number asks the database again.
			if (flagID <= 0) {
				return null;
			}
			flag = new Flag(flagID);
			autoFlags.put(automaticFlagNumber, flag);
		}
		return flag;
	}

	/**
	 * The user name of the system user with this ID; null when it cannot be read (the failure is
	 * logged).
	 */
	@AbsTransactional
	public String getSysUserName(long sysUserID) {
		String name = sysUserNames.get(sysUserID);
		if (name == null) {
			try {
				name = pdSysUserProfile.getUserNameByID(sysUserID);
			} catch (ServerArchipelException e) {
				// The failure is only logged and name stays null; the caller gets null.
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
			// A name that could not be read is not kept, so the next call tries again.
			if (name != null) {
				sysUserNames.put(sysUserID, name);
			}
		}
		return name;
	}
}
