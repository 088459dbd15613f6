package com.fr.web.cluster;

import com.fr.base.FRContext;
import com.fr.base.file.ClusterConfigManager;
import com.fr.util.Utils;
import com.fr.web.ParameterConsts;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WebUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cluster helpers: the local address, the check whether a request belongs to another server,
 * and the connection tests between the servers (op=cluster_test_all, cluster_test, test_cluster).
 */
public class ClusterUtil {
    /**
     * In milliseconds. This is the connect timeout for forwarding and for tests. Forwarded
     * requests may read for 12 times as long (60 s).
     */
    private static final int TIMEOUT = 5000;

    private ClusterUtil() {
    }

    /**
     * The first IPv4 address of this machine that is not a loopback one, else the local host's.
     */
    public static String getLocalIP() throws Exception {
        // A null enumeration is handled the same as having no interfaces.
        Enumeration nis = NetworkInterface.getNetworkInterfaces();
        while (nis != null && nis.hasMoreElements()) {
            NetworkInterface ni = (NetworkInterface) nis.nextElement();
            // The first IPv4 address in the order the system lists its interfaces wins, so on a
            // machine with several networks the result follows that order.
            if (!ni.isUp() || ni.isLoopback()) {
                continue;
            }
            Enumeration addrs = ni.getInetAddresses();
            while (addrs.hasMoreElements()) {
                InetAddress addr = (InetAddress) addrs.nextElement();
                if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                    return addr.getHostAddress();
                }
            }
        }
        // This fallback may itself be a loopback address.
        return InetAddress.getLocalHost().getHostAddress();
    }

    /**
     * True when the request has been answered by another server of the cluster. Without a cluster,
     * or for a request this server can answer itself, false.
     */
    public static boolean CheckCluster(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ClusterConfigManager ccm = FRContext.getClusterConfigManager();
        if (ccm == null || !ccm.isUseCluster()) {
            return false;
        }
        // The service list is built from the request before the other services are asked for.
        ccm.initClusterServiceConfig(request);
        if (ccm.getOtherServices().isEmpty()) {
            return false;
        }
        String sessionID = WebUtils.getHTTPRequestParameter(request, ParameterConsts.SESSION_ID);
        // No session id, or a session this server holds: the request is answered here.
        if (sessionID == null || SessionDealWith.hasSessionID(sessionID)) {
            return false;
        }
        // a request another server passed on is answered here, never passed on again
        if (request.getParameter(ParameterConsts.CLUSTER_REDIRECT) != null) {
            return false;
        }
        // the session lives on another server: pass the request on to the one that holds it
        String form = forwardForm(request, ccm.getSelfService());
        // This is the exact text a server answers when it does not hold the session. forward
        // compares the trimmed body with it, so both servers must build it the same way.
        String timeout = "SessionID: \"" + sessionID + "\" time out.";
        List others = ccm.getOtherServices();
        // Services are tried in list order, and the first that holds the session answers. A
        // failing service is logged and the next one tried.
        for (int i = 0; i < others.size(); i++) {
            ClusterService service = (ClusterService) others.get(i);
            try {
                if (forward(service, form, timeout, response)) {
                    return true;
                }
            } catch (Exception e) {
                FRContext.getLogger().log(Level.WARNING, service + ": " + e.getMessage());
            }
        }
        // No other server held the session, so the caller answers the request itself.
        return false;
    }

    /**
     * The request's parameters, form encoded, marked as passed on (cluster_redirect) and from where.
     */
    private static String forwardForm(HttpServletRequest request, ClusterService self) throws Exception {
        // Each value of a multi-valued parameter becomes its own pair, e.g. a=1&a=2. Names and
        // values are URL-encoded in UTF-8.
        StringBuffer sb = new StringBuffer();
        for (Iterator it = request.getParameterMap().entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            String[] values = (String[]) entry.getValue();
            for (int i = 0; i < values.length; i++) {
                sb.append(URLEncoder.encode((String) entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(values[i], "UTF-8")).append('&');
            }
        }
        // The receiving server sees this mark in CheckCluster and answers without passing the
        // request on again.
        sb.append(ParameterConsts.CLUSTER_REDIRECT).append("=true");
        if (self != null && self.getServiceName() != null) {
            sb.append('&').append(ParameterConsts.REDIRECT_FROM).append('=').append(URLEncoder.encode(self.getServiceName(), "UTF-8"));
        }
        return sb.toString();
    }

    /**
     * Sends the request to the service; when the service holds the session (it does not answer
     * with the time-out text), copies its answer into the response and returns true.
     */
    private static boolean forward(ClusterService service, String form, String timeout, HttpServletResponse response) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(service.createServletURL()).openConnection();
        con.setConnectTimeout(TIMEOUT);
        // 60 s, since the other server may have to build the report before it answers.
        con.setReadTimeout(TIMEOUT * 12);
        con.setDoOutput(true);
        con.setRequestMethod("POST");
        // The charset matches the UTF-8 bytes written below.
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        OutputStream out = con.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        int code = con.getResponseCode();
        // For codes of 400 and above the body is on the error stream. It may be null, which leaves
        // the body empty.
        InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (in != null) {
            Utils.copyBinaryTo(in, body);
            in.close();
        }
        con.disconnect();
        byte[] bytes = body.toByteArray();
        // Only a 200 whose body is exactly the time-out text means "not here". Any other answer,
        // including errors, goes to the client as it is.
        if (code == HttpURLConnection.HTTP_OK && timeout.equals(new String(bytes, "UTF-8").trim())) {
            return false;
        }
        // Only the status, the content type, the disposition and the body are copied. Other
        // headers are dropped.
        response.setStatus(code);
        if (con.getContentType() != null) {
            response.setContentType(con.getContentType());
        }
        String disposition = con.getHeaderField("Content-disposition");
        if (disposition != null) {
            response.setHeader("Content-disposition", disposition);
        }
        OutputStream target = response.getOutputStream();
        target.write(bytes);
        target.flush();
        // The response is closed, so the caller must not write to it after a true.
        target.close();
        return true;
    }

    /**
     * Tests the connection to every other server; writes a JSON array of {name, url, ok, message}.
     */
    public static void ClusterTestAll(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ClusterConfigManager ccm = FRContext.getClusterConfigManager();
        JSONArray result = new JSONArray();
        // Without a cluster configuration the answer is an empty array.
        if (ccm != null) {
            ccm.initClusterServiceConfig(request);
            List others = ccm.getOtherServices();
            for (int i = 0; i < others.size(); i++) {
                result.put(test((ClusterService) others.get(i)));
            }
        }
        write(response, result.toString());
    }

    /**
     * Tests the connection to the server named by the parameter "service"; writes {name, url, ok, message}.
     */
    public static void ClusterTest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String name = WebUtils.getHTTPRequestParameter(request, "service");
        ClusterConfigManager ccm = FRContext.getClusterConfigManager();
        // An unknown name, or no configuration, answers ok false with no url.
        ClusterService service = ccm == null ? null : ccm.getService(name);
        JSONObject jo;
        if (service == null) {
            jo = new JSONObject().put("name", name).put("ok", false).put("message", "No such service.");
        } else {
            jo = test(service);
        }
        write(response, jo.toString());
    }

    /**
     * Answers a test of another server: {ok: true, name: this server's name or null}.
     */
    public static void ReClusterTest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        ClusterConfigManager ccm = FRContext.getClusterConfigManager();
        // Any answer at all means this server was reached, so ok is always true.
        JSONObject jo = new JSONObject().put("ok", true);
        if (ccm != null) {
            ccm.initClusterServiceConfig(request);
            ClusterService self = ccm.getSelfService();
            if (self != null) {
                jo.put("name", self.getServiceName());
            }
        }
        write(response, jo.toString());
    }

    private static JSONObject test(ClusterService service) throws Exception {
        // Only the status code is used; the body is never read.
        String url = service.createServletURL() + "?op=test_cluster";
        JSONObject jo = new JSONObject().put("name", service.getServiceName()).put("url", url);
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            int code = con.getResponseCode();
            InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
            if (in != null) {
                in.close();
            }
            con.disconnect();
            // Only 200 counts as reached. Redirects and errors give false, with their code in the
            // message.
            jo.put("ok", code == HttpURLConnection.HTTP_OK).put("message", "HTTP " + code);
        } catch (Exception e) {
            // valueOf keeps the message key present even when the exception has no message.
            jo.put("ok", false).put("message", String.valueOf(e.getMessage()));
        }
        return jo;
    }

    private static void write(HttpServletResponse response, String text) throws Exception {
        // The writer is closed, so nothing more can be written to the response.
        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print(text);
        writer.flush();
        writer.close();
    }
}
