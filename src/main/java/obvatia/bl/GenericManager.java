/*
 * Abstract transactional base for managers, giving generic create, read, update and delete
 * operations for persistent objects. Each operation finds the persistence delegate for the
 * object's class through PersistenceDelegate.getPersistenceDelegateByPO and forwards to it. Write
 * methods are marked to commit, while single-object loads build a fresh instance through its
 * no-argument constructor, set the ID and let the delegate fill it. Collection queries return an
 * empty list when no delegate is found, and message bundles follow the current session's locale.
 */
package obvatia.bl;

import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.applicationaccess.DatabaseHealthCheckService;
import obvatia.bl.applicationaccess.LicenseService;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.bm6.BM6Service;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.StockCountingService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.ors.OrsService;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.ProductService;
import obvatia.bl.pwb.PwbService;
import obvatia.bl.scan.ReturnToStockService;
import obvatia.bl.scan.ScanService;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.uhf.UhfService;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.IPDPOChild;
import obvatia.dal.IPersistenceCollectionHelper;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is an AbstractClass that can be used as a super class for all managers.
 * It offers here default implementations of some basic but generic functionalities.
 * These functionalities are accessible by downcasting the manager to IGenericManager
 */
@AbsTransactional
public abstract class GenericManager implements IGenericManager, IABSInjectable {
	protected static final String TAB = "\t";
	protected static final String SPACE = " ";
	protected static final String COMMA = ", ";
	/**
	 * Carriage return plus line feed, regardless of platform.
	 */
	protected static final String NEWLINE = "\r\n";
	protected static final String SLASH = "/";
	protected static final String BUNDLE_NAME = "ServerMessages_Res";
	
	/**
	 * None of these services is assigned in this class; genericLoadAll depends on scanService
	 * being set before it is called.
	 */
	protected ConfigurationService configurationService;
	protected ScanService scanService;
	protected ContractService contractService;
	protected BillingService billingService;
	protected CustomerService customerService;
	protected DeliveryService deliveryService;
	protected OrsService orsService;
	protected StockRoomService stockRoomService;
	protected ApplicationAccessService applicationAccessService;
	protected DatabaseHealthCheckService databaseHealthCheckService;
	protected PwbService pwbService;
	protected StockCountingService stockCountingService;
	protected HelperService helperService;
	protected ProductService productService;
	protected GarmentService garmentService;
	protected PlantService plantService;
	protected UhfService uhfService;
	protected ReturnToStockService returnToStockService;
	protected LicenseService licenseService;
	protected BM6Service bm6Service;
	
	/**
	 * Logger shared by all managers inheriting from this class.
     */
	protected final Logger logger = LogManager.getLogger();

	@Override
	public <T extends GenericManager> T runThroughProxy(T instance) {
		// The argument only supplies its runtime class; the result is the object Main returns for
		// that class, not the given instance.
		return Main.getBean((Class<T>) instance.getClass());
	}
	
	@Override
	public <T> T getBean(Class<T> clazz) {
		return Main.getBean(clazz);
	}

	@AbsTransactional(doCommit = true)
	@SuppressWarnings("unused")
	public <T extends PersistentObject> void genericDelete(long id, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		pdTable.remove(id);
	}

	@AbsTransactional(doCommit = true)
	@SuppressWarnings({ "unused", "unchecked" })
	public <T extends PersistentObject & IPOChild> void genericChildDelete(T obj, Class<? extends T> poClass) throws ServerArchipelException {
		// The unchecked cast requires the delegate for poClass to implement IPDPOChild; otherwise
		// a ClassCastException is thrown. Removal is by the object itself rather than by an ID.
		IPDPOChild<T> pdTable = (IPDPOChild<T>) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		pdTable.remove(obj);
	}

	@SuppressWarnings("unused")
	@AbsTransactional(doCommit = true)
	public <T extends PersistentObject> POUpdateInfo genericUpdateAndReturnUpdateInfo(T obj) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(obj.getClass());
		// Storing before reading the update info means the returned POUpdateInfo is read after
		// this write, within the same committing call.
		pdTable.store(obj);
		return pdTable.getPOUpdateInfo(obj.getID());
	}

	@AbsTransactional(doCommit = true)
	@SuppressWarnings({ "unused", "unchecked" })
	public <T extends PersistentObject> void genericUpdate(T obj) throws ServerArchipelException {
		// The delegate is chosen by the object's runtime class, so a subclass instance uses its
		// own delegate rather than the declared type's.
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) PersistenceDelegate.getPersistenceDelegateByPO(obj.getClass());
		pdTable.store(obj);
	}
	
	@SuppressWarnings("unchecked")
	@AbsTransactional(doCommit = true)
	public <T extends PersistentObject> long genericCreateOrUpdate(T obj) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) PersistenceDelegate.getPersistenceDelegateByPO(obj.getClass());
		// A positive ID marks an existing row to store; 0 or a negative ID triggers create. For
		// example, ID 42 stores and returns 42, while ID 0 creates and returns whatever ID create
		// leaves on obj.
		if (obj.getID() > 0) {
			pdTable.store(obj);
		} else {
			pdTable.create(obj);
		}
		return obj.getID();
	}

	@AbsTransactional(doCommit = true)
	@SuppressWarnings({ "unused", "unchecked" })
	public <T extends PersistentObject> long genericCreate(T obj) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = (IPersistenceDelegate<T>) PersistenceDelegate.getPersistenceDelegateByPO(obj.getClass());
		// The ID is read after create, so callers get the value the delegate left on obj.
		pdTable.create(obj);
		return obj.getID();
	}

	@SuppressWarnings("unused")
	public <T extends PersistentObject> T genericLoad(long id, Class<T> poClass) throws ServerArchipelException {
		T po = null;
		
		try {
			IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
			po = poClass.getDeclaredConstructor().newInstance();
			po.setID(id);
			pdTable.load(po);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return po;
	}

	@SuppressWarnings("unused")
	public <T extends PersistentObject> T genericLoad(T po) throws ServerArchipelException {
		try {
			IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(po.getClass());
			pdTable.load(po);
		} catch (IllegalArgumentException | SecurityException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return po;
	}

	/**
	 * Load operation which logs or doesn't log a stack trace depending on the given flag
	 * @param id
	 * @param poClass
	 * @param logNoDataFound indicates whether a stack trace should be logged or not
	 * @return Persistent Object
	 * @throws ServerArchipelException
	 */
	@SuppressWarnings("unused")
	public <T extends PersistentObject> T genericLoad(long id, Class<T> poClass, boolean logNoDataFound) throws ServerArchipelException {
		T po = null;
		
		try {
			IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
			po = poClass.getDeclaredConstructor().newInstance();
			po.setID(id);
			pdTable.load(po, logNoDataFound);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return po;
	}

	@SuppressWarnings("unused")
	public <T extends PersistentObject & IPOChild> T genericChildLoad(T obj, Class<T> poClass) throws ServerArchipelException {
		PDPOChild<T> pdTable = (PDPOChild<T>) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		pdTable.load(obj);
		return obj;
	}

	public <T extends PersistentObject> List<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = null;
		pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		// When no delegate exists this returns a fresh mutable ArrayList, unlike the immutable
		// Collections.emptyList returned by the raw-typed queries below.
		if (pdTable != null){
			return pdTable.getCollection(sc);
		} else {
			return new ArrayList<>();
		}
	}

	
	@SuppressWarnings({"unchecked","rawtypes"})
	public <T extends PersistentObject> List genericGetAllForSearchField(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		IPersistenceCollectionHelper pdTable = null;
		// Casting null does not throw, so the null check below still covers a missing delegate; a
		// non-null delegate must implement IPersistenceCollectionHelper.
		pdTable = (IPersistenceCollectionHelper) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		if (pdTable != null){
			return pdTable.getCollectionForSearchField(sc);
		} else {
			return Collections.emptyList();
		}
	}
	
	@SuppressWarnings({"unchecked","rawtypes"})
	public <T extends PersistentObject> List genericDynamicGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		IPersistenceCollectionHelper pdTable = null;
		// Same lookup and null handling as genericGetAllForSearchField; only the delegate query
		// differs.
		pdTable = (IPersistenceCollectionHelper) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		if (pdTable != null){
			return pdTable.dynamicGetCollection(sc);
		} else {
			return Collections.emptyList();
		}
	}

	public <T extends PersistentObject & IPOChild> List<T> genericLoadAll(long parentID, Class<T> poClass) throws ServerArchipelException {
		// Forwards to scanService, so this fails with a NullPointerException when that field was
		// never set.
		return scanService.genericLoadAll(parentID, poClass);
	}

	
	/**
	 * To update a single column of an Object
	 * @param c The class of the object you want to update
	 * @param tableName name of the database table where to update
	 * @param columnName name of the database column where to update
	 * @param primaryKeyColumnName name of the primary key column of the database column where to update (not allways the ID)
	 * @param id the id of the object
	 * @param value the value to be set
	 * @throws ServerArchipelException if fails
	 */
	@AbsTransactional(doCommit = true)
	@SuppressWarnings("unchecked")
	public <T extends PersistentObject> void genericUpdateColumn(Class<T> c, String tableName, String columnName, String primaryKeyColumnName, long id, Object value) throws ServerArchipelException {
		IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(c);
		// The ID is boxed to Long before reaching the delegate, which receives table, key column,
		// key, target column and value in that order.
		pdTable.updateColumn(tableName, primaryKeyColumnName, Long.valueOf(id), columnName, value, 1);
	}
	
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	protected ABSResourceBundle getResourceBundle() {
		// Uses the shared ServerMessages_Res bundle.
		return getResourceBundle(BUNDLE_NAME);
	}
	
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	protected ABSResourceBundle getResourceBundle(String bundleName) {
		// Falls back to the JVM default locale when there is no current session.
		return ABSResourceBundle.getBundle(bundleName, getSession() == null ? Locale.getDefault() : getSession().getLocale());
	}
	
	@AbsTransactional(propagation = AbsPropagation.SUPPORTS)
	public Session getSession() {
		// May return null, for example outside a session, which getResourceBundle handles.
		return ServerSessionMgr.getCurrentSession();
	}
	
	@Override
	public POUpdateInfo getPOUpdateInfo(String tableName, long id) throws ServerArchipelException {
		// Looks up by table name alone, with no delegate and no PO class involved.
		return PersistenceDelegate.getPOUpdateInfo(tableName, id);
	}

	@Override
	public POUpdateInfo getPOUpdateInfo(String tableName, String primaryKey, long id) throws ServerArchipelException {
		// Variant for tables whose primary-key column is named explicitly.
		return PersistenceDelegate.getPOUpdateInfo(tableName, primaryKey, id);
	}
	
	@SuppressWarnings({"unchecked","rawtypes"})
	public <T extends PersistentObject> List genericGetCollectionForGrid(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		IPersistenceCollectionHelper pdTable = null;
		// Same cast and null rule as the other raw-typed collection queries; the delegate's grid
		// query builds the list.
		pdTable = (IPersistenceCollectionHelper) PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		if (pdTable != null){
			return pdTable.getCollectionForGrid(sc);
		} else {
			return Collections.emptyList();
		}
	}
	
	@SuppressWarnings("unused")
	public <T extends PersistentObject> T genericLoadInfo(long id, Class<T> poClass) throws ServerArchipelException {
		T po = null;
		
		try {
			IPersistenceDelegate<T> pdTable = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
			po = poClass.getDeclaredConstructor().newInstance();
			po.setID(id);
			pdTable.loadInfo(po);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException | SecurityException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return po;
	}
	
	@Override
	public Object getColumnByProperty(String tableName, String idFieldName, int pairs, String[] fieldNames, Object[] values) throws ServerArchipelException {		
		// Forwards the arguments unchanged to the static HelperService lookup.
		return HelperService.getObjectByCode(tableName, idFieldName, pairs, fieldNames, values);
	}
}
