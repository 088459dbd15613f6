package com.fr.web.core.gzip;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * A response whose body is gzip-compressed. The stream is created on first use, when the
 * Content-Encoding header is set; finishResponse ends the compressed data.
 */
public class GZIPResponseWrapper extends HttpServletResponseWrapper {

    private GZIPResponseStream stream = null;
    private PrintWriter writer = null;

    public GZIPResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    private GZIPResponseStream createStream() throws IOException {
        HttpServletResponse res = (HttpServletResponse) getResponse();
        // The header is added before the wrapped stream is taken, so it is set before any
        // compressed byte can commit the response. It is added only once, because the stream is
        // created only once.
        res.addHeader("Content-Encoding", "gzip");
        return new GZIPResponseStream(res.getOutputStream());
    }

    public ServletOutputStream getOutputStream() throws IOException {
        // Servlet rule: a response hands out either a writer or a stream, never both, so each
        // getter refuses once the other has been used.
        if (writer != null) {
            throw new IllegalStateException("getWriter() has already been called.");
        }
        if (stream == null) {
            stream = createStream();
        }
        return stream;
    }

    public PrintWriter getWriter() throws IOException {
        if (writer != null) {
            return writer;
        }
        if (stream != null) {
            throw new IllegalStateException("getOutputStream() has already been called.");
        }
        stream = createStream();
        // Characters are encoded with the response's character encoding before they are
        // compressed.
        writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()));
        return writer;
    }

    public void flushBuffer() throws IOException {
        if (writer != null) {
            // Flushing the writer also pushes its buffered characters through the encoder into the
            // gzip stream. Flushing only the stream would leave them behind.
            writer.flush();
        } else if (stream != null) {
            stream.flush();
        }
    }

    /**
     * The length of the compressed body is not known in advance.
     */
    public void setContentLength(int length) {
    }

    /**
     * A length set by the servlet would describe the uncompressed body, so it is dropped here as
     * in setContentLength.
     */
    public void setContentLengthLong(long length) {
    }

    /**
     * Writes the end of the gzip data and closes the stream; does nothing when nothing was written.
     */
    public void finishResponse() {
        try {
            if (writer != null) {
                // Closing the writer also closes the gzip stream under it, which writes the gzip
                // trailer.
                writer.close();
            } else if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // the client has gone
        }
    }

    /**
     * Compresses into the output stream of the wrapped response.
     */
    private static class GZIPResponseStream extends ServletOutputStream {
        private final ServletOutputStream output;
        private final GZIPOutputStream gzip;
        private boolean closed = false;

        GZIPResponseStream(ServletOutputStream output) throws IOException {
            this.output = output;
            this.gzip = new GZIPOutputStream(output);
        }

        public void write(int b) throws IOException {
            checkOpen();
            gzip.write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            checkOpen();
            gzip.write(b, off, len);
        }

        public void flush() throws IOException {
            // After close nothing is flushed, so a late flushBuffer does not touch the finished
            // output.
            if (!closed) {
                gzip.flush();
            }
        }

        public void close() throws IOException {
            if (closed) {
                return;
            }
            // This is set first, so a failing finish is not tried again and later writes throw.
            closed = true;
            // finish writes the remaining deflated data and the gzip trailer; only then is the
            // wrapped response stream closed.
            gzip.finish();
            gzip.flush();
            output.close();
        }

        private void checkOpen() throws IOException {
            if (closed) {
                throw new IOException("Cannot write to a closed output stream");
            }
        }

        public boolean isReady() {
            // Non-blocking output is left to the wrapped response stream.
            return output.isReady();
        }

        public void setWriteListener(WriteListener listener) {
            output.setWriteListener(listener);
        }
    }
}
