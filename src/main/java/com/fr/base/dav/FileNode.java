package com.fr.base.dav;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLWriter;
import com.fr.base.xml.XMLableReader;

/**
 * A file or folder of an Env. The env path is relative to the env's root, with '/' separators,
 * e.g. "reportlets/sub/a.cpt". The lock holds the name of the user who locked the file, if any.
 */
public class FileNode implements XMLReadable, XMLWriter {
    public static final String XML_TAG = "FileNode";

    private String envPath;
    private boolean directory;
    private String lock;
    private long length;
    private long lastModified;

    public FileNode() {
    }

    public FileNode(String envPath, boolean directory) {
        this.envPath = envPath;
        this.directory = directory;
    }

    public String getEnvPath() {
        return envPath;
    }

    public void setEnvPath(String envPath) {
        this.envPath = envPath;
    }

    /**
     * The last part of the env path.
     */
    public String getName() {
        if (envPath == null) {
            return null;
        }
        // Backslashes count as separators, and trailing slashes are dropped. "reportlets/sub/"
        // gives "sub"; "a.cpt" gives "a.cpt"; "/" gives "".
        String p = envPath.replace('\\', '/');
        while (p.endsWith("/") && p.length() > 1) {
            p = p.substring(0, p.length() - 1);
        }
        return p.substring(p.lastIndexOf('/') + 1);
    }

    public boolean isDirectory() {
        return directory;
    }

    public void setDirectory(boolean directory) {
        this.directory = directory;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void readXML(XMLableReader reader) {
        // Only attributes are read. A missing attribute keeps the field's current value.
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("envPath")) != null) {
                this.envPath = tmp;
            }
            if ((tmp = reader.getAttr("isDir")) != null) {
                // Only "true", case ignored, gives true.
                this.directory = Boolean.valueOf(tmp).booleanValue();
            }
            if ((tmp = reader.getAttr("lock")) != null) {
                this.lock = tmp;
            }
            if ((tmp = reader.getAttr("length")) != null) {
                // A non-numeric length or modified value throws NumberFormatException.
                this.length = Long.parseLong(tmp);
            }
            if ((tmp = reader.getAttr("modified")) != null) {
                this.lastModified = Long.parseLong(tmp);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("envPath", envPath).attr("isDir", directory);
        if (lock != null) {
            writer.attr("lock", lock);
        }
        // Length and modified are always written. Lock is written only when set, so it reads back
        // as null otherwise.
        writer.attr("length", String.valueOf(length)).attr("modified", String.valueOf(lastModified));
        writer.end();
    }

    public boolean equals(Object obj) {
        // Only the path and the directory flag count; lock, length and modified are ignored. Paths
        // are compared exactly, so "a/b" and "a\b" differ.
        return obj instanceof FileNode && directory == ((FileNode) obj).directory
                && (envPath == null ? ((FileNode) obj).envPath == null : envPath.equals(((FileNode) obj).envPath));
    }

    public int hashCode() {
        // Uses the path alone, so nodes that are equal always share a hash.
        return envPath == null ? 0 : envPath.hashCode();
    }

    public String toString() {
        return envPath;
    }
}
