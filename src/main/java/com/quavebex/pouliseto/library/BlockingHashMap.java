/*
 * HashMap whose set, retrieve, delete and contains wrap put, get, remove and containsKey in one
 * shared lock; only these four take it, so the inherited methods run unlocked.
 */
package com.quavebex.pouliseto.library;

import java.util.HashMap;

public class BlockingHashMap<K,V> extends HashMap<K,V>{

    private final Object lock = new Object();

    public V set(K key, V value){

        synchronized (lock) {
            return this.put(key, value);
        }
    }

    public V retrieve(K key){

        synchronized (lock) {
            return this.get(key);
        }
    }

    public V delete(K key){

        synchronized (lock) {
            return this.remove(key);
        }
    }

    public boolean contains(K key){

        synchronized (lock) {
            return this.containsKey(key);
        }
    }
}
