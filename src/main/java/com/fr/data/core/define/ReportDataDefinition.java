package com.fr.data.core.define;

import com.fr.data.ChartData;
import com.fr.data.impl.ReportChartData;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.ScriptUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart data taken from report cells: the category labels and each series' name and values
 * are given as values or formulas (such as =A2:A5).
 */
public class ReportDataDefinition extends TopDefinition {

    private static final long serialVersionUID = 1L;
    public static final String XML_TAG = "ReportDataDefinition";

    private Object category;
    // pairs {series name, series value}
    private List seriesList = new ArrayList();

    public Object getCategory() {
        return category;
    }

    public void setCategory(Object category) {
        this.category = category;
    }

    public int getSeriesCount() {
        return seriesList.size();
    }

    public Object getSeriesName(int index) {
        // Each entry is a two-element array. A series read without a name or value element holds
        // null in that place.
        return ((Object[]) seriesList.get(index))[0];
    }

    public Object getSeriesValue(int index) {
        return ((Object[]) seriesList.get(index))[1];
    }

    public void addSeries(Object name, Object value) {
        seriesList.add(new Object[]{name, value});
    }

    /**
     * The category formula gives the categories, each series value formula the series' values
     * in the same order; a series name that gives several values shows the first. Without
     * categories, they are numbered 1..n over the longest series.
     */
    public ChartData createChartData(Calculator calculator) {
        // When a category is set, count starts at the number of categories and longer series are
        // cut to it.
        List categories = toList(evaluate(calculator, category));
        Object[] names = new Object[seriesList.size()];
        List[] series = new List[names.length];
        int count = categories.size();
        for (int i = 0; i < names.length; i++) {
            List name = toList(evaluate(calculator, getSeriesName(i)));
            // Only the first value of the name result is used. An empty result gives a null name.
            names[i] = name.isEmpty() ? null : name.get(0);
            series[i] = toList(evaluate(calculator, getSeriesValue(i)));
            // Only without a category does the longest series set the number of categories.
            if (category == null) {
                count = Math.max(count, series[i].size());
            }
        }
        if (category == null) {
            for (int c = 0; c < count; c++) {
                // Categories are labelled "1" to "n". For example, series of 3 and 5 values give
                // categories 1 to 5.
                categories.add(String.valueOf(c + 1));
            }
        }
        // Cells past the end of a series stay null. For example, 3 values over 5 categories leave
        // the last two null.
        Number[][] values = new Number[names.length][count];
        for (int i = 0; i < names.length; i++) {
            for (int c = 0; c < count && c < series[i].size(); c++) {
                values[i][c] = toNumber(series[i].get(c));
            }
        }
        return top(new ReportChartData(categories.toArray(), names, values));
    }

    private static Object evaluate(Calculator calculator, Object value) {
        if (value instanceof Formula) {
            try {
                // a copy, so that the template keeps no result
                return ScriptUtils.executeFormula(calculator, (Formula) ((Formula) value).clone());
            } catch (CloneNotSupportedException e) {
                // A formula that cannot be copied evaluates to null and so adds no values.
                return null;
            }
        }
        return value;
    }

    /**
     * The values of a result, arrays (as of a cell range) flattened in order.
     */
    private static List toList(Object value) {
        List list = new ArrayList();
        addAll(list, value);
        return list;
    }

    private static void addAll(List list, Object value) {
        Iterator it = null;
        // Nested arrays and collections are flattened depth first. For example, {{1, 2}, 3} gives
        // 1, 2, 3.
        if (value instanceof FArray) {
            it = ((FArray) value).iterator();
        } else if (value instanceof Object[]) {
            it = Arrays.asList((Object[]) value).iterator();
        } else if (value instanceof Collection) {
            it = ((Collection) value).iterator();
        }
        if (it == null) {
            // Nulls and unevaluated formulas are dropped, not kept as gaps, so every later value
            // moves up one category.
            if (value != null && !(value instanceof Formula)) {
                list.add(value);
            }
            return;
        }
        while (it.hasNext()) {
            addAll(list, it.next());
        }
    }

    private static Object readWrapped(XMLableReader reader) {
        final Object[] result = new Object[1];
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader reader) {
                // If the element has several children, the last one read is kept.
                if (reader.isChildNode()) {
                    result[0] = ReportXMLUtils.readObject(reader);
                }
            }
        });
        return result[0];
    }

    private static void writeWrapped(XMLPrintWriter writer, String tag, Object value) {
        writer.startTAG(tag);
        // Null writes an empty element, which reads back as null.
        if (value != null) {
            ReportXMLUtils.writeObject(writer, value);
        }
        writer.end();
    }

    public void readXML(XMLableReader reader) {
        // The parent reads its own attributes and children on every call, before this class does.
        super.readXML(reader);
        if (reader.isAttr()) {
            // The series are cleared during the attribute pass, before the Series children add
            // their pairs, so old series do not remain.
            seriesList.clear();
        } else if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Category".equals(tag)) {
                category = readWrapped(reader);
            } else if ("Series".equals(tag)) {
                final Object[] pair = new Object[2];
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            if ("SeriesName".equals(reader.getTagName())) {
                                pair[0] = readWrapped(reader);
                            } else if ("SeriesValue".equals(reader.getTagName())) {
                                pair[1] = readWrapped(reader);
                            }
                        }
                    }
                });
                // The pair is added even when its name or value element is missing, leaving null
                // in that place.
                seriesList.add(pair);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        super.writeXML(writer);
        writeWrapped(writer, "Category", category);
        for (int i = 0; i < seriesList.size(); i++) {
            writer.startTAG("Series");
            // Name and value are each wrapped even when null, so every Series element has both
            // children.
            writeWrapped(writer, "SeriesName", getSeriesName(i));
            writeWrapped(writer, "SeriesValue", getSeriesValue(i));
            writer.end();
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof ReportDataDefinition) || !super.equals(o)) {
            return false;
        }
        ReportDataDefinition d = (ReportDataDefinition) o;
        // Series are compared in order, by name and by value.
        if (!Equals.equals(d.category, category) || d.seriesList.size() != seriesList.size()) {
            return false;
        }
        for (int i = 0; i < seriesList.size(); i++) {
            if (!Equals.equals(d.getSeriesName(i), getSeriesName(i)) || !Equals.equals(d.getSeriesValue(i), getSeriesValue(i))) {
                return false;
            }
        }
        return true;
    }

    public Object clone() throws CloneNotSupportedException {
        ReportDataDefinition d = (ReportDataDefinition) super.clone();
        d.seriesList = new ArrayList();
        for (int i = 0; i < seriesList.size(); i++) {
            // Each pair array is copied so that the clones can change pairs independently. The
            // names and values inside, formulas included, are shared.
            d.seriesList.add(((Object[]) seriesList.get(i)).clone());
        }
        return d;
    }
}
