package com.fr.base.cache;

/**
 * Listener of a cache's events, with empty methods to override.
 */
public abstract class CacheEventAdapter {
    /**
     * An element outlived its time to live or idle time and was dropped.
     */
    public void notifyElementExpired(FRCache cache, Unity unity) {
    }

    /**
     * An element was removed or evicted to make room.
     */
    public void notifyElementRemoved(FRCache cache, Unity unity) throws CacheException {
    }

    /**
     * The cache is being disposed; the elements are still in the store.
     */
    public void dispose() {
    }
}
