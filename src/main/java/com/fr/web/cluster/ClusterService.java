package com.fr.web.cluster;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.io.Serializable;

/**
 * One report server of a cluster.
 * XML: &lt;ClusterService name="" ip="" port="" path="/WebReport/ReportServer" self="false"/&gt;
 */
public class ClusterService implements XMLable, Serializable, Cloneable {
    private static final long serialVersionUID = 1L;

    public static final String XML_TAG = "ClusterService";

    private String serviceName;
    private String ip;
    private String port;
    /**
     * The default path, kept when the XML has no path attribute.
     */
    private String servletPath = "/WebReport/ReportServer";
    private boolean self = false;

    public ClusterService() {
    }

    public ClusterService(String serviceName, String ip, String port) {
        this.serviceName = serviceName;
        this.ip = ip;
        this.port = port;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getServletPath() {
        return servletPath;
    }

    public void setServletPath(String servletPath) {
        this.servletPath = servletPath;
    }

    /**
     * Whether the settings mark this service as the server that reads them.
     */
    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    /**
     * The URL of the service's report servlet.
     */
    public String createServletURL() {
        String path = servletPath == null ? "" : servletPath;
        if (path.length() > 0 && !path.startsWith("/")) {
            path = "/" + path;
        }
        return "http://" + ip + ":" + port + path;
    }

    public void readXML(XMLableReader reader) {
        // An attribute that is missing keeps the current value. Only ip and port are trimmed.
        if (reader.isAttr()) {
            String tmp;
            if ((tmp = reader.getAttr("name")) != null) {
                serviceName = tmp;
            }
            if ((tmp = reader.getAttr("ip")) != null) {
                ip = tmp.trim();
            }
            if ((tmp = reader.getAttr("port")) != null) {
                port = tmp.trim();
            }
            if ((tmp = reader.getAttr("path")) != null) {
                servletPath = tmp;
            }
            if ((tmp = reader.getAttr("self")) != null) {
                // Any text other than "true", in any case, gives false.
                self = Boolean.valueOf(tmp).booleanValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (serviceName != null) {
            writer.attr("name", serviceName);
        }
        if (ip != null) {
            writer.attr("ip", ip);
        }
        if (port != null) {
            writer.attr("port", port);
        }
        if (servletPath != null) {
            writer.attr("path", servletPath);
        }
        // self is always written. A null path is not written, so reading the XML back yields the
        // default path rather than null.
        writer.attr("self", self);
        writer.end();
    }

    public String toString() {
        return serviceName + "(" + ip + ":" + port + ")";
    }

    /**
     * The copy is shallow, but every field is a String or a boolean.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
