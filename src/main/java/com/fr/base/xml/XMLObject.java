package com.fr.base.xml;

/**
 * An XMLReadable that carries an object, for anonymous readers that build or fill it.
 */
public abstract class XMLObject implements XMLReadable {
    /**
     * Subclasses may assign obj while reading; getObject returns whatever it holds then.
     */
    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }
}
