/*
 * Decides whether a logged-in user may open a reportlet. The request must carry an authenticated
 * Authentication. Then, for ".cpt" names and names without any dot, the path is normalised and the
 * op parameter picks the view, form or write list. Each of the user's roles is looked up in the
 * PrivilegeManager's role-to-allocation map until one allocation has a matching file or directory
 * entry. Every denial is a thrown Exception, and a normal return means access is granted.
 */
package com.fr.privilege.filter.core;

import com.fr.base.FRContext;
import com.fr.privilege.allocation.Allocation;
import com.fr.privilege.allocation.FileFrag;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.authority.AuthorityAllocation;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.web.core.WebUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理模板访问的权限检查.
 */
public class TemplateAccessDealWith {

    private TemplateAccessDealWith() {

    }

    /**
     * 权限开启的情况下,访问报表权限.
     *
     * 先检查认证, 再按op的类型(view, form, write)检查reportlet的访问权限.
     */
    public static void dealWithRequest(String reportlet, HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Authentication is required even for names accessReportlet skips, so any reportlet
        // request needs a logged-in user.
        Authentication auth = AuthenticationFactory.extractAuthentication(request);
        if (auth == null
                || !auth.isAuthenticated()) {
            // 未登录或者认证未通过.
            throw new Exception("No Authentication or unauthenticated.");
        }

        if (reportlet != null) {
            accessReportlet(reportlet, auth, request);
        }
    }


    private static void accessReportlet(String reportlet, Authentication auth, HttpServletRequest request)
            throws Exception {
        // 一旦发现没有权限,就抛错.
        if (reportlet.indexOf(".") != -1
                && (!reportlet.endsWith(".cpt"))) {
            // 访问.cpt以外的文件不做检查.
            return;
        }

        String normalized = normalizePath(reportlet);
        // null means ".." climbed above the root, and such a path is refused outright.
        if (normalized == null) {
            throw new Exception("Your authentication can not access the reportlet:\"" + reportlet + "\".");
        }
        reportlet = normalized;

        int checkType = createCheckType(request);
        if (!hasLegalAccess(reportlet, checkType, auth)) {
            throw new Exception("Your authentication can not access the reportlet:\"" + reportlet + "\".");
        }
    }

    /**
     * Splits on both '/' and '\\', drops empty and "." segments, lets ".." remove the last kept
     * segment, then rejoins with a leading '/'. Example: "reports\\..\\a/./b.cpt" gives reports,
     * .., a, ., b.cpt, keeps a and b.cpt, and returns "/a/b.cpt". "../x.cpt" returns null, and an
     * empty path returns "/".
     */
    private static String normalizePath(String path) {
        String[] segments = path.split("[/\\\\]");
        List<String> kept = new ArrayList<String>();
        for (int i = 0; i < segments.length; i++) {
            String segment = segments[i];
            if (segment.length() == 0 || ".".equals(segment)) {
                continue;
            }
            if ("..".equals(segment)) {
                if (kept.isEmpty()) {
                    return null;
                }
                kept.remove(kept.size() - 1);
                continue;
            }
            kept.add(segment);
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < kept.size(); i++) {
            sb.append('/').append(kept.get(i));
        }
        return sb.length() == 0 ? "/" : sb.toString();
    }

    // 0: view, 1: form, 2: write
    private static int createCheckType(HttpServletRequest request){
        String op = null;
        try {
            op = WebUtils.getHTTPRequestParameter(request, "op");
        } catch (Exception exp) {
            // 不要因为操作的参数引发这里的异常.
        }

        // A missing op, or one that could not be read, maps to 0 (view); only "write" and "form",
        // in any letter case, pick the other lists.
        if (op == null) {
            return 0;
        }

        if ("write".equalsIgnoreCase(op)) {
            return 2;
        } else if ("form".equalsIgnoreCase(op)) {
            return 1;
        }

        return 0;
    }

    /**
     * Roles are tried in order, and the first entry in the list chosen by checkType that matches
     * grants access. Entry paths are compared with the normalised name, so they only match when
     * stored with a leading '/' and '/' separators.
     */
    private static boolean hasLegalAccess(String reportlet, int checkType, Authentication auth) {
        Authority[] auths = auth.getAuthorities();
        // No roles means no access, even for an authenticated user.
        if (auths == null || auths.length == 0) {
            return false;
        }

        PrivilegeManager pm = FRContext.getPrivilegeManager();

        int len = auths.length;
        for (int i = 0; i < len; i++) {
            AuthorityAllocation allocation = pm.getAuthorityAllocation(auths[i].getName());
            // A role with no allocation is skipped rather than denying.
            if (allocation == null
                    || allocation.getAllocation() == null) {
                // 多角色的情况下继续查下一个角色.
                continue;
            }

            Allocation privilege = allocation.getAllocation();
            if (checkType == 0) {
                int count = privilege.getViewCount();
                for (int c = 0; c < count; c++) {
                    FileFrag frag = privilege.getView(c);
                    if (frag.isDir()) {
                        // Directory entries match by string prefix: a directory "/a/" covers
                        // "/a/b/c.cpt".
                        if (reportlet.startsWith(frag.getPath())) {
                            return true;
                        }
                    } else {
                        if (frag.getPath().equals(reportlet)) {
                            return true;
                        }
                    }
                }
            } else if (checkType == 1) {
                int count = privilege.getFormCount();
                for (int c = 0; c < count; c++) {
                    FileFrag frag = privilege.getForm(c);
                    // In the form and write lists, any entry, directory or not, also matches when
                    // its path equals the reportlet exactly.
                    if (frag.isDir()
                            && reportlet.startsWith(frag.getPath())) {
                        return true;
                    }

                    if (frag.getPath().equals(reportlet)) {
                        return true;
                    }
                }
            } else if (checkType == 2) {
                int count = privilege.getWriteCount();
                for (int c = 0; c < count; c++) {
                    FileFrag frag = privilege.getWrite(c);
                    if (frag.isDir()
                            && reportlet.startsWith(frag.getPath())) {
                        return true;
                    }

                    if (frag.getPath().equals(reportlet)) {
                        return true;
                    }
                }
            }
        }

        // Reached when no role's allocation has a matching entry, or when checkType is outside 0
        // to 2.
        return false;
    }
}
