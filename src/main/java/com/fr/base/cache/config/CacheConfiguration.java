package com.fr.base.cache.config;

import java.io.Serializable;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Settings of a cache. The eviction policy is "LRU", "LFU" or "FIFO" for elements kept in
 * memory, or "DISK_CPT" to keep the elements serialized on disk (maxElementsOnDisk of them).
 * Times are in seconds; 0 means no limit. In XML the settings are attributes of the tag that
 * holds the configuration.
 */
public class CacheConfiguration implements XMLable, Serializable {
    public static final String DISK_POLICY = "DISK_CPT";

    private int maxElementsInMemory = 100;
    private int maxElementsOnDisk = 100;
    private String memoryStoreEvictionPolicy = "LRU";
    private long timeToLiveSeconds = 0;
    /**
     * By default an element unused for ten minutes expires; there is no time to live.
     */
    private long timeToIdleSeconds = 600;

    public int getMaxElementsInMemory() {
        return maxElementsInMemory;
    }

    public void setMaxElementsInMemory(int maxElementsInMemory) {
        this.maxElementsInMemory = maxElementsInMemory;
    }

    public int getMaxElementsOnDisk() {
        return maxElementsOnDisk;
    }

    public void setMaxElementsOnDisk(int maxElementsOnDisk) {
        this.maxElementsOnDisk = maxElementsOnDisk;
    }

    public String getMemoryStoreEvictionPolicy() {
        return memoryStoreEvictionPolicy;
    }

    public void setMemoryStoreEvictionPolicy(String memoryStoreEvictionPolicy) {
        this.memoryStoreEvictionPolicy = memoryStoreEvictionPolicy;
    }

    public boolean isDiskStore() {
        // Matched ignoring case. findEvictionCandidate does not know this name, so disk elements
        // are evicted least recently used first.
        return DISK_POLICY.equalsIgnoreCase(memoryStoreEvictionPolicy);
    }

    public long getTimeToLiveSeconds() {
        return timeToLiveSeconds;
    }

    public void setTimeToLiveSeconds(long timeToLiveSeconds) {
        this.timeToLiveSeconds = timeToLiveSeconds;
    }

    public long getTimeToIdleSeconds() {
        return timeToIdleSeconds;
    }

    public void setTimeToIdleSeconds(long timeToIdleSeconds) {
        this.timeToIdleSeconds = timeToIdleSeconds;
    }

    public void readXML(XMLableReader reader) {
        // Settings come only from attributes; when the reader is not on them, nothing changes.
        if (!reader.isAttr()) {
            return;
        }
        String v;
        if ((v = reader.getAttr("maxElementsInMemory")) != null) {
            // A missing attribute keeps the current value; a non-numeric one throws
            // NumberFormatException.
            maxElementsInMemory = Integer.parseInt(v);
        }
        if ((v = reader.getAttr("maxElementsOnDisk")) != null) {
            maxElementsOnDisk = Integer.parseInt(v);
        }
        if ((v = reader.getAttr("memoryStoreEvictionPolicy")) != null) {
            memoryStoreEvictionPolicy = v;
        }
        if ((v = reader.getAttr("timeToLiveSeconds")) != null) {
            timeToLiveSeconds = Long.parseLong(v);
        }
        if ((v = reader.getAttr("timeToIdleSeconds")) != null) {
            timeToIdleSeconds = Long.parseLong(v);
        }
    }

    /**
     * Writes the settings as attributes of the tag just opened.
     */
    public void writeXML(XMLPrintWriter writer) {
        writer.attr("maxElementsInMemory", maxElementsInMemory)
                .attr("maxElementsOnDisk", maxElementsOnDisk)
                .attr("memoryStoreEvictionPolicy", memoryStoreEvictionPolicy)
                .attr("timeToLiveSeconds", timeToLiveSeconds)
                .attr("timeToIdleSeconds", timeToIdleSeconds);
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, as every field is a primitive or a String.
        return super.clone();
    }
}
