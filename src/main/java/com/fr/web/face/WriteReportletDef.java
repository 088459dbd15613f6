/*
 * Opens a single reportlet in write mode: it holds one ReportletInfo, read from and written to a
 * ReportletInfo element after the base node XML. createURI turns that entry into a servlet URL
 * with op=write, the reportlet path and its parameters.
 */
package com.fr.web.face;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.parameter.Parameter;
import com.fr.web.schedule.ReportletInfo;

import javax.servlet.http.HttpServletRequest;

/**
 * 此类用于描述编辑一个模板的信息。
 */
public class WriteReportletDef extends AbstractNodeDef {
    
    /**
     * Null until set or read; while null, createURI returns an empty string and writeXML writes no
     * ReportletInfo element.
     */
    private ReportletInfo reportletInfo;

    public WriteReportletDef() {
        super();
    }

    public ReportletInfo getReportletInfo() {
        return reportletInfo;
    }

    public void setReportletInfo(ReportletInfo reportletInfo) {
        this.reportletInfo = reportletInfo;
    }

    /**
     * 生成节点的URI
     */
    public String createURI(HttpServletRequest req) {
        if (this.reportletInfo == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        sb.append(FRContext.getConfigManager().getServletMapping()).append("?op=write");    // 写
        // The reportlet part is left out when the path is null, which leaves mapping?op=write plus
        // the parameters.
        if (reportletInfo.getReporletPath() != null) {
            sb.append("&reportlet=").append(CodeUtils.encodeURIComponent(reportletInfo.getReporletPath()));
        }

        int pCount = reportletInfo.getParameterCount();
        if (pCount > 0) {
            for (int i = 0; i < pCount; i++) {
                sb.append("&");
                Parameter parameter = reportletInfo.getParameter(i);
                if (parameter.getValue() == null) {
                    // 值为空的参数不加入
                    continue;
                }
                // Names and values are encoded with encodeURIComponent here, and the whole URL
                // goes through cjkEncode on return.
                sb.append(CodeUtils.encodeURIComponent(parameter.getName())).append("=").
                        append(CodeUtils.encodeURIComponent(parameter.valueToString()));
            }
        }
        return CodeUtils.cjkEncode(sb.toString());
    }

    /**
     * 读取节点的XML
     *
     * @param reader XML阅读器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        if (reader.isChildNode() && "ReportletInfo".equals(reader.getTagName())) {
            ReportletInfo ri = new ReportletInfo();
            // A later ReportletInfo element replaces an earlier one, so only the last one read is
            // kept.
            reader.readXMLObject(ri);
            setReportletInfo(ri);
        }
    }

    /**
     * 将此节点输出为XML
     *
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        if (getReportletInfo() != null) {
            this.getReportletInfo().writeXML(writer);
        }
    }

    /**
     * 浅层克隆
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the reference, so the clone shares the same ReportletInfo object.
        return super.clone();
    }
}
