/*
 * Handles the three "auth_" ops. It shows the built-in login template as a form. It logs in by
 * checking a JSON-encoded username and password with the first authentication provider and storing
 * the result in a fresh session. It logs out by removing those session attributes again. Login
 * writes the Authentication under "_fr_authentication_key" plus four legacy attributes, and logout
 * removes the same five, so the two lists must change together. After a login the reply is a
 * redirect to "ourl" when it points at this server, otherwise a plain text confirmation.
 */
package com.fr.privilege.filter.core;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import org.json.JSONObject;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.authority.Authority;
import com.fr.web.core.ReportletDealWith;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 用来处理登录和登出时的请求, 只要访问这里,也就是定制了登录和登出页面.
 * <p/>
 * 目前只为FineReport服务,所以只可能可能用Form表单.
 */
public class LoginOutDealWith {

    /**
     * FRSecurityDispatcher tests op against this prefix to route requests here; each op name
     * handled below starts with it.
     */
    public static final String OP_PREFIX = "auth_";

    private LoginOutDealWith() {

    }

    public static void dealWithRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String thisOp = WebUtils.getHTTPRequestParameter(request, "op");

        // An op with the prefix but none of these three names is ignored and gets no response.
        if ("auth_loginui".equals(thisOp)) {
            loginUI(request, response);
        } else if ("auth_login".equals(thisOp)) {
            login(request, response);
        } else if ("auth_logout".equals(thisOp)) {
            logout(request, response);
        }
    }

    private static void loginUI(HttpServletRequest request, HttpServletResponse response) {
        try {
            // 以表单方式展示内置的登录模板.
            ReportletDealWith.dealWithReportlet(request, response, new SessionIDInfor.EmbeddedTpl("/com/fr/privilege/ui/login.cpt", new ShowWorkBookPolicy.Execute4Form()));
        } catch (Exception exp) {
            // Rendering failures are only logged, not rethrown, so dealWithRequest returns
            // normally.
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
        }
    }

    private static void login(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String values = WebUtils.getHTTPRequestParameter(request, "form_value");

        // A missing or blank form_value ends the request with no response body and no session
        // change.
        if (StringUtils.isBlank(values)) {
            return;
        }

        // The JSON must hold both fr_username and fr_password; org.json getString throws
        // JSONException when a key is absent, and that propagates to the caller.
        JSONObject json = new JSONObject(values);
        String username = json.getString("fr_username");
        String password = json.getString("fr_password");

        Authentication auth = new UsernamePasswordAuthentication(username, password);

        // 用第一个Provider来认证
        FRContext.getPrivilegeManager().getAuthenticationProvider(0).authenticate(auth);

        // The session is only touched after authenticate returns. Any old session is invalidated
        // and a new one created, so the logged-in state never sits under a session id that existed
        // before login.
        HttpSession oldSession = request.getSession(false);
        if (oldSession != null) {
            oldSession.invalidate();
        }
        HttpSession session = safeGetSession(request);
        session.setAttribute("_fr_authentication_key", auth);
        // 兼容老的传统认证.
        session.setAttribute("fr_username", auth.getCredentials());
        session.setAttribute("FR_USER_ID", auth.getCredentials());

        // 为二个属性:fr_authority, FR_ROLE_NAME
        List<String> list = new ArrayList<String>();
        // getAuthorities must not return null here, because its length is read directly.
        Authority[] authorities = auth.getAuthorities();

        int len = authorities.length;
        for (int i = 0; i < len; i++) {
            list.add(authorities[i].getName());
        }

        String joinString = BaseCoreUtils.join(list, ".,;");

        session.setAttribute("fr_authority", joinString);
        session.setAttribute("FR_ROLE_NAME", joinString);  // 之前的代码. 所以都设上.

        // 登录成功后有两种情况, 返回一个sucessfully的页面, 或者转向到原来的页面.
        String ourl = WebUtils.getHTTPRequestParameter(request, "ourl");

        // Redirects only when ourl is non-blank and isSameHostURL accepts it; anything else gets
        // the text reply.
        if (!StringUtils.isBlank(ourl) && isSameHostURL(request, ourl)) {
            response.sendRedirect(ourl);
        } else {
            PrintWriter writer = WebUtils.createPrintWriter(response);
            writer.print("LOGIN SUCESSFULLY.");
            writer.flush();
            writer.close();
        }
    }

    private static void logout(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // 来到这里应该都已经登录好了.
        HttpSession session = safeGetSession(request);

        // 注销时清除session
        session.removeAttribute("_fr_authentication_key");
        session.removeAttribute("fr_username");
        session.removeAttribute("FR_USER_ID");
        session.removeAttribute("fr_authority");
        session.removeAttribute("FR_ROLE_NAME");

        PrintWriter writer = WebUtils.createPrintWriter(response);
        writer.print("LOGOUT SUCCESSFULLY.");
        writer.flush();
        writer.close();
    }

    /**
     * getSession(true) returns the current session or creates one, so a logout without a session
     * creates an empty one and still reports success.
     */
    private static HttpSession safeGetSession(HttpServletRequest request) {
        // 没有session时新建一个.
        return request.getSession(true);
    }

    private static boolean isSameHostURL(HttpServletRequest request, String url) {
        try {
            // only the part before the query is parsed: a query may hold characters URI refuses
            URI uri = new URI(url.split("[?#]", 2)[0]);
            if (uri.getScheme() == null && uri.getRawAuthority() == null) {
                return true;
            }
            return uri.getHost() != null && uri.getHost().equalsIgnoreCase(request.getServerName());
        } catch (URISyntaxException e) {
            // An unparsable URL counts as not same-host, so login falls back to the text reply.
            return false;
        }
    }


}
