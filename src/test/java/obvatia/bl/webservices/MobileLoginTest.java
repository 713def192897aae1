/*
 * Logs the system-user apps in through WebservicesMgr using MobileAppTestBase's app helpers, then
 * reads ServerSessionMgr's session list to see which sessions remain. credentials builds each
 * login request on the shared device info, and loggedIn searches the session list by UUID.
 */
package obvatia.bl.webservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.Main;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.tla.request.TLALoginRequestDTO;
import obvatia.dto.tla.response.TLALoginResponseDTO;
import obvatia.exceptions.WebServicesException;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The sessions the logins of the system-user apps open: the same installation takes its session
 * over, another user on it gets a new one (the old one is logged out); the plant, business unit,
 * mobile device and its driver are checked first.
 */
class MobileLoginTest extends MobileAppTestBase {

	/**
	 * The request carries APP_VERSION and the device for the given installation UUID at plant P1
	 * and business unit BU1.
	 */
	private static TLALoginRequestDTO credentials(String userName, String password, String uuid) {
		TLALoginRequestDTO login = new TLALoginRequestDTO();
		login.setUserName(userName);
		login.setPassword(password);
		login.setAppVersion(APP_VERSION);
		login.setMobileDeviceInfo(device(uuid));
		return login;
	}

	private static boolean loggedIn(String sessionUUID) {
		ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);
		// Locks the same collection the base class locks while searching the sessions.
		synchronized (serverSessionMgr.getAllSessions()) {
			return serverSessionMgr.getAllSessions().stream().anyMatch(s -> s.getSessionUUID().equals(sessionUUID));
		}
	}

	@Test
	void theInstallationKeepsItsSessionUntilAnotherUserLogsInOnIt() throws Exception {
		// A second ADMIN-group user with a password stored through ABSCripto, so a different user
		// can log in on installation tla-13900.
		jdbc().update("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, PASSWORD, ACTIVE, LANGUAGE_ID, USERGROUP_ID) values (13900, "
				+ "'loader13900', 'Loader', ?, 'Y', 1, (select USERGROUP_ID from USERGROUP where GROUPNAME = 'ADMIN'))", ABSCripto.encryptPassword("load13"));
		String first = app(() -> ws().loginTLAUserAndRetrieveData(credentials(ADMIN, ADMIN_PASSWORD, "tla-13900"))).getSessionUUID();
		// The same user on the same installation gets the same session UUID back.
		assertEquals(first, app(() -> ws().loginTLAUserAndRetrieveData(credentials(ADMIN, ADMIN_PASSWORD, "tla-13900"))).getSessionUUID());

		TLALoginResponseDTO loader = app(() -> ws().loginTLAUserAndRetrieveData(credentials("loader13900", "load13", "tla-13900")));
		assertEquals("OK", loader.getErrorCode());
		String second = loader.getSessionUUID();
		assertNotEquals(first, second);
		assertTrue(loggedIn(second));
		// The first session is gone from the list once the other user has logged in on that
		// installation.
		assertTrue(!loggedIn(first));
		// Running inside the second session shows that it belongs to the loader user.
		assertEquals("Loader", app(second, () -> ServerSessionMgr.getCurrentSession().getSysUserProfile().getFullName()));
	}

	@Test
	void theDeviceIsCheckedBeforeASessionOpens() throws Exception {
		JdbcTemplate jdbc = jdbc();
		DTOMobileDeviceInfo otherPlant = device("pa-13901");
		otherPlant.setPlantCode("P9");
		// A device at plant P9 is refused with ERR_LOGIN_002.
		assertEquals("ERR_LOGIN_002", app(() -> ws().loginPAUserAndRetrieveData(otherPlant)).getErrorCode());

		// a route assistant device nobody drives with
		jdbc.update("insert into MOBILEDEVICE (MOBILEDEVICE_ID, CODE, PLANT_ID) values (13901, 'MD13901', 1)");
		WebServicesException noDriver = assertThrows(WebServicesException.class,
				() -> app(() -> ws().downloadAllData("1014", "download", ADMIN, "P1", "MD13901")));
		assertEquals("ERR_LOGIN_004", noDriver.getErrorCode());
		WebServicesException oldApp = assertThrows(WebServicesException.class,
				() -> app(() -> ws().downloadAllData("999", "download", ADMIN, "P1", "MD13901")));
		assertEquals("998", oldApp.getErrorCode());
	}
}
