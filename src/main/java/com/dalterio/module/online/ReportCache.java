/*
 * Holds unacknowledged reports in a concurrent map keyed by message id, so writers, the socket's
 * ack removal and iterating managers can share it.
 */
package com.dalterio.module.online;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports waiting for the server's acknowledgement, by message id. The managers resend every entry
 * on each report; OnLineService removes an entry when the server acknowledges its id.
 */
public class ReportCache<K, V> {

    // Concurrent, because the socket thread removes entries while a manager iterates the keys.
    private final Map<K, V> map = new ConcurrentHashMap<>();

    public void put(K key, V value) {
        map.put(key, value);
    }

    public V get(K key) {
        return map.get(key);
    }

    public V remove(K key) {
        return map.remove(key);
    }

    /**
     * Returns the backing map itself, so changes made through it change the cache.
     */
    public Map<K, V> asMap() {
        return map;
    }
}
