package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.GraphHelper;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps attachments (page images, uploaded files) in memory and serves them:
 * op=attach_image&id=ID writes an image, op=attach_file&id=ID a file, op=attach_remove removes one,
 * op=attach_upload keeps the files of a multipart upload.
 */
public class AttachmentDealWith {

    /**
     * Synchronized because requests reach it from several threads. Entries stay until
     * removeAttachment is called.
     */
    private static final Map ATTACHMENTS = Collections.synchronizedMap(new HashMap());

    private AttachmentDealWith() {
    }

    /**
     * Keeps the image as PNG and returns its attachment.
     */
    public static Attachment addAttachment(Image image) {
        byte[] bytes;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Converted first, because ImageIO writes rendered images.
            ImageIO.write(GraphHelper.toBufferedImage(image), "png", out);
            bytes = out.toByteArray();
        } catch (IOException e) {
            // Unchecked. Only the IOException's message is kept, not its cause.
            throw new IllegalStateException("Cannot encode the image: " + e.getMessage());
        }
        return addAttachment(Attachment.TYPE_IMAGE, "image.png", bytes);
    }

    public static Attachment addAttachment(String type, String filename, byte[] bytes) {
        // A random UUID becomes the id; the map is not checked for an existing key.
        Attachment att = new Attachment(UUID.randomUUID().toString(), type, filename, bytes);
        ATTACHMENTS.put(att.getID(), att);
        return att;
    }

    public static Attachment getAttachment(String id) {
        // A null id is reported as not found.
        return id == null ? null : (Attachment) ATTACHMENTS.get(id);
    }

    public static void removeAttachment(String id) {
        if (id != null) {
            ATTACHMENTS.remove(id);
        }
    }

    public static void dealWithRequest(String op, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // Answers "ok" whether or not the id existed.
        if ("attach_remove".equals(op)) {
            removeAttachment(id);
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.print("ok");
            pw.flush();
            pw.close();
            return;
        }
        if ("attach_upload".equals(op)) {
            upload(req, res);
            return;
        }
        Attachment att = getAttachment(id);
        if (att == null) {
            FRContext.getLogger().log(Level.WARNING, "Attachment not found:" + id);
            res.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // Only images are sent as PNG for the browser to show. Every other type is a download
        // under the stored filename.
        if (Attachment.TYPE_IMAGE.equals(att.getType())) {
            res.setContentType("image/png");
        } else {
            res.setContentType("application/octet-stream");
            res.setHeader("Content-disposition", "attachment; filename=" + att.getFilename());
        }
        OutputStream out = res.getOutputStream();
        out.write(att.getBytes());
        out.flush();
        out.close();
    }

    /**
     * Keeps the files of a multipart upload (the browser's file field of a cell) as attachments
     * and answers them as a JSON array of {attach_id, attach_type, filename}.
     */
    private static void upload(HttpServletRequest req, HttpServletResponse res) throws Exception {
        com.fr.web.core.upload.SmartUpload smartUpload = new com.fr.web.core.upload.SmartUpload();
        // Each file of the upload becomes its own attachment, answered in the order the upload
        // lists them.
        smartUpload.initialize(req.getSession().getServletContext(), req, res);
        smartUpload.upload();
        com.fr.web.core.upload.SmartFiles files = smartUpload.getFiles();
        org.json.JSONArray answer = new org.json.JSONArray();
        for (int i = 0; i < files.getSize(); i++) {
            com.fr.web.core.upload.SmartFile file = files.getFile(i);
            Attachment att = addAttachment(Attachment.TYPE_FILE, file.getFileName(), file.getBytes());
            answer.put(new org.json.JSONObject().put("attach_id", att.getID()).put("attach_type", att.getType())
                    .put("filename", att.getFilename()));
        }
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // When no file was sent, the answer is an empty array.
        answer.write(pw);
        pw.flush();
        pw.close();
    }
}
