package com.fr.report.io.xml;

import java.util.Hashtable;
import java.util.Map;

/**
 * Per-thread version of the XML file being read (from its XMLVersion tag), so that readers can
 * follow the format of older files. Remove it when the file is read.
 */
public class SynchronizedVersion {
    private static final Map threadMap = new Hashtable();

    private String xmlVersion = null;

    private SynchronizedVersion() {
    }

    /**
     * Created on the first request; its version stays null until it is set.
     */
    public static SynchronizedVersion getSynchronizedVersion(Thread thread) {
        synchronized (threadMap) {
            SynchronizedVersion version = (SynchronizedVersion) threadMap.get(thread);
            if (version == null) {
                version = new SynchronizedVersion();
                threadMap.put(thread, version);
            }
            return version;
        }
    }

    public static void removeSynchronizedVersion(Thread thread) {
        // Must be called after the file is read, or the next file read on the thread starts with
        // this version.
        threadMap.remove(thread);
    }

    /**
     * The version read, or null when the file named none.
     */
    public String getXmlVersion() {
        return xmlVersion;
    }

    public void setXmlVersionByString(String version) {
        // Trimmed, so whitespace around the tag text does not affect version comparisons.
        this.xmlVersion = version == null ? null : version.trim();
    }
}
