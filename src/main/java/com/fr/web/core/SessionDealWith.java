package com.fr.web.core;

import com.fr.base.FRContext;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps the report sessions (SessionIDInfor) of the server by their session id.
 */
public class SessionDealWith {

    /** A session unused for this long is closed when the next session is created. */
    public static final long SESSION_TIMEOUT = 30L * 60L * 1000L;

    /**
     * Session id to SessionIDInfor; every access locks on this map, so new uses must also go
     * inside synchronized(SESSIONS).
     */
    private static final Map SESSIONS = new HashMap();

    private SessionDealWith() {
    }

    /**
     * Creates a session for the reportlet or reportlets named in the request.
     *
     * @return the new session id, or null when the request names no report
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // reportlet wins when both reportlet and reportlets are given.
        SessionIDInfor.Gen gen = null;
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        if (reportlet != null) {
            gen = new SessionIDInfor.ReportletPath(reportlet);
        } else {
            String reportlets = WebUtils.getHTTPRequestParameter(req, "reportlets");
            if (reportlets != null) {
                gen = new SessionIDInfor.MultiReportletInfo(reportlets);
            }
        }
        if (gen == null) {
            return null;
        }
        return generateSessionID(req, res, gen);
    }

    /**
     * Creates a session from the generator, with the policy the request asks for
     * (op or __rtype__ "write" or "form", else page), and keeps it.
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, SessionIDInfor.Gen generator) throws Exception {
        if (generator == null) {
            return null;
        }
        // No timer removes sessions; a server that creates no new sessions keeps the old ones.
        removeTimeoutSessions();

        // 32 hex digits: a random UUID with its dashes removed.
        String sessionID = UUID.randomUUID().toString().replaceAll("-", "");
        String title = WebUtils.getHTTPRequestParameter(req, "__title__");
        Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
        SessionIDInfor infor = generator.gen(sessionID, req.getRemoteAddr(), title, policy4Request(req), req, parameterMap);
        // A generator that gives no session stores nothing, and the caller gets null.
        if (infor == null) {
            return null;
        }
        synchronized (SESSIONS) {
            SESSIONS.put(sessionID, infor);
        }
        return sessionID;
    }

    private static ShowWorkBookPolicy policy4Request(HttpServletRequest req) {
        String type = WebUtils.getHTTPRequestParameter(req, "__rtype__");
        // __rtype__ takes precedence over op; the match ignores case, and anything else means page
        // mode.
        if (type == null) {
            type = WebUtils.getHTTPRequestParameter(req, "op");
        }
        if ("write".equalsIgnoreCase(type)) {
            return new ShowWorkBookPolicy.Execute4Write();
        }
        if ("form".equalsIgnoreCase(type)) {
            return new ShowWorkBookPolicy.Execute4Form();
        }
        return new ShowWorkBookPolicy.Execute();
    }

    public static boolean hasSessionID(String sessionID) {
        if (sessionID == null) {
            return false;
        }
        synchronized (SESSIONS) {
            return SESSIONS.containsKey(sessionID);
        }
    }

    /**
     * The session of the id, renewed; null when there is none.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        if (sessionID == null) {
            return null;
        }
        SessionIDInfor infor;
        synchronized (SESSIONS) {
            infor = (SessionIDInfor) SESSIONS.get(sessionID);
        }
        // Only the map lookup holds the lock; renew runs outside it.
        if (infor != null) {
            infor.renew();
        }
        return infor;
    }

    /**
     * The session of the id, renewed; when there is none the error handler reports that it has
     * timed out and the answer is null.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID, HttpServletRequest req, HttpServletResponse res) {
        SessionIDInfor infor = getSessionIDInfor(sessionID);
        if (infor == null) {
            // The id goes into the message as given, so a missing id reads "null"; the default
            // handler escapes it for HTML.
            ErrorHandlerHelper.getErrorHandler().error(req, res,
                    new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
        }
        return infor;
    }

    /**
     * The session named by the request parameter sessionID.
     */
    public static SessionIDInfor getSessionIDInfor(HttpServletRequest req) {
        return getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, "sessionID"));
    }

    /**
     * Removes the session and releases its pages.
     *
     * @param reason logged when not null
     */
    public static void closeSession(String sessionID, String reason) {
        if (sessionID == null) {
            return;
        }
        SessionIDInfor infor;
        synchronized (SESSIONS) {
            // Removed under the lock and released outside it; closing the same id again finds
            // nothing and does nothing.
            infor = (SessionIDInfor) SESSIONS.remove(sessionID);
        }
        if (infor != null) {
            infor.release();
            if (reason != null) {
                FRContext.getLogger().info("Session " + sessionID + " closed: " + reason);
            }
        }
    }

    public static int getSessionCount() {
        synchronized (SESSIONS) {
            return SESSIONS.size();
        }
    }

    private static void removeTimeoutSessions() {
        long now = System.currentTimeMillis();
        // Ids are collected first and closed after the loop: removing entries while iterating the
        // map would throw ConcurrentModificationException, and release then runs outside the lock.
        List timeout = new ArrayList();
        synchronized (SESSIONS) {
            for (Iterator it = SESSIONS.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Only sessions unused for strictly longer than the timeout are closed; exactly 30
                // minutes still stays.
                if (now - ((SessionIDInfor) entry.getValue()).getLastTime() > SESSION_TIMEOUT) {
                    timeout.add(entry.getKey());
                }
            }
        }
        for (int i = 0; i < timeout.size(); i++) {
            closeSession((String) timeout.get(i), "time out");
        }
    }

    /**
     * Creates a session for the request and writes its id.
     */
    public static void responseSessionID(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = generateSessionID(req, res);
        PrintWriter out = WebUtils.createPrintWriter(res);
        // When no report is named, the body is empty instead of an id.
        out.print(sessionID == null ? "" : sessionID);
        out.flush();
        out.close();
    }

    /**
     * Tells the client that its session id is unknown or has timed out.
     */
    public static void writeSessionTimeout(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, "sessionID");
        PrintWriter out = WebUtils.createPrintWriter(res);
        // A missing sessionID parameter shows as "null" in the text.
        out.print(new StringBuffer().append("SessionID: \"").append(sessionID).append("\" time out.").toString());
        out.flush();
        out.close();
    }

    /**
     * Writes the open sessions as a JSON array.
     */
    public static void viewSessions(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray ja = new JSONArray();
        // The array is built under the lock and written to the client only after the lock is
        // released.
        synchronized (SESSIONS) {
            for (Iterator it = SESSIONS.values().iterator(); it.hasNext();) {
                SessionIDInfor infor = (SessionIDInfor) it.next();
                JSONObject jo = new JSONObject();
                jo.put("sessionID", infor.getSessionID());
                jo.put("remoteAddress", infor.getRemoteAddress());
                jo.put("lastTime", infor.getLastTime());
                // A title that fails is logged and left out, so one session cannot stop the whole
                // list.
                try {
                    jo.put("title", infor.getReportletTitle());
                } catch (Exception e) {
                    FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
                }
                ja.put(jo);
            }
        }
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(ja.toString());
        out.flush();
        out.close();
    }
}
