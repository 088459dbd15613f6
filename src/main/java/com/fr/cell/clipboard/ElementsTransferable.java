package com.fr.cell.clipboard;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * Copied grid content (cell or float element clips) on the clipboard. Within the JVM it is handed
 * over as this object; as text it gives the clips' toString.
 */
public class ElementsTransferable implements Transferable {
    /**
     * Flavor keyed on this class. For it, getTransferData hands back the transferable itself, not
     * a copy.
     */
    public static final DataFlavor ELEMENTS_FLAVOR = new DataFlavor(ElementsTransferable.class, "Report Elements");

    /**
     * Listed in order of preference: the element object first, then plain text.
     */
    private static final DataFlavor[] FLAVORS = new DataFlavor[]{ELEMENTS_FLAVOR, DataFlavor.stringFlavor};

    private List objectList = new ArrayList();

    public ElementsTransferable() {
    }

    public void addObject(Object object) {
        objectList.add(object);
    }

    public int getObjectCount() {
        return objectList.size();
    }

    public Object getObject(int index) {
        return objectList.get(index);
    }

    /**
     * The first object added, or null.
     */
    public Object getFirstObject() {
        return objectList.isEmpty() ? null : objectList.get(0);
    }

    public DataFlavor[] getTransferDataFlavors() {
        // Returns a copy, so callers cannot reorder or replace entries of the shared static array.
        return (DataFlavor[]) FLAVORS.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (int i = 0; i < FLAVORS.length; i++) {
            if (FLAVORS[i].equals(flavor)) {
                return true;
            }
        }
        return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (ELEMENTS_FLAVOR.equals(flavor)) {
            // The receiver gets this very object, so objects added afterwards show up in what it
            // reads.
            return this;
        }
        if (DataFlavor.stringFlavor.equals(flavor)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < objectList.size(); i++) {
                if (i > 0) {
                    // One line per object, with no trailing newline. An empty list gives an empty
                    // string.
                    sb.append('\n');
                }
                sb.append(objectList.get(i));
            }
            return sb.toString();
        }
        throw new UnsupportedFlavorException(flavor);
    }
}
