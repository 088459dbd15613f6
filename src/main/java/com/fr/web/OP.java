/*
 * Collects operation identifier strings as constants in a class with a private constructor, so it
 * offers only static access. Names above the divider are plain operation names. Below it, most
 * values end with an underscore and name families of operations, as in "write_" or "dialog_".
 */
package com.fr.web;

public class OP {
    /**
     * Holds the same text as ParameterConsts.SESSION_ID.
     */
    public final static String SESSIONID = "sessionID"; //获取sessionID时使用的特殊标识

    /**
     * Begins with the DIALOG__ value "dialog_", so it belongs to that family.
     */
    public final static String DIALOG_ACROBAT_READER = "dialog_acrobatreaderdialog"; //PDF打印用这个JS交互，看看是否安装了读者

    public final static String RESOURCE = "resource";

    public final static String EXPORT = "export";

    public final static String FR_CHECK_PDF_PRINT = "fr_checkpdfprint"; //服务器端是否安装了PDF打印机
    public final static String FR_PDF_PRINT = "fr_pdfprint"; //PDF打印

    public final static String PDF_GET_PDF_INSTALL_PATH = "pdf_getpdfinstallpath"; //Applet用

    /**
     * The three FLASH_ values share the "flash_" start, and their comments mark the first two for
     * use by the Applet.
     */
    public final static String FLASH_GET_FLASH_PRINT_SETTING = "flash_getflashprintsetting";//Applet用这个查看打印机
    public final static String FLASH_GET_FLASH_INSTALL_PATH = "flash_getflashinstallpath";//Applet用这个查看安装路径
    public final static String FLASH_GET_PAGE_COUNT = "flash_getpagecount";

    public final static String FLASH_PRINT = "flash_print"; //Flash打印
    public final static String PNG_PRINT = "png_print";  //PNG打印

    public final static String EMAIL = "email"; //发送邮件

    /**
     * Spelled differently from SESSIONID and GET_SESSION_ID; a case-sensitive string comparison
     * treats all three as distinct.
     */
    public final static String CLOSE_SESSION_ID = "closesessionid";

    public final static String GET_SESSION_ID = "getSessionID";

    public final static String GET_JSESSION_ID = "get_jsession_id";//这个主要就是获得jssession对应的JSESSIONID

    public final static String SCHEDULE = "schedule";

    public final static String SEMANTIC = "semantic";

    public final static String TEST = "test";

    public final static String REG = "reg";

    public final static String TD = "td"; //tinycomplete的那个

    public final static String APP_SERVER = "appserver";

    public final static String WIDGET = "widget";

    public final static String COMBO = "combo";

    public final static String FS = "fs"; //WEB方式更新
    public final static String EMB = "emb";

    public static final String CLUSTER_TEST_ALL = "cluster_test_all";

    public static final String CLUSTER_TEST = "cluster_test";
    public static final String TEST_CLUSTER = "test_cluster";
    public static final String POOL_INFO = "pool_info"; //当前集群中所有环境的池信息

    ////////////////////////////////
    // 以下标识含有下划线的参数
    ///////////////////////////////

    public final static String PAGE_ = "page_"; //页面的那些以page开头的操作,含有_的标识比较规范

    /**
     * The constant name ends in two underscores, but the value carries only one, e.g. "write_".
     */
    public final static String WRITE__ = "write_"; //文件编辑

    public final static String FORM__ = "form_"; //表单

    public final static String DIALOG__ = "dialog_"; //默认的一些对话框

    /**
     * The name has no trailing underscore, but the value "tree_" follows the same prefix style as
     * its neighbours.
     */
    public final static String TREE = "tree_"; //树控件

    public final static String LINKAGE_ = "linkage_"; //联动

    public final static String PRESENT_ = "present_"; //大屏显示

    public final static String SCHEDULE__ = "schedule_"; //调度

    public final static String SEMANTIC__ = "semantic_"; //SEMANTIC

    public final static String ATTACH__ = "attach_"; //查询日志

    public final static String REG__ = "reg_"; //注册

    public final static String DESIGN__ = "design_"; //设计器

    /**
     * Unlike its neighbours, the value "server" has no trailing underscore.
     */
    public final static String SERVER__ = "server"; //设计器

    public final static String UTILS__ = "utils_"; //一些小工具

    public final static String SERVERJS_ = "serverjs_"; //服务器端提供的JS

    public final static String CONSOLE_ = "console_"; //服务器管理功能

    /**
     * The surrounding double underscores are part of the value itself.
     */
    public final static String __TREEVIEW__ = "__treeview__"; //体验环境左侧的文件树

    public final static String __ENVRESOURCE__ = "__env_resource__"; //体验环境左侧文件树下载

    private OP() {
    }
}
