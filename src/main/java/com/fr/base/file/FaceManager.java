/*
 * Holds the home page settings and the FaceNode tree, and moves them to and from XML. readXML is
 * called for each child element and fills the fields through the setters. writeXML emits a
 * FaceManager element with one Attributes element followed by the root node. Defaults are set in
 * the constructor, and writeXML leaves out the boolean attributes that equal them, so a fresh
 * instance that reads the file back ends with the same values. searchNodeDef walks the tree by
 * matching node names one level at a time.
 */
package com.fr.base.file;

import com.fr.base.XMLFileManager;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.web.face.FaceNode;
import com.fr.web.face.NodeDef;

/**
 * FaceManager 管理主页的配置信息以及FaceNode树
 */
public class FaceManager extends XMLFileManager {
    /** 根节点 . */
    private FaceNode rootFaceNode;

    /** 预览日程的天数, 默认为7天. */
    private int dayOfMonth;

    /** 是否使用Outlook风格 */
    private boolean outlookView;

    /** 是否显示默认的主页 */
    private boolean showHomePage;

    /** 主页是否可关闭 */
    private boolean homeTabClosable;

    /** 主页的标题名称 */
    private String homeTitle;

    /** 主页的URL路径 */
    private String homeURLPath;

    /**
     * Starts with an empty root so the tree can be searched and written before any XML is read;
     * the other values here are the ones readXML keeps when an attribute is absent.
     */
    public FaceManager() {
        rootFaceNode = new FaceNode();
        dayOfMonth = 7;

        // 默认使用outlook展示风格
        outlookView = true;

        // 默认显示主页
        showHomePage = true;

        // 默认主页不可关闭
        homeTabClosable = false;

        // 主页有一个默认的标题
        homeTitle = "FineReport Demo";
        
        // 默认没有初始路径
        homeURLPath = null;
    }

    /**
     * 得到预览几天日程数
     *
     * @return 天数 .
     */
    public int getDayOfMonth() {
        return dayOfMonth;
    }

    /**
     * 设置预览几天的日程数
     *
     * @param dayOfMonth 天数 .
     */
    public void setDayOfMonth(int dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * 获得根节点
     *
     * @return 根节点 .
     */
    public FaceNode getRootFaceNode() {
        return rootFaceNode;
    }

    /**
     * 设置根节点
     *
     * @param rootFaceNode 根节点 .
     */
    public void setRootFaceNode(FaceNode rootFaceNode) {
        this.rootFaceNode = rootFaceNode;
    }

    /**
     * 是否使用OutlookView展示风格
     *
     * @return boolean
     */
    public boolean isOutlookView() {
        return outlookView;
    }

    /**
     * 设置OutlookView展示风格
     *
     * @param outlookView 是否使用OutlookView
     */
    public void setOutlookView(boolean outlookView) {
        this.outlookView = outlookView;
    }

    /**
     * 是否显示主页
     *
     * @return boolean
     */
    public boolean isShowHomePage() {
        return showHomePage;
    }

    /**
     * 设置是否显示主页
     *
     * @param show 设置是否显示主页
     */
    public void setShowHomePage(boolean show) {
        this.showHomePage = show;
    }

    /**
     * 返回主页是否可关闭
     *
     * @return 主页是否可关闭
     */
    public boolean isHomeTabClosable() {
        return homeTabClosable;
    }

    /**
     * 是否主页可关闭
     *
     * @param show 是否主页可关闭
     */
    public void setHomeTabClosable(boolean show) {
        this.homeTabClosable = show;
    }

    /**
     * 获得主页标题.
     *
     * @return 主页标签的名称.
     */
    public String getHomeTitle() {
        return homeTitle;
    }

    /**
     * 设置主页的默认标题.
     *
     * @param homeTitle 标题
     */
    public void setHomeTitle(String homeTitle) {
        this.homeTitle = homeTitle;
    }

    
    /**
     * 获得主页默认路径
     *
     * @return 路径
     */
    public String getHomeURLPath() {
        return homeURLPath;
    }

    /**
     * 设置主页标的默认路径.
     *
     * @param href 路径
     */
    public void setHomeURLPath(String href) {
        this.homeURLPath = href;
    }

    
    /**
     * 简单方式粗略找找
     * @param nodePath 路径
     * @return 结点
     */
    public NodeDef searchNodeDef(String nodePath[]) {
        // A null or empty path has no node to find.
        if (nodePath == null || nodePath.length <= 0) {
            return null;
        }

        FaceNode fn = getRootFaceNode();
        // Each path segment is matched against the names of fn's children in order, and the first
        // equal name becomes fn; e.g. {"a","b"} moves to the child named a, then to its child
        // named b. When no child matches a segment, fn stays where it is and the next segment is
        // tried among the same children.
        for (int i = 0; i < nodePath.length; i++) {
            FaceNode tmp = null;
            int cc = fn.getChildCount();
            for (int j = 0; j < cc; j++) {
                tmp = fn.getChild(j);
                if (ComparatorUtils.equals(
                        tmp.getNodeDef().getName(), nodePath[i])) {
                    fn = tmp;
                    break;
                }
            }
        }
        // If no segment matched at all, fn is still the root, so the root itself is never returned
        // and null means nothing was found.
        if (fn == null || fn == getRootFaceNode()) {
            return null;
        }
        return fn.getNodeDef();
    }

    /**
     * Only child elements are handled; tags other than the three below are ignored.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (tagName.equals("XMLVersion")) {
                String xmlVersion = "";
                if ((xmlVersion = reader.getElementValue()) != null) {
                    // Stores the file's XML version against the current thread through
                    // SynchronizedVersion.
                    SynchronizedVersion.getSynchronizedVersion(
                        Thread.currentThread()).setXmlVersionByString(xmlVersion);
                }
            } else if ("Attributes".equals(tagName)) {
                String dayStr;
                if ((dayStr = reader.getAttr("dayOfMonth")) != null) {
                    // Integer.parseInt throws NumberFormatException for non-numeric text, and this
                    // method does not catch it.
                    setDayOfMonth(Integer.parseInt(dayStr));
                }
                String outlookViewStr;
                if ((outlookViewStr = reader.getAttr("outlookView")) != null) {
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // text sets false.
                    setOutlookView(Boolean.valueOf(outlookViewStr).booleanValue());
                }
                String showHomePageStr;
                if ((showHomePageStr = reader.getAttr("showHomePage")) != null) {
                    setShowHomePage(Boolean.valueOf(showHomePageStr).booleanValue());
                }
                String homeTabClosableStr;
                if ((homeTabClosableStr = reader.getAttr("homeTabClosable")) != null) {
                    setHomeTabClosable(Boolean.valueOf(homeTabClosableStr).booleanValue());
                }
                String homeTabTitleStr;
                // The title is kept under the attribute name homeTabTitle, the same name writeXML
                // uses.
                if ((homeTabTitleStr = reader.getAttr("homeTabTitle")) != null) {
                    setHomeTitle(homeTabTitleStr);
                }
                String homeURLPathStr;
                if ((homeURLPathStr = reader.getAttr("homeURLPath")) != null) {
                    setHomeURLPath(homeURLPathStr);
                }
            } else if ("FaceNode".equals(tagName)) {
                // A FaceNode element replaces the whole current tree with a new root, which the
                // reader then fills.
                FaceNode face = new FaceNode();
                setRootFaceNode(face);
                reader.readXMLObject(face);
            }
        }
    }

    
    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FaceManager");
        
        // dayOfMonth is written every time. The booleans below are written only when they differ
        // from the constructor defaults (outlookView and showHomePage true, homeTabClosable
        // false), and readXML keeps those defaults when an attribute is missing.
        writer.startTAG("Attributes")
              .attr("dayOfMonth", getDayOfMonth());
        if (!isOutlookView()) {
            writer.attr("outlookView", isOutlookView());
        }
        if (!isShowHomePage()) {
            writer.attr("showHomePage", isShowHomePage());
        }
        if (isHomeTabClosable()) {
            writer.attr("homeTabClosable", isHomeTabClosable());
        }
        // A null title or path is left out, so a fresh reader keeps its constructor value for
        // each.
        if (getHomeTitle() != null) {
            writer.attr("homeTabTitle", getHomeTitle());
        }
        if (getHomeURLPath() != null) {
            writer.attr("homeURLPath", getHomeURLPath());
        }
        writer.end();
        
        // The root is written only when it is set, because setRootFaceNode accepts null.
        FaceNode face = getRootFaceNode();
        if (face != null) {
            face.writeXML(writer);
        }
        writer.end();
    }
}
