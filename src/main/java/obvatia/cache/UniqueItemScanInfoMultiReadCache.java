/*
 * Holds UniqueItemScanInfoMultiRead objects as keys of a concurrent map, each mapped to the time
 * it was added. Lookup, removal and the membership check walk the keys and match on getId(), not
 * on map key equality. Adding first removes an existing entry with the same id, so a re-added id
 * gets a fresh timestamp. clearOldItems drops entries older than one hour, and the two-argument
 * addToCache stores nothing.
 */
package obvatia.cache;

import obvatia.bl.scan.UniqueItemScanInfoMultiRead;

import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Cache for UniqueItemScanInfoMultiRead objects, each stored with the time it was added.
 */
@Component
public class UniqueItemScanInfoMultiReadCache implements ICache<UniqueItemScanInfoMultiRead> {

    protected Logger logger = LogManager.getLogger();
    /**
     * Values are insertion times, read only by clearOldItems.
     */
    private ConcurrentHashMap<UniqueItemScanInfoMultiRead, Date> allCaches = new ConcurrentHashMap<>();

    public UniqueItemScanInfoMultiReadCache() {

    }

    /**
     * Method to cleanup the cache.
     */
       public void clear() {
        allCaches.clear();
        logger.debug("CLEAR CACHE");
    }

    /**
     * Method for adding new cached object into cache.
     */
    @Override
       public void addToCache(UniqueItemScanInfoMultiRead aValue) {

        if (aValue == null) return;

        logger.debug("Add object id: " + aValue.getId() + " to cache");

        // Removing by id before the put makes a re-scanned id replace its old entry and restart
        // its one-hour age.
        removeFromCache(aValue);
        allCaches.put(aValue, new Date());
    }


    /**
     * Get cached object from the cache->allCaches. Returns an object with the same id or null in other case.
     */

    @Override
    public UniqueItemScanInfoMultiRead get(UniqueItemScanInfoMultiRead aValue) {
        if (aValue == null) return null;
        UniqueItemScanInfoMultiRead po = null;
        UniqueItemScanInfoMultiRead ui = null;
        // Each lookup is a linear scan over all keys; a ConcurrentHashMap enumeration tolerates
        // concurrent changes without throwing.
        Enumeration<UniqueItemScanInfoMultiRead> it = allCaches.keys();
        while (it.hasMoreElements()) {
            ui = it.nextElement();
            if (ui.getId() == aValue.getId()) {
                po = ui;
                break;
            }
        }

        // Logged whether or not a match was found; null is returned when none was.
        logger.debug("Get object id: {} from cache", aValue.getId());

        return po;
    }

    /**
     * Remove item from the cache.
     */
    @Override
     public void removeFromCache(UniqueItemScanInfoMultiRead aValue) {
        if ((aValue == null)) return;

        UniqueItemScanInfoMultiRead ui = null;

        Enumeration<UniqueItemScanInfoMultiRead> it = allCaches.keys();
        while (it.hasMoreElements()) {
            ui = it.nextElement();

            if (ui.getId() == aValue.getId()) {
                // Only the first key with a matching id is removed before returning.
                allCaches.remove(ui);
                logger.debug("Remove object id: {} from cache", aValue.getId());
                return;
            }
        }

        logger.debug("Remove object id: {} from cache failed because it was not found!", aValue.getId());

    }

    /**
     * Verifies if value is contained in the cache.
     */

    @Override
    public boolean isCached(UniqueItemScanInfoMultiRead aValue) {
        if (aValue == null) return false;

        UniqueItemScanInfoMultiRead ui = null;

        Enumeration<UniqueItemScanInfoMultiRead> it = allCaches.keys();
        while (it.hasMoreElements()) {
            ui = it.nextElement();

            if (ui.getId() == aValue.getId()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Remove old items (more than an hour old) from the cache.
     */
    public  void clearOldItems(){
        UniqueItemScanInfoMultiRead ui = null;
        Date date= null;
        Enumeration<UniqueItemScanInfoMultiRead> it = allCaches.keys();
        while (it.hasMoreElements()) {
            ui = it.nextElement();
            date = allCaches.get(ui);
            // The limit is 1000*60*60 = 3,600,000 ms; an entry added 61 minutes ago (3,660,000 ms)
            // is removed, while one exactly an hour old is kept because the test is strict.
            if((System.currentTimeMillis()-date.getTime())>(1000*60*60)){
            allCaches.remove(ui);
        }
    }
    }

    /**
     * Ignores both arguments, so entries enter the map only through the single-argument
     * addToCache.
     */
    @Override
    public void addToCache(Object key, UniqueItemScanInfoMultiRead aValue) {

    }


}
