package com.fr.report.cellElement.core;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableData;
import com.fr.data.condition.Condition;
import com.fr.report.cellElement.TableDataColumn;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.script.Calculator;

import com.fr.data.TableDataException;
import com.fr.data.condition.CommonCondition;
import com.fr.data.condition.JoinCondition;
import com.fr.data.condition.ListCondition;
import com.fr.data.util.function.DataFunction;
import com.fr.report.script.AbstractNameSpace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A cell value bound to a column of a data set, with the condition that filters its rows.
 */
public class DSColumn implements XMLable, Cloneable, Serializable {
    private String dsName;
    private TableDataColumn column;
    private Condition condition;
    /** GROUP: equal values make one group; LIST: a group per row; SUMMARY: one group of all rows. */
    public static final int GROUP = 0;
    public static final int LIST = 1;
    public static final int SUMMARY = 2;
    private int groupType = GROUP;
    /** The summary of a SUMMARY column (SumFunction, NoneFunction...). */
    private DataFunction function;

    public DSColumn() {
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public DataFunction getFunction() {
        return function;
    }

    public void setFunction(DataFunction function) {
        this.function = function;
    }

    public String getDSName() {
        return dsName;
    }

    public void setDSName(String dsName) {
        this.dsName = dsName;
    }

    public TableDataColumn getColumn() {
        return column;
    }

    public void setColumn(TableDataColumn column) {
        this.column = column;
    }

    public String getColumnName() {
        return column == null ? null : column.getColumnName();
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    /**
     * Iterates the groups (Group) that the column gives over the rows of the data.
     */
    public Iterator dataIterator(TableData tableData, int columnIndex, int[] rows, Calculator calculator) {
        // With null table data or a negative column index, the result is empty. With null rows,
        // every row is scanned in order; otherwise only the listed rows, in the order given.
        List groups = new ArrayList();
        if (tableData == null || columnIndex < 0) {
            return groups.iterator();
        }
        List selected = new ArrayList();
        try {
            int count = rows == null ? tableData.getRowCount() : rows.length;
            for (int i = 0; i < count; i++) {
                int row = rows == null ? i : rows[i];
                // With no condition, every row is kept.
                if (condition == null || evalCondition(condition, tableData, row, columnIndex, calculator)) {
                    selected.add(new Integer(row));
                }
            }
            if (groupType == SUMMARY) {
                // Without a function, NoneFunction is used. The reset before and after keeps data
                // from leaking between calls on the same function instance. SUMMARY always gives
                // exactly one group, even when no row is selected.
                DataFunction fn = function == null ? new com.fr.data.util.function.NoneFunction() : function;
                fn.reset();
                for (int i = 0; i < selected.size(); i++) {
                    fn.addData(tableData.getValueAt(((Integer) selected.get(i)).intValue(), columnIndex));
                }
                groups.add(new Group(fn.getResult(), toArray(selected)));
                fn.reset();
            } else if (groupType == LIST) {
                // One group per selected row, in row order.
                for (int i = 0; i < selected.size(); i++) {
                    int row = ((Integer) selected.get(i)).intValue();
                    groups.add(new Group(tableData.getValueAt(row, columnIndex), new int[]{row}));
                }
            } else {
                // equal values join the group of their first appearance
                Map map = new LinkedHashMap();
                List values = new ArrayList();
                for (int i = 0; i < selected.size(); i++) {
                    Integer row = (Integer) selected.get(i);
                    Object value = tableData.getValueAt(row.intValue(), columnIndex);
                    // A null value uses "" as its key, so null and "" fall into one group. That
                    // group keeps the value of its first row; for example, rows holding null, "",
                    // null give one group whose value is null.
                    Object key = value == null ? (Object) "" : value;
                    List list = (List) map.get(key);
                    if (list == null) {
                        list = new ArrayList();
                        map.put(key, list);
                        values.add(value);
                    }
                    list.add(row);
                }
                // LinkedHashMap keeps first-appearance order, so the i-th list lines up with
                // values.get(i).
                Iterator it = map.values().iterator();
                for (int i = 0; it.hasNext(); i++) {
                    groups.add(new Group(values.get(i), toArray((List) it.next())));
                }
            }
        } catch (TableDataException e) {
            // On a data error, the error is logged and the groups added before the failure are
            // returned.
            com.fr.base.FRContext.getLogger().log(java.util.logging.Level.WARNING, e.getMessage(), e);
        }
        return groups.iterator();
    }

    private static int[] toArray(List list) {
        int[] array = new int[list.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ((Integer) list.get(i)).intValue();
        }
        return array;
    }

    /**
     * Evaluates the condition on a data row: a CommonCondition compares the value of its own
     * column, the others the value of this column; formulas can name the row's columns.
     */
    private static boolean evalCondition(Condition condition, final TableData tableData, final int row,
            int columnIndex, Calculator calculator) throws TableDataException {
        // Joins combine strictly left to right, with no precedence. For example, A OR B AND C is
        // evaluated as (A OR B) AND C. The join of the first entry is ignored. A null
        // sub-condition counts as true, every sub-condition is evaluated, and an empty list gives
        // true.
        if (condition instanceof ListCondition) {
            ListCondition lc = (ListCondition) condition;
            boolean result = true;
            for (int i = 0; i < lc.getJoinConditionCount(); i++) {
                JoinCondition jc = lc.getJoinCondition(i);
                boolean one = jc.getCondition() == null
                        || evalCondition(jc.getCondition(), tableData, row, columnIndex, calculator);
                result = i == 0 ? one : (jc.getJoin() == ListCondition.OR ? result || one : result && one);
            }
            return result;
        }
        Object value;
        if (condition instanceof CommonCondition) {
            // The condition's column name goes through createColumn, so "#2" means the second
            // column. An unknown column compares a null value.
            int index = TableDataColumn.getColumnIndex(
                    TableDataColumn.createColumn(((CommonCondition) condition).getColumnName()), tableData, calculator);
            value = index < 0 ? null : tableData.getValueAt(row, index);
        } else {
            value = tableData.getValueAt(row, columnIndex);
        }
        // With no calculator, a fresh one is made, so the row name space has somewhere to go.
        if (calculator == null) {
            calculator = Calculator.createCalculator();
        }
        // A string variable that names a column of the data, or "#n", resolves to that column's
        // value in this row. A read error gives null, and anything else falls through to the outer
        // name spaces.
        AbstractNameSpace rowNameSpace = new AbstractNameSpace() {
            public Object getVariable(Object var, Calculator c) {
                if (var instanceof String) {
                    int index = TableDataColumn.getColumnIndex(TableDataColumn.createColumn((String) var), tableData, c);
                    if (index >= 0) {
                        try {
                            return tableData.getValueAt(row, index);
                        } catch (TableDataException e) {
                            return null;
                        }
                    }
                }
                return super.getVariable(var, c);
            }
        };
        // The name space is removed in finally, so it never stays on the calculator after eval,
        // even when eval throws.
        calculator.pushNameSpace(rowNameSpace);
        try {
            return condition.eval(value, calculator);
        } finally {
            calculator.removeNameSpace(rowNameSpace);
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String attr;
            if ((attr = reader.getAttr("dsName")) != null) {
                dsName = attr;
            }
            if ((attr = reader.getAttr("columnName")) != null) {
                // Goes through createColumn, so a "#n" written by writeXML reads back as an index.
                column = TableDataColumn.createColumn(attr);
            }
            if ((attr = reader.getAttr("group")) != null) {
                // Integer.parseInt throws NumberFormatException when the attribute is not a whole
                // number.
                groupType = Integer.parseInt(attr);
            }
            if ((attr = reader.getAttr("function")) != null) {
                try {
                    // Only the function's class name is stored, and it is recreated with its
                    // no-argument constructor. If that fails, the error is logged and the function
                    // is left as it was.
                    function = (DataFunction) Class.forName(attr).newInstance();
                } catch (Exception e) {
                    com.fr.base.FRContext.getLogger().log(java.util.logging.Level.WARNING, e.getMessage(), e);
                }
            }
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            condition = (Condition) ReportXMLUtils.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (dsName != null) {
            writer.attr("dsName", dsName);
        }
        if (column != null) {
            writer.attr("columnName", column.getColumnName());
        }
        // GROUP is left out because a new DSColumn already has it.
        if (groupType != GROUP) {
            writer.attr("group", groupType);
        }
        if (function != null) {
            writer.attr("function", function.getClass().getName());
        }
        // Written under "Condition", the tag readXML looks for.
        ReportXMLUtils.writeXMLable(writer, condition, "Condition");
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof DSColumn)) {
            return false;
        }
        DSColumn o = (DSColumn) obj;
        return ComparatorUtils.equals(dsName, o.dsName) && ComparatorUtils.equals(column, o.column)
                && ComparatorUtils.equals(condition, o.condition) && groupType == o.groupType
                && ComparatorUtils.equals(function, o.function);
    }

    public int hashCode() {
        // Hashes the data set name only, a field that equals also compares.
        return dsName == null ? 0 : dsName.hashCode();
    }

    public String toString() {
        return dsName + "." + getColumnName();
    }

    public Object clone() throws CloneNotSupportedException {
        // Column and condition are copied so the clone can change them on its own. The function is
        // a fresh instance of the same class with no state carried over, as in the XML form. A
        // function class without a no-argument constructor makes clone throw.
        DSColumn cloned = (DSColumn) super.clone();
        if (column != null) {
            cloned.column = (TableDataColumn) column.clone();
        }
        if (condition != null) {
            cloned.condition = (Condition) condition.clone();
        }
        if (function != null) {
            try {
                cloned.function = (DataFunction) function.getClass().newInstance();
            } catch (Exception e) {
                throw new CloneNotSupportedException(e.getMessage());
            }
        }
        return cloned;
    }
}
