package com.galrolin.caisse.utils.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide cache of values by key, lost when the process ends. Null values are kept.
 */
public class MemoryCache {

    private static final Map<String, Object> cache = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        cache.put(key, value);
    }

    public static synchronized Object get(String key) {
        return cache.get(key);
    }

    public static synchronized boolean has(String key) {
        return cache.containsKey(key);
    }

    public static synchronized void remove(String key) {
        cache.remove(key);
    }

    public static synchronized void clear() {
        cache.clear();
    }
}
