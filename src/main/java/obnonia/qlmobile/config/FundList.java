/*
 * An ordered list of name/field-number pairs. add() appends one pair and keeps duplicates; reset()
 * empties the list for reuse.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

// 资金显示项: 名称和字段号
public class FundList {
	public static class Item {
		public String name;
		public int fieldId;

		public Item(String name, int fieldId) {
			this.name = name;
			this.fieldId = fieldId;
		}
	}

	public ArrayList<Item> items = new ArrayList<Item>();

	public void reset() {
		items.clear();
	}

	public void add(String name, int fieldId) {
		items.add(new Item(name, fieldId));
	}
}
