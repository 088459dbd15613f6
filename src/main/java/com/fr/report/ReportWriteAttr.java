package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.write.config.AbstractDMLConfig;
import com.fr.report.write.ValueVerifier;
import com.fr.report.write.config.DMLConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Write (fill-in) settings of a report: the DML configurations that submit its cells to a
 * database, the name of that database in the server's datasources (dsName; without it the
 * database of the report's first DB data set) and the value verifiers checked before.
 */
public class ReportWriteAttr implements XMLable, Cloneable, Serializable {
    private List dmlConfigList = new ArrayList();
    private List verifierList = new ArrayList();
    private String dsName;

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

    public String getDsName() {
        return dsName;
    }

    public void setDsName(String dsName) {
        this.dsName = dsName;
    }

    public int getValueVerifierCount() {
        return verifierList.size();
    }

    public ValueVerifier getValueVerifier(int index) {
        return (ValueVerifier) verifierList.get(index);
    }

    public void addValueVerifier(ValueVerifier verifier) {
        verifierList.add(verifier);
    }

    public void readXML(XMLableReader reader) {
        // dsName changes only when the attribute is present; without it the earlier value stays.
        if (reader.isAttr() && reader.getAttr("dsName") != null) {
            dsName = reader.getAttr("dsName");
        }
        if (reader.isChildNode() && DMLConfig.XML_TAG.equals(reader.getTagName())) {
            // A DMLConfig tag that does not produce a DMLConfig is dropped without notice.
            Object config = ReportXMLUtils.readXMLable(reader);
            if (config instanceof DMLConfig) {
                dmlConfigList.add(config);
            }
        } else if (reader.isChildNode() && ValueVerifier.XML_TAG.equals(reader.getTagName())) {
            // Verifiers are appended and the list is never cleared, so reading the same XML twice
            // into one object duplicates them.
            ValueVerifier verifier = new ValueVerifier();
            reader.readXMLObject(verifier);
            verifierList.add(verifier);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (dsName != null) {
            writer.attr("dsName", dsName);
        }
        // each config writes its own DMLConfig tag with its class name
        for (int i = 0; i < dmlConfigList.size(); i++) {
            ((DMLConfig) dmlConfigList.get(i)).writeXML(writer);
        }
        for (int i = 0; i < verifierList.size(); i++) {
            // Verifiers are wrapped in their tag here, unlike the configs, which write their own
            // tag. readXML only recognises ValueVerifier.XML_TAG.
            writer.startTAG(ValueVerifier.XML_TAG);
            ((ValueVerifier) verifierList.get(i)).writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ReportWriteAttr cloned = (ReportWriteAttr) super.clone();
        // Only the list is copied; the copy and this object share the same ValueVerifier
        // instances.
        cloned.verifierList = new ArrayList(verifierList);
        cloned.dmlConfigList = new ArrayList();
        for (int i = 0; i < dmlConfigList.size(); i++) {
            Object config = dmlConfigList.get(i);
            // Configs that are not AbstractDMLConfig are shared between the copy and this object.
            cloned.dmlConfigList.add(config instanceof AbstractDMLConfig ? ((AbstractDMLConfig) config).clone() : config);
        }
        return cloned;
    }
}
