/*
 * Builds one WorkBook by joining several report templates listed in a single text spec.
 * createReport has createReportsFromReportlets fill three parallel lists of names, templates and
 * per-entry parameters. The spec is parsed as a JSON array, after transferToJSONString rewrites
 * the parenthesised form. For each entry, createReport wraps a plain Report in a WorkBook, passes
 * it through the policy with merged parameters, and appends the resulting reports to the first
 * book. Merged parameters are the caller's map overridden by the entry's map, minus the reserved
 * names in ParameterConsts.ALL.
 */
package com.fr.web;

import com.fr.base.FRContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.fr.report.Report;
import com.fr.report.ReportTemplate;
import com.fr.report.WorkBook;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 由多个报表模板拼接而成的报表块
 */
public class MultiTemplateReportlet implements Reportlet {
    /**
     * Matches a key:value fragment with no braces or commas on either side; transferToJSONString
     * uses it to find the values it quotes.
     */
    private static final Pattern KEY_VALUE_PATTERN = Pattern.compile("[^{,}]*:[^{,}]*");
    private String reportletsinfo = null; //form参数 {reportlet:"/rereportlet_rumplecheckboxgroup.cpt",age:-22,'dddd':' ddd'},{reportlet:"/demo/simple/report1.cpt",a:2,b:3} 形式

    private ShowWorkBookPolicy policy = null; //拼接报表的策略

    /**
     * Base parameters for every entry; an entry's own keys override them in
     * getPatameterMap4Execute.
     */
    private Map parameter4Execute = null; //调用者传的参数

    public MultiTemplateReportlet(String reportletsinfo, ShowWorkBookPolicy policy, Map reportletParams) {
        this.reportletsinfo = reportletsinfo;
        this.policy = policy;
        this.parameter4Execute = reportletParams;
    }

    /**
     * 创建报表
     * reportlet：/demo/simple/report1.cpt,参数A:1,参数B:2
     */
    @Override
    public ReportTemplate createReport(ReportletRequest req) throws ReportletException {
        // Filled together by createReportsFromReportlets, so index i refers to the same entry in
        // each list.
        List reportletNameList = new ArrayList();
        List reportList = new ArrayList();
        List parameterMapList = new ArrayList();

        //从reportletsinfo中解析出各个cpt
        createReportsFromReportlets(reportletsinfo, reportletNameList, reportList, parameterMapList, req);

        WorkBook wbook = null;
        // The loop ends when i reaches the number of templates; with no entries wbook stays null
        // and null is returned.
        for (int i = 0; ; i++) {
            Report report = null;
            WorkBook book = null;
            Object obj = null;

            if (reportList.size() <= i) {
                break;
            }

            obj = reportList.get(i);

            // A template that is neither a WorkBook nor a Report reaches the policy with book
            // still null.
            if (obj instanceof WorkBook) {
                book = (WorkBook) obj;
            } else if (obj instanceof Report) {
                report = (Report) obj;

                book = WorkBook.createWorkBook(report);
            }

            // The policy's result, not the input book, is what gets merged.
            book = this.policy.show((String) reportletNameList.get(i), book, getPatameterMap4Execute(parameterMapList.size() > i ? (Map) parameterMapList.get(i) : null));

            // The first book becomes the result, and later books have each report appended by name
            // in order; e.g. books with 2 and 3 reports give one with 5.
            if (wbook == null) {
                wbook = book;
            } else {
                for (int k = 0; k < book.getReportCount(); k++) {
                    wbook.addReport(book.getReportName(k), book.getReport(k));
                }
            }
        }
        return wbook;
    }

    /**
     * 调用者传的参数和本次cpt的参数拼一下，并去掉保留的参数名
     * @param paramterMap 本次cpt的参数
     */
    private Map getPatameterMap4Execute(Map paramterMap) {
        // The later putAll wins on duplicate keys, so entry parameters override the caller's.
        // Reserved names are then dropped, including the entry's own "reportlet" key.
        Map retMap = new HashMap();
        if (this.parameter4Execute != null) {
            retMap.putAll(this.parameter4Execute);
        }

        if (paramterMap != null) {
            retMap.putAll(paramterMap);
        }

        for (int i = 0; i < ParameterConsts.ALL.length; i++) {
            if (retMap.containsKey(ParameterConsts.ALL[i])) {
                retMap.remove(ParameterConsts.ALL[i]);
            }
        }

        return retMap;
    }

    /**
     * 解析reportlets参数，
     * 将各Reportlet的名称、报表模板及参数分别存入对应的列表
     * @param reportletsInfo,reportletNameList,reportList,parameterMapList,req
     */
    private void createReportsFromReportlets(String reportletsInfo, List reportletNameList, List reportList, List parameterMapList, ReportletRequest req) {
        //清空
        reportletNameList.clear();
        // Clearing first keeps the three lists aligned even when they already hold entries.
        reportList.clear();
        parameterMapList.clear();

        // A null spec leaves all lists empty, so createReport returns null.
        if (reportletsInfo == null) {
            return;
        }

        //去掉两头的空格
        reportletsInfo = reportletsInfo.trim();

        String transferredStripLang = null;

        // Only text starting with "(" is converted; any other text is parsed directly as JSON
        // array text.
        if (reportletsInfo.startsWith("(")) {
            //将从文本域中得到的奇怪字符串，转换成标准的json格式
            transferredStripLang = transferToJSONString(reportletsInfo);
        } else {
            transferredStripLang = reportletsInfo;
        }

        FRContext.getLogger().log(Level.INFO, "reportletsInfo:" + transferredStripLang);

        // transferToJSONString returns null for blank input.
        if (transferredStripLang == null) {
            return;
        }

        try {
            // A parse error is logged and ends the loop; entries already added stay in the lists.
            JSONArray list = new JSONArray(transferredStripLang);

            for (int i = 0; i < list.length(); i++) {
                JSONObject jo = list.getJSONObject(i);

                Map reportletParameterMap = new HashMap();
                // Every key of the object, "reportlet" included, becomes a parameter of the entry.
                for (Iterator iter = jo.keys(); iter.hasNext();) {
                    String key = (String) iter.next();
                    Object value = jo.get(key);

                    reportletParameterMap.put(key, value);
                }

                String reportletName = (String) reportletParameterMap.get("reportlet");

                // Entries without a reportlet are skipped. When a template fails to load, the
                // error is logged and the entry is added to none of the lists, so indexes stay
                // aligned.
                if (reportletName != null) { //Reportlet必须不为空，其他可选
                    try {
                        ReportTemplate rpttpl = WebUtils.reportlet2ReportTemplate(reportletName, req); //对应参数,主要是解析命令，取对应的cpt文件

                        reportletNameList.add(reportletName);
                        reportList.add(rpttpl);
                        parameterMapList.add(reportletParameterMap);
                    } catch (Exception exc) {
                        FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
                    }
                }
            }
        } catch (JSONException exc) {
            FRContext.getLogger().log(Level.WARNING, exc.getMessage(), exc);
        }
    }

    /**
     * Removes the first and last characters, copies the text between matches unchanged and
     * rewrites each key:value match with its value quoted; e.g. "({reportlet:/a.cpt,age:3})"
     * becomes [{reportlet:"/a.cpt",age:"3"}], so numbers become strings.
     */
    public static String transferToJSONString(String text) {
        if (text == null) {
            return null;
        }

        text = text.trim();
        // A blank string gives null rather than an empty array.
        if (text.length() <= 0) {
            return null;
        }

        // The dropped outer characters are taken to be the parentheses the caller checked for.
        text = text.substring(1, text.length() - 1);
        StringBuffer resultBuf = new StringBuffer("[");

        Matcher matcher = KEY_VALUE_PATTERN.matcher(text);
        int lastIndex = 0;
        int paramIndex = 0;
        while (matcher.find()) {
            String nextString = text.substring(lastIndex, matcher.start());
            if (nextString != null && nextString.length() > 0) {
                resultBuf.append(nextString);
            }

            lastIndex = matcher.end();

            nextString = matcher.group();
            // A fragment with more or fewer than one colon, e.g. "a:b:c", is copied unchanged
            // instead of quoted.
            String[] splitArray = nextString.split(":");
            if (splitArray.length != 2) {
                resultBuf.append(nextString);
                continue;
            }

            //切分出key:value对
            String key = splitArray[0];
            String value = splitArray[1];

            resultBuf.append(key).append(":").append(JSONObject.quote(value));
        }

        // Text after the last match, such as the final closing brace, is copied before the array
        // is closed.
        resultBuf.append(text.substring(lastIndex, text.length()));
        resultBuf.append("]");
        return resultBuf.toString();
    }
}
