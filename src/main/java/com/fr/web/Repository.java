/*
 * Builds the URLs and HTML tags that report web pages need, from one HTTP request and its session
 * info. The constructor caches the servlet URL, browser code and authentication taken from the
 * request. The checkout methods prefix that servlet URL with an op or reportlet query. Images are
 * registered with the session info, whose returned id goes into the attach_image URL, and the
 * browser code decides whether a picture sits in an img src or in a CSS background over a blank
 * image.
 */
package com.fr.web;

import com.fr.base.CodeUtils;
import com.fr.base.Inter;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.html.TextHtml;
import org.json.JSONObject;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.awt.Image;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 功能：包含某些web页面可能用到得个别功能。该类与具体的功能相绑定。
 *
 */
public class Repository {
    // web服务器的ServletURL
    private String servletURL;            // servletURL
    private HttpServletRequest req;    // 对应的HTTPRequest
    private int clientBrowser;            // 客户端使用的浏览器
    private SessionIDInfor sessionIDInfor;    // 对应的session信息
    private Authentication authentication;    // 登录信息

    /**
     * Request-derived values are read once here, so the getters and URL builders reuse the cached
     * results; sessionIDInfor is stored as given.
     */
    public Repository(HttpServletRequest req, SessionIDInfor sessionIDInfor) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.servletURL = WebUtils.createServletURL(req);
        this.clientBrowser = WebUtils.getClientBrowser(req);
        this.authentication = AuthenticationFactory.extractAuthentication(req);
    }

    public int getClientBrowser() {
        return this.clientBrowser;
    }

    public Authentication getCurrentAuthentication() {
        return authentication;
    }

    //得到注册的标记
    public Tag regTag() {
        // Builds an absolutely positioned div, 2px from the left and 36px from the bottom, holding
        // two localized links; the second targets op=console_reg and recomputes the servlet URL
        // from req instead of using the cached field.
        Tag tag = new Tag("div");
        tag.css("left", "2px");
        tag.css("bottom", "36px");
        tag.css("font", "normal bolder 10pt Arial");
        tag.css("position", "absolute");
        tag.sub(new TextHtml("<a href='http://www.reportvendor.example' target='_blank'>" +
                Inter.getLocText("Registration-Please_Purchase_FineReport_Enterprise_Edition") +
                "</a>---" +
                "<a href='" +
                WebUtils.createServletURL(req) +
                "?op=console_reg' target='_blank'>" +
                Inter.getLocText("Registration") +
                "</a>"
        ));

        return tag;
    }

    // 替换链接中的相对路径，将其转化成正确的绝对路径
    public String checkoutReportletPath(String containName) {
        // The name is CJK-encoded first and that result is then URI-encoded, giving
        // servletURL?reportlet=<encoded name>.
        StringBuffer sb = new StringBuffer();

// 将其处理成绝对的相对路径,
        sb.append(this.servletURL).append("?reportlet=").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(containName)));

        return sb.toString();
    }

    /**
     * URL相对路径转换，是模版路径要能保存到html中
     */
    public String checkoutResourcePath(String resource) {
        StringBuffer sb = new StringBuffer();
        // Same encoding order as the reportlet path, giving
        // servletURL?op=resource&resource=<encoded path>.
        sb.append(servletURL).append("?op=resource").append("&resource=").append(CodeUtils.encodeURIComponent(CodeUtils.cjkEncode(resource)));
        return sb.toString();
    }

    /**
     * 服务端图片处理
     */
    public String checkoutImage(java.awt.Image image) {
        StringBuffer sb = new StringBuffer();

        // The image is handed to the session info, and the id it returns becomes the id parameter
        // of the attach_image URL.
        sb.append(this.servletURL).append("?op=attach_image").append("&id=").append(this.sessionIDInfor.addReportPageImage(image));

        return sb.toString();
    }

    // 组件显示的URL
    public String checkoutWidgetUrl(JSONObject contain, String ftype) {
        StringBuffer sb = new StringBuffer();
        // A null ftype leaves the ftype parameter out entirely; the location value is the JSON
        // object's text and the session id comes from the stored session info.
        sb.append(this.servletURL).append("?op=widget").append(ftype == null ? "" : "&ftype=" + ftype).append("&location=").append(contain.toString()).append("&sessionID=").append(this.getSessionIDInfor().getSessionID());

        return sb.toString();
    }


    /**
     * 查找图片的标记
     */
    public Tag checkoutImageTag(java.awt.Image image, int w, int h) {
        // Codes 0 and 1 get the blank image as src, with the real image, when present, drawn as a
        // background; other codes point src straight at the attach_image URL. For w=100 and h=20
        // both branches style width 100px and height 20px.
        if (this.clientBrowser == 1
                || this.clientBrowser == 0) {
            Tag tag = new Tag("img")
                    .css("width", new StringBuffer().append(w).append("px").toString())
                    .css("height", new StringBuffer().append(h).append("px").toString())
                    .css("border", "0").attr("src", blank_image());
            if (image != null) writeTagBackground(tag, image);
            return tag;
        } else {
            Tag tag = new Tag("img")
                    .css("width", new StringBuffer().append(w).append("px").toString())
                    .css("height", new StringBuffer().append(h).append("px").toString())
                    .css("border", "0").attr("src", image == null ? blank_image() : this.checkoutImage(image));
            return tag;
        }
    }

    /**
     * 得到模板变量
     */
    public Map checkoutTplContext() {
        Map tplContext = WebUtils.createTemplateMap(this.req);
        // A null session info yields an empty sessionID entry instead of failing.
        tplContext.put("sessionID", this.sessionIDInfor == null ? "" : this.sessionIDInfor.getSessionID());
        return tplContext;
    }

    /**
     * 处理参数值
     */
    public Object checkoutParameterValue(String paraName) {
        return this.sessionIDInfor.getParameterValue(paraName);
    }

    public boolean isShowParameterPanel() {
        String isShow = WebUtils.getHTTPRequestParameter(this.req, "__pi__");//__pi__是否展示参数面板
        // Only a value equal to the string false hides the panel; any other value shows it.
        return !ComparatorUtils.equals(isShow, "false");
    }

    /**
     * tag:td IE无法支持在tag上面直接使用png透明
     */
    public void writeTagBackground(Tag tag, java.awt.Image image) {
        String src = this.checkoutImage(image);
        // Code 0 gets the AlphaImageLoader filter with the image URL as src; every other code,
        // including 1 from checkoutImageTag, gets a CSS background-image url(...).
        if (this.clientBrowser == 0) {
            tag.css("filter", new StringBuffer().append("progid:DXImageTransform.Microsoft.AlphaImageLoader(src='").append(src).append("')").toString());
        } else {
            tag.css("background-image", new StringBuffer().append("url(").append(src).append(")").toString());
        }
    }

    private String blank_image() {
        // This gif serves as the img src placeholder when the picture is drawn as a background or
        // is absent.
        return new StringBuffer().append(this.servletURL).append("?op=resource&resource=/com/fr/web/images/s.gif").toString();
    }

    public String getServletURL() {
        return servletURL;
    }

    public SessionIDInfor getSessionIDInfor() {
        return sessionIDInfor;
    }
}
