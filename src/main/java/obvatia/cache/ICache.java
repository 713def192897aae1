package obvatia.cache;

/**
 * A cache of objects of one kind, looked up by an object that carries the key.
 */
public interface ICache<T> {

	/**
	 * The argument only carries the key of the object looked up.
	 */
	T get(T value);

	boolean isCached(T value);

	void removeFromCache(T value);

	void addToCache(T value);

	/**
	 * Stores the value under the given key, not the key it carries.
	 */
	void addToCache(Object key, T value);
}
