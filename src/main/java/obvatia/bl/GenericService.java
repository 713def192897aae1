package obvatia.bl;

import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSResourceBundle;

/**
 * Base of the services: the logger, the current session and the server messages bundle.
 * Transactions are opened by the callers (AbsTransactional controllers and managers).
 */
public abstract class GenericService implements IABSInjectable {
	protected static final String BUNDLE_NAME = "ServerMessages_Res";

	/**
	 * getClass(), so each service logs under its concrete class name.
	 */
	protected final Logger logger = LogManager.getLogger(getClass());

	protected HelperService helperService;

	protected ContractService contractService;

	protected CustomerService customerService;

	protected GarmentService garmentService;

	public Session getSession() {
		return ServerSessionMgr.getCurrentSession();
	}

	/**
	 * ServerMessages_Res in the session's locale (the JVM default locale without a session).
	 */
	protected ABSResourceBundle getResourceBundle() {
		Session session = getSession();
		return ABSResourceBundle.getBundle(BUNDLE_NAME, session == null ? Locale.getDefault() : session.getLocale());
	}

	/**
	 * A new object of the class with the ID, its row loaded through the delegate of the class.
	 */
	protected <T extends PersistentObject> T genericLoadInfo(long id, Class<T> poClass) throws ServerArchipelException {
		T po = null;
		try {
			// Needs a no-argument constructor the caller can reach. A reflection error goes to the
			// handler, and null is returned.
			po = poClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		}
		// Only the ID is set here; everything else comes from the delegate's load.
		po.setID(id);
		PersistenceDelegate.getPersistenceDelegateByPO(poClass).genericLoadInfo(po, poClass);
		return po;
	}

	/**
	 * The bean of the type from the application context (see Main.getBean).
	 */
	protected <T> T getBean(Class<T> type) {
		// Null when the context is not there yet or has no such bean.
		return Main.getBean(type);
	}
}
