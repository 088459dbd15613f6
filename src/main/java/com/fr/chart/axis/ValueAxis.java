package com.fr.chart.axis;

import com.fr.chart.core.XMLAttrs;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLReadable;
import com.fr.base.xml.XMLableReader;
import com.fr.chart.base.equals.Equals;
import com.fr.report.io.xml.ReportXMLUtils;

/**
 * Value axis: optional custom minimum, maximum, cross value and increment, log scale, display
 * unit and an alert range (plain values or formulas).
 */
public class ValueAxis extends Axis {

    private static final long serialVersionUID = 1L;

    /**
     * Each custom flag records whether its value was set. A value of 0 with its flag off means
     * "not custom", not a limit of 0.
     */
    private boolean isLog = false;
    private boolean customMinValue = false;
    private double minValue = 0;
    private boolean customMaxValue = false;
    private double maxValue = 0;
    private boolean customCrossValue = false;
    private double crossValue = 0;
    private boolean customIncrement = false;
    private double increment = 0;
    private String showUnit = null;
    private Object startAlertValue = null;
    private Object endAlertValue = null;

    public ValueAxis() {
        this(2);
    }

    /**
     * The default constructor passes 2.
     */
    public ValueAxis(int position) {
        setPosition(position);
    }

    public boolean isLog() {
        return isLog;
    }

    public void setLog(boolean isLog) {
        this.isLog = isLog;
    }

    public boolean isCustomMinValue() {
        return customMinValue;
    }

    public double getMinValue() {
        return minValue;
    }

    /**
     * Sets a custom minimum.
     */
    public void setMinValue(double minValue) {
        // Nothing in this class sets a custom flag back to false. Once a minimum is set it stays
        // custom.
        this.customMinValue = true;
        this.minValue = minValue;
    }

    public boolean isCustomMaxValue() {
        return customMaxValue;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(double maxValue) {
        this.customMaxValue = true;
        this.maxValue = maxValue;
    }

    public boolean isCustomCrossValue() {
        return customCrossValue;
    }

    public double getCrossValue() {
        return crossValue;
    }

    public void setCrossValue(double crossValue) {
        this.customCrossValue = true;
        this.crossValue = crossValue;
    }

    public boolean isCustomIncrement() {
        return customIncrement;
    }

    public double getIncrement() {
        return increment;
    }

    public void setIncrement(double increment) {
        this.customIncrement = true;
        this.increment = increment;
    }

    public String getShowUnit() {
        return showUnit;
    }

    public void setShowUnit(String showUnit) {
        this.showUnit = showUnit;
    }

    public Object getStartAlertValue() {
        return startAlertValue;
    }

    public void setStartAlertValue(Object startAlertValue) {
        this.startAlertValue = startAlertValue;
    }

    public Object getEndAlertValue() {
        return endAlertValue;
    }

    public void setEndAlertValue(Object endAlertValue) {
        this.endAlertValue = endAlertValue;
    }

    /**
     * An alert range needs both ends.
     */
    public boolean hasAlertValue() {
        // A single end gives no alert range.
        return startAlertValue != null && endAlertValue != null;
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("ValueAxisAttr".equals(tag)) {
                String v;
                isLog = XMLAttrs.b(reader, "log", isLog);
                // Only attributes that are present go through the setters, so absent ones leave
                // their flags off. A present minValue="0.0" reads back as a custom minimum of 0.
                // Text that is not a number throws NumberFormatException.
                if ((v = reader.getAttr("minValue")) != null) {
                    setMinValue(Double.parseDouble(v));
                }
                if ((v = reader.getAttr("maxValue")) != null) {
                    setMaxValue(Double.parseDouble(v));
                }
                if ((v = reader.getAttr("crossValue")) != null) {
                    setCrossValue(Double.parseDouble(v));
                }
                if ((v = reader.getAttr("increment")) != null) {
                    setIncrement(Double.parseDouble(v));
                }
                if ((v = reader.getAttr("showUnit")) != null) {
                    showUnit = v;
                }
            } else if ("StartAlertValue".equals(tag) || "EndAlertValue".equals(tag)) {
                // Both alert tags share one reader. start picks the field, and a later child
                // overwrites an earlier one.
                final boolean start = "StartAlertValue".equals(tag);
                reader.readXMLObject(new XMLReadable() {
                    public void readXML(XMLableReader reader) {
                        if (reader.isChildNode()) {
                            Object value = ReportXMLUtils.readObject(reader);
                            if (start) {
                                startAlertValue = value;
                            } else {
                                endAlertValue = value;
                            }
                        }
                    }
                });
            } else if ("Axis".equals(tag)) {
                // an axis element nested in a holder element, such as XAxis of a scatter plot
                reader.readXMLObject(this);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The default element name is "Axis", which readXML also accepts as a nested holder.
        writeXML(writer, "Axis");
    }

    /**
     * Writes the axis as an element of the given name, with the class name as attribute.
     */
    public void writeXML(XMLPrintWriter writer, String tagName) {
        // Records the concrete class, e.g. RadarAxis, along with the element name.
        writer.startTAG(tagName).attr("class", this.getClass().getName());
        // Axis's own children come before ValueAxisAttr.
        super.writeXML(writer);
        writer.startTAG("ValueAxisAttr").attr("log", isLog);
        // Only custom values are written, so a round trip keeps each flag as it was.
        if (customMinValue) {
            writer.attr("minValue", minValue);
        }
        if (customMaxValue) {
            writer.attr("maxValue", maxValue);
        }
        if (customCrossValue) {
            writer.attr("crossValue", crossValue);
        }
        if (customIncrement) {
            writer.attr("increment", increment);
        }
        if (showUnit != null) {
            writer.attr("showUnit", showUnit);
        }
        writer.end();
        if (startAlertValue != null) {
            writer.startTAG("StartAlertValue");
            ReportXMLUtils.writeObject(writer, startAlertValue);
            writer.end();
        }
        if (endAlertValue != null) {
            writer.startTAG("EndAlertValue");
            ReportXMLUtils.writeObject(writer, endAlertValue);
            writer.end();
        }
        // Closes the element opened under tagName.
        writer.end();
    }

    public boolean equals(Object o) {
        if (!(o instanceof ValueAxis) || !super.equals(o)) {
            return false;
        }
        ValueAxis a = (ValueAxis) o;
        // Flag and value are compared separately. Equal values with different flags make the axes
        // unequal.
        return a.isLog == isLog && a.customMinValue == customMinValue && a.minValue == minValue
                && a.customMaxValue == customMaxValue && a.maxValue == maxValue
                && a.customCrossValue == customCrossValue && a.crossValue == crossValue
                && a.customIncrement == customIncrement && a.increment == increment
                && Equals.equals(a.showUnit, showUnit) && Equals.equals(a.startAlertValue, startAlertValue)
                && Equals.equals(a.endAlertValue, endAlertValue);
    }
}
