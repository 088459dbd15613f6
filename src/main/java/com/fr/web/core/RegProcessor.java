package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.RSADecode;
import com.fr.base.core.project.ProjectConstants;
import com.fr.base.dav.Env;
import com.fr.util.Consts;
import com.fr.util.Utils;
import com.fr.web.core.upload.SmartFiles;
import com.fr.web.core.upload.SmartUpload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * The registration requests: op=reg (and op=console_reg) shows the registration state and form;
 * op=reg_licence takes a licence file (multipart upload, or the request body) into the
 * environment's resources and shows the state it gives.
 */
public class RegProcessor {

    /** The licence file in the environment's resources folder. */
    public static final String LICENCE_NAME = FRCoreContext.LICENCE_NAME;

    /**
     * Trial length: 7 days of 86400000 ms each.
     */
    private static final long TRIAL_MILLIS = 604800000L;

    private RegProcessor() {
    }

    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String op = WebUtils.getHTTPRequestParameter(req, "op");
        String message = null;
        // The op is matched ignoring case; every other op only shows the page.
        if ("reg_licence".equalsIgnoreCase(op)) {
            message = takeLicence(req, res);
        }
        writeRegPage(req, res, message);
    }

    /**
     * Writes a page holding the registration state and form.
     */
    public static void writeRegPage(HttpServletRequest req, HttpServletResponse res) throws Exception {
        writeRegPage(req, res, null);
    }

    private static void writeRegPage(HttpServletRequest req, HttpServletResponse res, String message) throws Exception {
        String servletURL = WebUtils.createServletURL(req);
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.println("<html><head><title>Registration</title></head><body>");
        if (message != null) {
            out.println("<p id=\"reg_message\">" + message + "</p>");
        }
        out.println("<p id=\"reg_state\">" + state(req) + "</p>");
        out.println(HTMLWriterUtils.writeRegForm(req).toHtml());
        out.println("<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + servletURL + "?op=reg_licence\">");
        out.println("Licence file: <input type=\"file\" name=\"licence\"> <input type=\"submit\" value=\"Register\"></form>");
        out.println("</body></html>");
        out.flush();
        out.close();
    }

    /**
     * "Registered" when a licence decodes to data for this machine and version, else
     * "Unregistered" with the days left of the trial the server started.
     */
    private static String state(HttpServletRequest req) throws Exception {
        // A valid licence wins over any trial state.
        if (isValid(FRCoreContext.getBytes())) {
            return "Registered";
        }
        // The trial start is read from the servlet context; when it is missing or not a Long, no
        // days are shown.
        Object initTime = req.getSession().getServletContext().getAttribute("__initTime_");
        long start = initTime instanceof Long ? ((Long) initTime).longValue() : 0L;
        if (start == 0L) {
            return "Unregistered";
        }
        // Rounds up to whole days and never goes below 0; e.g. 1.5 days left shows 2, and an ended
        // trial shows 0.
        long left = Math.max(0L, (start + TRIAL_MILLIS - System.currentTimeMillis() + 86400000L - 1) / 86400000L);
        return "Unregistered: trial, " + left + " day(s) left";
    }

    /**
     * The decoded JSON must have a mac address of this machine, this exact version and a deadline
     * still in the future. Any decode or parse failure counts as invalid.
     */
    private static boolean isValid(byte[] licence) {
        if (licence == null || licence.length == 0) {
            return false;
        }
        ByteArrayOutputStream decoded = new ByteArrayOutputStream();
        try {
            RSADecode.decode(licence, decoded);
            JSONObject jo = new JSONObject(new String(decoded.toByteArray(), "UTF-8"));
            return jo.has("macaddress") && BaseCoreUtils.matchMacAddress(jo.getString("macaddress"))
                    && jo.has("version") && ComparatorUtils.equals(Consts.getVersion(), jo.getString("version"))
                    && jo.has("deadline") && jo.getLong("deadline") > System.currentTimeMillis();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Stores the uploaded licence file in the environment's resources; returns what was done.
     */
    private static String takeLicence(HttpServletRequest req, HttpServletResponse res) throws Exception {
        byte[] licence;
        String type = req.getContentType();
        // Multipart requests take the first uploaded file; anything else takes the whole request
        // body.
        if (type != null && type.toLowerCase().indexOf("multipart/form-data") >= 0) {
            SmartUpload upload = new SmartUpload();
            upload.initialize(req.getSession().getServletContext(), req, res);
            upload.upload();
            SmartFiles files = upload.getFiles();
            // No uploaded file gives null, which is answered as nothing sent.
            licence = files.getSize() == 0 ? null : files.getFile(0).getBytes();
        } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            Utils.copyBinaryTo(req.getInputStream(), body);
            licence = body.toByteArray();
        }
        if (licence == null || licence.length == 0) {
            return "No licence file was sent.";
        }
        Env env = FRContext.getCurrentEnv();
        if (env == null || env.getPath() == null) {
            return "The environment has no folder for the licence file.";
        }
        // Overwrites any licence file already there, and the folder is created when missing.
        File file = new File(new File(env.getPath(), ProjectConstants.Resources_Name), LICENCE_NAME);
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(licence);
        } finally {
            out.close();
        }
        // The file is stored even when invalid; only the message differs.
        return isValid(licence) ? "The licence file was taken." : "The licence file was stored, but it is not a valid licence.";
    }
}
