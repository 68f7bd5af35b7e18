package sg.com.velnelio.mystorage.android.cloud.util;

import java.util.Collection;

/**
 * Collection checks.
 */
public class CollectionUtil {

    /** true for null or an empty collection. */
    public static boolean isInvalid(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
