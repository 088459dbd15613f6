/*
 * Links a tree node to a scheduled task: it keeps a task name and an action name. It builds a URI
 * on the configured servlet mapping that passes both names, with reportlet fixed to schedule. The
 * two names round-trip through a ScheduleAttributes element written after the base node XML. No
 * suffix in FaceNode.readXML matches this class, so FaceNode creates it by reflection from its
 * class name.
 */
package com.fr.web.face;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;

/**
 * 用于描述树节点配置
 */
public class SchedulerNodeDef extends AbstractNodeDef {

    /**
     * Both names stay null until set or read, and a null name is left out of the written XML.
     */
    private String taskName = null;
    private String actionName = null;

    public SchedulerNodeDef() {
        super();
    }

    /**
     * 获得动作的名字
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * 设置动作的名字
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * 获得任务的名字
     */
    public String getTaskName() {
        return taskName;
    }

    /**
     * 设置任务的名字
     */
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    /**
     * 生成节点的URI
     */
    public String createURI(HttpServletRequest req) {
        StringBuffer sb = new StringBuffer();
        sb.append(FRContext.getConfigManager().getServletMapping()).append("?");
        // Produces mapping?reportlet=schedule&task=T&action=A, where T and A are the names after
        // CodeUtils.cjkEncode.
        sb.append("reportlet=schedule&task=").append(CodeUtils.cjkEncode(getTaskName())).append("&action=").append(CodeUtils.cjkEncode(getActionName()));
        return sb.toString();
    }

    /**
     * 读取节点的XML
     *
     * @param reader XML阅读器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);

        String tmpname;
        if (reader.isChildNode() && "ScheduleAttributes".equals(reader.getTagName())) {
            // An absent attribute leaves the current value, so a partial element updates only the
            // names it carries.
            if ((tmpname = reader.getAttr("taskName")) != null) {
                this.setTaskName(tmpname);
            }
            if ((tmpname = reader.getAttr("actionName")) != null) {
                this.setActionName(tmpname);
            }
        }
    }

    /**
     * 将此节点输出为XML
     *
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);

        writer.startTAG("ScheduleAttributes");
        if (this.getTaskName() != null) {
            writer.attr("taskName", this.getTaskName());
        }
        if (this.getActionName() != null) {
            writer.attr("actionName", this.getActionName());
        }
        writer.end();
    }

    /**
     * 浅层克隆
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        return (SchedulerNodeDef) super.clone();
    }
}
