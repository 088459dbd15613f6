/*
 * Describes a folder in the tree: it has no link of its own and adds an isShow flag. The flag is
 * stored in a FolderAttributes element after the base node XML.
 */
package com.fr.web.face;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;

/**
 * 模板所在的目录
 */
public class FolderDef extends AbstractNodeDef {

    /**
     * Stays true when the XML has no isShow attribute.
     */
    private boolean isShow = true;    //在树节点中是否显示目录

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    /**
     * 创建uri地址
     */
    public String createURI(HttpServletRequest req) {
        // A folder has no target, so its URI is always the empty string.
        return "";
    }

    /**
     * 读取xml文件
     *
     * @param reader XML阅读器
     */
    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        String attrValue = null;
        if (reader.isChildNode()) {
            if ("FolderAttributes".equals(reader.getTagName()) && (attrValue = reader.getAttr("isShow")) != null) {
                // 是否显示
                setShow(Boolean.valueOf(attrValue).booleanValue());
            }
        }
    }

    /**
     * 写xml
     */
    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writer.startTAG("FolderAttributes").attr("isShow", isShow()).end();
    }
}
