package obvatia.bl.webservices;

import obvatia.bl.GenericService;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.webservices.MobileWSSql;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

/**
 * Keeps which app runs on which mobile device (table APPPERMOBILEDEVICE): one row per app and
 * installation, with the codes it last sent and when.
 */
@Service
public class LogAppPerMobileDeviceService extends GenericService {

	private static final String UPDATE = "update APPPERMOBILEDEVICE set PLANTCODE = ?, BUSINESSUNITCODE = ?, MOBILEDEVICECODE = ?,"
			+ " LASTUSEDTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where APPCODE = ? and UUID = ?";

	/**
	 * Same column order as UPDATE, with APPPERMOBILEDEVICE_ID added last, so one value array
	 * serves both statements.
	 */
	private static final String INSERT = "insert into APPPERMOBILEDEVICE (PLANTCODE, BUSINESSUNITCODE, MOBILEDEVICECODE, LASTUSEDTIMESTAMP,"
			+ " SYSTEMUSER_ID, TIMESTAMP, APPCODE, UUID, APPPERMOBILEDEVICE_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

	/**
	 * Records that the app (by app code and uuid) is used now, with the codes it sent; an app
	 * without code or uuid is not recorded.
	 */
	public void createOrUpdateRecordForAppPerMobileDevice(DTOMobileDeviceInfo mobileDeviceInfo) throws ServerArchipelException {
		// A null key matches no row in UPDATE, so every call would insert another row.
		if (mobileDeviceInfo.getAppCode() == null || mobileDeviceInfo.getUuid() == null) {
			return;
		}
		// One instant is used for both LASTUSEDTIMESTAMP and TIMESTAMP.
		Timestamp now = Timestamp.valueOf(LocalDateTime.now());
		Object[] values = { mobileDeviceInfo.getPlantCode(), mobileDeviceInfo.getBuCode(), mobileDeviceInfo.getMobileDeviceCode(), now,
				Long.valueOf(ServerSessionMgr.getCurrentSysUserID()), now, mobileDeviceInfo.getAppCode(), mobileDeviceInfo.getUuid() };
		// No row updated means this app code and uuid are new, so a row is inserted under a fresh
		// ID.
		if (MobileWSSql.update(UPDATE, values) == 0) {
			Object[] insertValues = new Object[values.length + 1];
			System.arraycopy(values, 0, insertValues, 0, values.length);
			insertValues[values.length] = Long.valueOf(MobileWSSql.nextID("APPPERMOBILEDEVICE"));
			MobileWSSql.update(INSERT, insertValues);
		}
	}
}
