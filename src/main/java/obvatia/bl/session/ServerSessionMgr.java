package obvatia.bl.session;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.customer.PDLanguage;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;
import obvatia.util.Holder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Keeps the sessions of the server.
 * <p>
 * Each thread has a stack of sessions: the session of the call it is working for is on top (bound
 * by SessionHeaderInterceptor for a REST call, by startNestedSession for a process). A thread with
 * no session bound works in the server session: the system user with the lowest ID, the first
 * business unit of the first plant and the language of that user, loaded when first needed.
 * <p>
 * The sessions of logged-in users are kept in one shared list (getAllSessions).
 */
@Component
public class ServerSessionMgr implements IABSInjectable {

	private static final Logger logger = LogManager.getLogger();

	/**
	 * Pool threads keep their stack from one task to the next. Every startNestedSession needs its
	 * endNestedSession, or a later task runs in a stale session.
	 */
	private static final ThreadLocal<LinkedList<Holder<Session>>> currentSessionObject = ThreadLocal.withInitial(LinkedList::new);

	/**
	 * Set while this thread loads the server session. Lookups made by the loading code then get
	 * the placeholder instead of starting the load again.
	 */
	private static final ThreadLocal<Boolean> loadingServerSession = ThreadLocal.withInitial(() -> Boolean.FALSE);

	/**
	 * The placeholder has no user, business unit or language until loadServerSession replaces it.
	 */
	private static volatile Session serverSession = new Session();

	/**
	 * Written after serverSession. A thread that reads true here also sees the loaded session.
	 */
	private static volatile boolean serverSessionLoaded;

	/**
	 * Single calls are synchronized by the wrapper, but iterating needs the list's own lock.
	 */
	private final List<Session> allSessions = Collections.synchronizedList(new ArrayList<>());

	private PDSysUserProfile pdSysUserProfile;
	private PDPlant pdPlant;
	private PDBusinessUnit pdBusinessUnit;
	private PDLanguage pdLanguage;

	/**
	 * What a server session call computes with the ApplicationAccessMgr.
	 */
	@FunctionalInterface
	public interface ServerSessionFunction<R> {
		R apply(ApplicationAccessMgr applicationAccessMgr) throws ServerArchipelException;
	}

	/**
	 * What a server session call does with the ApplicationAccessMgr.
	 */
	@FunctionalInterface
	public interface ServerSessionRunnable {
		void run(ApplicationAccessMgr applicationAccessMgr) throws ServerArchipelException;
	}

	/**
	 * The session stack of the current thread, top first.
	 */
	public static ThreadLocal<LinkedList<Holder<Session>>> getCurrentSessionObject() {
		return currentSessionObject;
	}

	/**
	 * The session on top of the current thread's stack, or the server session when none is bound.
	 */
	public static Session getCurrentSession() {
		Holder<Session> top = currentSessionObject.get().peek();
		// A holder with a null session also falls back to the server session.
		if (top != null && top.get() != null) {
			return top.get();
		}
		return getServerSession();
	}

	public static long getCurrentSysUserID() {
		// Needs a session with a user. The placeholder server session has none, so
		// getSysUserProfile gives null here.
		return getCurrentSession().getSysUserProfile().getID();
	}

	/**
	 * The database transaction of the current thread, or null when it has none.
	 */
	public static Transaction getCurrentTransaction() {
		return Transaction.current();
	}

	/**
	 * Binds a session to the current thread on top of the ones bound already.
	 */
	public static void startNestedSession(Session session) {
		// push puts the holder at the head, which is where peek and poll look.
		currentSessionObject.get().push(new Holder<>(session));
	}

	/**
	 * Unbinds the session bound last by startNestedSession.
	 */
	public static void endNestedSession() {
		// On an empty stack poll returns null, so an extra call does nothing.
		currentSessionObject.get().poll();
	}

	/**
	 * The server session, loaded (in its own transaction) when it has not been loaded yet. While it
	 * loads, and when it cannot be loaded, the session is one without user and business unit, whose
	 * locale is the JVM default.
	 */
	private static Session getServerSession() {
		if (!serverSessionLoaded && !loadingServerSession.get()) {
			loadingServerSession.set(Boolean.TRUE);
			try {
				// Goes through the Spring bean so that loadServerSession gets its own transaction.
				// A null bean means the context is not ready yet, and the placeholder is returned.
				ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);
				if (serverSessionMgr != null) {
					serverSessionMgr.loadServerSession();
				}
			} catch (Exception e) {
				// A failed load is retried on the next lookup, because serverSessionLoaded stays
				// false.
				logger.warn("The server session could not be loaded: {}", e.getMessage());
			} finally {
				loadingServerSession.set(Boolean.FALSE);
			}
		}
		return serverSession;
	}

	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW)
	public void loadServerSession() throws ServerArchipelException {
		// Another thread may have finished the load between the check in getServerSession and this
		// call.
		if (serverSessionLoaded) {
			return;
		}
		SysUserProfile sysUserProfile = pdSysUserProfile.getMinSystemUser();
		Plant plant = pdPlant.getFirstPlant();
		if (sysUserProfile == null || plant == null) {
			throw new ServerArchipelException("There is no system user or no plant for the server session.");
		}
		BusinessUnit businessUnit = pdBusinessUnit.getFirstBusinessUnitOfPlant(plant.getID());
		if (businessUnit == null) {
			throw new ServerArchipelException("Plant " + plant.getCode() + " has no business unit for the server session.");
		}
		businessUnit.setPlant(plant);
		// A user without a language takes the plant's language. When both are missing, the session
		// keeps no language.
		Language language = sysUserProfile.getLanguage() != null ? sysUserProfile.getLanguage() : plant.getLanguage();
		if (language != null) {
			pdLanguage.load(language);
		}
		Session session = new Session(0, sysUserProfile);
		session.setBusinessUnit(businessUnit);
		session.updateCurrentLanguage(language);
		// The session is assigned before the flag is set to true, as the field comment on
		// serverSessionLoaded requires.
		serverSession = session;
		serverSessionLoaded = true;
		logger.info("Server session loaded: user {}, business unit {}", sysUserProfile.getName(), businessUnit.getCode());
	}

	/**
	 * Runs the function with the ApplicationAccessMgr in the server session and in a transaction of
	 * its own, committed when the function returns and rolled back when it throws.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public <R> R callInServerSession(ServerSessionFunction<R> function) throws ServerArchipelException {
		// Pushed before the try so the finally pops exactly what was pushed, also when the
		// function throws.
		startNestedSession(getServerSession());
		try {
			return function.apply(Main.getBean(ApplicationAccessMgr.class));
		} finally {
			endNestedSession();
		}
	}

	/**
	 * As callInServerSession, for work without a result.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void runInServerSession(ServerSessionRunnable runnable) throws ServerArchipelException {
		startNestedSession(getServerSession());
		try {
			runnable.run(Main.getBean(ApplicationAccessMgr.class));
		} finally {
			endNestedSession();
		}
	}

	/**
	 * A session of the server user for a plant: the first business unit of the plant (its plant
	 * being the given object) and the language of the server session. It is not bound to any
	 * thread.
	 */
	public Session createDummySession(Plant plant) throws ServerArchipelException {
		Session server = getServerSession();
		Session session = new Session(0, server.getSysUserProfile());
		// A plant without a business unit leaves the session with none; getCurrentPlantID then
		// finds no business unit.
		BusinessUnit businessUnit = pdBusinessUnit.getFirstBusinessUnitOfPlant(plant.getID());
		if (businessUnit != null) {
			businessUnit.setPlant(plant);
		}
		session.setBusinessUnit(businessUnit);
		// While the server session is the placeholder this is null, and the session stays without
		// a language.
		session.updateCurrentLanguage(server.getCurrentLanguage());
		return session;
	}

	/**
	 * The sessions of the logged-in users; a synchronized list, to be locked while iterated.
	 */
	public List<Session> getAllSessions() {
		return allSessions;
	}

	/**
	 * Marks the session as logged out; with removeSession it also leaves the session list (callers
	 * that iterate the list remove it through their iterator).
	 */
	public void logout(Session session, boolean removeSession) {
		session.setLogout(true);
		if (removeSession) {
			allSessions.remove(session);
		}
		logger.info("Session LOGOUT. {}", session);
	}

	/**
	 * Logs out the session with this session UUID, if there is one.
	 */
	public void logout(String sessionUUID) {
		Session found = null;
		// The search runs under the list's lock. The logout follows after the lock is released,
		// and remove takes the lock itself.
		synchronized (allSessions) {
			for (Session session : allSessions) {
				// sessionUUID is never null, so a null argument simply matches nothing.
				if (session.getSessionUUID().equals(sessionUUID)) {
					found = session;
					break;
				}
			}
		}
		if (found != null) {
			logout(found, true);
		}
	}

	/**
	 * Drops the logged-out sessions from the session list.
	 */
	public void cleanUpSessions() {
		// The synchronized list runs removeIf under its lock, so the whole sweep is one step for
		// other users of the list.
		allSessions.removeIf(Session::isLogout);
	}

	/**
	 * 1 when the session manager logs at debug level (extra time and memory lines), 0 otherwise.
	 */
	public int getServerLogLevel() {
		return logger.isDebugEnabled() ? 1 : 0;
	}
}
