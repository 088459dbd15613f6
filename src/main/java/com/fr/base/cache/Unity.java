package com.fr.base.cache;

import java.io.File;
import java.io.Serializable;

import com.fr.base.core.util.SerializationUtils;

/**
 * One element of a cache: its key, its value (in memory, or in a file of the disk store) and
 * its times of creation and last access.
 */
public class Unity implements Serializable {
    private Object key;
    /**
     * Transient: an element kept on disk holds its value only in its file.
     */
    private transient Object value;
    private File file;
    private long creationTime;
    private long lastAccessTime;
    private long hitCount = 0;
    // order of the last access among all elements, for least-recently-used eviction
    private long accessOrder;
    /**
     * Shared by all elements of all caches. It is synchronized so concurrent hits get distinct
     * orders.
     */
    private static long accessCounter = 0;

    public Unity(Object key, Object value) {
        this.key = key;
        this.value = value;
        this.creationTime = System.currentTimeMillis();
        this.lastAccessTime = creationTime;
        this.accessOrder = nextAccessOrder();
    }

    Unity(Object key, File file) {
        // The value stays null; getObjectValue reads it from the file each time.
        this(key, (Object) null);
        this.file = file;
    }

    public Object getObjectKey() {
        return key;
    }

    /**
     * The value; a value kept on disk is read back (a new copy on every call).
     */
    public Object getObjectValue() {
        if (file != null) {
            try {
                return SerializationUtils.deserializable(file);
            } catch (Exception e) {
                // Read failures become an unchecked CacheException naming the key.
                throw new CacheException("Cannot read the cached element " + key + ": " + e.getMessage(), e);
            }
        }
        return value;
    }

    File getFile() {
        return file;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public long getHitCount() {
        return hitCount;
    }

    public long getAccessOrder() {
        return accessOrder;
    }

    void hit() {
        hitCount++;
        lastAccessTime = System.currentTimeMillis();
        // A hit moves the element to the most recent place for LRU eviction.
        accessOrder = nextAccessOrder();
    }

    private static synchronized long nextAccessOrder() {
        return ++accessCounter;
    }
}
