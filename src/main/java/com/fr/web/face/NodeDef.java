package com.fr.web.face;

import com.fr.base.Nameable;
import com.fr.base.XMLable;
import com.fr.privilege.Privilege;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

/**
 * 节点定义参数接口。用于设置树节点的一些具体的参数。<p>
 */
public interface NodeDef extends Nameable, XMLable, Serializable, Privilege {

    /**
     * 生成节点的URI
     */
    public String createURI(HttpServletRequest req);
}
