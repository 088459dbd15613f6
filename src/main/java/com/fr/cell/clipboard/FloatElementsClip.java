package com.fr.cell.clipboard;

import com.fr.report.FloatElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Copied float elements, anchored relative to the top-left of the copied group.
 */
public class FloatElementsClip implements Cloneable, Serializable {
    /**
     * Holds FloatElement objects only, because getFloatElement casts every entry.
     */
    private List floatElementList = new ArrayList();

    public FloatElementsClip() {
    }

    public void addFloatElement(FloatElement floatElement) {
        floatElementList.add(floatElement);
    }

    public int getFloatElementCount() {
        return floatElementList.size();
    }

    public FloatElement getFloatElement(int index) {
        return (FloatElement) floatElementList.get(index);
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < floatElementList.size(); i++) {
            Object value = getFloatElement(i).getValue();
            // Elements with a null value are skipped and leave no blank line. Two elements with
            // values "a", null and "b" give "a\nb".
            if (value != null) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(value);
            }
        }
        return sb.toString();
    }

    public Object clone() throws CloneNotSupportedException {
        FloatElementsClip clip = (FloatElementsClip) super.clone();
        // A fresh list of cloned elements, so pasting and editing the copy never changes the clip.
        clip.floatElementList = new ArrayList();
        for (int i = 0; i < floatElementList.size(); i++) {
            clip.floatElementList.add(getFloatElement(i).clone());
        }
        return clip;
    }
}
