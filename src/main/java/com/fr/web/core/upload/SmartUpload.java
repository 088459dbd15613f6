package com.fr.web.core.upload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Parses a multipart/form-data request (RFC 2388): the files go to getFiles(), the other
 * fields to getParameter().
 */
public class SmartUpload {

    /** Uploads larger than this are refused (bytes). */
    public static final long DEFAULT_MAX_SIZE = 50L * 1024L * 1024L;

    private ServletContext application;
    private HttpServletRequest request;
    private HttpServletResponse response;
    /**
     * A limit of zero or less turns the size check in readBody off.
     */
    private long totalMaxSize = DEFAULT_MAX_SIZE;
    private SmartFiles files = new SmartFiles();
    /**
     * Each field name maps to a list of its values, in arrival order.
     */
    private Map parameters = new HashMap();

    public SmartUpload() {
    }

    public void initialize(ServletContext application, HttpServletRequest request, HttpServletResponse response) {
        this.application = application;
        this.request = request;
        this.response = response;
    }

    public SmartFiles getFiles() {
        return files;
    }

    /**
     * The first value of a form field that is not a file, null when there is none.
     */
    public String getParameter(String name) {
        List values = (List) parameters.get(name);
        return values == null || values.isEmpty() ? null : (String) values.get(0);
    }

    /**
     * Reads and parses the body of the request.
     */
    public void upload() throws IOException, ServletException {
        if (request == null) {
            throw new ServletException("SmartUpload is not initialized.");
        }
        String contentType = request.getContentType();
        String boundary = boundary(contentType);
        if (boundary == null) {
            throw new ServletException("The request is not multipart/form-data: " + contentType);
        }
        String charset = request.getCharacterEncoding();
        if (charset == null) {
            // The charset decodes the part headers and the values of text fields.
            charset = "UTF-8";
        }
        // The whole body is held in memory before parsing, so totalMaxSize bounds the memory used.
        parse(readBody(request.getInputStream()), boundary, charset);
    }

    private static String boundary(String contentType) {
        // The media type is matched without regard to case.
        if (contentType == null || contentType.toLowerCase().indexOf("multipart/form-data") < 0) {
            return null;
        }
        // The value runs up to the next ';', is trimmed and loses its quotes:
        // "multipart/form-data; boundary=\"abc\"" gives abc.
        int idx = contentType.toLowerCase().indexOf("boundary=");
        if (idx < 0) {
            return null;
        }
        String b = contentType.substring(idx + "boundary=".length());
        int semi = b.indexOf(';');
        if (semi >= 0) {
            b = b.substring(0, semi);
        }
        b = b.trim();
        if (b.length() > 1 && b.startsWith("\"") && b.endsWith("\"")) {
            b = b.substring(1, b.length() - 1);
        }
        return b.length() == 0 ? null : b;
    }

    private byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        long total = 0;
        int len;
        while ((len = in.read(buf)) != -1) {
            total += len;
            // The check runs before the bytes are kept, so at most totalMaxSize bytes are ever
            // buffered.
            if (totalMaxSize > 0 && total > totalMaxSize) {
                throw new IOException("The upload is larger than " + totalMaxSize + " bytes.");
            }
            out.write(buf, 0, len);
        }
        return out.toByteArray();
    }

    private void parse(byte[] data, String boundary, String charset) throws IOException {
        // ISO-8859-1 maps each character to one byte, so these patterns match the raw body byte
        // for byte.
        byte[] delimiter = ("--" + boundary).getBytes("ISO-8859-1");
        // The CRLF before the next delimiter belongs to the delimiter, not to the part body.
        byte[] partEnd = ("\r\n--" + boundary).getBytes("ISO-8859-1");
        byte[] headerEnd = "\r\n\r\n".getBytes("ISO-8859-1");

        int pos = indexOf(data, delimiter, 0);
        if (pos < 0) {
            throw new IOException("No multipart boundary in the request body.");
        }
        pos += delimiter.length;
        // Two bytes are needed to test for "--"; a body that ends right after a delimiter ends the
        // loop.
        while (pos + 1 < data.length) {
            // "--" after a delimiter closes the body
            if (data[pos] == '-' && data[pos + 1] == '-') {
                break;
            }
            // The CRLF after a delimiter is skipped when present.
            if (data[pos] == '\r' && data[pos + 1] == '\n') {
                pos += 2;
            }
            int hEnd = indexOf(data, headerEnd, pos);
            if (hEnd < 0) {
                throw new IOException("Malformed multipart body: part headers do not end.");
            }
            String headers = new String(data, pos, hEnd - pos, charset);
            int bodyStart = hEnd + headerEnd.length;
            int bodyEnd = indexOf(data, partEnd, bodyStart);
            if (bodyEnd < 0) {
                throw new IOException("Malformed multipart body: a part does not end.");
            }
            byte[] body = new byte[bodyEnd - bodyStart];
            System.arraycopy(data, bodyStart, body, 0, body.length);
            addPart(headers, body, charset);
            // pos now stands right after the boundary, at "--" for the last part or at a CRLF.
            pos = bodyEnd + partEnd.length;
        }
    }

    private void addPart(String headers, byte[] body, String charset) throws UnsupportedEncodingException {
        String name = null;
        String filename = null;
        String type = null;
        String[] lines = headers.split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase();
            String value = line.substring(colon + 1).trim();
            if ("content-disposition".equals(key)) {
                // A part with no filename is a text field. filename="" still makes a file, with an
                // empty path name.
                name = headerParam(value, "name");
                filename = headerParam(value, "filename");
            } else if ("content-type".equals(key)) {
                type = value;
            }
        }
        // Parts without a name are ignored.
        if (name == null) {
            return;
        }
        if (filename != null) {
            files.addFile(new SmartFile(name, filename, type, body));
        } else {
            List values = (List) parameters.get(name);
            if (values == null) {
                values = new ArrayList();
                parameters.put(name, values);
            }
            values.add(new String(body, charset));
        }
    }

    /**
     * The value of a parameter of a header (name="value" or name=value).
     */
    private static String headerParam(String header, String param) {
        String[] parts = header.split(";");
        // Element 0 is the disposition type itself, so the search starts at 1.
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i].trim();
            int eq = p.indexOf('=');
            // The whole parameter name is compared without regard to case, so "name" does not
            // match "filename".
            if (eq < 0 || !p.substring(0, eq).trim().equalsIgnoreCase(param)) {
                continue;
            }
            String v = p.substring(eq + 1).trim();
            if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
                v = v.substring(1, v.length() - 1);
            }
            return v;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0), last = data.length - pattern.length; i <= last; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
