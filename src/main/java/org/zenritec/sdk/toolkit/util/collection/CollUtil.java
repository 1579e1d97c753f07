/*
 * Creates empty mutable lists and maps; each call returns a new instance that the caller owns.
 */
package org.zenritec.sdk.toolkit.util.collection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CollUtil {

    private CollUtil() {
    }

    public static <T> List<T> list() {
        return new ArrayList<>();
    }

    public static <K, V> Map<K, V> map() {
        return new HashMap<>();
    }

    /**
     * A negative capacity makes HashMap throw IllegalArgumentException.
     */
    public static <K, V> Map<K, V> map(int initialCapacity) {
        return new HashMap<>(initialCapacity);
    }
}
