package com.fr.base.cache;

import java.io.File;

import com.fr.base.FRContext;
import com.fr.base.cache.config.CacheConfiguration;
import com.fr.base.cache.store.MemoryStore;
import com.fr.base.core.util.SerializationUtils;
import com.fr.util.Utils;

/**
 * A cache of objects by key, with a size limit, times to live and idle, and listeners. With the
 * disk policy ("DISK_CPT") the values are serialized into files of the cache folder and every
 * read gives a new copy.
 */
public class FRCache {
    private CacheConfiguration config;
    private MemoryStore store = new MemoryStore();
    private CacheEventNotificationService notificationService = new CacheEventNotificationService();
    private File diskDirectory;

    public FRCache(CacheConfiguration config) {
        this.config = config == null ? new CacheConfiguration() : config;
    }

    public MemoryStore getStore() {
        return store;
    }

    public CacheEventNotificationService getCacheEventNotificationService() {
        return notificationService;
    }

    /**
     * The value of the key, or null when it is not cached or has expired (an expired element is
     * dropped and the listeners are told).
     */
    public synchronized Object getObject(Object key) {
        Unity unity = store.get(key);
        if (unity == null) {
            return null;
        }
        if (isExpired(unity)) {
            // The element is dropped before the listeners are told, and its file is deleted even
            // if a listener throws.
            store.remove(key);
            try {
                notificationService.notifyElementExpired(this, unity);
            } finally {
                deleteFile(unity);
            }
            return null;
        }
        unity.hit();
        return unity.getObjectValue();
    }

    /**
     * Caches the value; the least wanted element under the eviction policy makes room when the
     * cache is full.
     */
    public synchronized void put(Object key, Object value) {
        // Replacing a key counts as a removal: listeners are told and the old file is deleted
        // before the new value is stored.
        Unity old = store.remove(key);
        if (old != null) {
            removed(old);
        }
        Unity unity = null;
        if (config.isDiskStore()) {
            File file = newDiskFile();
            try {
                SerializationUtils.serializable(value, file);
                unity = new Unity(key, file);
            } catch (Exception e) {
                // A value that cannot be serialized falls back to memory, and the partial file is
                // deleted.
                file.delete();
                FRContext.getLogger().warning("Cannot keep the element " + key + " on disk, kept in memory: " + e.getMessage());
            }
        }
        if (unity == null) {
            unity = new Unity(key, value);
        }
        // Under the disk policy the disk limit counts, otherwise the memory limit. A limit of 0 or
        // less means no limit.
        int max = config.isDiskStore() ? config.getMaxElementsOnDisk() : config.getMaxElementsInMemory();
        // Evict until one place is free; the key itself was removed above, so the put below stays
        // within max.
        while (max > 0 && store.getSize() >= max) {
            Unity victim = store.findEvictionCandidate(config.getMemoryStoreEvictionPolicy());
            if (victim == null) {
                break;
            }
            store.remove(victim.getObjectKey());
            removed(victim);
        }
        store.put(unity);
    }

    /**
     * Tells the listeners, then drops every element and deletes the disk files.
     */
    public synchronized void dispose() {
        try {
            notificationService.dispose();
        } finally {
            // Runs in finally so the files go even if a listener's dispose throws.
            Object[] keys = store.getKeyArray();
            for (int i = 0; i < keys.length; i++) {
                deleteFile(store.get(keys[i]));
            }
            store.removeAll();
            if (diskDirectory != null) {
                Utils.deleteFile(diskDirectory);
            }
        }
    }

    private void removed(Unity unity) {
        try {
            notificationService.notifyElementRemoved(this, unity);
        } finally {
            deleteFile(unity);
        }
    }

    private boolean isExpired(Unity unity) {
        long now = System.currentTimeMillis();
        // Expiry is checked only when an element is read. With the default 600 idle seconds, an
        // element untouched for over 600000 ms is dropped on its next read.
        if (config.getTimeToLiveSeconds() > 0 && now - unity.getCreationTime() > config.getTimeToLiveSeconds() * 1000) {
            return true;
        }
        return config.getTimeToIdleSeconds() > 0 && now - unity.getLastAccessTime() > config.getTimeToIdleSeconds() * 1000;
    }

    private File newDiskFile() {
        if (diskDirectory == null) {
            diskDirectory = new File(FRContext.getCacheManager().getCacheDirectory(),
                    "cache_" + System.currentTimeMillis() + "_" + Integer.toHexString(System.identityHashCode(this)));
            // deleteOnExit can only remove the folder at exit if it is empty by then.
            diskDirectory.deleteOnExit();
        }
        // Made again on every call in case the folder was removed since.
        Utils.mkdirs(diskDirectory);
        File file;
        int i = 0;
        // The counter keeps names apart when several files are made in the same millisecond.
        do {
            file = new File(diskDirectory, "e_" + System.currentTimeMillis() + "_" + (i++) + ".ser");
        } while (file.exists());
        return file;
    }

    private static void deleteFile(Unity unity) {
        if (unity != null && unity.getFile() != null) {
            unity.getFile().delete();
        }
    }
}
