/*
 * Stand-in for QL Mobile's quote server: writes reply bodies in the table layout the app's RecordTable.loadFrom reads
 * (see QuoteServer). Head: field count (1 byte), total rows (2), first row (2), rows here (2); then per field its key (1),
 * length (2) and type (1: 1 integer, 3 UTF-16 text); then the rows, little-endian.
 */
package quoteserver;

import java.util.ArrayList;
import java.util.List;

import obnonia.qlmobile.net.ByteCodec;

class Table {
	private final List<Integer> keys = new ArrayList<Integer>();
	private final List<Character> types = new ArrayList<Character>();
	private final List<Object[]> rows = new ArrayList<Object[]>();

	// columns: 'i' int, 'l' long, 's' text, with keys 1, 2, 3... in this order ("iis"), or each after its key ("9i10s")
	Table(String columns) {
		int key = 0, n = 0;
		for (int i = 0; i < columns.length(); i++) {
			char ch = columns.charAt(i);
			if (Character.isDigit(ch)) {
				key = key * 10 + (ch - '0');
			} else {
				column(key > 0 ? key : ++n, ch);
				key = 0;
			}
		}
	}

	Table() {
	}

	Table column(int key, char type) {
		keys.add(key);
		types.add(type);
		return this;
	}

	Table row(Object... values) {
		rows.add(values);
		return this;
	}

	// more columns of the last row
	Table cells(Object... values) {
		Object[] last = rows.get(rows.size() - 1);
		Object[] row = java.util.Arrays.copyOf(last, keys.size());
		System.arraycopy(values, 0, row, keys.size() - values.length, values.length);
		rows.set(rows.size() - 1, row);
		return this;
	}

	// one column of the last row
	Table set(int key, Object value) {
		rows.get(rows.size() - 1)[keys.indexOf(key)] = value;
		return this;
	}

	int size() {
		return rows.size();
	}

	private int width(int col) {
		switch (types.get(col)) {
		case 'i':
			return 4;
		case 'l':
			return 8;
		default:
			int w = 1;
			for (Object[] r : rows) {
				w = Math.max(w, String.valueOf(r[col]).length());
			}
			return w * 2;
		}
	}

	private int rowSize() {
		int n = 0;
		for (int c = 0; c < keys.size(); c++) {
			n += width(c);
		}
		return n;
	}

	// how many rows fit in a body of the given size
	int rowsPerBody(int bodySize) {
		return Math.max(1, (bodySize - 7 - 4 * keys.size()) / Math.max(1, rowSize()));
	}

	// rows [first, first + count) as one table
	byte[] write(int first, int count) {
		count = Math.max(0, Math.min(count, rows.size() - first));
		if (keys.isEmpty() || rows.isEmpty()) {
			return new byte[7];
		}
		int[] widths = new int[keys.size()];
		for (int c = 0; c < widths.length; c++) {
			widths[c] = width(c);
		}
		int size = rowSize();
		byte[] b = new byte[7 + 4 * keys.size() + count * size];
		b[0] = (byte) keys.size();
		ByteCodec.writeShort(b, 1, (short) rows.size());
		ByteCodec.writeShort(b, 3, (short) first);
		ByteCodec.writeShort(b, 5, (short) count);
		int off = 7;
		for (int c = 0; c < keys.size(); c++) {
			b[off] = (byte) (int) keys.get(c);
			ByteCodec.writeShort(b, off + 1, (short) widths[c]);
			b[off + 3] = (byte) (types.get(c) == 's' ? 3 : 1);
			off += 4;
		}
		for (int r = first; r < first + count; r++) {
			Object[] row = rows.get(r);
			for (int c = 0; c < keys.size(); c++) {
				Object v = c < row.length ? row[c] : null;
				switch (types.get(c)) {
				case 'i':
					ByteCodec.writeInt(b, off, v == null ? 0 : ((Number) v).intValue());
					break;
				case 'l':
					ByteCodec.writeLong(b, off, v == null ? 0 : ((Number) v).longValue());
					break;
				default:
					String s = v == null ? "" : String.valueOf(v);
					for (int k = 0; k < s.length(); k++) {
						ByteCodec.writeChar(b, off + 2 * k, s.charAt(k));
					}
				}
				off += widths[c];
			}
		}
		return b;
	}

	byte[] write() {
		return write(0, rows.size());
	}
}
