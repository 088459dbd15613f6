package com.fr.base.core.list;

import com.fr.base.FRContext;
import com.fr.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * A table kept on disk: values are added column by column, row after row; each complete row is
 * serialized into a temporary file, and only the row being filled and the last row read stay in
 * memory. Values that cannot be serialized are kept as their text.
 */
public class MBBTable {
    private int columnCount;
    private File file;
    private RandomAccessFile raf;
    // start offset of each complete row in the file
    private long[] offsets;
    private int rowCount = 0;

    private Object[] currentRow;
    private int currentColumn = 0;

    private int cachedRowIndex = -1;
    private Object[] cachedRow;

    /**
     * @param columnCount the number of columns
     * @param expectedRowCount the expected number of rows, or a negative number when unknown
     */
    public MBBTable(int columnCount, int expectedRowCount) {
        this.columnCount = Math.max(0, columnCount);
        // Room for the expected row count, capped at 65536 offsets, or 64 when unknown. storeRow
        // doubles it as needed, so 100000 expected rows start at 65536.
        this.offsets = new long[expectedRowCount > 0 ? Math.min(expectedRowCount, 1 << 16) : 64];
        this.currentRow = new Object[this.columnCount];
    }

    public int columnCount() {
        return columnCount;
    }

    /**
     * The number of complete rows.
     */
    public synchronized int rowCount() {
        return rowCount;
    }

    /**
     * Adds the value of the column to the row being filled; the row is stored once its last
     * column is added.
     */
    public synchronized void addValueAt(int column, Object value) {
        if (column < 0 || column >= columnCount) {
            throw new IndexOutOfBoundsException("Column: " + column + ", columns: " + columnCount);
        }
        currentRow[column] = value;
        // The row is stored once the last column is set, whatever order the columns come in.
        // Columns never set in that row stay null.
        currentColumn = column + 1;
        if (currentColumn == columnCount) {
            storeRow(currentRow);
            // A fresh array, so the next row starts with every column null.
            currentRow = new Object[columnCount];
            currentColumn = 0;
        }
    }

    public synchronized Object getValueAt(int column, int row) {
        if (column < 0 || column >= columnCount || row < 0 || row >= rowCount) {
            return null;
        }
        // Only one row is kept in memory, so reading two rows in turn loads each from the file
        // every time.
        if (row != cachedRowIndex) {
            cachedRow = loadRow(row);
            cachedRowIndex = row;
        }
        return cachedRow[column];
    }

    /**
     * Drops all rows and deletes the file.
     */
    public synchronized void clear() {
        // The file is deleted here, and the next stored row creates a new temporary file.
        closeFile();
        rowCount = 0;
        currentRow = new Object[columnCount];
        currentColumn = 0;
        cachedRowIndex = -1;
        cachedRow = null;
    }

    private void storeRow(Object[] row) {
        Object[] stored = new Object[row.length];
        for (int i = 0; i < row.length; i++) {
            Object v = row[i];
            // A non-serializable value comes back as a String. A Serializable value holding
            // non-serializable fields makes writeObject fail, and the row is not stored.
            stored[i] = v == null || v instanceof Serializable ? v : v.toString();
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(stored);
            out.close();
            RandomAccessFile f = getFile();
            // Each row is appended as a 4-byte length, then the serialized bytes. A 300-byte row
            // at offset 0 puts the next row at 304.
            long offset = f.length();
            f.seek(offset);
            f.writeInt(bytes.size());
            f.write(bytes.toByteArray());
            // The array is full, so its capacity doubles, e.g. 64 to 128.
            if (rowCount == offsets.length) {
                long[] bigger = new long[offsets.length * 2];
                System.arraycopy(offsets, 0, bigger, 0, rowCount);
                offsets = bigger;
            }
            // The offset is recorded only after the write succeeds, so a failed row is not
            // counted.
            offsets[rowCount++] = offset;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the disk table: " + e.getMessage());
        }
    }

    private Object[] loadRow(int row) {
        try {
            RandomAccessFile f = getFile();
            // Reads the length prefix written by storeRow, then exactly that many bytes.
            f.seek(offsets[row]);
            byte[] data = new byte[f.readInt()];
            f.readFully(data);
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return (Object[]) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the disk table: " + e.getMessage());
        }
    }

    private RandomAccessFile getFile() throws IOException {
        if (raf == null) {
            // under the cache folder that cache.xml sets, as FRCacheList and FRCache
            File dir = FRContext.getCacheManager().getCacheDirectory();
            Utils.mkdirs(dir);
            file = File.createTempFile("fr_table", ".tmp", dir);
            // The file is also removed when the JVM exits if clear or finalize never ran.
            file.deleteOnExit();
            raf = new RandomAccessFile(file, "rw");
        }
        return raf;
    }

    private void closeFile() {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException ignore) {
            }
            raf = null;
        }
        if (file != null) {
            file.delete();
            file = null;
        }
    }

    protected void finalize() throws Throwable {
        closeFile();
        super.finalize();
    }
}
