package com.fr.report.cellElement;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.Dictionary;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

/**
 * Shows the value of a cell as its text in a dictionary (the value is the dictionary's key); a
 * value the dictionary does not know is shown as it is.
 */
public class DictPresent implements Present {
    private Dictionary dictionary;

    public DictPresent() {
    }

    public DictPresent(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Object present(Object value, Calculator calculator) {
        // Without a dictionary, or for a null value, the value passes through unchanged and the
        // dictionary is never asked.
        if (dictionary == null || value == null) {
            return value;
        }
        Object text = dictionary.get(value, calculator);
        // A key with no text in the dictionary (null) falls back to the raw value.
        return text == null ? value : text;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            dictionary = DataXMLUtils.readXMLDictionary(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Written under "Dictionary", the tag readXML looks for.
        ReportXMLUtils.writeXMLable(writer, dictionary, "Dictionary");
    }

    /**
     * Shallow copy: the clone shares the same Dictionary object.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
