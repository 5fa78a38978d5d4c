/*
 * Keeps a table of fixed-width rows read from a block: an 8-byte header, a 7-byte descriptor per
 * field, then the rows, dataSize bytes each, stored contiguously in a GrowBuffer. Fields are found
 * by id through fieldIndexById, and reads are cursor based: seekRow sets rowOffset, then getLong
 * or getString decode that row's field as text (type 0), a binary number (type 1) or 2-byte
 * characters (type 3). loadFrom parses a block and adopts or appends it, first widening this
 * table's layout when the block brings new or longer fields; serialize writes rows back in the
 * block layout.
 */
package obnonia.qlmobile.data;

import obnonia.qlmobile.net.ByteCodec;
import obnonia.qlmobile.tools.DataUtil;

public final class RecordTable2 {

    int sequence;
    int flags;
    int rowCount;
    int fieldCount;
    int dataSize;
    /**
     * Preallocated descriptor slots; only the first fieldCount are live, in row order.
     */
    RecordTable2.FieldInfo fields[];
    // 1-based position in fields for each field id, 0 when the id is absent
    int fieldIndexById[];
    /**
     * Holds rowCount rows of dataSize bytes each; row i starts at i × dataSize.
     */
    RecordTable2.GrowBuffer buffer;
    int cursor;
    /**
     * Equals cursor × dataSize, or -1 together with cursor after an out-of-range seek, which makes
     * getLong return 0 and getString return an empty string.
     */
    int rowOffset;

    /**
     * Null when id is absent; id must lie in 0..2047 or the array lookup throws.
     */
    RecordTable2.FieldInfo fieldById(int id) {
        int idx = fieldIndexById[id];
        return (idx == 0) ? (RecordTable2.FieldInfo) null : fields[idx - 1];
    }

    /**
     * Grows the buffer by one unwritten row and moves the cursor to it.
     */
    int addRow() {
        buffer.advance(dataSize);
        rowCount++;
        return seekLast();
    }

    /**
     * Data must already use this table's layout; returns the new last row index from seekLast.
     */
    int appendData(byte data[], int offset, int rows) {
        buffer.append(data, offset, dataSize * rows);
        rowCount += rows;
        return seekLast();
    }

    int appendTable(RecordTable2 other) {
        return appendData(other.buffer.getData(), 0, other.getRowCount());
    }

    /**
     * Compares descriptors pairwise, storedLength included; addField sets storedLength to the
     * length while readFields and buildFields set 0, so an added field never matches a parsed one.
     */
    boolean hasSameLayout(RecordTable2 rhs) {
        boolean result = false;
        if (getFieldCount() == rhs.getFieldCount()) {
            for (int i = 0; i < getFieldCount(); i++) {
                if (!fields[i].sameAs(rhs.fields[i])) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * Appends all of other's rows and returns the new last row index: one raw copy for matching
     * layouts, otherwise each source field goes into the field with the same id, truncated to the
     * shorter length, and unmatched fields are dropped. This field path moves other's cursor.
     */
    int mergeFrom(RecordTable2 other) {
        int result;
        if (hasSameLayout(other)) {
            result = appendTable(other);
        } else {
            for (int i = 0; i < other.getRowCount(); i++) {
                addRow();
                other.seekRow(i);
                byte src[] = other.buffer.getData();
                for (int fld = 0; fld < other.getFieldCount(); fld++) {
                    RecordTable2.FieldInfo sf = other.fields[fld];
                    RecordTable2.FieldInfo df = fieldById(sf.id);
                    if (df == null) {
                        continue;
                    }
                    byte data[] = buffer.getData();
                    // E.g. a 4-byte source field copied into an 8-byte destination field writes
                    // only its first 4 bytes.
                    System.arraycopy(src, other.rowOffset + sf.offset, data, rowOffset + df.offset,
                            Math.min(sf.length, df.length));
                }
            }
            result = seekLast();
        }
        return result;
    }

    public RecordTable2() {
        fields = new RecordTable2.FieldInfo[2048];
        for (int i = 0; i < 2048; i++) {
            fields[i] = new RecordTable2.FieldInfo();
        }
        fieldIndexById = new int[2048];
        buffer = new RecordTable2.GrowBuffer();
        reset();
    }

    /**
     * Keeps the descriptor objects and the buffer array; only the used buffer bytes are zeroed.
     */
    public void reset() {
        dataSize = 0;
        rowCount = 0;
        fieldCount = 0;
        cursor = 0;
        rowOffset = 0;
        sequence = 0;
        flags = 0;
        DataUtil.clearIntRange(fieldIndexById, 0, fieldIndexById.length);
        buffer.clear();
    }

    /**
     * Returns bytes consumed, or -1 when size cannot hold the header, descriptors or rows. E.g. 2
     * fields of 4 and 10 bytes with 3 rows: 8 + 14 + 42 = 64.
     */
    public int parseHeader(byte b[], int offset, int size) {
        reset();
        if (size < 8) {
            return -1;
        }

        int rows = ByteCodec.readShort(b, offset + 6);
        int count = ByteCodec.readByte(b, offset + 0);
        // With no fields, the 8-byte header is consumed and the table stays empty.
        if (count <= 0) {
            return 8;
        }

        sequence = ByteCodec.readByte(b, offset + 2);
        flags = ByteCodec.readByte(b, offset + 4);

        int remain = size - 8;
        int cur = offset + 8;

        // each field header: id (4), length (2), type (1)
        int fieldHeadSize = count * 7;
        if (remain < fieldHeadSize) {
            return -1;
        }

        readFields(b, cur, count);
        remain = remain - fieldHeadSize;

        int result = 8 + fieldHeadSize;
        cur = cur + fieldHeadSize;

        int dataBytes = dataSize * rows;
        if (remain < dataBytes) {
            // Drops the descriptors just read so no partial table remains.
            reset();
            return -1;
        } else {
            appendData(b, cur, rows);
            result += dataBytes;
            return result;
        }
    }

    /**
     * Returns the parser's byte count and changes nothing when that count is not positive. An
     * empty table takes the block as is; otherwise the old rows stay and the block's rows follow
     * them.
     */
    public int loadFrom(byte b[], int offset, int remain) {
        RecordTable2 result = new RecordTable2();
        int consumed = result.parseHeader(b, offset, remain);
        if (consumed > 0) {
            if (rowCount == 0) {
                copyRange(result, 0, -1);
            } else {
                boolean layoutChanged = false;
                // Builds a union layout: this table's fields in order, then any new ids from the
                // block, with a shared id taking the larger length. E.g. 1:4 and 2:8 plus incoming
                // 2:12 and 3:4 give 1:4, 2:12, 3:4, a 20-byte row.
                if (!hasSameLayout(result)) {
                    RecordTable2.ColumnSpec specs[] = new RecordTable2.ColumnSpec[2048];
                    for (int i = 0; i < 2048; i++) {
                        specs[i] = new RecordTable2.ColumnSpec();
                    }
                    int specCount = 0;
                    RecordTable2.FieldInfo sf = fields[0];
                    RecordTable2.ColumnSpec spec = specs[0];

                    for (int fld = 0; fld < getFieldCount(); fld++) {
                        sf = fields[fld];
                        spec = specs[fld];
                        spec.id = sf.id;
                        spec.kind = sf.type;
                        spec.width = sf.length;
                        specCount++;
                    }

                    RecordTable2.FieldInfo df = result.fields[0];
                    for (int fld = 0; fld < result.getFieldCount(); fld++) {
                        df = result.fields[fld];
                        spec = specs[0];

                        int s;
                        for (s = 0; s < specCount; s++) {
                            spec = specs[s];
                            if (spec.id == df.id) {
                                break;
                            }
                        }

                        if (s != specCount) {
                            if (df.length > spec.width) {
                                layoutChanged = true;
                                spec.width = df.length;
                            }
                        } else {
                            if (specCount >= 2048) {
                                continue;
                            }
                            spec = specs[specCount];
                            spec.id = df.id;
                            spec.kind = df.type;
                            spec.width = df.length;
                            specCount++;
                            layoutChanged = true;
                        }
                    }

                    // Existing rows are re-laid into the union layout through a fresh table and
                    // copied back before the block's rows are added.
                    if (layoutChanged == true) {
                        RecordTable2 temp = new RecordTable2();
                        temp.buildFields(specs, specCount);
                        temp.mergeFrom(this);
                        copyFrom(temp);
                    }
                }
                // Raw append when layouts now match, field-by-id copy when they still differ, for
                // example when the block holds only some of this table's fields.
                mergeFrom(result);
            }
        }
        return consumed;
    }

    /**
     * Returns bytes written: 8 for the header, 7 per field, plus the row bytes.
     */
    public int serialize(int firstRow, int rows, byte b[], int offset, int bufferLen) {
        int result = 8;
        if (rowCount == 0 || rows <= 0 || dataSize <= 0) {
            // Nothing to send, so 8 zero bytes form the header.
            ByteCodec.writeLong(b, offset, 0L);
        } else {
            int field_size = fieldCount * 7;
            int bytes_remaining = bufferLen - 8 - field_size;
            // Rows are clamped to those left after firstRow and to what fits after header and
            // descriptors. E.g. bufferLen 200 with 2 fields leaves 178 bytes, so with dataSize 20
            // at most 8 rows go out.
            rows = Math.min(rows, rowCount - firstRow);
            rows = Math.min(rows, bytes_remaining / dataSize);
            // When no row fits, the header still reports rowCount and firstRow with zero fields
            // and rows, and only 8 bytes count as written.
            if (rows <= 0) {
                ByteCodec.writeShort(b, offset, (short) 0);
                ByteCodec.writeShort(b, offset + 2, (short) rowCount);
                ByteCodec.writeShort(b, offset + 4, (short) firstRow);
                ByteCodec.writeShort(b, offset + 6, (short) 0);
            } else {
                int data_size = dataSize * rows;
                result += field_size + data_size;
                ByteCodec.writeShort(b, offset, (short) fieldCount);
                ByteCodec.writeShort(b, offset + 2, (short) rowCount);
                ByteCodec.writeShort(b, offset + 4, (short) firstRow);
                ByteCodec.writeShort(b, offset + 6, (short) rows);
                int off = offset + 8;
                for (int fld = 0; fld < fieldCount; fld++) {
                    FieldInfo fi = fields[fld];
                    ByteCodec.writeInt(b, off, fi.id);
                    off += 4;
                    ByteCodec.writeShort(b, off, fi.length);
                    off += 2;
                    ByteCodec.writeByte(b, off, fi.type);
                    off += 1;
                }

                System.arraycopy(buffer.getData(), dataSize * firstRow, b, off, data_size);
            }
        }

        return result;
    }

    /**
     * Lays fields out contiguously, each offset the sum of the widths before it, caps the count at
     * 2048 and needs each id below 2048.
     */
    int buildFields(RecordTable2.ColumnSpec cols[], int count) {
        reset();
        fieldCount = Math.min(count, 2048);
        RecordTable2.FieldInfo fi = fields[0];
        RecordTable2.ColumnSpec sp = cols[0];

        for (int i = 0; i < fieldCount; i++) {
            fi = fields[i];
            sp = cols[i];
            fi.id = sp.id;
            fieldIndexById[fi.id] = i + 1;
            fi.type = sp.kind;
            fi.offset = (short) dataSize;
            fi.length = sp.width;
            dataSize += fi.length;
            fi.storedLength = 0;
        }

        return fieldCount;
    }

    public int seekRow(int row) {
        int result;
        if (row < 0 || row >= rowCount) {
            result = -1;
            cursor = -1;
            rowOffset = -1;
        } else {
            result = cursor = row;
            rowOffset = cursor * dataSize;
        }
        return result;
    }

    public int seekFirst() {
        return seekRow(0);
    }

    public int seekLast() {
        return seekRow(rowCount - 1);
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    public int getInt(int id) {
        return (int) getLong(id);
    }

    /**
     * Returns 0 when the field is absent, the cursor is invalid, the text is empty or the type is
     * not 0, 1 or 3. Text that is not a decimal integer makes Long.parseLong throw
     * NumberFormatException.
     */
    public long getLong(int id) {
        long result = 0L;
        RecordTable2.FieldInfo fi = fieldById(id);
        if (fi != null && rowOffset != -1) {
            int offset = rowOffset + fi.offset;
            byte b[] = buffer.getData();
            switch (fi.type) {
                case 0:
                    byte bAsc[] = b;
                    int iOff = offset;
                    int iLen = DataUtil.findNulWithin(bAsc, iOff, fi.length);
                    String text = new String(bAsc, offset, iLen);
                    if (text.length() > 0) {
                        result = Long.parseLong(text);
                    }
                    break;

                case 1:
                    result = readNumber(b, offset, fi.length);
                    break;

                case 3:
                    StringBuffer tmp = readUnicode(b, offset, fi.length);
                    if (tmp.length() > 0) {
                        result = Long.parseLong(tmp.toString());
                    }
                    break;
            }
        }
        return result;
    }

    /**
     * Type 0 bytes are decoded with the platform charset, type 1 is formatted as a decimal number
     * and type 3 read as 2-byte characters; any other type, a missing field or an invalid row
     * gives an empty string.
     */
    public String getString(int id) {
        String s = "";
        RecordTable2.FieldInfo fi = fieldById(id);
        if (fi != null && rowOffset != -1) {
            int offset = rowOffset + fi.offset;
            byte b[] = buffer.getData();
            if (b == null) {
                s = "";
            } else {
                switch (fi.type) {
                    case 0:
                        byte bAsc[] = b;
                        int iOff = offset;
                        int iLen = DataUtil.boundedCStringLength(bAsc, iOff, fi.length);
                        s = new String(bAsc, offset, iLen);
                        break;

                    case 1:
                        long val = readNumber(b, offset, fi.length);
                        s = Long.toString(val);
                        break;

                    case 3:
                        StringBuffer sb = readUnicode(b, offset, fi.length);
                        s = sb.toString();
                        break;
                }
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * Appends a descriptor at the end of the row layout and returns false only when 2048 fields
     * already exist. On an empty table it also creates row 0 and points the cursor there;
     * otherwise the cursor moves to row 0.
     */
    boolean addField(int id, byte type, int length) {
        boolean result = false;
        if (fieldCount < 2048) {
            fieldIndexById[id] = fieldCount + 1;
            RecordTable2.FieldInfo fi = fields[fieldCount];
            fi.id = id;
            fi.type = type;
            fi.offset = (short) dataSize;
            fi.length = (short) length;
            fi.storedLength = fi.length;
            dataSize += length;
            fieldCount++;
            if (rowCount == 0) {
                addRow();
            } else {
                buffer.advance(length);
                seekRow(0);
            }
            result = true;
        }
        return result;
    }

    /**
     * Stores v's platform-charset bytes as a new type-0 field exactly as long as those bytes,
     * written into the current row; null stores a zero-length field.
     */
    public void putString(int id, String v) {
        if (v == null) {
            v = new String();
        }
        byte b[] = v.getBytes();
        int size = b.length;
        if (addField(id, (byte) 0, size)) {
            ByteCodec.copyIn(buffer.getData(), rowOffset + fields[fieldCount - 1].offset, b,
                    0, size);
        }
    }

    public int copyFrom(RecordTable2 source) {
        return copyRange(source, 0, -1);
    }

    // nRowCount of -1 copies every row from nRowBegin on
    public int copyRange(RecordTable2 source, int nRowBegin, int nRowCount) {
        reset();
        dataSize = source.dataSize;
        sequence = source.sequence;
        flags = source.flags;
        fieldCount = source.fieldCount;
        // Copies descriptor references, so both tables then share the same FieldInfo objects.
        System.arraycopy(source.fields, 0, fields, 0, source.fieldCount);
        System.arraycopy(source.fieldIndexById, 0, fieldIndexById, 0, fieldIndexById.length);
        if (nRowBegin < 0) {
            nRowBegin = 0;
        }

        if (nRowBegin >= source.rowCount) {
            return rowCount;
        }

        int rows = source.rowCount - nRowBegin;
        if (nRowCount == -1) {
            nRowCount = rows;
        }
        int r = Math.min(nRowCount, rows);
        if (r > 0) {
            source.seekRow(nRowBegin);
            if (source.rowOffset != -1) {
                appendData(source.buffer.getData(), source.rowOffset, r);
            }
        }
        return getRowCount();
    }

    /**
     * Caps count at 2048 and gives each field an offset equal to the summed lengths before it.
     */
    int readFields(byte b[], int off, int count) {
        reset();
        fieldCount = Math.min(count, 2048);
        RecordTable2.FieldInfo fi = fields[0];
        for (int i = 0; i < fieldCount; i++) {
            fi = fields[i];
            fi.id = ByteCodec.readInt(b, off);
            off += 4;
            fieldIndexById[fi.id] = i + 1;
            fi.length = ByteCodec.readShort(b, off);
            off += 2;
            fi.type = ByteCodec.readByte(b, off);
            off += 1;
            fi.offset = (short) dataSize;
            dataSize += fi.length;
            fi.storedLength = 0;
        }

        return fieldCount;
    }

    /**
     * Reads up to size / 2 two-byte characters, stopping at the first zero character; an odd last
     * byte is ignored, so size 7 yields at most 3 characters.
     */
    public static StringBuffer readUnicode(byte b[], int offset, int size) {
        java.lang.StringBuffer buff = null;
        int chars = size / 2;
        buff = new StringBuffer(chars);
        for (int i = 0; i < chars; i++) {
            int ch = ByteCodec.readChar(b, offset);
            if (ch == 0) {
                break;
            }
            offset += 2;
            buff.append((char) ch);
        }

        return buff;
    }

    /**
     * Reads a binary integer through ByteCodec by width; widths other than 1, 2, 4 or 8 return 0.
     */
    static long readNumber(byte b[], int offset, int size) {
        long result = 0L;
        switch (size) {
            case 1:
                result = ByteCodec.readByte(b, offset);
                break;

            case 2:
                result = ByteCodec.readShort(b, offset);
                break;

            case 4:
                result = ByteCodec.readInt(b, offset);
                break;

            case 8:
                result = ByteCodec.readLong(b, offset);
                break;
        }
        return result;
    }
    class FieldInfo {
        public boolean sameAs(FieldInfo other) {
            return id == other.id && type == other.type && offset == other.offset
                    && length == other.length && storedLength == other.storedLength;
        }

        public int id;
        public byte type;
        public short offset;
        public short length;
        public short storedLength;
    }

    class ColumnSpec {
        public int id;
        public byte kind;
        public short width;
    }

    /**
     * Growable byte array whose first size bytes are in use; data stays null until the first
     * capacity request, so getData can return null.
     */
    class GrowBuffer {
        public byte[] getData() {
            return data;
        }

        public void clear() {
            if (size > 0) {
                DataUtil.clearBytesRange(data, 0, size);
                size = 0;
            }
        }

        public int ensureCapacity(int c) {
            if (c > capacity) {
                // round up to a multiple of 1024
                int new_s = c + 1023;
                // E.g. c = 1500: 2523 >> 10 is 2, and 2 << 10 gives a capacity of 2048.
                new_s = new_s >> 10;
                new_s = new_s << 10;
                byte new_buffer[] = new byte[new_s];
                if (new_buffer != null) {
                    if (size > 0) {
                        System.arraycopy(data, 0, new_buffer, 0, size);
                    }
                    data = new_buffer;
                    capacity = new_s;
                }
            }

            return capacity;
        }

        public boolean advance(int increament) {
            boolean result = false;
            int new_s = size + increament;
            if (ensureCapacity(new_s) >= new_s) {
                size = new_s;
                result = true;
            }
            return result;
        }

        /**
         * A len of zero or less does nothing and returns false; otherwise the bytes go right after
         * the used area.
         */
        public boolean append(byte b[], int offset, int len) {
            boolean result = false;
            if (len > 0) {
                int new_s = size + len;
                if (ensureCapacity(new_s) >= new_s) {
                    System.arraycopy(b, offset, data, size, len);
                    size = new_s;
                    result = true;
                }
            }
            return result;
        }

        public GrowBuffer() {
            data = null;
            size = 0;
            capacity = 0;
        }

        byte data[];
        int size;
        int capacity;
    }
}
