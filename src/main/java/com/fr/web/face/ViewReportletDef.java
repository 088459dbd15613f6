/*
 * Opens one or more reportlets for viewing. It keeps an ordered list of ReportletInfo entries,
 * each read from its own ReportletInfo element and written back in the same order after the base
 * node XML. createURI builds a single-reportlet query when the list has one entry and a grouped
 * reportlets query when it has several. FaceNode uses the result as the node's JSON value.
 */
package com.fr.web.face;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.parameter.Parameter;
import com.fr.web.schedule.ReportletInfo;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 描述查看模板信息。
 */
public class ViewReportletDef extends AbstractNodeDef {

    /**
     * Kept in insertion order, which sets the order of reportlets in the built URI.
     */
    private List reportletInfoList = null;

    public ViewReportletDef() {
        super();
        reportletInfoList = new ArrayList();
    }

    public int getReportletInfoCount() {
        return reportletInfoList.size();
    }

    public ReportletInfo getReportletInfo(int index) {
        return (ReportletInfo) reportletInfoList.get(index);
    }

    public void addReportletInfo(ReportletInfo ri) {
        reportletInfoList.add(ri);
    }

    public void setReportletInfo(int index, ReportletInfo ri) {
        // Replaces an existing entry; the index must already be in range, because List.set does
        // not grow the list.
        reportletInfoList.set(index, ri);
    }

    public void clearReportletInfos() {
        reportletInfoList.clear();
    }

    /**
     * 生成节点的URI
     */
    public String createURI(HttpServletRequest req) {
        StringBuffer sb = new StringBuffer();

        int cc = this.getReportletInfoCount();
        // With no entries, no servlet path or query is added.
        if (cc > 0) {
            sb.append(FRContext.getConfigManager().getServletMapping()).append("?");
            if (cc == 1) {
                ReportletInfo ri = this.getReportletInfo(0);

                // One entry gives mapping?reportlet=P&n1=v1&n2=v2, with the path and each
                // parameter name and value encoded by encodeURIComponent.
                sb.append("reportlet=").append(CodeUtils.encodeURIComponent(ri.getReporletPath()));

                int pCount = ri.getParameterCount();
                if (pCount > 0) {
                    for (int i = 0; i < pCount; i++) {
                        sb.append("&");
                        Parameter parameter = ri.getParameter(i);

                        sb.append(CodeUtils.encodeURIComponent(parameter.getName())).append("=").
                                append(CodeUtils.encodeURIComponent(parameter.valueToString()));
                    }
                }
            } else {
                // Several entries give mapping?reportlets=({reportlet:P1,n:v},{reportlet:P2}): one
                // brace group per entry, separated by commas, with each entry's parameters inside
                // its group.
                sb.append("reportlets=");
                sb.append("(");
                for (int i = 0; i < cc; i++) {
                    ReportletInfo ri = this.getReportletInfo(i);
                    if (i != 0) {
                        sb.append(",");
                    }

                    sb.append("{reportlet:").append(CodeUtils.encodeURIComponent(ri.getReporletPath()));

                    int pCount = ri.getParameterCount();
                    if (pCount > 0) {
                        for (int j = 0; j < pCount; j++) {
                            sb.append(",");
                            Parameter parameter = ri.getParameter(j);

                            sb.append(CodeUtils.encodeURIComponent(parameter.getName())).append(":").
                                    append(CodeUtils.encodeURIComponent(parameter.valueToString()));
                        }
                    }

                    sb.append("}");
                }
                sb.append(")");
            }
        }

        // 如果包含中文，需要将整个url重新编码

        return CodeUtils.cjkEncode(sb.toString());
    }

    /**
     * 读取节点的XML
     *
     * @param reader XML阅读器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        // Each ReportletInfo element adds another entry without clearing the list, so reading into
        // a populated object appends to what is already there.
        if (reader.isChildNode() && "ReportletInfo".equals(reader.getTagName())) {
            ReportletInfo ri = new ReportletInfo();
            reader.readXMLObject(ri);
            this.addReportletInfo(ri);
        }
    }

    /**
     * 将此节点输出为XML
     *
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        int cc = this.getReportletInfoCount();
        for (int i = 0; i < cc; i++) {
            ReportletInfo ri = this.getReportletInfo(i);
            ri.writeXML(writer);
        }
    }

    /**
     * 浅层克隆
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies the list reference, so the clone shares reportletInfoList and a
        // change made through either object shows in both.
        return super.clone();
    }
}
