package com.fr.privilege.allocation;

import java.io.Serializable;

/**
 * A file or a directory under the reportlets folder, by path.
 * The path is kept with "/" separators and a leading "/"; a directory's path also ends with "/".
 */
public class FileFrag implements Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    private String path;
    private boolean dir;

    public FileFrag(String path, boolean dir) {
        // The path is normalized, so equal paths written with "\" or without a leading "/" compare
        // equal.
        this.path = normalize(path, dir);
        this.dir = dir;
    }

    public String getPath() {
        return path;
    }

    public boolean isDir() {
        return dir;
    }

    /**
     * A null path stands for the root "/". For example, (a\b, true) gives "/a/b/" and ("x.cpt",
     * false) gives "/x.cpt".
     */
    private static String normalize(String path, boolean dir) {
        if (path == null) {
            return "/";
        }
        String p = path.replace('\\', '/');
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        // a directory ends with "/", so that a path prefix match stays inside it
        if (dir && !p.endsWith("/")) {
            p = p + "/";
        }
        return p;
    }

    public boolean equals(Object obj) {
        return obj instanceof FileFrag && ((FileFrag) obj).dir == dir && ((FileFrag) obj).path.equals(path);
    }

    public int hashCode() {
        // Agrees with equals: equal frags share path and dir, so the sums are equal.
        return path.hashCode() + (dir ? 1 : 0);
    }

    public String toString() {
        return path;
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the fields are a String and a boolean.
        return super.clone();
    }
}
