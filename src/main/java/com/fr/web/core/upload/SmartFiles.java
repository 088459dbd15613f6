package com.fr.web.core.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of a multipart upload, in the order they came.
 */
public class SmartFiles {

    private List files = new ArrayList();

    SmartFiles() {
    }

    void addFile(SmartFile file) {
        // Files keep their arrival order, and several files may share a field name.
        files.add(file);
    }

    /**
     * The number of files.
     */
    public int getSize() {
        return files.size();
    }

    public SmartFile getFile(int index) {
        // An index outside 0..getSize()-1 throws IndexOutOfBoundsException.
        return (SmartFile) files.get(index);
    }
}
