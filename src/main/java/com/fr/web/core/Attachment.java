package com.fr.web.core;

import java.io.Serializable;

/**
 * A piece of content kept on the server under an id, for the client to fetch with op=attach_*.
 */
public class Attachment implements Serializable {

    private static final long serialVersionUID = -2360385407614377441L;

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_FILE = "file";

    private String id;
    private String type;
    private String filename;
    /**
     * Stored as given and returned by getBytes as the same array, so a caller that changes it
     * changes what is served.
     */
    private byte[] bytes;

    /**
     * id is the key in AttachmentDealWith. A type other than TYPE_IMAGE is served as a file
     * download.
     */
    public Attachment(String id, String type, String filename, byte[] bytes) {
        this.id = id;
        this.type = type;
        this.filename = filename;
        this.bytes = bytes;
    }

    public String getID() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getFilename() {
        return filename;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
