package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.write.config.AbstractDMLConfig;
import com.fr.report.write.config.DMLConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Write (fill-in) settings of a report: the DML configurations that submit its cells to
 * databases.
 */
public class ReportWriteAttr implements XMLable, Cloneable, Serializable {
    private List dmlConfigList = new ArrayList();

    public ReportWriteAttr() {
    }

    public int getDMLConfigCount() {
        return dmlConfigList.size();
    }

    public DMLConfig getDMLConfig(int index) {
        return (DMLConfig) dmlConfigList.get(index);
    }

    public void addDMLConfig(DMLConfig config) {
        dmlConfigList.add(config);
    }

    public void clearDMLConfigs() {
        dmlConfigList.clear();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && DMLConfig.XML_TAG.equals(reader.getTagName())) {
            Object config = ReportXMLUtils.readXMLable(reader);
            if (config instanceof DMLConfig) {
                dmlConfigList.add(config);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // each config writes its own DMLConfig tag with its class name
        for (int i = 0; i < dmlConfigList.size(); i++) {
            ((DMLConfig) dmlConfigList.get(i)).writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        cloned.dmlConfigList = new ArrayList();
        for (int i = 0; i < dmlConfigList.size(); i++) {
            Object config = dmlConfigList.get(i);
            cloned.dmlConfigList.add(config instanceof AbstractDMLConfig ? ((AbstractDMLConfig) config).clone() : config);
        }
        return cloned;
    }
}
