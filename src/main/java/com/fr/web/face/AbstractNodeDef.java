/*
 * Base for tree node definitions: it adds a node name to the privilege data kept by
 * AbstractPrivilege. It reads and writes that name as an Attributes element alongside the
 * superclass XML. Subclasses call super first in readXML and writeXML, then handle their own child
 * elements.
 */
package com.fr.web.face;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.AbstractPrivilege;
import com.fr.privilege.authority.Authority;

/**
 * 用于描述树节点配置
 */
public abstract class AbstractNodeDef extends AbstractPrivilege implements NodeDef {

    /**
     * Null until set or read, and left out of the written XML while null.
     */
    private String name;            // 节点的名字

    public AbstractNodeDef() {
        super();
    }

    /**
     * 获得此节点定义的节点名。
     *
     * @return 节点名。
     */
    public String getName() {
        return name;
    }

    /**
     * 设置节点名。
     *
     * @param newNodeName 新的节点名。
     */
    public void setName(String newNodeName) {
        name = newNodeName;
    }

    /**
     * 读取节点的XML
     *
     * @param reader XML阅读器
     */
    public void readXML(XMLableReader reader) {
        // The superclass sees every element first. This method then acts only on Attributes and
        // RoleNames child elements and ignores other tags, which subclasses pick up.
        super.readXML(reader);

        if (reader.isChildNode()) {
            String tmpname = null;
            if ("Attributes".equals(reader.getTagName())) {
                if ((tmpname = reader.getAttr("name")) != null) {
                    this.setName(tmpname);
                }
            } else if ("RoleNames".equals(reader.getTagName())) {   // 角色
                String text = reader.getElementValue();
                if (text != null) {
                    // Each piece of the split text becomes its own Authority, added to this node
                    // through addAuthority.
                    String[] roleNames = text.split(".,;");
                    if (roleNames != null && roleNames.length > 0) {
                        for (int i = 0, len = roleNames.length; i < len; i++) {
                            this.addAuthority(new Authority(roleNames[i]));
                        }
                    }
                }
            }
        }
    }

    /**
     * 将此节点输出为XML
     *
     * @param writer xml输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Attributes is written before the superclass output, so the name comes before the
        // privilege data in the element.
        writer.startTAG("Attributes");
        if (this.getName() != null) {
            writer.attr("name", this.getName());
        }
        writer.end();

        super.writeXML(writer);

    }

    /**
     * 浅层克隆
     *
     * @return 克隆对象
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
