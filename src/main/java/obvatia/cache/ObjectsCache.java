package obvatia.cache;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.session.ServerSessionMgr;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.beanutils.converters.SqlTimeConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Standard cache for objects.
 */
public class ObjectsCache implements ICache {

    private boolean isCacheEnabled = false;

    private HashMap<String, Object> cache = null;
    private java.util.HashSet<Class<?>> cacheableObjects = new java.util.HashSet<Class<?>>();

    protected Logger logger = LogManager.getLogger();

    /**
     * Constructor method for a new instance.
     */
    public ObjectsCache() {
        // Registering converters built with a null default makes BeanUtils copy null into
        // BigDecimal and SQL date and time properties instead of throwing on null.
        BeanUtilsBean beanUtilsBean = BeanUtilsBean.getInstance();

        //  register the converter
        beanUtilsBean.getConvertUtils().register(new BigDecimalConverter(null), BigDecimal.class);
        beanUtilsBean.getConvertUtils().register(new SqlDateConverter(null), java.sql.Date.class);
        beanUtilsBean.getConvertUtils().register(new SqlTimestampConverter(null), java.sql.Timestamp.class);
        beanUtilsBean.getConvertUtils().register(new SqlTimeConverter(null), java.sql.Time.class);

        // A new cache starts enabled and empty.
        initialize();
    }

    /**
     * Returning the cache state.
     */
    public boolean isCacheEnabled() {
        return isCacheEnabled;
    }

    /**
     * Setter method for the cache state.
     */
    public void setCacheEnabled(boolean aIsCacheEnabled) {
        isCacheEnabled = aIsCacheEnabled;
    }

    /**
     * Adds the given classes to the cacheable objects.
     */
    public void setCacheableObjects(java.util.List<java.lang.Class<?>> aCacheableObjects) {
        for (int i = 0; i < aCacheableObjects.size(); i++) {
            getCacheableObjects().add(aCacheableObjects.get(i));

            logger.debug("Set cacheable item: " + String.valueOf(aCacheableObjects.get(i)));
        }
    }

    /**
     * Method for removing cacheable objects.
     */
    protected void removeCacheableObjects(List<Class<?>> cacheableObjectsToBeRemoved) {
        for (int idx = 0; idx < cacheableObjectsToBeRemoved.size(); idx++) {
            if ((cacheableObjects.contains(cacheableObjectsToBeRemoved.get(idx)))) {
                logger.debug("Remove cacheable item: " + cacheableObjectsToBeRemoved.get(idx).toString());
                cacheableObjects.remove(cacheableObjectsToBeRemoved.get(idx));
            }
        }
    }

    /**
     * Method for cleanup all cacheable objects.
     */
    protected void clearCacheableObjects() {
        cacheableObjects = new java.util.HashSet<Class<?>>();
    }

    /**
     * Verifies if a cached object is contained in the cache.
     */
    public boolean containsKey(Object key) {
        // While disabled the cache reports no entries, even if the map still holds some.
        if (!isCacheEnabled()) {
            return false;
        }

        boolean contains = false;
        if (cache != null) {
            contains = cache.containsKey(key);
        }

        return contains;
    }

    /**
     * Method for getting item from cache (by id).
     */
    @Override
    public Object get(Object key) {
        if (!isCacheEnabled()) {
            return null;
        }

        Object object = null;
        if (cache != null) {
            object = cache.get(key);

            // A missing key gives a null object, which is logged as a null class.
            logger.debug("Get object " + (object == null ? "null" : String.valueOf(object.getClass())) + " id: " + key.toString() + " from cache");
        }

        return object;
    }

    /**
     * Method for cleanup the cache.
     */
    public void clear() {
        if (cache != null) {
            cache.clear();
        }

        // Clearing also disables the cache; only initialize turns it back on.
        setCacheEnabled(false);
    }

    /**
     * Initialization of the cache with the default values.
     */
    public void initialize() {
        setCacheEnabled(true);
        if (cache != null) {
            cache.clear();
        } else {
            cache = new HashMap<String, Object>();
        }
    }

    /**
     * Verifies if a new object can be added to the cache.
     */
    protected boolean isCacheable(Object value) {
        boolean isCacheable = false;

        // Only exact classes match; subclasses of a registered class are not cacheable.
        if (getCacheableObjects().contains(value.getClass())) {
            isCacheable = true;
        }

        return isCacheable;
    }

    /**
     * Getter method for all cacheable object classes.
     */
    public HashSet<Class<?>> getCacheableObjects() {
        return cacheableObjects;
    }

    /**
     * Setter method for all cacheable object classes.
     */
    public void setCacheableObjects(HashSet<Class<?>> cacheableObjects) {
        this.cacheableObjects = cacheableObjects;
    }

    /**
     * Method checks if an object is contained in the cache.
     */
    @Override
    public boolean isCached(Object value) {
        // Unlike containsKey, this does not check whether the cache is enabled.
        return cache.containsKey(value);
    }

    /**
     * Remove an object from the cache by key.
     */
    @Override
    public void removeFromCache(Object key) {
        cache.remove(key);
    }

    /**
     * Copies the properties of the cached object into the given value.
     */
    public void copyValues(Object value, long id) throws Exception {
        // Nothing is copied while the cache is disabled, so the caller's object keeps its current
        // values.
        if (!isCacheEnabled()) return;

        //  retrieve the object from the cache
        Object orig = null;
        try {
            orig = get(value);

            logger.debug("Copy object properties " + String.valueOf(value.getClass()) + " id: " + id + " from cache ");

            //  copy properties from the cache to retrieved item
            ConvertUtils.register(new DateConverter(null), java.util.Date.class);
            BeanUtils.copyProperties(value, orig);

            //  copy the descriptions
            if (orig instanceof PersistentObjectDesc) {
                if (((PersistentObjectDesc) orig).getAllDescriptions() != null) {
                    if (!((PersistentObjectDesc) orig).getAllDescriptions().isEmpty()) {
                        ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>(
                                ((PersistentObjectDesc) orig).getAllDescriptions());
                        ((PersistentObjectDesc) value).setAllDescriptions(descriptions);
                    }
                }
            }
        } catch (Exception e) {
            removeFromCache(value);
            removeCacheableObjects(java.util.Arrays.asList(value.getClass()));

            // Only the first 11 characters of the current transaction text are logged; a shorter
            // text makes subSequence throw.
            String err = "Unable to retrieve" + String.valueOf(value.getClass()) + ":" + id + " from cache. " + ServerSessionMgr.getCurrentTransaction().toString().subSequence(0, 11);

            logger.debug(err);

            throw e;
        }
    }

    /**
     * Method for adding a new object in the session object cache.
     */
    @Override
    public void addToCache(Object aValue) {
        if (!isCacheEnabled()) {
            return;
        }

        logger.debug("Add object " + String.valueOf(aValue.getClass()) + " id: " + aValue.toString() + " to cache");

        // The key is the value's toString, so two objects with the same text replace each other.
        cache.put(aValue.toString(), aValue);
    }

    /**
     * Implementation of the method for adding a new object in the session object cache.
     */
    @Override
    public void addToCache(Object key, Object aValue) {
        if (!isCacheEnabled()) {
            return;
        }

        if (aValue != null) {
            logger.debug(
                    "Add object/key " + String.valueOf(aValue.getClass()) + " key: " + key.toString() + " to cache");
        }

        cache.put(key.toString(), aValue);
    }
}
