/*
 * Holds the account-opening options as public lists of small value holders. Each holder is built
 * in one constructor call and appended by whoever fills the lists. The lists start empty, and
 * nothing here clears them.
 */
package obnonia.qlmobile.config;

import java.util.ArrayList;

// 开户设置(f_1006)
public class AccountOpenConfig {
	public static class CategoryItem {
		public String name;
		public int id;

		public CategoryItem(String name, int id) {
			this.name = name;
			this.id = id;
		}
	}

	public static class CertItem {
		public String key;
		public String value;

		public CertItem(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public static class FlagItem {
		public String key;
		public String caption;
		public String desc;

		public FlagItem(String key, String caption, String desc) {
			this.key = key;
			this.caption = caption;
			this.desc = desc;
		}
	}

	public static class GenderItem {
		public String key;
		public String value;

		public GenderItem(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public boolean selectOrgan;
	/**
	 * Category entries pair a display name with an integer id. certTypes and organCertTypes share
	 * the same key/value CertItem shape.
	 */
	public ArrayList<CategoryItem> organTypes = new ArrayList<CategoryItem>();
	public ArrayList<CertItem> certTypes = new ArrayList<CertItem>();
	public ArrayList<CertItem> organCertTypes = new ArrayList<CertItem>();
	public ArrayList<FlagItem> flags = new ArrayList<FlagItem>();
	public ArrayList<GenderItem> genders = new ArrayList<GenderItem>();
}
