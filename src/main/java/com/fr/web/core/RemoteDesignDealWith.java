/*
 * Serves a remote report designer over HTTP: one entry point reads the "op" request parameter and
 * dispatches to a handler. Handlers sign users in or out, read or write templates and resources in
 * the current environment, query databases, preview table data, or manage file locks. Apart from
 * the server test and sign-in, every operation first maps the request's "id" to a user name
 * through the static UserEnv, so a designer must sign in and then send the returned id with each
 * call. UserEnv also records which user locks which file. Lock changes and report or resource
 * saves run under the FILE_LOCK monitor. Handlers write their result straight into the response;
 * when one throws, the dispatcher returns a short message that the entry point sends prefixed with
 * RUNTIME_ERROR_PREFIX.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import com.fr.base.core.json.JSONUtils;
import com.fr.base.dav.DavXMLUtils;
import com.fr.base.dav.Env;
import com.fr.base.dav.FileNode;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.FaceManager;
import com.fr.base.file.FunctionManager;
import com.fr.base.file.ScheduleManager;
import com.fr.data.TableData;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.TableProcedure;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.UsernamePasswordAuthentication;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.privilege.providers.AuthenticationProvider;
import com.fr.report.ReportTemplate;
import com.fr.report.io.ZipTemplateExporter;
import com.fr.report.io.ZipTemplateImporter;
import com.fr.report.parameter.Parameter;
import com.fr.report.web.ui.WidgetManager;
import com.fr.util.Utils;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the requests of the remote designer
 *
 */
public final class RemoteDesignDealWith {

    /**
     * Process-wide registry of signed-in sessions and file locks, shared by every request through
     * this static field.
     */
    private static final UserEnv users = new UserEnv();
    /**
     * Monitor held while lock owners are read for a listing, while locks are taken or released,
     * and while a report or resource is checked for writability and saved, so a lock cannot change
     * between that check and the write.
     */
    private static final Object FILE_LOCK = new Object();


    /**
     * 用户标志不正确，设计器与FineReport服务器通信失败
     */
    public static final String INVALID_USER = "invalid user.";

    /**
     * 文件已被用户锁定，只读
     */
    public static final String FILE_LOCKED = "file is locked by others.";
    /**
     * 运行时出错的前缀
     */
    public static final String RUNTIME_ERROR_PREFIX = "___FR_RUNTIME_ERROR_PREFIX___";

    /**
     * Written instead of file content when the environment returns no stream for the requested
     * file or resource.
     */
    public static final String NO_SUCH_RESOURCE = "No_such_resource";

    /**
     * Values of the "op" request parameter, each selecting one handler in _dealWithRequest; a
     * value matching none of them does nothing and yields no error.
     */
    public static final String SIGN_IN = "design_sign_in";
    public static final String SIGN_OUT = "design_sign_out";
    public static final String GET_LOCK = "design_get_lock";
    public static final String RELEASE_LOCK = "design_release_lock";
    public static final String OPEN_REPORT = "design_open_report";
    public static final String SAVE_REPORT = "design_save_report";
    public static final String OPEN_RESOURCE = "design_open_resource";
    public static final String SAVE_RESOURCE = "design_save_resource";
    public static final String REPORT_EXIST = "design_report_exist";
    public static final String CREATE_FOLDER = "design_create_folder";
    public static final String CREATE_FILE = "design_create_file";
    public static final String FILE_EXISTS = "design_file_exists";
    public static final String FILE_INPUTSTREAM = "design_file_inputstream";
    public static final String LIST_FILE = "design_list_file";
    public static final String TEST_CON = "design_test_con";
    public static final String GET_TABLES = "design_get_tables";
    public static final String GET_TVP = "design_get_tvp";
    public static final String TABLEDATA_PARS = "design_td_pars";
    public static final String PREVIEW_TABLEDATA = "design_preview_td";
    public static final String REPORT_PARS = "design_report_pars";
    public static final String EXECUTE_REPORT = "design_execute_report";

    /**
     * Handled before any id check, like SIGN_IN, so it works without a signed-in session.
     */
    public static final String TEST_SERVER = "design_test_server_connection";
    public static final String GET_SCHEMA = "design_get_schema";


    /**
     * 构造
     */
    private RemoteDesignDealWith() {
    }

    /**
     * 处理设计器请求，出错时输出带前缀的错误信息
     */
    public static void dealWithRequest(HttpServletRequest req, HttpServletResponse res) {
        // A null result means the handler already wrote its own response. Otherwise the message
        // goes out as plain text after RUNTIME_ERROR_PREFIX; for example, a failed open yields the
        // prefix followed by "Open report error". The exception itself is only logged.
        String s = _dealWithRequest(req, res);
        if (s != null) {
            try {
                PrintWriter writer = WebUtils.createPrintWriter(res);
                writer.print(RUNTIME_ERROR_PREFIX + s);
                writer.flush();
                writer.close();
            } catch (Exception exp) {
                FRContext.getLogger().warning(exp.getMessage());
            }
        }
    }

    /**
     * Returns null on success or a fixed error text. Each handler runs in its own try, so any
     * exception becomes that branch's message instead of escaping to the servlet. This includes
     * the IllegalArgumentException from checkEnvPath.
     */
    private static String _dealWithRequest(HttpServletRequest com, HttpServletResponse res) {
        String errorString = null;
        String attr = WebUtils.getHTTPRequestParameter(com, "op");
        // The connection test and sign-in are matched first because they must work before the
        // client holds an id.
        if (TEST_SERVER.equals(attr)) {
            try {
                test_server_connnection(com, res);
            } catch (Exception exp) {
                FRContext.getLogger().warning(exp.getMessage());
                errorString = "connect server error";
            }
            return errorString;
        }
        String user = null;

        if (SIGN_IN.equals(attr)) {
            //用户签到
            try {
                sign_in(com, res);
            } catch (Exception exp) {
                FRContext.getLogger().warning(exp.getMessage());
                errorString = "Response encode error";
            }
            return errorString;
        } else {
            // Every other op needs an "id" issued by sign-in; it resolves to the user name, which
            // is then passed to the save and lock handlers as the lock owner.
            String id = WebUtils.getHTTPRequestParameter(com, "id");
            user = is_userID_invalid(res, id);
            if (user == null)
                //用户非法，直接返回错误提示，不处理请求内容
                return INVALID_USER;
            // Ops are matched in order by exact string comparison; an unknown op with a valid id
            // falls through, returns null and leaves the response empty.
            if (SIGN_OUT.equals(attr)) {
                //用户签出
                try {
                    sign_out(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Response encode error";
                }
            } else if (OPEN_REPORT.equals(attr)) {
                //打开模版
                try {
                    read_report(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Open report error";
                }
            } else if (SAVE_REPORT.equals(attr)) {
                //保存模版
                try {
                    // user is the resolved user name, not the raw id; lock ownership is compared
                    // against this name.
                    save_report(com, res, user);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Save report error";
                }
            } else if (GET_LOCK.equals(attr)) {
                //取得锁定
                try {
                    get_lock(com, res, user);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Get file lock error";
                }
            } else if (RELEASE_LOCK.equals(attr)) {
                //释放锁定
                try {
                    release_lock(com, res, user);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Release file lock error";
                }
            } else if (OPEN_RESOURCE.equals(attr)) {
                //打开资源
                try {
                    read_resource(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Open resource error";
                }
            } else if (SAVE_RESOURCE.equals(attr)) {
                //保存资源
                try {
                    save_resource(com, res, user);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Save resource error";
                }
            } else if (REPORT_EXIST.equals(attr)) {
                //判断报表是否存在
                try {
                    is_report_exist(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Check report existing error";
                }
            } else if (CREATE_FOLDER.equals(attr)) {
                //创建文件夹
                try {
                    create_folder(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Create folder error";
                }
            } else if (CREATE_FILE.equals(attr)) {
                //创建文件
                try {
                    create_file(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Create file error";
                }
            } else if (FILE_EXISTS.equals(attr)) {
                //文件是否存在
                try {
                    file_exists(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Check file exists error";
                }
            } else if (FILE_INPUTSTREAM.equals(attr)) {
                //读文件
                try {
                    file_inputstream(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Get file inputstreame error";
                }
            } else if (LIST_FILE.equals(attr)) {
                //列出对应文件夹下的文件
                try {
                    list_file(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "List files error";
                }
            } else if (TEST_CON.equals(attr)) {
                //测试连接
                try {
                    testConnection(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Test database connection error";
                }
            } else if (GET_TABLES.equals(attr)) {
                //取得数据库的表
                try {
                    getSQLTables(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Get tables of the certain database error";
                }
            } else if (GET_TVP.equals(attr)) {
                //取得指定类型的表
                try {
                    getTVP(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Get tables of the certain database error";
                }
            } else if (GET_SCHEMA.equals(attr)) {
                //取得数据库的模式
                try {
                    getSchema(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Get schema of the certain database error";
                }
            } else if (TABLEDATA_PARS.equals(attr)) {
                //取得TableData的参数
                try {
                    getTableDataParameters(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Get parameters of tabledata error";
                }
            } else if (PREVIEW_TABLEDATA.equals(attr)) {
                //预览TableData
                try {
                    previewTableData(com, res);
                } catch (Exception exp) {
                    // Only this branch logs the stack trace as well as the message.
                    FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
                    errorString = "Preview tabledata error";
                }
            } else if (REPORT_PARS.equals(attr)) {
                //取得报表的参数
                try {
                    getReportParameters(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Get parameters of report error";
                }
            } else if (EXECUTE_REPORT.equals(attr)) {
                //执行报表
                try {
                    executeReport(com, res);
                } catch (Exception exp) {
                    FRContext.getLogger().warning(exp.getMessage());
                    errorString = "Execute report error";
                }
            }
        }

        return errorString;
    }

    /**
     * 判断用户是否有效
     *
     * @param res
     * @param id  用户id
     * @return 用户名，无效时为null
     */
    private static String is_userID_invalid(HttpServletResponse res, String id) {
        // Returns the user name registered for the id, or null when the id is missing, was never
        // issued, or has been signed out; the response argument is not used.
        return id == null ? null : users.getUserName(id);
    }

    /**
     * 文件是否锁定，同一用户可以更新文件
     *
     * @param userID 用户id
     * @return 是否可写
     */
    private static boolean is_file_writable(HttpServletResponse res,
                                            String fileName,
                                            String userID) throws Exception {
        // A file with no lock owner is writable by any signed-in user; only a lock held under a
        // different user name blocks the write. On refusal the FILE_LOCKED text is written to the
        // response here, so the caller must simply return without writing anything else.
        String authorID = fileName == null ? null : users.getLockOwner(fileName);
        if (authorID != null && !ComparatorUtils.equals(authorID, userID)) {
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.print(FILE_LOCKED);
            pw.flush();
            pw.close();
            return false;
        }
        return true;
    }

    /**
     * 登入
     */
    private static void sign_in(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Replies with JSON holding either "id", the session id to send as the "id" parameter
        // afterwards, or "exp" with the reason. Failures inside createUserID end up in "exp"
        // instead of reaching the dispatcher.
        String userName = WebUtils.getHTTPRequestParameter(req, "user"),
                password = WebUtils.getHTTPRequestParameter(req, "password");

        JSONObject jo = new JSONObject();
        try {
            //是否为有效用户
            String userID = createUserID(userName, password);
            if (userID == null) {
                jo.put("exp", "invalid user or password.");
                FRContext.getLogger().warning("Failed to sign in----USER:[" + userName + "].");
            } else {
                FRContext.getCurrentEnv();
                jo.put("id", userID);
                FRContext.getLogger().info("Successfully sign in ----USER:[" + userName + "].");
            }
        } catch (Exception e) {
            jo.put("exp", e.getMessage());
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.println(jo.toString());
        pw.flush();
        pw.close();
    }

    /**
     * Checks credentials without registering a session. It prints "true" when privileges are off
     * or when the first authentication provider accepts the user, otherwise an error text. A
     * missing provider makes authenticate throw, which the empty catch turns into the
     * invalid-credentials reply.
     */
    private static void test_server_connnection(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String userName = WebUtils.getHTTPRequestParameter(req, "user"),
                password = WebUtils.getHTTPRequestParameter(req, "password");
        String returnStr = "";

        //是否为有效用户
        boolean isValid = false;

        PrivilegeManager pm = FRContext.getPrivilegeManager();
        if (!pm.isEnable()) {
            returnStr = "true";
        } else {
            AuthenticationProvider authProvider = pm.getAuthenticationProvider(0);
            UsernamePasswordAuthentication authentication = new UsernamePasswordAuthentication(userName, password);
            try {
                // Success here only means authenticate did not throw; unlike createUserID,
                // isAuthenticated is not consulted.
                authProvider.authenticate(authentication);
                isValid = true;
            } catch (Exception e) {
            }
            if (!isValid) {
                returnStr = "invalid username or password.";
            } else {
                returnStr = "true";
            }
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.println(returnStr);
        pw.flush();
        pw.close();
    }


    /**
     * 创建用户
     *
     * @param userName 用户姓名
     * @param password 密码
     * @return 用户的Id
     */
    private static String createUserID(String userName, String password) throws Exception {
        // With privileges disabled any user name is accepted and the password is ignored.
        // Otherwise the first provider must exist, authenticate without throwing, and mark the
        // object authenticated. Each success registers a fresh random UUID for the name, so
        // signing in twice gives two ids, and the name then maps to the newest session.
        PrivilegeManager pm = FRContext.getPrivilegeManager();
        if (!pm.isEnable()) {
            String user = createRandomUserIDString();
            users.regUserName(userName, user);
            return user;
        } else {
            AuthenticationProvider authProvider = pm.getAuthenticationProvider(0);
            if (authProvider == null) {
                return null;
            }
            Authentication authentication = new UsernamePasswordAuthentication(userName, password);
            try {
                authProvider.authenticate(authentication);
            } catch (Exception e) {
                //不是有效用户，不抛出异常
                return null;
            }
            if (authentication.isAuthenticated()) {
                String user = createRandomUserIDString();
                users.regUserName(userName, user);
                return user;
            }
            return null;
        }
    }

    /**
     * A random UUID string, so each sign-in gets its own id.
     */
    private static String createRandomUserIDString() {
        return UUID.randomUUID().toString();
    }

    /**
     * 检查环境路径中不含上级目录的引用
     */
    private static String checkEnvPath(String path) {
        // Rejects any path with a ".." segment after backslashes become slashes: "a\..\b" becomes
        // "a/../b" and throws, while "a/..b" passes. The path is returned unchanged, not
        // normalized, and null passes through as null.
        if (path == null) {
            return null;
        }
        String[] parts = path.replace('\\', '/').split("/");
        for (int i = 0; i < parts.length; i++) {
            // trim means a segment like " .. " also counts as a parent reference.
            if ("..".equals(parts[i].trim())) {
                throw new IllegalArgumentException("Invalid path: " + path);
            }
        }
        return path;
    }


    /**
     * 签出
     */
    private static void sign_out(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The name is looked up before unregistering so it can still be logged afterwards.
        String userID = WebUtils.getHTTPRequestParameter(req, "id");

        String user = users.getUserName(userID);

        JSONObject jo = new JSONObject();
        try {
            // unRegUserID also frees every file lock this session held, and it always returns
            // true, so "res" is always true.
            jo.put("res", users.unRegUserID(userID));
            FRContext.getLogger().info("Successfully sign out ----USER:[" + user + "].");
        } catch (Exception e) {
            jo.put("exp", e.getMessage());
            FRContext.getLogger().warning("Failed to sign out ----USER:[" + user + "].");
        }

        PrintWriter pw = WebUtils.createPrintWriter(res);
        pw.println(jo.toString());
        pw.flush();
        pw.close();
    }


    //在服务器端测试数据库连接
    private static void testConnection(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The request body describes the connection in XML; the reply is the text "true" or
        // "false" from the environment's test.
        InputStream ins = req.getInputStream();
        DatabaseConnection con = DavXMLUtils.readXMLDatabaseConnection(ins);
        boolean result = FRContext.getCurrentEnv().testConnection(con);

        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(result);
        pw.flush();
        pw.close();
    }

    /**
     * Schema names for the connection in the body are written as XML straight to the response
     * stream.
     */
    private static void getSchema(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream ins = req.getInputStream();
        DatabaseConnection con = DavXMLUtils.readXMLDatabaseConnection(ins);
        String[] schemas = FRContext.getCurrentEnv().getTableSchema(con);

        OutputStream outs = res.getOutputStream();
        DavXMLUtils.writeXMLFileSchema(schemas, outs);
        outs.flush();
        outs.close();
    }

    private static void getSQLTables(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream ins = req.getInputStream();
        DatabaseConnection con = DavXMLUtils.readXMLDatabaseConnection(ins);
        // An absent or empty __dbschema__ parameter is passed on as null rather than as an empty
        // schema name.
        String schema = WebUtils.getHTTPRequestParameter(req, "__dbschema__");
        TableProcedure[] tabs = DataUtils.getDatabaseSQLTables(con, schema == null || schema.equals("") ? null : schema);

        OutputStream outs = res.getOutputStream();
        DavXMLUtils.writeXMLFileSQLTable(tabs, outs);
        outs.flush();
        outs.close();
    }

    private static void getTVP(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream ins = req.getInputStream();
        DatabaseConnection con = DavXMLUtils.readXMLDatabaseConnection(ins);
        // __type__ is passed to DataUtils.getTables unchanged.
        String type = WebUtils.getHTTPRequestParameter(req, "__type__");
        String schema = WebUtils.getHTTPRequestParameter(req, "__dbschema__");
        TableProcedure[] tabs = DataUtils.getTables(con, type, schema == null || schema.equals("") ? null : schema, false);

        OutputStream outs = res.getOutputStream();
        DavXMLUtils.writeXMLFileSQLTable(tabs, outs);
        outs.flush();
        outs.close();
    }

    /**
     * The body holds a TableData in XML; the environment resolves its parameters, and they are
     * returned as XML.
     */
    private static void getTableDataParameters(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream ins = req.getInputStream();
        TableData data = DavXMLUtils.readXMLTableData(ins);
        Parameter[] pas = FRContext.getCurrentEnv().getTableDataParameters(data);

        OutputStream outs = res.getOutputStream();
        DavXMLUtils.writeXMLFileParameters(pas, outs);
        outs.flush();
        outs.close();
    }

    private static void previewTableData(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream ins = req.getInputStream();
        TableData data = DavXMLUtils.readXMLTableData(ins);

        // Default preview size. Only a string of digits overrides it, so "-5" or "abc" keep 200. A
        // digit string too big for an int, such as "99999999999", makes parseInt throw, and the
        // request fails with "Preview tabledata error".
        int rowCount = 200;
        String rowCountS = WebUtils.getHTTPRequestParameter(req, "rowcount");
        if (rowCountS != null && rowCountS.matches("\\d+")) {
            rowCount = Integer.parseInt(rowCountS);
        }
        // pars is a JSON string of parameter values, turned into a Map for the preview query.
        Map parameters = JSONUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars"));

        TableData od = FRContext.getCurrentEnv().previewTableData(data, parameters, rowCount);
        // Converts the preview into an EmbeddedTableData, given the same row count, before writing
        // it as XML.
        EmbeddedTableData std = EmbeddedTableData.embedify(od, rowCount);

        OutputStream outs = res.getOutputStream();
        DavXMLUtils.writeXMLFileTableData(std, outs);
        outs.flush();
        outs.close();
    }

    private static void getReportParameters(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream ins = req.getInputStream();
        // The body is a zipped template, read by ZipTemplateImporter, the counterpart of the
        // exporter used by read_report.
        ReportTemplate report = new ZipTemplateImporter().generate(ins);

        Parameter[] pas = FRContext.getCurrentEnv().getTemplateParameters(report);

        OutputStream outs = res.getOutputStream();
        DavXMLUtils.writeXMLFileParameters(pas, outs);
        outs.flush();
        outs.close();
    }

    private static void executeReport(HttpServletRequest req, HttpServletResponse res) throws Exception {
        InputStream ins = req.getInputStream();
        ReportTemplate report = new ZipTemplateImporter().generate(ins);

        // Runs the uploaded template with the JSON "pars" values and sends the executed result
        // back as a zipped template.
        report = report.execute(JSONUtils.jsonString2Map(WebUtils.getHTTPRequestParameter(req, "pars")));
        new ZipTemplateExporter().export(res.getOutputStream(), report);
    }

    private static void create_folder(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The environment's boolean result is sent as the text "true" or "false".
        String pathname = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "folder_path"));
        String result = "";
        boolean ohd = FRContext.getCurrentEnv().createFolder(pathname);
        result = ohd + "";

        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(result);
        pw.flush();
        pw.close();
    }

    private static void create_file(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Same reply format as create_folder: "true" or "false" from the environment.
        String pathname = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
        String result = "";
        boolean ohd = FRContext.getCurrentEnv().createFile(pathname);
        result = ohd + "";

        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(result);
        pw.flush();
        pw.close();
    }

    private static void file_exists(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Replies "true" or "false" for whether the checked path exists in the environment.
        String pathname = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));

        String result = "";
        boolean ohd = FRContext.getCurrentEnv().fileExists(pathname);
        result = ohd + "";

        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(result);
        pw.flush();
        pw.close();
    }

    /**
     * Streams the raw bytes of a file from the current environment; a null stream yields the
     * NO_SUCH_RESOURCE marker instead. The finally block closes the output stream whichever branch
     * runs.
     */
    private static void file_inputstream(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String pathname = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
        InputStream ins = FRContext.getCurrentEnv().fileInputStream(pathname);

        OutputStream outs = null;
        try {
            outs = res.getOutputStream();
            if (ins == null) {
                PrintWriter pw = WebUtils.createPrintWriter(res);
                pw.print(NO_SUCH_RESOURCE);
                pw.flush();
                pw.close();
            } else {
                Utils.copyBinaryTo(ins, outs);
            }
        } finally {
            if (outs != null) {
                outs.close();
            }
        }
    }

    /**
     * Sends a folder listing as XML, each node tagged with the name of the user locking it, or
     * null. A missing file_path or current_uid ends the request with an empty response;
     * current_uid is only checked for presence.
     */
    private static void list_file(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String pathname = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "file_path"));
        String userID = WebUtils.getHTTPRequestParameter(req, "current_uid");
        if (pathname == null || userID == null) {
            return;
        }

        FileNode[] result = FRContext.getCurrentEnv().listFile(pathname);

        //所有文件的锁定信息
        synchronized (FILE_LOCK) {
            for (int i = 0; i < result.length; i++) {
                String lock = users.getLockOwner(result[i].getEnvPath());
                result[i].setLock(lock);
            }
        }

        OutputStream outs = res.getOutputStream();
        DavXMLUtils.writeXMLFileNodes(result, outs);
        outs.flush();
        outs.close();
    }

    /**
     * All-or-nothing: each path in the JSON array "pathes" is expanded through listFile, and the
     * returned nodes' env paths are locked for userID. That parameter holds the user name from the
     * dispatcher. If any node is locked by another user, none are locked and "exp" is returned.
     * Nodes already owned by the caller count as lockable.
     */
    private static void get_lock(HttpServletRequest req, HttpServletResponse res, String userID) throws Exception {
        Env env = FRContext.getCurrentEnv();
        List pathList = new ArrayList();

        String pathes = WebUtils.getHTTPRequestParameter(req, "pathes");
        JSONArray pathArray = new JSONArray(pathes);
        for (int i = 0, len = pathArray.length(); i < len; i++) {
            String path = checkEnvPath(pathArray.getString(i));
            // Listing happens before FILE_LOCK is taken, so this environment I/O does not hold the
            // monitor.
            FileNode[] nodes = env.listFile(path);
            pathList.addAll(Arrays.asList(nodes));
        }

        // Checking and setting happen in one synchronized block, so no other request can lock a
        // node between the scan and the update.
        synchronized (FILE_LOCK) {
            //判断是否所有的都是可锁定的
            boolean isAllCanLock = true;
            for (int k = 0, klen = pathList.size(); k < klen; k++) {
                FileNode node = (FileNode) pathList.get(k);
                String lockUserName = users.getLockOwner(node.getEnvPath());
                if (lockUserName != null && !ComparatorUtils.equals(lockUserName, userID)) {
                    isAllCanLock = false;
                    break;
                }
            }
            JSONObject jo = new JSONObject();
            if (isAllCanLock) {
                //都可锁定
                for (int k = 0, klen = pathList.size(); k < klen; k++) {
                    FileNode node = (FileNode) pathList.get(k);
                    // setLockOwner first drops any existing entry, so re-locking a file the user
                    // already owns does not add it twice to the user's list.
                    users.setLockOwner(node.getEnvPath(), userID);
                }
                jo.put("res", "success.");
            } else {
                jo.put("exp", "some file is locked by others.");
            }
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.print(jo.toString());
            pw.flush();
            pw.close();
        }
    }

    /**
     * Mirrors get_lock with the same expansion and all-or-nothing check, but the nodes are
     * unlocked. Nodes with no owner pass the check, so releasing files that are not locked also
     * succeeds.
     */
    private static void release_lock(HttpServletRequest req, HttpServletResponse res, String userID) throws Exception {
        Env env = FRContext.getCurrentEnv();
        List pathList = new ArrayList();

        String pathes = WebUtils.getHTTPRequestParameter(req, "pathes");
        JSONArray pathArray = new JSONArray(pathes);
        for (int i = 0, len = pathArray.length(); i < len; i++) {
            String path = checkEnvPath(pathArray.getString(i));
            FileNode[] nodes = env.listFile(path);
            pathList.addAll(Arrays.asList(nodes));
        }

        synchronized (FILE_LOCK) {
            //判断是否所有的都是可释放的
            boolean isAllCanFree = true;
            for (int k = 0, klen = pathList.size(); k < klen; k++) {
                FileNode node = (FileNode) pathList.get(k);
                String lockUserName = users.getLockOwner(node.getEnvPath());
                if (lockUserName != null && !ComparatorUtils.equals(lockUserName, userID)) {
                    isAllCanFree = false;
                    break;
                }
            }
            JSONObject jo = new JSONObject();
            if (isAllCanFree) {
                //都可释放
                for (int k = 0, klen = pathList.size(); k < klen; k++) {
                    FileNode node = (FileNode) pathList.get(k);
                    // A null owner only unlocks: regUserName never registers a null name, so
                    // setLockOwner finds no UserInfo and returns after its unlockFile step.
                    users.setLockOwner(node.getEnvPath(), null);
                }
                jo.put("res", "success.");
            } else {
                jo.put("exp", "some file is locked by others.");
            }
            PrintWriter pw = WebUtils.createPrintWriter(res);
            pw.print(jo.toString());
            pw.flush();
            pw.close();
        }
    }

    /**
     * Replies "true" or "false" for whether the template exists at report_path.
     */
    private static void is_report_exist(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String reportName = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));

        boolean result = FRContext.getCurrentEnv().isTemplateExist(reportName);

        PrintWriter pw = WebUtils.createPrintWriter(res, "UTF-8");
        pw.print(result);
        pw.flush();
        pw.close();
    }

    /**
     * Reads the template from the environment and sends it zipped; no lock is checked, so a file
     * locked by another user can still be opened.
     */
    private static void read_report(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String fileName = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));
        ReportTemplate reportTemplate;

        reportTemplate = FRContext.getCurrentEnv().readTemplate(fileName);

        ZipTemplateExporter exporter = new ZipTemplateExporter();
        OutputStream out = res.getOutputStream();
        exporter.export(out, reportTemplate);

        out.flush();
        out.close();
    }


    /**
     * The lock key is "reportlets" joined with the report path, so it only sees a lock stored
     * under that same string once backslashes become slashes. Check, parse and write all happen
     * under FILE_LOCK. When the file is locked by someone else, the body is never read and
     * FILE_LOCKED is the reply. A successful save writes nothing to the response.
     */
    private static void save_report(HttpServletRequest req, HttpServletResponse res, String user) throws Exception {
        String fileName = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "report_path"));
        synchronized (FILE_LOCK) {
            if (!is_file_writable(res, BaseCoreUtils.pathJoin(new String[]{"reportlets", fileName}), user)) {
                return;
            }
            ReportTemplate reportTemplate;
            ZipTemplateImporter importer = new ZipTemplateImporter();
            reportTemplate = importer.generate(req.getInputStream());
            FRContext.getCurrentEnv().writeTemplate(reportTemplate, fileName);
        }
    }

    /**
     * Works like file_inputstream, but reads a named resource through readResource; unlike the
     * other handlers it is public.
     */
    public static void read_resource(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String resourceName = checkEnvPath(WebUtils.getHTTPRequestParameter(req, "resource"));
        InputStream ins = FRContext.getCurrentEnv().readResource(resourceName);

        OutputStream outs = null;
        try {
            outs = res.getOutputStream();

            if (ins == null) {
                PrintWriter pw = WebUtils.createPrintWriter(res);
                pw.print(NO_SUCH_RESOURCE);
                pw.flush();
                pw.close();
            } else {
                Utils.copyBinaryTo(ins, outs);
            }
        } finally {
            if (outs != null) {
                outs.close();
            }
        }
    }

    /**
     * Parses the body with the manager class matching the resource file name, installs that
     * manager in FRContext, then writes it back to the environment. The lock key is "resources"
     * joined with the name. An unrecognized name only logs a warning: the body is not read,
     * nothing is saved, and the reply is empty.
     */
    private static void save_resource(HttpServletRequest req, HttpServletResponse res, String user) throws Exception {
        String resourceName = WebUtils.getHTTPRequestParameter(req, "resource");
        synchronized (FILE_LOCK) {
            if (!is_file_writable(res, BaseCoreUtils.pathJoin(new String[]{"resources", resourceName}), user)) {
                return;
            }
            ServletInputStream sis = req.getInputStream();
            Env env = FRContext.getCurrentEnv();
            XMLFileManager xmlFileManager = null;
            if ("datasource.xml".equals(resourceName)) {
                DatasourceManager dm = new DatasourceManager();
                dm.readInputStreamXML(sis);
                // The new manager replaces the global one before writeResource runs, so it is
                // already in use even if that write then fails.
                FRContext.setDatasourceManager(dm);
                xmlFileManager = dm;
            } else if ("widgets.xml".equals(resourceName)) {
                WidgetManager wm = new WidgetManager();
                wm.readInputStreamXML(sis);
                FRContext.setWidgetManager(wm);
                xmlFileManager = wm;
            } else if ("face.xml".equals(resourceName)) {
                FaceManager fm = new FaceManager();
                fm.readInputStreamXML(sis);
                FRContext.setFaceManager(fm);
                xmlFileManager = fm;
            } else if ("privilege.xml".equals(resourceName)) {
                PrivilegeManager pm = new PrivilegeManager();
                pm.readInputStreamXML(sis);
                FRContext.setPrivilegeManager(pm);
                xmlFileManager = pm;
            } else if ("functions.xml".equals(resourceName)) {
                FunctionManager fm = new FunctionManager();
                fm.readInputStreamXML(sis);
                FRContext.setFunctionManager(fm);
                xmlFileManager = fm;
            } else if ("schedule.xml".equals(resourceName)) {
                ScheduleManager sm = new ScheduleManager();
                sm.readInputStreamXML(sis);
                FRContext.setScheduleManager(sm);
                xmlFileManager = sm;
            } else if ("config.xml".equals(resourceName)) {
                ConfigManager cm = new ConfigManager();
                cm.readInputStreamXML(sis);
                FRContext.setConfigManager(cm);
                xmlFileManager = cm;
            } else if ("cache.xml".equals(resourceName)) {
                CacheManager cm = new CacheManager();
                cm.readInputStreamXML(sis);
                FRContext.setCacheManager(cm);
                xmlFileManager = cm;

            } else {
                FRContext.getLogger().log(Level.WARNING,
                        new StringBuffer().append("The XMLFileManager for resource :").
                                append(resourceName).
                                append(" may not exist!").toString());
            }


            // Stays null only in the unrecognized-name branch, so nothing is written there.
            if (xmlFileManager != null) {
                env.writeResource(xmlFileManager, resourceName);
            }
        }
    }

    /**
     * One signed-in session: the user name and the normalized paths of the files it currently
     * locks.
     */
    private static class UserInfo {
        private String userName;
        /**
         * Starts as the shared immutable empty list; lockFile swaps in an ArrayList before the
         * first add, because adding to the shared list throws UnsupportedOperationException.
         */
        private List locks = Collections.EMPTY_LIST;

        UserInfo(String userName) {
            this.userName = userName;
        }

        public void lockFile(String file) {
            if (locks == Collections.EMPTY_LIST) {
                locks = new ArrayList();
            }
            locks.add(file);
        }

        public void unlockFile(String file) {
            locks.remove(file);
        }
    }

    /**
     * Three maps link sessions and locks: id to UserInfo, user name to the newest UserInfo for
     * that name, and normalized file path to the UserInfo locking it. Each lock is recorded twice,
     * in lockingFiles and in the owner's locks list, and setLockOwner and unlockFile keep the two
     * in step.
     */
    private static class UserEnv {
        //userID:UserInfo
        private final Map id_user_map = new HashMap();
        //userName:UserInfo
        private final Map userName_user_map = new HashMap();
        //fileName:UserInfo
        private final Map lockingFiles = new HashMap();

        /**
         * The owner is looked up by user name, so the lock goes to the newest session with that
         * name; an unknown or null name leaves the file unlocked after the first step.
         */
        public void setLockOwner(String fileName, String userName) {
            if (fileName == null) {
                return;
            }
            unlockFile(fileName);
            UserInfo ui = (UserInfo) userName_user_map.get(userName);
            if (ui == null) {
                return;
            }
            // Keys use forward slashes only, so "a\b.cpt" and "a/b.cpt" name the same lock.
            fileName = fileName.replaceAll("\\\\", "/");
            lockingFiles.put(fileName, ui);
            ui.lockFile(fileName);
        }

        public void unlockFile(String fileName) {
            if (fileName == null) {
                return;
            }
            // Normalized the same way as in setLockOwner, so a path with backslashes still finds
            // its lock.
            fileName = fileName.replaceAll("\\\\", "/");
            UserInfo ui = (UserInfo) lockingFiles.get(fileName);
            if (ui != null) {
                ui.unlockFile(fileName);
                lockingFiles.remove(fileName);
            }
        }

        /**
         * Returns the owner's user name, not the session id, which is why callers compare it with
         * the resolved name.
         */
        public String getLockOwner(String fileName) {
            if (fileName == null) {
                return null;
            }
            fileName = fileName.replaceAll("\\\\", "/");
            UserInfo ui = (UserInfo) lockingFiles.get(fileName);
            return ui == null ? null : ui.userName;
        }

        public String getUserName(String userID) {
            if (userID == null) {
                return null;
            }
            UserInfo ui = (UserInfo) id_user_map.get(userID);
            return ui == null ? null : ui.userName;
        }

        /**
         * A second sign-in with the same name overwrites the name entry with the new UserInfo,
         * while the old id keeps its own, so both ids stay valid.
         */
        public void regUserName(String userName, String userID) {
            if (userName == null || userID == null) {
                return;
            }
            UserInfo ui = new UserInfo(userName);
            id_user_map.put(userID, ui);
            userName_user_map.put(userName, ui);
        }

        public boolean unRegUserID(String userID) {
            if (userID == null) {
                return true;
            }
            UserInfo ui = (UserInfo) id_user_map.get(userID);
            if (ui == null) {
                return true;
            }
            // Copied to an array first because unlockFile removes entries from this same list
            // while the loop runs.
            String[] locks = (String[]) ui.locks.toArray(new String[ui.locks.size()]);
            for (int i = 0; i < locks.length; i++) {
                unlockFile(locks[i]);
            }
            id_user_map.remove(userID);
            // The name entry is removed only if it still points at this session, so signing out an
            // older session of a user does not unmap a newer one.
            if (userName_user_map.get(ui.userName) == ui) {
                userName_user_map.remove(ui.userName);
            }
            return true;
        }

        public boolean isUserRegistrated(String name) {
            return userName_user_map.get(name) != null;
        }
    }
}
