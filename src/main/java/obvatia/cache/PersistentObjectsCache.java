package obvatia.cache;

import obvatia.bl.PersistentObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Class extends ObjectsCache. Take class implementation from it.
 */
public class PersistentObjectsCache extends ObjectsCache {

    /**
     * One map per concrete class, keyed by object ID, so equal IDs of different classes never
     * collide.
     */
    private HashMap<Class, HashMap<Long, PersistentObject>> allCaches = new HashMap<Class, HashMap<Long, PersistentObject>>();

    /**
     * Method to cleanup the cache.
     */
    @Override
    public void clear() {

        Set<Class> keys = allCaches.keySet();
        if (keys != null) {
            Class key = null;
            HashMap map = null;
            Iterator<Class> it = keys.iterator();
            while (it.hasNext()) {
                key = it.next();
                map = allCaches.get(key);
                if (map != null) {
                    map.clear();
                }
            }
        }

        // Clearing empties the maps and the set of cacheable classes but, unlike the parent,
        // leaves the enabled state unchanged.
        allCaches.clear();
        clearCacheableObjects();
    }

    /**
     * Method for retrieve a map of cached objects.
     */
    private HashMap<Long, PersistentObject> getMapForClass(Class key) {
        // Looking a class up creates an empty map for it, so even reads and removals add an entry
        // for that class.
        HashMap<Long, PersistentObject> map = allCaches.get(key);
        if (map == null) {
            map = new HashMap<Long, PersistentObject>();
            allCaches.put(key, map);
        }
        return map;
    }

    /**
     * Method for adding new cached object into cache.
     */
    @Override
    public void addToCache(Object aValue) {

        PersistentObject value = (PersistentObject) aValue;
        // As in removeFromCache, only objects of classes registered as cacheable are kept.
        if ((value == null) || (!isCacheable(value))) return;

        logger.debug("Add object " + String.valueOf(value.getClass()) + " id: " + value.getID() + " to cache");

        HashMap<Long, PersistentObject> map = getMapForClass(value.getClass());
        map.put(value.getID(), value);
        // Marking the object as cached is what lets get and isCached recognise it later.
        value.setCached(true);
        return;
    }


    /**
     * Get cached object from the cache->map. Returns an object with the same class and id, null for a null value
     * or false in other case.
     */
    @Override
    public Object get(Object aValue) {
        PersistentObject value = (PersistentObject) aValue;
        if (value == null) return null;
        HashMap<Long, PersistentObject> map = getMapForClass(value.getClass());

        // Only an ID present in the map is checked for its cached mark.
        if (map.containsKey(value.getID()) && (map.get(value.getID()).isCached())) {
            Object po = map.get(value.getID());

            logger.debug("Get object " + String.valueOf(value.getClass()) + " id: " + value.getID() + " from cache");

            return po;
        } else {
            // A miss returns Boolean false instead of null, so callers must check the type of the
            // result.
            return false;
        }
    }

    /**
     * Remove item from the cache.
     */
    @Override
    public void removeFromCache(Object aValue) {
        PersistentObject value = (PersistentObject) aValue;
        // Objects of classes not registered as cacheable are never removed here.
        if ((value == null) || (!isCacheable(value))) return;

        HashMap<Long, PersistentObject> map = getMapForClass(value.getClass());
        map.remove(value.getID());

        logger.debug("Remove object " + String.valueOf(value.getClass()) + " id: " + value.getID() + " from cache");

        value.setCached(false);
    }

    /**
     * Verifies if value is contained in the cache.
     */
    @Override
    public boolean isCached(Object aValue) {
        if (aValue instanceof String) return false;

        PersistentObject value = (PersistentObject) aValue;
        if (value == null) return false;

        HashMap<Long, PersistentObject> map = getMapForClass(value.getClass());

        // This is true only when the ID is present and its entry is marked as cached.
        if ((!map.containsKey(value.getID())) || (map.get(value.getID()).isCached())) {
            return map.containsKey(value.getID());
        } else {
            return false;
        }
    }
}
