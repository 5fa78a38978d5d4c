/*
 * Wraps a cell list created with initial capacity count; the list still starts empty.
 */
package obnonia.qlmobile.data2;

import java.util.ArrayList;

public class TableRow2 {
	public ArrayList<TableCell> cells;

	public TableRow2(int count) {
		cells = new ArrayList<TableCell>(count);
	}
}
