/*
 * Holds a table as a grid of pieces, one array per row, built through insertPiece or by readXML,
 * which gathers each Row element's P children into a row and appends it. toHTML and writeXML walk
 * the grid row by row, taking the column count from the first row, and clone copies it cell by
 * cell. For document length the whole table counts as one unit and its text as a single space.
 */
package com.fr.doc.piece;

import com.fr.base.core.html.Html;
import com.fr.base.core.html.Tag;
import com.fr.base.xml.XMLObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.doc.DocAttributes;

/**
 * table片段
 */
public class TablePiece extends AbstractPiece {
    /**
     * Rows of cells; null until the first row is added, and set back to null by clearPiece.
     */
    private Piece[][] pieces;

    public TablePiece() {
    }

    public String getText() {
        return " ";
    }

    public Piece[][] getPieces() {
        return this.pieces;
    }

    public void setPieces(Piece[][] pieces) {
        this.pieces = pieces;
    }

    public void addPiece(Piece[] cell) {
        insertPiece(-1, cell);
    }

    public void insertPiece(int index, Piece[] cell) {
        if (cell == null) {
            return;
        }
        if (this.pieces == null) {
            this.pieces = new Piece[0][0];
        }
        // Any negative or too-large index means append: with 2 rows, index -1 or 5 both become 2,
        // while index 1 places the new row between old rows 0 and 1.
        int selectedIndex = index;
        if (index < 0 || index >= this.pieces.length) {
            selectedIndex = this.pieces.length;
        }

        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        // The grid is rebuilt one row longer: rows before the index are copied first, then the new
        // row goes in, then the remaining rows shift down by one.
        Piece[][] oldPieces = this.pieces;
        Piece[][] newPieces = new Piece[oldPieces.length + 1][];

        if (selectedIndex > 0) {
            System.arraycopy(oldPieces, 0, newPieces, 0, selectedIndex);
        }

        newPieces[selectedIndex] = cell;

        if (selectedIndex < oldPieces.length) {
            System.arraycopy(oldPieces, selectedIndex, newPieces, selectedIndex + 1, oldPieces.length - selectedIndex);
        }
        this.pieces = newPieces;
    }

    public void clearPiece() {
        this.pieces = null;
    }

    public int getLength() {
        return 1;
    }

    public Html toHTML(DocAttributes attrs) {
        if (pieces == null) {
            return new Tag();
        } else {
            Tag tbl = new Tag("table");
            tbl.attr("border", "1px");
            tbl.attr("cellspacing", "0");
            tbl.attr("bordercolor", "black");
            tbl.attr("width", "90%");
            Tag tbody = new Tag("tbody");
            tbl.sub(tbody);
            for (int i = 0; i < pieces.length; i++) {
                Tag tr = new Tag("tr");
                tbody.sub(tr);
                // Columns are counted from the first row, so every row needs at least that many
                // cells, and each cell must be non-null because toHTML is called on it.
                for (int j = 0; j < pieces[0].length; j++) {
                    Tag td = new Tag("td");
                    td.sub(pieces[i][j].toHTML(attrs));
                    tr.sub(td);
                }
            }
            return tbl;
        }
    }

    public void toPDF() {
    }

    public void toWORD() {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if ("Row".equals(tagName)) {
                // Each Row child is read into an anonymous XMLObject that starts from an empty
                // array and grows it by one slot per P child, so cells keep document order; a P
                // without a class attribute yields a null cell.
                XMLObject xmlObject = new XMLObject(new Piece[0]) {
                    public void readXML(XMLableReader reader) {
                        String tagName = reader.getTagName();
                        if (Piece.XML_TAG.equals(tagName)) {
                            Piece piece = PieceXMLUtils.readPieceXML(reader);
                            Piece[] cells = (Piece[]) obj;
                            Piece[] newCells = new Piece[cells.length + 1];
                            System.arraycopy(cells, 0, newCells, 0, cells.length);
                            newCells[newCells.length - 1] = piece;
                            this.obj = newCells;
                        }
                    }
                };
                reader.readXMLObject(xmlObject);
                // The finished row is appended after all rows read so far.
                this.addPiece((Piece[]) xmlObject.getObject());
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (pieces != null) {
            for (int i = 0; i < pieces.length; i++) {
                writer.startTAG("Row");
                for (int j = 0; j < pieces[0].length; j++) {
                    // A null cell is written as an empty P, which readXML reads back as null in place.
                    if (pieces[i][j] == null) {
                        writer.startTAG(Piece.XML_TAG).end();
                    }
                    PieceXMLUtils.writePieceXML(writer, pieces[i][j]);
                }
                writer.end();
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        TablePiece table = (TablePiece) super.clone();
        // Only a table with at least one row gets a new grid, sized by the first row's width; each
        // cell is cast to PlainTextPiece before cloning, so clone needs every cell to be one.
        if (getPieces() != null && getPieces().length > 0) {
            Piece[][] cloneCells = new Piece[getPieces().length][getPieces()[0].length];
            for (int i = 0; i < getPieces().length; i++) {
                for (int j = 0; j < getPieces()[0].length; j++) {
                    cloneCells[i][j] = (Piece) ((PlainTextPiece) pieces[i][j]).clone();
                }
            }
            table.setPieces(cloneCells);
        }

        return table;
    }
}
