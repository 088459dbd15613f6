package com.fr.base.cache.store;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fr.base.cache.Unity;

/**
 * The elements of a cache by key, in order of insertion.
 */
public class MemoryStore {
    /**
     * LinkedHashMap keeps insertion order, which FIFO relies on. Putting an existing key again
     * keeps its old place.
     */
    private Map map = new LinkedHashMap();

    public synchronized Unity get(Object key) {
        return (Unity) map.get(key);
    }

    public synchronized void put(Unity unity) {
        map.put(unity.getObjectKey(), unity);
    }

    public synchronized Unity remove(Object key) {
        return (Unity) map.remove(key);
    }

    public synchronized Object[] getKeyArray() {
        return map.keySet().toArray();
    }

    public synchronized int getSize() {
        return map.size();
    }

    /**
     * The element to evict under the policy: "LFU" the least hit, "FIFO" the oldest, otherwise
     * (LRU) the least recently used; null when empty.
     */
    public synchronized Unity findEvictionCandidate(String policy) {
        // Stays null when the store is empty.
        Unity candidate = null;
        for (Iterator it = map.values().iterator(); it.hasNext();) {
            Unity u = (Unity) it.next();
            if (candidate == null) {
                candidate = u;
            } else if ("LFU".equalsIgnoreCase(policy)) {
                // Strict less-than, so among equally hit elements the earliest inserted is chosen.
                if (u.getHitCount() < candidate.getHitCount()) {
                    candidate = u;
                }
            } else if ("FIFO".equalsIgnoreCase(policy)) {
                // the map keeps insertion order, so the first element is the oldest
                break;
            } else if (u.getAccessOrder() < candidate.getAccessOrder()) {
                // The lowest access order belongs to the element created or hit longest ago.
                candidate = u;
            }
        }
        return candidate;
    }

    public synchronized void removeAll() {
        map.clear();
    }
}
