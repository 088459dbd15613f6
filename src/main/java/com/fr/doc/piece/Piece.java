package com.fr.doc.piece;

import com.fr.base.XMLable;
import com.fr.base.core.html.Html;
import com.fr.doc.DocAttributes;

/**
 * 普通片段
 */
public interface Piece extends XMLable {
    /**
     * xml标签
     */
    String XML_TAG = "P";

    /**
     * 获得片段长度
     *
     * @return
     */
    int getLength();

    /**
     * 转换成html标签
     *
     * @param attrs
     */
    Html toHTML(DocAttributes attrs);

    /**
     * 输出word
     */
    void toWORD();

    /**
     * 输出pdf
     */
    void toPDF();
}
