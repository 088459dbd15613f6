package com.fr.report.highlight;

import com.fr.base.FRContext;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * A highlight with a condition and the actions applied, in order, when it holds.
 */
public class DefaultHighlight extends AbstractHighlight {
    private List actionList = new ArrayList();

    public DefaultHighlight() {
    }

    public int getActionCount() {
        return actionList.size();
    }

    public AbstractHighlightAction getAction(int index) {
        return (AbstractHighlightAction) actionList.get(index);
    }

    /**
     * Null is ignored, so action() never meets a null entry.
     */
    public void addHighlightAction(AbstractHighlightAction action) {
        if (action != null) {
            actionList.add(action);
        }
    }

    /**
     * Actions run in list order; a later action can overwrite what an earlier one set.
     */
    public void action(CellElement cellElement, Calculator calculator) {
        for (int i = 0; i < actionList.size(); i++) {
            getAction(i).action(cellElement, calculator);
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // Called once per child node; tags other than HighlightAction are left to the superclass.
        if (reader.isChildNode() && AbstractHighlightAction.XML_TAG.equals(reader.getTagName())) {
            String className = reader.getAttr("class");
            if (className == null) {
                // A tag without a class attribute is skipped, not given a default action.
                return;
            }
            try {
                // The named class needs a public no-argument constructor.
                AbstractHighlightAction action = (AbstractHighlightAction) Class.forName(className).newInstance();
                reader.readXMLObject(action);
                actionList.add(action);
            } catch (Exception e) {
                // A failing action is logged and dropped, so the remaining actions still load.
                FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        for (int i = 0; i < actionList.size(); i++) {
            AbstractHighlightAction action = getAction(i);
            writer.startTAG(AbstractHighlightAction.XML_TAG).attr("class", action.getClass().getName());
            action.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DefaultHighlight cloned = (DefaultHighlight) super.clone();
        // A fresh list, so the clone and the original do not share the same list.
        cloned.actionList = new ArrayList();
        for (int i = 0; i < actionList.size(); i++) {
            cloned.actionList.add(getAction(i).clone());
        }
        return cloned;
    }
}
