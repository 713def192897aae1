package obvatia.bl.webservices;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.plant.PDPlant;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSEncryptionFactory;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The assistant apps as they call the server: the WebservicesMgr bean (behind IWebservicesMgr),
 * web-user apps in a web service session of plant P1, system-user apps in the session their login
 * made (found by the session UUID the login returned).
 */
public abstract class MobileAppTestBase extends ServerTestBase {

	protected static final String APP_VERSION = "1.0";

	protected interface Call<R> {
		R call() throws Exception;
	}

	protected static WebservicesMgr ws() {
		return Main.getBean(WebservicesMgr.class);
	}

	/** The device the apps run on: plant P1, business unit BU1, this installation. */
	protected static DTOMobileDeviceInfo device(String uuid) {
		DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
		device.setPlantCode("P1");
		device.setBuCode("BU1");
		device.setUuid(uuid);
		return device;
	}

	/**
	 * Web user wu<id> (password stored hashed, plant P1) working for customer ID (number ID,
	 * business unit BU1), with department and distribution point ID.
	 */
	protected static void webUser(JdbcTemplate jdbc, long id, String password) {
		// The password is hashed together with the user ID, so the stored value holds only for
		// this ID.
		jdbc.update("insert into WEBUSER (WEBUSER_ID, USERNAME, NAME, PASSWORD, PASSWORDENCRYPTION, ACTIVE, PLANT_ID) values (?, 'wu' || ?, 'Linen room', ?, 1, 'Y', 1)",
				id, id, ABSEncryptionFactory.hash(password, id));
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Hospital', 'Y', 1)", id, id);
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (?, ?, 1, 'Surgery', 'Y')", id, id);
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE) "
				+ "values (?, ?, 1, 'Linen room', 'Y')", id, id);
		jdbc.update("insert into WEBUSERCUSTOMER (WEBUSER_ID, CUSTOMER_ID) values (?, ?)", id, id);
	}

	/** A call of an app without a session of its own (the web-user apps, and the logins). */
	protected static <R> R app(Call<R> call) throws Exception {
		ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);
		// Web-user apps and logins run in a new dummy session of the first plant.
		return serverSessionMgr.callInServerSession(app -> in(serverSessionMgr.createDummySession(Main.getBean(PDPlant.class).getFirstPlant()), call));
	}

	/** A call of an app in the session its login made. */
	protected static <R> R app(String sessionUUID, Call<R> call) throws Exception {
		ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);
		Session session;
		// Locked on the session collection while it is searched, so the collection does not change
		// during the search.
		synchronized (serverSessionMgr.getAllSessions()) {
			// Fails when the login's session no longer exists, for example after another user
			// logged in on the same installation.
			session = serverSessionMgr.getAllSessions().stream().filter(s -> s.getSessionUUID().equals(sessionUUID)).findFirst()
					.orElseThrow(() -> new IllegalStateException("No session " + sessionUUID));
		}
		return serverSessionMgr.callInServerSession(app -> in(session, call));
	}

	/**
	 * Same handling as the scan tests: the nested session always ends, ServerArchipelException
	 * passes through, and other exceptions are wrapped with their message kept.
	 */
	private static <R> R in(Session session, Call<R> call) throws ServerArchipelException {
		ServerSessionMgr.startNestedSession(session);
		try {
			return call.call();
		} catch (ServerArchipelException e) {
			throw e;
		} catch (Exception e) {
			throw new ServerArchipelException(e.getMessage(), e);
		} finally {
			ServerSessionMgr.endNestedSession();
		}
	}
}
