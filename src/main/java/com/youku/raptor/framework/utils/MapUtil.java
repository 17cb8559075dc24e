/*
 * Null-tolerant map writes: a null map, key or value makes the write a no-op rather than an error.
 */
package com.youku.raptor.framework.utils;

import java.util.Map;

/**
 * Map writes that skip null keys and values (ConcurrentHashMap refuses them).
 */
public class MapUtil {

    public static <K, V> void putValue(Map<K, V> map, K key, V value) {
        if (map != null && key != null && value != null) {
            map.put(key, value);
        }
    }

    public static <K, V> void putMap(Map<K, V> target, Map<? extends K, ? extends V> source) {
        if (target == null || source == null) {
            return;
        }
        for (Map.Entry<? extends K, ? extends V> e : source.entrySet()) {
            // Entries pass through putValue one by one, so a null key or value skips only that
            // entry.
            putValue(target, (K) e.getKey(), (V) e.getValue());
        }
    }
}
