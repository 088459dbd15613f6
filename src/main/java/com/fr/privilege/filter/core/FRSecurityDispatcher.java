/*
 * Runs the security checks for each incoming request: ops starting with "auth_" go to
 * LoginOutDealWith, op "fs" needs an authenticated Authentication, and a request with a reportlet
 * parameter goes to TemplateAccessDealWith unless it names the configured login template. Denials
 * surface as thrown exceptions.
 */
package com.fr.privilege.filter.core;

import com.fr.base.FRContext;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.ui.DefaultLoginoutUI;
import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 这里导向FineReport所有使用的安全相关调用.
 */
public class FRSecurityDispatcher {
    private FRSecurityDispatcher() {

    }

    public static void dealWithSecurity(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // 参数op
        String op = WebUtils.getHTTPRequestParameter(request, "op");

        // 登录登出页面
        if (op != null && op.startsWith(LoginOutDealWith.OP_PREFIX)) {
            // No return follows, so after the login or logout handling the "fs" and reportlet
            // checks below still run for the same request.
            LoginOutDealWith.dealWithRequest(request, response);
        }

        // 文件服务器相关的访问必须认证
        if ("fs".equalsIgnoreCase(op)) {
            Authentication auth = AuthenticationFactory.extractAuthentication(request);

            if (auth == null
                    || !auth.isAuthenticated()) {
                // 未登录或者认证未通过.
                throw new Exception("No authentication.");
            }
        }

        String reportlet = WebUtils.getHTTPRequestParameter(request, "reportlet");
        // 登录页面本身不做权限校验.
        if (isLoginReportlet(reportlet)) {
            // The login template has to open without a session, or no user could reach the page
            // used to log in.
            return;
        }

        if (reportlet != null) {
            // cpt需要校验, 其它带后缀的文件不校验.
            TemplateAccessDealWith.dealWithRequest(reportlet, request, response);
            return;
        }
    }

    private static boolean isLoginReportlet(String reportlet) {
        if (reportlet == null) {
            return false;
        }

        DefaultLoginoutUI loginoutUI = (DefaultLoginoutUI) FRContext.getPrivilegeManager().getLoginoutUI();

        // 类型1: 用报表模板做登录页面
        if (loginoutUI.getLoginUIType() == 1) {
            String loginPath = loginoutUI.getPath();

            // Both sides get a leading slash, so "login.cpt" and "/login.cpt" compare equal;
            // nothing else is normalised, so "./login.cpt" does not match.
            if (!reportlet.startsWith("/")) {
                reportlet = "/" + reportlet;
            }

            if (!loginPath.startsWith("/")) {
                loginPath = "/" + loginPath;
            }

            return loginPath.equals(reportlet);
        }

        return false;
    }
}
