package obvatia.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class ABSCollectionsUtils {

    private ABSCollectionsUtils() {
    }

    /**
     * True for null and for an empty collection.
     */
    public static boolean isEmpty(Collection<?> collection) {
        // Null is tested first, so a null collection never reaches isEmpty.
        return collection == null || collection.isEmpty();
    }
}
