/*
 * Keeps an ordered list of FunctionDef entries and reads and writes it as XML. readXML handles a
 * FunctionDefList element with nested readers: one for each FunctionDef element, and one inside
 * that for its Description and Class children. writeXML emits the same structure, so a written
 * list reads back with the same names, class names and descriptions.
 */
package com.fr.base.file;

import com.fr.base.XMLFileManager;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.report.io.xml.SynchronizedVersion;
import com.fr.report.script.FunctionDef;

import java.util.ArrayList;
import java.util.List;

public class FunctionManager extends XMLFileManager {
    /**
     * Indexed access below follows list order; an index out of range throws from the list.
     */
    private List functionDefList = new ArrayList();

    public FunctionManager() {

    }

    public void addFunctionDef(FunctionDef functionDef) {
        this.functionDefList.add(functionDef);
    }

    public int getFunctionDefCount() {
        return functionDefList.size();
    }

    public FunctionDef getFunctionDef(int index) {
        return (FunctionDef) functionDefList.get(index);
    }

    public void removeFunctionDef(int index) {
        functionDefList.remove(index);
    }

    public void clearAllFunctionDef() {
        functionDefList.clear();
    }

    /**
     * Reading appends to the current list and never clears it, so reading into a non-empty manager
     * keeps the earlier entries.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            if (reader.getTagName().equals("XMLVersion")) {
                String xmlVersion = "";
                if ((xmlVersion = reader.getElementValue()) != null) {
        			SynchronizedVersion.getSynchronizedVersion(
        			    Thread.currentThread()).setXmlVersionByString(xmlVersion);
                }
            }else if(reader.getTagName().equals("FunctionDefList")){
                reader.readXMLObject(new XMLReadable(){
                    public void readXML(XMLableReader r) {
                        if ("FunctionDef".equals(r.getTagName())) {
                            // The definition is added before its children are read. The nested
                            // reader fills this same object, so it ends complete in the list.
                            final FunctionDef functionDef = new FunctionDef();
                            functionDefList.add(functionDef);

                            String name;
                            if ((name = r.getAttr("name")) != null) {
                                functionDef.setName(name);
                            }

                            // Description text and the className attribute of Class are read in
                            // whichever order they appear; other child tags are ignored.
                            r.readXMLObject(new XMLReadable(){
                                public void readXML(XMLableReader r) {
                                    if (r.isChildNode()) {
                                        String tag = r.getTagName();
                                        if ("Description".equals(tag)) {
                                            String des;
                                            if ((des = r.getElementValue()) != null) {
                                                functionDef.setDescription(des);
                                            }
                                        } else if ("Class".equals(tag)) {
                                            String className;
                                            if ((className = r.getAttr("className")) != null) {
                                                functionDef.setClassName(className);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
         }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("FunctionManager");

        // An empty list writes no FunctionDefList element, which readXML treats the same as an
        // empty list.
        if(functionDefList != null && functionDefList.size()>0){
            writer.startTAG("FunctionDefList");
            for(int i=0; i<functionDefList.size(); i++){
                FunctionDef functionDef = (FunctionDef)functionDefList.get(i);
                // Null entries are skipped, so after a round trip the list has no nulls and the
                // later indexes shift down.
                if(functionDef != null){
                    // Each entry becomes a FunctionDef with a name attribute, a Class child
                    // holding className and a Description text child; each end() closes the most
                    // recently opened tag.
                    writer.startTAG("FunctionDef").attr("name", functionDef.getName())
                    .startTAG("Class").attr("className", functionDef.getClassName()).end()
                    .startTAG("Description").textNode(functionDef.getDescription()).end()
                    .end();
                }
            }
            writer.end();
        }

        writer.end();
    }

}
