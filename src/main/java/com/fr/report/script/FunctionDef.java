package com.fr.report.script;

import java.io.Serializable;

/**
 * A user function registered in the FunctionManager: its name in formulas, a description and the
 * class (implementing Function) that runs it.
 */
public class FunctionDef implements Serializable, Cloneable {
    private String name;
    private String description;
    private String className;

    /**
     * Leaves every field null until the setters run.
     */
    public FunctionDef() {
    }

    public FunctionDef(String name, String description, String className) {
        this.name = name;
        this.description = description;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Shallow copy. The String fields are shared, which is harmless because a String cannot change
     * in place.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Returns only the name, which is null until it is set.
     */
    public String toString() {
        return name;
    }
}
