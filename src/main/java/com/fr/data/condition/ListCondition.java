package com.fr.data.condition;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.data.core.DataXMLUtils;
import com.fr.report.script.Calculator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND / OR, evaluated from left to right without precedence: with
 * a, OR b, AND c the result is (a || b) && c. The join of the first member is ignored. An empty
 * list is true.
 */
public class ListCondition implements Condition, Serializable, Cloneable {
    public static final int AND = 0;
    public static final int OR = 1;

    private List joinConditionList = new ArrayList();

    public ListCondition() {
    }

    public void addJoinCondition(int join, Condition condition) {
        joinConditionList.add(new JoinCondition(join, condition));
    }

    public int getJoinConditionCount() {
        return joinConditionList.size();
    }

    public JoinCondition getJoinCondition(int index) {
        return (JoinCondition) joinConditionList.get(index);
    }

    public void clearJoinConditions() {
        joinConditionList.clear();
    }

    public boolean eval(Object value, Calculator calculator) {
        // Stays true when the list is empty.
        boolean result = true;
        for (int i = 0; i < joinConditionList.size(); i++) {
            JoinCondition jc = getJoinCondition(i);
            Condition condition = jc.getCondition();
            if (i == 0) {
                // The first member's join is ignored, and a null condition counts as true.
                result = condition == null || condition.eval(value, calculator);
            } else if (jc.getJoin() == OR) {
                // Once the result is true, the condition of an OR member is not evaluated. Worked
                // example: a false, OR b true, AND c false gives (false || true) && false = false.
                result = result || condition == null || condition.eval(value, calculator);
            } else {
                // Once the result is false, the condition of an AND member is not evaluated.
                result = result && (condition == null || condition.eval(value, calculator));
            }
        }
        return result;
    }

    /**
     * Reads JoinCondition children: a join attribute and the condition in a Condition tag.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "JoinCondition".equals(reader.getTagName())) {
            String attr = reader.getAttr("join");
            // A missing join attribute means AND. A non-numeric one makes parseInt throw
            // NumberFormatException.
            final int join = attr == null ? AND : Integer.parseInt(attr);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "Condition".equals(r.getTagName())) {
                        // Each Condition child adds its own member, and all of them share this
                        // element's join.
                        addJoinCondition(join, DataXMLUtils.readXMLCondition(r));
                    }
                }
            });
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (int i = 0; i < joinConditionList.size(); i++) {
            JoinCondition jc = getJoinCondition(i);
            writer.startTAG("JoinCondition").attr("join", jc.getJoin());
            DataXMLUtils.writeXMLCondition(writer, jc.getCondition());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition cloned = (ListCondition) super.clone();
        // A new list of cloned members, so edits to either list or to its members do not reach the
        // other.
        cloned.joinConditionList = new ArrayList();
        for (int i = 0; i < joinConditionList.size(); i++) {
            cloned.joinConditionList.add(getJoinCondition(i).clone());
        }
        return cloned;
    }

    public boolean equals(Object obj) {
        return obj instanceof ListCondition && joinConditionList.equals(((ListCondition) obj).joinConditionList);
    }

    public int hashCode() {
        return joinConditionList.hashCode();
    }
}
