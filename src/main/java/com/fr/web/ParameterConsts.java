/*
 * Names the request parameter keys as constants; ALL lists the reserved subset that
 * MultiTemplateReportlet removes from merged parameters.
 */
package com.fr.web;

public abstract class ParameterConsts {
    public static final String OP = "op";

    public static final String SESSION_ID = "sessionID";

    public static final String REPORTLET = "reportlet";

    public static final String REPORTLETS = "reportlets";

    public static final String __RTYPE__ = "__rtype__";

    public static final String __PARAMETERS__ = "__parameters__";

    public static final String REPORT_XML = "reportXML";

    public static final String CLUSTER_REDIRECT = "cluster_redirect";

    public static final String REDIRECT_FROM = "redirect_from";

    /**
     * The value "__cache__" differs from the constant's name.
     */
    public static final String __CACHEABLE__ = "__cache__"; //是否从缓存中加载

    public static final String __PI__ = "__pi__"; //页码

    public static final String __ISDEBUG__ = "__isdebug__";

    public static final String __ISJMETER__ = "__isjmeter__";

    public static final String __FILENAME__ = "__filename__"; //cpt的相对路径

    public static final String FORM_VALUE = "form_value";

    /**
     * CLUSTER_REDIRECT, REDIRECT_FROM, __CACHEABLE__, __FILENAME__ and FORM_VALUE are left out, so
     * they survive parameter merging.
     */
    public static final String[] ALL = {OP, SESSION_ID, REPORTLET, REPORTLETS, __RTYPE__,
                                        __PARAMETERS__, REPORT_XML, __PI__, __ISDEBUG__, __ISJMETER__};

    /**
     * Together with abstract, this leaves the class usable only through its static fields.
     */
    private ParameterConsts() {
    }
}
