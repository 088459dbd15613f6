package com.fr.web.core.upload;

/**
 * A file of a multipart upload.
 */
public class SmartFile {

    private String fieldName;
    private String filePathName;
    private String contentType;
    private byte[] bytes;

    SmartFile(String fieldName, String filePathName, String contentType, byte[] bytes) {
        this.fieldName = fieldName;
        // A null name becomes "", so getFilePathName and getFileName never return null.
        this.filePathName = filePathName == null ? "" : filePathName;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    /**
     * The name of the form field the file came in.
     */
    public String getFieldName() {
        return fieldName;
    }

    /**
     * The file name as the browser sent it, possibly with a path.
     */
    public String getFilePathName() {
        return filePathName;
    }

    /**
     * The file name without any path.
     */
    public String getFileName() {
        // Both separators count, so "C:\docs\a.txt" and "docs/a.txt" both give "a.txt".
        int idx = Math.max(filePathName.lastIndexOf('/'), filePathName.lastIndexOf('\\'));
        return idx < 0 ? filePathName : filePathName.substring(idx + 1);
    }

    /**
     * The content type the browser gave, null when it gave none.
     */
    public String getContentType() {
        return contentType;
    }

    public byte[] getBytes() {
        // This returns the stored array itself, not a copy.
        return bytes;
    }

    public int getSize() {
        return bytes.length;
    }
}
