package com.fr.web.core;

import com.fr.base.FRContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * op=emb&resource=PATH: writes a web file (image, script, style, page, flash) embedded in the
 * server's class path unchanged, with a content type from its extension, for the browser to cache.
 */
public class EmbResourceDealWith {

    private EmbResourceDealWith() {
    }

    public static void dealWithEmbResource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        // Checked before the leading slash is added.
        if (resource == null || !isSafe(resource)) {
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        if (!resource.startsWith("/")) {
            // A class resolves a name without a leading slash against its own package. With the
            // slash, the name is taken from the root of the class path.
            resource = "/" + resource;
        }
        InputStream in = EmbResourceDealWith.class.getResourceAsStream(resource);
        if (in == null) {
            FRContext.getLogger().log(Level.WARNING, "Resource not found:" + resource);
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        res.setContentType(contentType(resource));
        // One day, in seconds.
        res.setHeader("Cache-Control", "max-age=86400");
        try {
            OutputStream out = res.getOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.flush();
            out.close();
        } finally {
            // The resource stream is closed even when writing fails.
            in.close();
        }
    }

    /**
     * Only web files (images, scripts, styles, pages, flash) and no path that climbs up.
     */
    private static boolean isSafe(String resource) {
        String r = resource.replace('\\', '/');
        // Any ".." is refused, even inside a file name such as "a..png". So is any extension that
        // contentType does not list.
        return r.indexOf("..") < 0 && !"application/octet-stream".equals(contentType(r));
    }

    private static String contentType(String resource) {
        // Extensions match in any case, e.g. "/x/A.PNG" gives image/png.
        String r = resource.toLowerCase();
        if (r.endsWith(".png")) {
            return "image/png";
        } else if (r.endsWith(".gif")) {
            return "image/gif";
        } else if (r.endsWith(".jpg") || r.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (r.endsWith(".js")) {
            return "application/x-javascript";
        } else if (r.endsWith(".css")) {
            return "text/css";
        } else if (r.endsWith(".html") || r.endsWith(".htm")) {
            return "text/html";
        } else if (r.endsWith(".swf")) {
            return "application/x-shockwave-flash";
        }
        // isSafe relies on this value to mark an extension that is not in the list.
        return "application/octet-stream";
    }
}
