/*
 * Name/value lists for the fund-opening options, with the two Item lists keeping the two market
 * groups apart. Group and Option return their name from toString, so list widgets show the name.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

/**
 * 基金开户的选项：基金（按市场分两组）、市场、开户方式、风险等级
 */
public class MessageHandler {

	/**
	 * Unlike Group and Option, Item does not override toString, so a list widget given an Item
	 * shows the default object text.
	 */
	public static class Item {
		public String name;
		public String value;

		public Item(String name, String value) {
			this.name = name;
			this.value = value;
		}
	}

	public static class Group {
		public String name;
		public int kind;

		public Group(String name, int kind) {
			this.name = name;
			this.kind = kind;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public static class Option {
		public String name;
		public String value;

		public Option(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	public ArrayList<Item> items = new ArrayList<Item>();
	public ArrayList<Item> otherItems = new ArrayList<Item>();
	public ArrayList<Group> groups = new ArrayList<Group>();
	public ArrayList<Option> flagOptions = new ArrayList<Option>();
	public ArrayList<Option> typeOptions = new ArrayList<Option>();
}
